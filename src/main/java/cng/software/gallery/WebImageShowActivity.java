/*
 * Shows a list of web images in a swipeable pager, starting at a position passed in the launching
 * intent, and lets the user share or save the image on screen. readParams pulls the position, URL
 * list and title list from the intent extras. onCreate then builds one page per URL. setPage
 * starts a download only the first time a page is touched, for the current page and its
 * neighbours, and again on every page change. Saving downloads the current URL as a stream,
 * decodes it and writes it under root, while mSaving blocks a second save until the callback ends.
 * mPosition is the shared state that share and save read.
 */
package cng.software.gallery;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import cng.software.BasePagerActivity;
import cng.software.R;
import cng.software.utility.ImageIO;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.io.InputStream;
import java.util.ArrayList;

public class WebImageShowActivity extends BasePagerActivity {
    private ProgressBar mProgressBar;
    private ArrayList<String> mTitleArray = null;
    private ArrayList<String> mUrlArray = null;
    private int mPosition = 0;
    Thread mThread = null;
    private boolean mSaving = false;
    private final int MENU_SAVE = Menu.FIRST;

    /**
     * Fails when there are no extras or either list is absent. A missing "position" reads as 0.
     * onShare indexes both lists with the same position, so titles must line up with URLs by
     * index.
     */
    @Override
    protected boolean readParams() {
        if (!super.readParams())
            return false;
        Bundle extras = getIntent().getExtras();
        if (extras == null)
            return false;
        mPosition = extras.getInt("position");
        mUrlArray = extras.getStringArrayList("urls");
        mTitleArray = extras.getStringArrayList("titles");
        if (mUrlArray == null || mTitleArray == null)
            return false;
        return true;
    }

