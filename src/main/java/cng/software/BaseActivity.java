/*
 * Base screen that reads a shared set of launch extras, installs an optional banner ad and tunes
 * the AQuery network and bitmap caches. It also provides a clipboard-prefilled search dialog that
 * opens GoogleActivity, plus button highlight listeners and helpers for storage, network,
 * vibration and sharing. A subclass calls setupContentView after setting a layout; this runs
 * readParams and finishes the screen when required extras are missing. putParams writes the same
 * extras back so the next screen's readParams also succeeds.
 */
package cng.software;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.ColorMatrixColorFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import cng.software.gallery.GoogleActivity;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.BitmapAjaxCallback;
import com.androidquery.util.AQUtility;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

public abstract class BaseActivity extends Activity {
	protected static final int MENU_SEARCH = 0;
	protected static final int MENU_SHARE = 1;
	protected static final int DIALOG_SEARCH_ITEM = 0;
	protected static final int DIALOG_DELETE_IMAGE = 1;
	protected boolean ENABLE_TAB_IMAGE = false;
	protected boolean ENABLE_TAB_VIDEO = false;
	protected boolean ENABLE_TAB_NEWS = false;
	protected boolean ENABLE_TAB_WEB = false;
	protected boolean ENABLE_TAB_RSS = false;
	protected String appname = null;
	protected String root = null;
	protected String SHARED_PREFS_NAME = null;
	protected String TAG = null;
	protected String KEYBASE = null;
	protected String admob_id = null;
	protected String region = null;
	protected int publisher = 0;
	protected boolean langCN = false;
	private AdView adView = null;
	protected AQuery aq;
	/**
	 * A 4x5 ColorMatrixColorFilter matrix applied to a button background while it is pressed or
	 * focused.
	 */
	public static final float[] BT_SELECTED = new float[] { 1.5f, 0, 0, 0, 1.5f, 0, 1.5f, 0, 0, 1.5f, 0, 0, 1.5f, 0, 1.5f, 0, 0, 0, 1, 0 };
	/**
	 * The identity matrix, so applying it returns the background to its original colours.
	 */
	public static final float[] BT_NOT_SELECTED = new float[] { 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0 };
	/**
	 * Set in onCreate, so buttonVibrate only works once a subclass has called super.onCreate.
	 */
	private Vibrator mVibe;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// for vibration
		mVibe = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
	}

	/**
	 * Returns false when there are no extras or any of appname, root, SHARED_PREFS_NAME, TAG or
	 * KEYBASE is missing. admob_id and region may be null, and publisher becomes 0 when absent.
	 */
	protected boolean readParams() {
		boolean result = true;
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			appname = bundle.getString("appname");
			root = bundle.getString("root");
			SHARED_PREFS_NAME = bundle.getString("SHARED_PREFS_NAME");
			TAG = bundle.getString("TAG");
			KEYBASE = bundle.getString("KEYBASE");
			admob_id = bundle.getString("admob_id");
			region = bundle.getString("region");
			publisher = bundle.getInt("publisher");
			// Only the image tab defaults to on when its key is absent; without any extras every
			// tab flag keeps its false initial value.
			this.ENABLE_TAB_IMAGE = bundle.getBoolean("ENABLE_TAB_IMAGE", true);
			this.ENABLE_TAB_VIDEO = bundle.getBoolean("ENABLE_TAB_VIDEO", false);
			this.ENABLE_TAB_NEWS = bundle.getBoolean("ENABLE_TAB_NEWS", false);
			this.ENABLE_TAB_WEB = bundle.getBoolean("ENABLE_TAB_WEB", false);
			this.ENABLE_TAB_RSS = bundle.getBoolean("ENABLE_TAB_RSS", false);
			// langCN is only ever set to true here and is never reset, so region "cn" switches the
			// chooser title in shareText.
			if (region != null) {
				if (region.equals("cn"))
					langCN = true;
			}
			if (appname == null || root == null || SHARED_PREFS_NAME == null || TAG == null || KEYBASE == null) {
				result = false;
			}
		} else {
			result = false;
		}
		return result;
	}
	
	/**
	 * Writes the same keys readParams reads, so an activity started with this intent passes its
	 * own parameter check; a null intent is ignored.
	 */
	protected void putParams(final Intent intent){
		if(intent != null){
			intent.putExtra("appname", appname);
			intent.putExtra("SHARED_PREFS_NAME", SHARED_PREFS_NAME);
			intent.putExtra("root", root);
			intent.putExtra("TAG", TAG);
			intent.putExtra("KEYBASE", KEYBASE);
			intent.putExtra("admob_id", admob_id);
			intent.putExtra("region", region);
			intent.putExtra("publisher", publisher);
			intent.putExtra("ENABLE_TAB_IMAGE", ENABLE_TAB_IMAGE);
			intent.putExtra("ENABLE_TAB_VIDEO", ENABLE_TAB_VIDEO);
			intent.putExtra("ENABLE_TAB_NEWS", ENABLE_TAB_NEWS);
			intent.putExtra("ENABLE_TAB_WEB", ENABLE_TAB_WEB);
			intent.putExtra("ENABLE_TAB_RSS", ENABLE_TAB_RSS);
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	protected void setupContentView(final Activity context) {
		if (!readParams()) {
			finish();
		} else {
			if (admob_id != null) {
				// Create the adView
				adView = new AdView(context, AdSize.BANNER, admob_id);
				// Lookup the LinearLayout that hosts the ad
				LinearLayout layout = (LinearLayout) findViewById(R.id.linearLayout0);
				// Add the adView to it
				layout.addView(adView, 1);
				// Initiate a generic request to load it with an ad
				AdRequest adRequest = new AdRequest();
				adView.loadAd(adRequest);
			}
			// setup cache
			AjaxCallback.setNetworkLimit(8);
			// 20 objects
			BitmapAjaxCallback.setIconCacheLimit(20);
			// 40 objects
			BitmapAjaxCallback.setCacheLimit(40);
			// 160K
			BitmapAjaxCallback.setPixelLimit(400 * 400);
			// 4M
			BitmapAjaxCallback.setMaxPixelLimit(2000 * 2000);
			aq = new AQuery(context);
			// enable hardware acceleration
			aq.hardwareAccelerated11();
			aq.overridePendingTransition5(android.R.anim.fade_in, android.R.anim.fade_out);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.actionbar_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		// The search item goes through showDialog, which builds the dialog once in onCreateDialog
		// and then calls onPrepareDialog on every showing.
		if (item.getItemId() == R.id.menu_search) {
			buttonVibrate(10);
			showDialog(DIALOG_SEARCH_ITEM);
		} else if (item.getItemId() == R.id.menu_share) {
			buttonVibrate(10);
			onShare();
		} else {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	/**
	 * Empty hook that subclasses override to react to the share menu item.
	 */
	protected void onShare() {

	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case DIALOG_SEARCH_ITEM:
			// Each time the search dialog opens, the clipboard text is copied into the key field
			// and the clipboard is then emptied. The SDK check picks the content clipboard on
			// Honeycomb and later, and the older text clipboard below that.
			if (dialog != null) {
				// Gets a handle to the Clipboard Manager
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
					((EditText) dialog.findViewById(R.id.editTextKey)).setText(clipboard.getText());
					// clean up
					clipboard.setText("");
				} else {
					@SuppressWarnings("deprecation")
					android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
					((EditText) dialog.findViewById(R.id.editTextKey)).setText(clipboard.getText());
					// clean up
					clipboard.setText("");
				}
			}
			break;
		}
	}

	@Override
	protected Dialog onCreateDialog(final int id) {
		Dialog result = null;
		AlertDialog.Builder builder;
		switch (id) {
		case DIALOG_SEARCH_ITEM:
			final View textEntryView = LayoutInflater.from(this).inflate(R.layout.add_search_dialog, null);
			builder = new AlertDialog.Builder(this);
			builder.setIcon(R.drawable.icon);
			builder.setTitle("Please input a search key");
			builder.setView(textEntryView);
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// A key of "red car\n" becomes "red+car". A key made only of newlines ends up
					// empty, so it shows the toast instead of starting a search.
					String key = ((EditText) textEntryView.findViewById(R.id.editTextKey)).getText().toString();
					String searchKey = "";
					if (key != null) {
						// replace empty string with +, replace enter button
						searchKey = key.replaceAll(" ", "+").replaceAll("\n", "");
					}
					// at least one character
					if (searchKey.length() > 0) {
						Intent intent = new Intent(BaseActivity.this, GoogleActivity.class);
						putParams(intent);
						// The raw typed key goes out as ItemName, while the plus-joined form goes
						// out as SearchKey.
						intent.putExtra("ItemName", key);
						intent.putExtra("SearchKey", searchKey);
						startActivity(intent);
					} else {
						Toast.makeText(getApplicationContext(), "Requires one word at least", 2000).show();
					}
				}
			});
			builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					/* User clicked cancel so do nothing */
				}
			});
			result = builder.create();
			break;
		default:
			result = super.onCreateDialog(id);
			break;
		}
		return result;
	}

	@Override
	public void onDestroy() {
		// The ad view is destroyed before the activity is torn down.
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
		// The AQuery file cache is cleaned only when this activity is the root of its task.
		if (isTaskRoot()) {
			AQUtility.cleanCacheAsync(this);
		}
	}
	
	@Override
	public void onLowMemory() {
		// Drops the in-memory bitmap cache that was capped in setupContentView.
		BitmapAjaxCallback.clearCache();
	}
	
	/**
	 * A single static instance is shared by every button, and it tints the background while the
	 * view has focus. Calling setBackgroundDrawable again with the same drawable makes the new
	 * filter show.
	 */
	public static final OnFocusChangeListener buttonOnFocusChangeListener = new OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				v.getBackground().setColorFilter(new ColorMatrixColorFilter(BT_SELECTED));
				v.setBackgroundDrawable(v.getBackground());
			} else {
				v.getBackground().setColorFilter(new ColorMatrixColorFilter(BT_NOT_SELECTED));
				v.setBackgroundDrawable(v.getBackground());
			}
		}
	};

	public static final OnTouchListener buttonOnTouchListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				v.getBackground().setColorFilter(new ColorMatrixColorFilter(BT_SELECTED));
				v.setBackgroundDrawable(v.getBackground());
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				v.getBackground().setColorFilter(new ColorMatrixColorFilter(BT_NOT_SELECTED));
				v.setBackgroundDrawable(v.getBackground());
			}
			// Returning false leaves the touch unconsumed, so normal click handling still runs
			// after the tint.
			return false;
		}
	};

	/**
	 * Installs both highlight listeners, so a button tints on press and on focus.
	 */
	public static final void setButtonFocusChanged(View inView) {
		inView.setOnTouchListener(buttonOnTouchListener);
		inView.setOnFocusChangeListener(buttonOnFocusChangeListener);
	}
	
	protected static boolean isExternalStorageReady() {
		boolean result = false;
		String state = Environment.getExternalStorageState();
		boolean mExternalStorageWriteable = false;
		boolean mExternalStorageAvailable = false;
		// Returns true only when the state is MEDIA_MOUNTED; a read-only mount still counts as not
		// ready.
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			// We can read and write the media
			mExternalStorageAvailable = mExternalStorageWriteable = true;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			// We can only read the media
			mExternalStorageAvailable = true;
			mExternalStorageWriteable = false;
		} else {
			// Something else is wrong. It may be one of many other states, but all we need
			// to know is we can neither read nor write
			mExternalStorageAvailable = mExternalStorageWriteable = false;
		}
		if (mExternalStorageAvailable & mExternalStorageWriteable)
			result = true;
		return result;
	}

	/**
	 * True when Wi-Fi or mobile data is connected or connecting. getNetworkInfo can return null
	 * for a type the device lacks, and that case counts as not connected.
	 */
	protected boolean checkNetworkAvailable() {
		boolean result = false;
		ConnectivityManager cMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo niWifi = cMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		boolean wifi = false;
		if (niWifi != null)
			wifi = niWifi.isConnectedOrConnecting();
		NetworkInfo niIntnet = cMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		boolean internet = false;
		if (niIntnet != null)
			internet = niIntnet.isConnectedOrConnecting();
		if (wifi || internet)
			result = true;
		return result;
	}

	protected void buttonVibrate(long milliseconds) {
		mVibe.vibrate(milliseconds);
	}

	/**
	 * The subject argument goes into the body as the first line, while EXTRA_SUBJECT is always
	 * "share". The chooser title is Chinese when langCN is set.
	 */
	public void shareText(Context context, String subject, String text) {
		final Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, "share");
		intent.putExtra(Intent.EXTRA_TEXT, subject + "\n" + text);
		if (langCN) {
			context.startActivity(Intent.createChooser(intent, "与朋友们分享"));
		} else {
			context.startActivity(Intent.createChooser(intent, "Share with my friends"));
		}
	}

	public void shareApp(Context context) {
		Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("text/plain");
		i.putExtra(Intent.EXTRA_SUBJECT, "Sharing an android app");
		// The body is the app name followed by a Play Store link built from the running package
		// name.
		String sAux = appname + "\n";
		sAux = sAux + "https://play.google.com/store/apps/details?id=" + context.getPackageName();
		i.putExtra(Intent.EXTRA_TEXT, sAux);
		context.startActivity(Intent.createChooser(i, "Share with my friends"));
	}

	public void linkToMoreApps(Context context) {
		// The error is caught when no installed app handles market URIs, and a toast is shown
		// instead of crashing. The activity itself starts the intent, and context is used only for
		// the toast.
		try {
			Intent market = new Intent(Intent.ACTION_VIEW);
			market.setData(Uri.parse("market://search?q=pub:cng.software"));
			startActivity(market);
		} catch (ActivityNotFoundException a) {
			Toast.makeText(context, "Android market not found", 2000).show();
		}
	}
}
