/*
 * Runs a swipeable intro gallery of the images in the "highlights" asset folder, then opens the
 * gallery home screen. onCreate lists and sorts the asset images, builds one dot per image, and
 * inflates and decodes one page per image. It hands the pages to a ViewPager through
 * MyPagerAdapter. Each page change updates the dots, and the jump button shows only on the last
 * page. The button starts MainActivity with a set of extras taken from resources.
 */
package cng.software.realmadridgallery;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cng.software.gallery.MainActivity;

import com.androidquery.AQuery;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class StartActivity extends Activity
{

	/**
	 * Pages in asset order; index k here matches index k in mImageList, and the adapter reads
	 * pages by position from this list.
	 */
	protected List<MyView> mListViews;
	protected ViewPager myViewPager;
	protected MyPagerAdapter myAdapter;
	protected LayoutInflater mInflater;
	protected boolean mJump = false;
	/**
	 * One indicator per image; stays null when no images are found, so setDots and closeDots must
	 * not run in that case.
	 */
	private ImageView[] dots;
	private int mPosition = 0;
	/**
	 * Asset file names (not paths) under "highlights", sorted by their numeric prefix.
	 */
	private ArrayList<String> mImageList = new ArrayList<String>();

	/**
	 * Fills mImageList from the asset folder. A failed listing is only logged, which leaves the
	 * list empty and the activity with no pages.
	 */
	private void getImageList()
	{
		try
		{
			String files[] = this.getResources().getAssets().list("highlights");
			if (files != null)
			{
				int length = files.length;
				for (int k = 0; k < length; k++)
				{
					// contains, not endsWith, so a name such as "a.jpg.txt" is also accepted.
					if (files[k].contains(".jpg") || files[k].contains(".png"))
					{
						mImageList.add(files[k]);
					}
				}
				if (mImageList.size() > 1)
				{
					// The comparator needs every name to start with an integer before its first
					// dot; any other name makes sorting throw.
					Collections.sort(mImageList, new SortByFileName());
				}
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Decodes the image at pos into the page's ImageView once; the flag set first keeps later
	 * calls from decoding again, even if the decode failed.
	 */
	private void setPage(final MyView mv, final int pos)
	{
		if (mImageList.size() >= 1)
		{
			if (!mv.getInitialized())
			{
				mv.setInitialized();

				try
				{
					// Decodes at full resolution with no sampling, so every page's bitmap stays in
					// memory for the activity's lifetime.
					InputStream is = getResources().getAssets().open("highlights/" + mImageList.get(pos));
					Bitmap bm = BitmapFactory.decodeStream(is);
					is.close();
					AQuery aq = new AQuery(mv.getView());

					aq.id(R.id.imageView1).image(bm);
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Builds the configuration the home screen runs with from this app's resources. The package
	 * name serves as prefs name and tag, and as the root path; for example, package "a.b" gives
	 * root "/a.b/". Only the image, video and news tabs are enabled.
	 */
	private void launchHomePage()
	{
		Resources res = getResources();
		String appname = res.getString(R.string.app_name);
		String SHARED_PREFS_NAME = getPackageName();
		String root = "/" + SHARED_PREFS_NAME + "/";
		String TAG = SHARED_PREFS_NAME;
		String KEYBASE = res.getString(R.string.KEYBASE);
		String admob_id = res.getString(R.string.admob_id);
		String[] categoryList = res.getStringArray(R.array.Category);
		String[] searchKeyList = res.getStringArray(R.array.SearchKey);

		Intent i = new Intent(this, MainActivity.class);
		i.putExtra("appname", appname);
		i.putExtra("SHARED_PREFS_NAME", SHARED_PREFS_NAME);
		i.putExtra("root", root);
		i.putExtra("TAG", TAG);
		i.putExtra("KEYBASE", KEYBASE);
		i.putExtra("admob_id", admob_id);
		i.putExtra("categoryList", categoryList);
		i.putExtra("searchKeyList", searchKeyList);
		i.putExtra("ENABLE_TAB_IMAGE", true);
		i.putExtra("ENABLE_TAB_VIDEO", true);
		i.putExtra("ENABLE_TAB_NEWS", true);
		i.putExtra("ENABLE_TAB_WEB", false);
		i.putExtra("ENABLE_TAB_RSS", false);

		startActivity(i);
	}

	/**
	 * Adds one dot view per image to linearLayout1 and makes the container visible; the tag on
	 * each dot holds its index.
	 */
	private void initDots()
	{
		if (mImageList.size() > 0)
		{
			LinearLayout ll = (LinearLayout) findViewById(R.id.linearLayout1);
			ll.setVisibility(View.VISIBLE);

			dots = new ImageView[mImageList.size()];
			for (int i = 0; i < mImageList.size(); i++)
			{
				dots[i] = new ImageView(StartActivity.this);
				dots[i].setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				dots[i].setBackgroundResource(R.drawable.dot);
				dots[i].setEnabled(true);
				dots[i].setTag(i);
				ll.addView(dots[i], i);
			}
		}
	}

	/**
	 * Marks the current page by leaving only its dot disabled, then shows the jump button only
	 * when pos is the last index. For example, with 4 images, pos 3 shows it and pos 0 to 2 hide
	 * it.
	 */
	private void setDots(int pos)
	{
		for (int i = 0; i < dots.length; i++)
		{
			dots[i].setVisibility(View.VISIBLE);
			dots[i].setEnabled(true);
			dots[i].setTag(i);

			if (pos == i)
			{
				dots[i].setEnabled(false);
			}
		}

		final ImageButton buttonJump = (ImageButton) findViewById(R.id.buttonJump);
		if (pos == mImageList.size() - 1)
		{
			buttonJump.setVisibility(View.VISIBLE);
		}
		else
		{
			buttonJump.setVisibility(View.GONE);
		}
	}

	private void closeDots()
	{
		for (int i = 0; i < dots.length; i++)
		{
			dots[i].setVisibility(View.GONE);
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// requestWindowFeature only takes effect before setContentView, so the check for older
		// systems comes first.
		int currentapiVersion = Build.VERSION.SDK_INT;
		if (currentapiVersion < Build.VERSION_CODES.HONEYCOMB) {
			requestWindowFeature(Window.FEATURE_NO_TITLE); // no title bar
		}
		
		setContentView(R.layout.view_pager_start);
		
		getImageList();
		initDots();
		// Before API 11 there is no action bar; the title bar was removed above instead.
		if (currentapiVersion >= Build.VERSION_CODES.HONEYCOMB) {
			// Hide the action bar in Honeycomb
			final ActionBar actionBar = getActionBar();
			actionBar.hide();
		}
		final ImageButton buttonJump = (ImageButton) findViewById(R.id.buttonJump);
		buttonJump.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				launchHomePage();
			}
		});

		// The adapter is attached while mListViews is still null. It is filled below before the
		// pager draws, since getCount reads that list.
		myAdapter = new MyPagerAdapter();
		myViewPager = (ViewPager) findViewById(R.id.viewpagerLayout);
		myViewPager.setAdapter(myAdapter);
		mListViews = new ArrayList<MyView>();
		mInflater = getLayoutInflater();

		// Every page is inflated and decoded up front, not lazily as pages come into view.
		for (int k = 0; k < mImageList.size(); k++)
		{
			mListViews.add(new MyView(mInflater.inflate(R.layout.highlight_page, null)));
			setPage(mListViews.get(k), k);
		}

		myViewPager.setCurrentItem(0);
		// With a single image the dots are never updated, so the jump button keeps its layout
		// visibility.
		if (mImageList.size() > 1)
		{
			setDots(0);
		}

		myViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageScrollStateChanged(int state)
			{
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2)
			{
			}

			@Override
			public void onPageSelected(int position)
			{
				// The modulo keeps the index inside the page list; for example, 5 pages and
				// position 7 give index 2.
				mPosition = position % mListViews.size();
				setDots(mPosition);
			}
		});

	}

	/**
	 * Pairs a page view with a flag that records whether its image was already loaded.
	 */
	public class MyView
	{
		private boolean _initialized = false;
		private View _view = null;

		public MyView(View view)
		{
			setView(view);
			_initialized = false;
		}

		public void setInitialized()
		{
			_initialized = true;
		}

		public boolean getInitialized()
		{
			return _initialized;
		}

		public void setView(View view)
		{
			_view = view;
		}

		public View getView()
		{
			return _view;
		}
	}

	/**
	 * Serves the prebuilt views in mListViews as pages. Each page view is its own key object,
	 * which is what the identity check in isViewFromObject relies on. POSITION_NONE makes any data
	 * change rebuild every page, and nothing is saved across restarts.
	 */
	public class MyPagerAdapter extends PagerAdapter
	{

		@Override
		public int getItemPosition(Object object)
		{
			return POSITION_NONE;
		}

		@Override
		public void destroyItem(View container, int position, Object object)
		{
			((ViewPager) container).removeView(mListViews.get(position).getView());
		}

		@Override
		public void finishUpdate(View container)
		{
		}

		@Override
		public int getCount()
		{
			return mListViews.size();
		}

		@Override
		public Object instantiateItem(View container, int position)
		{
			((ViewPager) container).addView(mListViews.get(position).getView(), 0);
			return mListViews.get(position).getView();
		}

		@Override
		public boolean isViewFromObject(View container, Object object)
		{
			return container == object;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader)
		{
		}

		@Override
		public Parcelable saveState()
		{
			return null;
		}

		@Override
		public void startUpdate(View container)
		{
		}
	}

	/**
	 * Orders file names by the integer before the first dot, so "2.jpg" comes before "10.jpg",
	 * unlike a plain string sort.
	 */
	class SortByFileName implements Comparator<String>
	{
		@Override
		public int compare(String filename1, String filename2)
		{
			int filecode1 = Integer.parseInt(filename1.substring(0, filename1.indexOf(".")));
			int filecode2 = Integer.parseInt(filename2.substring(0, filename2.indexOf(".")));

			return ((filecode1 > filecode2) ? 1 : ((filecode1 < filecode2) ? -1 : 0));
		}
	}

}
