/*
 * Pager screen whose ViewPager pages come from mListViews, a list of MyView wrappers around
 * already inflated views. The adapter adds a page's view to the pager when it is needed, removes
 * it when it is dropped, and uses the view itself as the page key.
 */
package cng.software;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;

import java.util.List;

public abstract class BasePagerActivity extends BaseActivity {
	protected List<MyView> mListViews;
	protected ViewPager myViewPager;
	protected MyPagerAdapter myAdapter;
	protected LayoutInflater mInflater;

	public class MyPagerAdapter extends PagerAdapter {
		public int getCount() {
			return mListViews.size();
		}

		public boolean isViewFromObject(View view, Object obj) {
			return view == obj;
		}
		
		public int getItemPosition(Object object) {
			// Always returning POSITION_NONE makes notifyDataSetChanged remove and re-add every
			// page.
			return POSITION_NONE;
		}

		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(mListViews.get(position).getView());
		}

		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(mListViews.get(position).getView());
			return mListViews.get(position).getView();
		}

		public void finishUpdate(View container) {

		}

		public void restoreState(Parcelable state, ClassLoader loader) {

		}

		public Parcelable saveState() {
			// No pager state is saved, and restoreState ignores whatever it receives.
			return null;
		}

		public void startUpdate(View container) {

		}
	}
	
	public class MyView{
		/**
		 * Starts false on construction and becomes true only through setInitialized; nothing here
		 * ever resets it.
		 */
		private boolean _initialized = false;
		private View _view = null;
		
		public MyView(final View inView){
			setView(inView);
			_initialized = false;
		}
		
		public void setInitialized(){
			_initialized = true;
		}
		
		public boolean getInitialized(){
			return _initialized;
		}
		
		public void setView(final View inView){
			_view = inView;//only keep a link to save space
		}
		
		public View getView(){
			return _view;
		}
	}
}
