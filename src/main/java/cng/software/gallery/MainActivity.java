/*
 * Home screen that lists search categories and offers buttons for the gallery, an HD mode toggle,
 * the live wallpaper chooser and more apps. readParams takes the parallel categoryList and
 * searchKeyList arrays from the intent extras. onCreate then sizes mEntries from categoryList,
 * wires the buttons and fills the category list through mRunnableShowCategories. Tapping category
 * i opens GoogleActivity with searchKeyList[i] as its SearchKey. The HD flag lives in shared
 * preferences under enableHD, and the mode button's background always mirrors it.
 */
package cng.software.gallery;

import android.app.WallpaperManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import cng.software.BaseActivity;
import cng.software.R;

import com.androidquery.AQuery;

import org.json.JSONObject;

public class MainActivity extends BaseActivity {
	private String[] categoryList = null;
	private String[] searchKeyList = null;
	private Boolean mDisableThumbnails = false;
	private Bitmap mPlaceholder = null;
	private JSONObject[] mEntries;

	/**
	 * Binds the category names to the list view and maps a tap at position i to searchKeyList[i],
	 * so searchKeyList must be at least as long as categoryList.
	 */
	private final Runnable mRunnableShowCategories = new Runnable() {
		@Override
		public void run() {
			aq.id(R.id.listViewCategory).adapter(new ArrayAdapter<String>(MainActivity.this, android.R.layout.simple_list_item_1, categoryList));
			
			aq.id(R.id.listViewCategory).itemClicked(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Intent mIntent = new Intent(MainActivity.this, GoogleActivity.class);
					// putParams passes this activity's parameters on, and SearchKey adds the
					// chosen search term.
					putParams(mIntent);
					mIntent.putExtra("SearchKey", searchKeyList[position]);
					startActivity(mIntent);
				}
			});
		}	
	};
	
	@Override
	protected boolean readParams() {
		if(!super.readParams()) return false;
		
		Bundle extras = getIntent().getExtras();
		if(extras != null) {
	    	categoryList = extras.getStringArray("categoryList");
	    	searchKeyList = extras.getStringArray("searchKeyList");
			// Set whenever extras are present, even when the arrays then turn out to be missing.
			mDisableThumbnails = true;
			// Both arrays are required; if either is missing, readParams reports failure.
			if(categoryList == null || searchKeyList == null) return false;
			return true;
		}
		return false;
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        setupContentView(this);
        
        // categoryList must be set already; when it is null this line throws, since onCreate here
        // never checks readParams.
        mEntries = new JSONObject[categoryList.length];
        
		mPlaceholder = BitmapFactory.decodeResource(MainActivity.this.getResources(), R.drawable.sync_logo);
        
		if(!checkNetworkAvailable()) {
			Toast.makeText(getApplicationContext(), "Network unavailable", 2000).show();
		}
		
		SharedPreferences settings = getSharedPreferences(SHARED_PREFS_NAME, 0);
		// enableHD defaults to false when the preference has never been written.
		boolean enableHD = settings.getBoolean("enableHD", false);
	
		// Set button image depending on HD mode
		if(enableHD) {
			aq.id(R.id.imageButtonMode).background(R.drawable.modehd);
		} else {
			aq.id(R.id.imageButtonMode).background(R.drawable.modenonhd);
		}
    	
		aq.id(R.id.imageButtonGallery).clicked(new View.OnClickListener() {
	    	@Override
			public void onClick(View v) {
				buttonVibrate(10);
				Intent intent = new Intent(MainActivity.this, GalleryActivity.class);
	    		putParams(intent);
				startActivity(intent);
			}
		});
        
		aq.id(R.id.imageButtonMode).clicked(new View.OnClickListener() {
	    	@Override
			public void onClick(View v) {
				buttonVibrate(10);
				
				SharedPreferences settings = getSharedPreferences(SHARED_PREFS_NAME, 0);
				SharedPreferences.Editor editor = getSharedPreferences(SHARED_PREFS_NAME, 0).edit();
				boolean enableHD;
				// Flips the stored flag. False becomes true and the button shows modehd, and a
				// second tap writes false and shows modenonhd. commit writes the value
				// synchronously before the background changes.
				enableHD = !(settings.getBoolean("enableHD", false));
				editor.putBoolean("enableHD", enableHD);
				editor.commit();
				
				if(enableHD) {
					aq.id(R.id.imageButtonMode).background(R.drawable.modehd);
				} else {
					aq.id(R.id.imageButtonMode).background(R.drawable.modenonhd);
				}
			}
		});

        aq.id(R.id.imageButtonWallpaper).clicked(new View.OnClickListener() {
        	@Override
			public void onClick(View v) {
				buttonVibrate(10);
				Intent intent = new Intent();
				WallpaperManager.getInstance(MainActivity.this);
				// Opens the system live wallpaper chooser by its action string.
				intent.setAction("android.service.wallpaper.LIVE_WALLPAPER_CHOOSER");
				startActivity(intent);
			}
		});
        
        aq.id(R.id.imageButtonMoreapp).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				buttonVibrate(10);
				linkToMoreApps(MainActivity.this);
			}
		});
		
        // Button highlight
		setButtonFocusChanged(findViewById(R.id.imageButtonMoreapp));
		// Each button gets the shared focus highlight from the base class.
		setButtonFocusChanged(findViewById(R.id.imageButtonGallery));
		setButtonFocusChanged(findViewById(R.id.imageButtonMode));
		setButtonFocusChanged(findViewById(R.id.imageButtonWallpaper));
		
		// Thread.run is called directly rather than start, so the runnable executes synchronously
		// on the UI thread, the thread allowed to change the list view.
		new Thread(mRunnableShowCategories).run();
	}

    @Override
    protected void onShare() {
        buttonVibrate(10);
        // Sharing from this screen shares the app itself rather than any category.
        shareApp(MainActivity.this);
    }
    
}
