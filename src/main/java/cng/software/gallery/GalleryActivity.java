/*
 * Shows the image files returned by ImageIO.retrieveImageList in a swipeable ViewPager, one
 * inflated page per file, and lets the user delete the visible image. onCreate builds the file
 * list with updateFileList and creates one page view per file. setPage then loads images lazily
 * for the current page and its neighbours, and mPosition follows each page selection. Confirming a
 * delete removes the file from the list and from disk, then restarts the activity near the same
 * position so the pager is rebuilt from a fresh scan. When no image is kept, a toast is shown and
 * the activity finishes.
 */
package cng.software.gallery;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import cng.software.BasePagerActivity;
import cng.software.R;
import cng.software.utility.ImageIO;

import com.androidquery.AQuery;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GalleryActivity extends BasePagerActivity {
	/**
	 * Image files in pager order; index k matches page k in mListViews because onCreate inflates
	 * exactly one view per file.
	 */
	private ArrayList<File> mFileArray = null;
	/**
	 * Index of the visible page, read from the ImagePosition extra and updated on each page
	 * selection; the delete dialog uses it to pick the file to remove.
	 */
	private int mPosition = 0;
	/**
	 * Serves as both the options menu item id and the dialog id passed to showDialog, so
	 * onCreateDialog can switch on the same value.
	 */
	private final int MENU_DELETE = 1;
	
	/* Create dialog with two buttons
	 * Button 1: Ok
	 * Button 2: Cancel
	 * */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case MENU_DELETE:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setIcon(R.drawable.icon);
			builder.setTitle("Confirm to delete this image?");
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					File mFile = mFileArray.get(mPosition);
					if(mFile != null) {
						mFileArray.remove(mPosition);
						mFile.delete();
						// With the last image gone there is nothing left to show, so the activity
						// simply closes.
						if(mFileArray.size() <= 0) {
							finish();
						} else {
							// Steps back one image after a delete and clamps at zero: deleting
							// index 3 of 5 reopens at index 2, and deleting index 0 reopens at
							// index 0, which is now the former second image.
							mPosition--;
							if(mPosition < 0) mPosition = 0;
							// The activity is restarted instead of updating the adapter, so
							// onCreate rescans and builds one page per remaining file; the new
							// position travels in the ImagePosition extra read by readParams.
							Intent mIntent = new Intent(GalleryActivity.this, GalleryActivity.class);
							putParams(mIntent);
							mIntent.putExtra("ImagePosition", mPosition);
							finish();
							startActivity(mIntent);
						}
					}
				}
			});
			builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					
				}
			});
			dialog = builder.create();
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;
	}
	
	private void setPage(MyView view, int pos) {
		if(!view.getInitialized()) {
			view.setInitialized();
    		AQuery aq = new AQuery(view.getView());
    		aq.id(R.id.webView1).progress(R.id.progress).webImage("file://" + mFileArray.get(pos).getPath(), true, false, 0);
		}
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_pager);
        setupContentView(this);
		
        if(updateFileList()) {
        	myAdapter = new MyPagerAdapter();
        	myViewPager = (ViewPager) findViewById(R.id.viewpagerLayout);
        	myViewPager.setAdapter(myAdapter);
        	mListViews = new ArrayList<MyView>();
        	mInflater = getLayoutInflater();
        	
        	for(int k = 0; k < mFileArray.size(); k++) {
        		mListViews.add(new MyView(mInflater.inflate(R.layout.gallery_page, null)));
        	}
        	
	    	// Preloads the current, next and previous pages. The next index wraps: with 5 files
	    	// and mPosition 4, (4 + 1) % 5 gives 0, so the first page is prepared. The previous
	    	// index is used only when it is not negative.
	    	int pos = mPosition;
	        setPage(mListViews.get(pos), pos);
	        pos = (mPosition + 1) % mFileArray.size();
	        setPage(mListViews.get(pos), pos);
	        pos = mPosition - 1;
	        if(pos >= 0) setPage(mListViews.get(pos), pos);

	        myViewPager.setCurrentItem(mPosition);
	        myViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageSelected(int position) {
					// Repeats the neighbour preloading from onCreate for every newly selected
					// page.
					mPosition = position;
					int pos = mPosition;
					setPage(mListViews.get(pos), pos);
					pos = (mPosition + 1) % mFileArray.size();
					setPage(mListViews.get(pos), pos);
					pos = mPosition - 1;
					if(pos >= 0) setPage(mListViews.get(pos), pos);
				}
				
				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {}
				
				@Override
				public void onPageScrollStateChanged(int arg0) {}
			});
	        
        } else {
        	Toast.makeText(getApplicationContext(), "No saved images", Toast.LENGTH_LONG).show();
        	finish();
        }
	}
	
	@Override
	protected boolean readParams() {
		// Adds the starting page to the base parameters; when extras exist but hold no
		// ImagePosition, Bundle.getInt returns 0.
		if(!super.readParams()) return false;
		
		Bundle extras = getIntent().getExtras();
		if(extras != null) {
			mPosition = extras.getInt("ImagePosition");
    	}
		return true;
	}
	
	@TargetApi(Build.VERSION_CODES.FROYO)
	private boolean updateFileList() {
		String DCIMFolder;
		DCIMFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString();
		// A null list, or one without a kept image, means updateFileList reports failure.
		List<String> fileList = ImageIO.retrieveImageList(root);
		if(fileList != null) {
			// The earlier list is cleared and replaced, so entries from a previous scan are never
			// kept.
			if(mFileArray != null) mFileArray.clear();
			mFileArray = new ArrayList<File>();
			for(int k = 0; k < fileList.size(); k++) {
	        	// Only names with these lower-case extensions are kept; String.endsWith is
	        	// case-sensitive, so a name ending in .JPG is skipped.
	        	if(fileList.get(k).endsWith(".jpg") || fileList.get(k).endsWith(".jpeg") || fileList.get(k).endsWith(".png") || fileList.get(k).endsWith(".gif") || fileList.get(k).endsWith(".bmp")) {
	        		// The path joins the public DCIM directory, root and the listed name as plain
	        		// strings, with no separator added between them.
	        		File mFile = new File(DCIMFolder + root + fileList.get(k));
	        		mFileArray.add(mFile);
	        	}
	        }
			return mFileArray.size() > 0;
		} else return false;
	}	
	
	@Override
    public void onDestroy() {
        super.onDestroy();
    }
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Hides the second item of the menu built by the base class, so that menu must already
		// hold at least two items; NewsActivity makes the same item visible.
		menu.getItem(1).setVisible(false);
		menu.add(0, MENU_DELETE, 0, "Delete");
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
		case MENU_DELETE:
			buttonVibrate(10);
			// The confirmation dialog opens only while at least one file remains.
			if(mFileArray.size() > 0) {
				showDialog(MENU_DELETE);
			}
			break;
		default:
			break;
		}
		return true;
	}
	
}