    /**
     * The initialized flag makes each page request its image at most once, however often it
     * becomes current or a neighbour. The page's own progress view spins while the image loads.
     */
    private void setPage(MyView v, int pos) {
        if (!v.getInitialized()) {
            v.setInitialized();
            AQuery aq = new AQuery(v.getView());
            ProgressBar p = aq.id(R.id.progress).getProgressBar();
            p.setIndeterminate(true);
            aq.id(R.id.imageView1).progress(R.id.progress)
                    .webImage(mUrlArray.get(pos), true, false, 0);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_pager);
        setupContentView(this);

        mProgressBar = (ProgressBar) findViewById(R.id.progress1);
        mProgressBar.setIndeterminate(true);

        myAdapter = new MyPagerAdapter();
        myViewPager = (ViewPager) findViewById(R.id.viewpagerLayout);
        myViewPager.setAdapter(myAdapter);
        mListViews = new ArrayList<MyView>();
        mInflater = getLayoutInflater();

        // Every page view must exist before any setPage call, because setPage indexes mListViews.
        // mPosition must lie inside the URL list.
        for (int k = 0; k < mUrlArray.size(); k++) {
            View v = mInflater.inflate(R.layout.gallery_image_page, null);
            MyView mv = new MyView(v);
            mListViews.add(mv);
        }

        setPage(mListViews.get(mPosition), mPosition);
        // Only the next page wraps around. With 5 URLs and position 4, the next index is (4 + 1) %
        // 5 = 0 and the previous is 3. At position 0, the previous index -1 is skipped.
        int pos = (mPosition + 1) % mUrlArray.size();
        setPage(mListViews.get(pos), pos);
        pos = mPosition - 1;
        if (pos >= 0)
            setPage(mListViews.get(pos), pos);

        myViewPager.setCurrentItem(mPosition);
        myViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Same prefetch as in onCreate, run after each swipe so that the new page and both
                // its neighbours have started loading.
                mPosition = position % mUrlArray.size();
                setPage(mListViews.get(mPosition), mPosition);
                int pos = (mPosition + 1) % mUrlArray.size();
                setPage(mListViews.get(pos), pos);
                pos = mPosition - 1;
                if (pos >= 0)
                    setPage(mListViews.get(pos), pos);
            }
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
        showInfo();
    }

    @Override
    public void onDestroy() {
        if (mThread != null)
            mThread.interrupt();
        super.onDestroy();
    }

    private void showInfo() {
        // The hint shows only while the stored flag is true, which is the default on first use.
        // The flag is then written false on every call, so the toast appears once.
        boolean showFlingInfo = this.getSharedPreferences(SHARED_PREFS_NAME,
                Context.MODE_PRIVATE).getBoolean("showFlingInfo", true);
        if (showFlingInfo)
            Toast.makeText(getApplicationContext(),
                    "Fling left/right to switch images", Toast.LENGTH_LONG)
                    .show();
        showFlingInfo = false;
        SharedPreferences.Editor editor = this.getSharedPreferences(
                SHARED_PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean("showFlingInfo", showFlingInfo);
        editor.commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Assumes the base class menu already holds at least two items. It makes the second one
        // visible and appends the save entry.
        menu.getItem(1).setVisible(true);
        menu.add(0, MENU_SAVE, 0, "Save Image");
        return true;
    }

    @Override  
    public boolean onOptionsItemSelected(MenuItem item) {
        // The base class handles its own items first. This method returns true for every item,
        // including ones it does not recognise.
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
        case MENU_SAVE:
            buttonVibrate(10);
            saveImage();
            break;
        default:
            break;
        }
        return true;
    }

    @Override
    protected void onShare() {
        shareText(this, mTitleArray.get(mPosition),
                mUrlArray.get(mPosition));
    }

    private void saveImage() {
        // The file name comes from the current URL, so an image already saved under that name is
        // not downloaded again.
        if (ImageIO.isFileExist(root,
                getImageNameFromUrl(mUrlArray.get(mPosition)))) {
            Toast.makeText(getApplicationContext(),
                    "Image already exists, ignore this execution",
                    Toast.LENGTH_SHORT).show();
            return;
        }
        // mSaving stays true until the download callback runs, so a second tap during a save only
        // shows a toast.
        if (!mSaving) {
            mSaving = true;
            if (mProgressBar.getVisibility() == View.GONE) {
                mProgressBar.setVisibility(View.VISIBLE);
            }
        } else {
            Toast.makeText(getApplicationContext(), "Waiting for previous saving task", Toast.LENGTH_SHORT).show();
            return;
        }
        aq.ajax(mUrlArray.get(mPosition), InputStream.class,
                new AjaxCallback<InputStream>() {
                    @Override
                    public void callback(String url, InputStream is,
                            AjaxStatus status) {
                        if (is != null) {
                            Bitmap bm;
                            // Catching Error turns an OutOfMemoryError from decoding a large image
                            // into a toast instead of a crash.
                            try {
                                bm = BitmapFactory.decodeStream(is);
                                if (bm != null) {
                                    ImageIO.saveFile(root, bm,
                                            getImageNameFromUrl(url),
                                            getApplicationContext());
                                    Toast.makeText(getApplicationContext(),
                                            "Saving successfully",
                                            Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(getApplicationContext(),
                                            "Saving failed",
                                            Toast.LENGTH_SHORT).show();
                                    Log.i(TAG, "unavailable");
                                }
                            } catch (Error e) {
                                Toast.makeText(
                                        getApplicationContext(),
                                        "Saving failed because of OutOfMemoryError",
                                        Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(getApplicationContext(),
                                    "Saving failed", Toast.LENGTH_SHORT).show();
                        }
                        // This runs after every outcome (saved, undecodable, no stream or Error),
                        // so the spinner is hidden and saving is allowed again.
                        if (mProgressBar.getVisibility() == View.VISIBLE) {
                            mProgressBar.setVisibility(View.GONE);
                        }
                        mSaving = false;
                    }
                });
    }

    private static String getImageNameFromUrl(String url) {
        int index = url.lastIndexOf("/");
        return url.substring(index, url.length());
    }
}
