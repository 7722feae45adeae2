/*
 * Shows a set of web pages in a ViewPager, one WebView page per URL, with share and close actions.
 * readParams needs urls and titles lists plus an optional start position, and onCreate finishes
 * when the lists are missing. Otherwise it builds one page per URL and loads only the current one,
 * loading the others as they are selected. mPosition tracks the visible page. Sharing sends that
 * page's title and URL, and the back key first walks that page's WebView history.
 */
package cng.software.gallery;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import cng.software.BasePagerActivity;
import cng.software.R;

import java.util.ArrayList;

public class NewsActivity extends BasePagerActivity {
	private ArrayList<String> mTitleArray = null;
	private ArrayList<String> mUrlArray = null;
	/**
	 * Visible page index; it defaults to 0 when the position extra is absent, since Bundle.getInt
	 * returns 0.
	 */
	private int mPosition = 0;
	private final int MENU_CLOSE = 1;

	@Override
	protected boolean readParams() {
		if(!super.readParams()) return false;
		
		Bundle extras = getIntent().getExtras();
		if(extras != null) {
			mPosition = extras.getInt("position");
			mUrlArray = extras.getStringArrayList("urls");
			mTitleArray = extras.getStringArrayList("titles");
			// Both lists are required. Titles are read with the same index as URLs, so the title
			// list must be at least as long as the URL list.
			if(mUrlArray == null || mTitleArray == null) return false;
			return true;
    	}
		return false;
	}
	
	/**
	 * Sets up page pos only once, guarded by the initialized flag. It resets the progress bar,
	 * enables JavaScript and zoom, wires the callbacks and loads the URL. A null URL leaves the
	 * page empty with the bar at 0.
	 */
	private void setPage(MyView view, int pos) {
		if(!view.getInitialized()) {
			view.setInitialized();

    		// Each page's WebView callbacks update that page's own progress bar.
    		final ProgressBar progressBar = (ProgressBar) view.getView().findViewById(R.id.progressBar1);
    		// The range 0 to 100 matches the progress values WebChromeClient reports.
    		progressBar.setMax(100);
    		progressBar.setProgress(0);
    		
    		if(mUrlArray.get(pos) != null) {
    			WebView webview = (WebView) view.getView().findViewById(R.id.webView1);
    			WebSettings webSettings = webview.getSettings();
    			webSettings.setJavaScriptEnabled(true);
    			webSettings.setSupportZoom(true);

    			webview.setWebChromeClient(new WebChromeClient() {
    				public void onProgressChanged(WebView view, int progress) {
        				progressBar.setProgress(progress);
    				}
    			});
        
    			webview.setWebViewClient(new WebViewClient() {
    				// The bar is shown when any load starts and hidden when it finishes, so it
    				// reappears for each followed link.
    				public void onPageStarted(WebView view, String url, Bitmap favicon) {
        				progressBar.setVisibility(View.VISIBLE);
    				}
    				
    				// Loads every followed link in the same WebView and returns true, so
    				// navigation stays inside the page instead of opening another app.
    				public boolean shouldOverrideUrlLoading(WebView view, String url) {
    					view.loadUrl(url);
    					return true;
    				}

    				public void onPageFinished(WebView view, String url) {
        				progressBar.setVisibility(View.GONE);
    				}

    				public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {}
    			});
        
    			webview.loadUrl(mUrlArray.get(pos));
    		}
		}
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_pager);
        setupContentView(this);
		
        // Check valid params
        if(!readParams()) {
        	finish();
        	return;
        }

        // Initialize myViewPager widget
    	myAdapter = new MyPagerAdapter();
    	myViewPager = (ViewPager) findViewById(R.id.viewpagerLayout);
    	myViewPager.setAdapter(myAdapter);
    	mListViews = new ArrayList<MyView>();
    	mInflater = getLayoutInflater();
    	
    	for(int k = 0; k < mUrlArray.size(); k++) {
    		mListViews.add(new MyView(mInflater.inflate(R.layout.gallery_news_page, null)));
    	}
    	
        // Only the starting page is loaded up front; each other page loads when first selected.
        setPage(mListViews.get(mPosition), mPosition);

        myViewPager.setCurrentItem(mPosition);
        myViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// The modulo keeps the index inside the page list: a position equal to the size
				// would map back to 0.
				mPosition = position % mUrlArray.size();
				setPage(mListViews.get(mPosition), mPosition);
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}
			@Override
			public void onPageScrollStateChanged(int arg0) {}
		});
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Shows the base menu's second item, which GalleryActivity hides.
		menu.getItem(1).setVisible(true);
		menu.add(0, MENU_CLOSE, 0, "Close");
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
		case MENU_CLOSE:
			buttonVibrate(10);
			// Close leaves the activity at once, without walking the WebView history as the back
			// key does.
			finish();
			break;
		default:
			break;
		}
		return true;
	}
	
	@Override
	protected void onShare() {
		// Shares the visible page's title and URL, both read at mPosition.
		shareText(NewsActivity.this, mTitleArray.get(mPosition), mUrlArray.get(mPosition));
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back goes through the history of the visible page first and leaves the activity only
		// when that page cannot go back. A press sends a down and an up event: it goes back on the
		// down event alone, so one press goes back one page.
		WebView webview = (WebView) mListViews.get(mPosition).getView().findViewById(R.id.webView1);
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && webview.canGoBack()) {
			webview.goBack();
			return true;
		} else {
			return super.dispatchKeyEvent(event);
		}
	}
}
