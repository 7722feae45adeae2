/*
 * Shows search results for one key in a swipeable pager of list pages kept in step with a tab bar,
 * with one page each for image, video, news and web results and an Rss tab that has no page.
 * onCreate builds two maps between pager positions and tab kinds, and setPage loads a page's first
 * batch the first time that page is shown. Each kind runs the same cycle: its Runnable marks a
 * request busy and records the list size, its queryJson method builds the request URL and sends it
 * through AQuery, and its jsonCallback method, named in that call, appends the results, rebuilds
 * the list when it grew, and asks for the next page when scrolling stops at the last row. The
 * Runnables are started through Thread.run(), which executes them on the calling thread rather
 * than on a new one.
 */
package cng.software.gallery;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TabHost;
import android.widget.TextView;

import cng.software.BasePagerActivity;
import cng.software.R;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoogleActivity extends BasePagerActivity {
	/**
	 * Tab kinds; they index mArrayTab and are the values stored in mTabArray, so they must stay
	 * within 0 to 4 to fit its five slots.
	 */
	private static final int IMAGE = 0;
	private static final int VIDEO = 1;
	private static final int NEWS = 2;
	private static final int WEB = 3;
	private static final int RSS = 4;

	/**
	 * Results asked for per request; page n starts at result n * mCount, so page 2 starts at
	 * result 16.
	 */
	private static final int mCount = 8;

	/**
	 * Results gathered so far per kind, appended by the callbacks; each stays null until setPage
	 * first opens its page, and the Runnables and Refresh use it, so neither may run for a kind
	 * before then.
	 */
	private ArrayList<JSONObject> mEntriesImage = null;
	private ArrayList<JSONObject> mEntriesVideo = null;
	private ArrayList<JSONObject> mEntriesNews = null;
	private ArrayList<JSONObject> mEntriesWeb = null;
	/**
	 * Search key from the SearchKey extra; readParams returns true only when it is non-null.
	 */
	private String mKey;
	/**
	 * Zero-based result page last requested per kind; it goes up by one on each scroll to the end
	 * and back to 0 in setPage and Refresh.
	 */
	private int mIdxPageImage = 0;
	private int mIdxPageVideo = 0;
	private int mIdxPageNews = 0;
	private int mIdxPageWeb = 0;
	/**
	 * First visible row per kind, saved when scrolling stops and reapplied after each rebuild so
	 * the list does not jump back to the top.
	 */
	private int mListPosImage = 0;
	private int mListPosVideo = 0;
	private int mListPosNews = 0;
	private int mListPosWeb = 0;
	/**
	 * Decoded once in onCreate; mPlaceholder is shown for images that are loading or delayed,
	 * mNewsholder for news items without an image.
	 */
	private Bitmap mPlaceholder = null;
	private Bitmap mNewsholder = null;
	/**
	 * Language sent as hl; onCreate may change it by region, and getUrlArrayNews uses it to pick
	 * the link field.
	 */
	private String mMarket = "en";
	/**
	 * Value sent as imgsz, chosen from the enableHD preference when the image page first opens.
	 */
	private String mRes;
	/**
	 * Each busy flag is true from a Runnable's query until that kind's callback; each last size
	 * holds the list length at query time, so the callback rebuilds only when the list grew past
	 * it.
	 */
	private boolean mThreadRunningImage = false;
	private int mLastSizeImage = 0;
	private boolean mThreadRunningVideo = false;
	private int mLastSizeVideo = 0;
	private boolean mThreadRunningNews = false;
	private int mLastSizeNews = 0;
	private boolean mThreadRunningWeb = false;
	private int mLastSizeWeb = 0;
	/**
	 * Follows both swipes and tab changes; picking the Rss tab sets it to a value one past the
	 * last page.
	 */
	private int mPosition = 0;
	// origin of the search service; the system property points a run at a stand-in
	private final String mSearchHost = System.getProperty("search.host", "https://ajax.googleapis.com");

	/**
	 * Retrieves the actual extra params given to the activity.
	 */
	@Override
	protected boolean readParams() {
		// Succeeds only when the base class accepts its params and a SearchKey extra is present; a
		// missing bundle or key gives false.
		if (super.readParams() == true) {
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				mKey = extras.getString("SearchKey");
				if (mKey != null) {
					return true;
				}
			}
		}

		return false;
	}

	// pager position -> tab type
	private int mTabArray[] = null;
	// tab type -> pager position
	private int mArrayTab[] = null;

	/**
	 * Moves the tab bar to the given position; on the first visit to a page it creates that kind's
	 * result list, resets its page index and requests page 0, while later visits only switch the
	 * tab. The position indexes both mListViews and mTabArray, which onCreate fills in the same
	 * order.
	 */
	private void setPage(MyView myView, int position) {
		TabHost tabHost = (TabHost) findViewById(R.id.tabhost);
		tabHost.setCurrentTab(position);

		if (!myView.getInitialized()) {
			myView.setInitialized();

			AQuery aq = new AQuery(myView.getView());

			switch (mTabArray[position]) {
				case GoogleActivity.IMAGE:
					SharedPreferences settings = getSharedPreferences(
							SHARED_PREFS_NAME, 0);
					// With HD on, only the two largest size values are sent; otherwise the four
					// smaller ones.
					boolean enableHD = settings.getBoolean("enableHD", false);
					if (enableHD == true) {
						mRes = "xxlarge|huge";
					} else {
						mRes = "small|medium|large|xlarge";
					}

					mEntriesImage = new ArrayList<JSONObject>();
					mIdxPageImage = 0;
					(new Thread(mRunnableImage)).run();
					break;
				case GoogleActivity.VIDEO:
					mEntriesVideo = new ArrayList<JSONObject>();
					mIdxPageVideo = 0;
					(new Thread(mRunnableVideo)).run();
					break;
				case GoogleActivity.NEWS:
					mEntriesNews = new ArrayList<JSONObject>();
					mIdxPageNews = 0;
					(new Thread(mRunnableNews)).run();
					break;
				case GoogleActivity.WEB:
					mEntriesWeb = new ArrayList<JSONObject>();
					mIdxPageWeb = 0;
					(new Thread(mRunnableWeb)).run();
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Builds pages and tabs from the ENABLE_TAB flags, opens position 0, then wires the pager and
	 * the tab bar to follow each other.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gallery_google_page);

		this.setupContentView(this);

		// Region picks the hl language: cn gives cn, jp gives ja, kr gives ko, and anything else
		// keeps en.
		if (region != null) {
			if (region == "cn") {
				mMarket = "cn";
			} else if (region == "jp") {
				mMarket = "ja";
			} else if (region == "kr") {
				mMarket = "ko";
			}
		}

		mPlaceholder = BitmapFactory.decodeResource(getResources(),
				R.drawable.sync_logo);
		mNewsholder = BitmapFactory.decodeResource(getResources(),
				R.drawable.news);

		myAdapter = new MyPagerAdapter();
		myViewPager = (ViewPager) findViewById(R.id.viewpagerLayout);
		myViewPager.setAdapter(myAdapter);

		mListViews = new ArrayList<MyView>();
		mInflater = getLayoutInflater();

		// Counts enabled kinds so mTabArray has one slot per tab, Rss included, while mListViews
		// gets a page only for the four list kinds.
		int count = 0;
		if (ENABLE_TAB_IMAGE == true) count++;
		if (ENABLE_TAB_VIDEO == true) count++;
		if (ENABLE_TAB_NEWS == true) count++;
		if (ENABLE_TAB_WEB == true) count++;
		if (ENABLE_TAB_RSS == true) count++;

		mTabArray = new int[count];

		// Slots fill in the fixed order image, video, news, web, Rss; with video off, mTabArray
		// becomes {IMAGE, NEWS, WEB, RSS} and mListViews holds three pages.
		int idx = 0;
		if (ENABLE_TAB_IMAGE == true) {
			mListViews.add(new MyView(mInflater.inflate(
					R.layout.gallery_page_image, null)));
			mTabArray[idx++] = GoogleActivity.IMAGE;
		}

		if (ENABLE_TAB_VIDEO == true) {
			mListViews.add(new MyView(mInflater.inflate(
					R.layout.gallery_page_video, null)));
			mTabArray[idx++] = GoogleActivity.VIDEO;
		}

		if (ENABLE_TAB_NEWS == true) {
			mTabArray[idx++] = GoogleActivity.NEWS;
			mListViews.add(new MyView(mInflater.inflate(
					R.layout.gallery_page_news, null)));
		}

		if (ENABLE_TAB_WEB == true) {
			mTabArray[idx++] = GoogleActivity.WEB;
			mListViews.add(new MyView(mInflater.inflate(
					R.layout.gallery_page_web, null)));
		}

		if (ENABLE_TAB_RSS == true) {
			mTabArray[idx++] = GoogleActivity.RSS;
		}

		// mArrayTab is the reverse map, kind to position; in the same example IMAGE gets 0, NEWS
		// 1, WEB 2 and RSS 3, which equals the page count, and the unused VIDEO slot stays 0.
		count = 0;
		mArrayTab = new int[5];
		if (ENABLE_TAB_IMAGE == true) {
			mArrayTab[GoogleActivity.IMAGE] = count++;
		}

		if (ENABLE_TAB_VIDEO == true) {
			mArrayTab[GoogleActivity.VIDEO] = count++;
		}

		if (ENABLE_TAB_NEWS == true) {
			mArrayTab[GoogleActivity.NEWS] = count++;
		}

		if (ENABLE_TAB_WEB == true) {
			mArrayTab[GoogleActivity.WEB] = count++;
		}

		if (ENABLE_TAB_RSS == true) {
			mArrayTab[GoogleActivity.RSS] = count++;
		}

        mPosition = 0;
		// The first page is opened directly; the listeners attached below handle every later
		// change.
		setPage(mListViews.get(mPosition), mPosition);
		myViewPager.setCurrentItem(mPosition);
		myViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// The modulo keeps the index within the pages, and setPage then moves the tab bar
				// to match the swiped page.
				mPosition = position % mListViews.size();
				setPage(mListViews.get(mPosition), mPosition);
			}
		});

		TabHost tabHost = (TabHost) findViewById(R.id.tabhost);
		// setup() must come before addTab because this TabHost is looked up by id.
		tabHost.setup();
		// Tabs are added in the same order as mTabArray, so a tab index equals a pager position;
		// the ids tab1 to tab5 name the kinds for the listener below.
		if (ENABLE_TAB_IMAGE == true) {
			tabHost.addTab(tabHost.newTabSpec("tab1")
					.setIndicator(createTabView("Image"))
					.setContent(R.id.linearLayout1));
		}

		if (ENABLE_TAB_VIDEO == true) {
			tabHost.addTab(tabHost.newTabSpec("tab2")
					.setIndicator(createTabView("Video"))
					.setContent(R.id.linearLayout2));
		}

		if (ENABLE_TAB_NEWS == true) {
			tabHost.addTab(tabHost.newTabSpec("tab3")
					.setIndicator(createTabView("News"))
					.setContent(R.id.linearLayout3));
		}

		if (ENABLE_TAB_WEB == true) {
			tabHost.addTab(tabHost.newTabSpec("tab4")
					.setIndicator(createTabView("Web"))
					.setContent(R.id.linearLayout4));
		}

		if (ENABLE_TAB_RSS == true) {
			tabHost.addTab(tabHost.newTabSpec("tab5")
					.setIndicator(createTabView("Rss"))
					.setContent(R.id.linearLayout5));
		}

		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				// Maps the tab id back to its kind, then through mArrayTab to a pager position.
				if (tabId.equals("tab1"))
					mPosition = mArrayTab[GoogleActivity.IMAGE];
				else if (tabId.equals("tab2"))
					mPosition = mArrayTab[GoogleActivity.VIDEO];
				else if (tabId.equals("tab3"))
					mPosition = mArrayTab[GoogleActivity.NEWS];
				else if (tabId.equals("tab4"))
					mPosition = mArrayTab[GoogleActivity.WEB];
				else if (tabId.equals("tab5"))
					mPosition = mArrayTab[GoogleActivity.RSS];

				// The Rss tab has no page, so the pager stays where it is.
				if (mPosition < mListViews.size()) {
					setPage(mListViews.get(mPosition), mPosition);
					myViewPager.setCurrentItem(mPosition);
				}
			}
		});
	}

	/**
	 * Inflates the tab indicator layout and sets its label text.
	 */
	private View createTabView(final String text) {
		View view = LayoutInflater.from(this).inflate(R.layout.tabs_bg, null);
		TextView tv = (TextView) view.findViewById(R.id.tabsText);
		tv.setText(text);
		return view;
	}

	private void updateJsonArrayList(ArrayList<JSONObject> list,
			JSONArray entries) {
		// Appends each result in order; an element that is not a JSON object is logged and
		// skipped, so the list can grow by less than entries.length().
		for (int idx = 0; idx < entries.length(); idx++) {
			try {
				list.add(entries.getJSONObject(idx));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Collects each image's url field in list order, so index i matches clicked row i; optString
	 * gives a default instead of throwing when a field is missing.
	 */
	private ArrayList<String> getUrlArrayImage(ArrayList<JSONObject> entries) {
		ArrayList<String> arrayUrl = new ArrayList<String>();

		for (int idx = 0; idx < entries.size(); idx++) {
			arrayUrl.add(entries.get(idx).optString("url"));
		}

		return arrayUrl;
	}

	/**
	 * Titles from titleNoFormatting, in the same order as getUrlArrayImage so urls and titles line
	 * up by index.
	 */
	private ArrayList<String> getTitleArrayImage(ArrayList<JSONObject> entries) {
		ArrayList<String> arrayTitle = new ArrayList<String>();

		for (int idx = 0; idx < entries.size(); idx++) {
			arrayTitle.add(entries.get(idx).optString("titleNoFormatting"));
		}

		return arrayTitle;
	}

	/**
	 * For market cn the plain url field is used, for every other market signedRedirectUrl.
	 */
	private ArrayList<String> getUrlArrayNews(ArrayList<JSONObject> entries) {
		ArrayList<String> arrayUrl = new ArrayList<String>();

		for (int idx = 0; idx < entries.size(); idx++) {
			if (mMarket == "cn") {
				arrayUrl.add(entries.get(idx).optString("url"));
			} else {
				arrayUrl.add(entries.get(idx).optString("signedRedirectUrl"));
			}
		}

		return arrayUrl;
	}

	private ArrayList<String> getTitleArrayNews(ArrayList<JSONObject> entries) {
		ArrayList<String> arrayTitle = new ArrayList<String>();

		for (int idx = 0; idx < entries.size(); idx++) {
			arrayTitle.add(entries.get(idx).optString("titleNoFormatting"));
		}

		return arrayTitle;
	}

	/**
	 * Web links and titles follow the same order-preserving pattern as the image lists.
	 */
	private ArrayList<String> getUrlArrayWeb(ArrayList<JSONObject> entries) {
		ArrayList<String> arrayUrl = new ArrayList<String>();

		for (int idx = 0; idx < entries.size(); idx++) {
			arrayUrl.add(entries.get(idx).optString("url"));
		}

		return arrayUrl;
	}

	private ArrayList<String> getTitleArrayWeb(ArrayList<JSONObject> entries) {
		ArrayList<String> arrayTitle = new ArrayList<String>();

		for (int idx = 0; idx < entries.size(); idx++) {
			arrayTitle.add(entries.get(idx).optString("titleNoFormatting"));
		}

		return arrayTitle;
	}

	/**
	 * Receives the response for queryJsonImage's URL. The busy flag is cleared first, even when
	 * the request failed, so a later scroll can try again; then responseData.results is appended
	 * and, when the list grew, a new adapter and new listeners are attached and the saved scroll
	 * position is restored.
	 */
	public void jsonCallbackImage(String url, JSONObject json, AjaxStatus status) {
		mThreadRunningImage = false;
		// A null result means the request or its parsing failed; the list keeps what it had and
		// only an error is logged.
		if (json != null) {
			try {
				JSONArray entries = json.getJSONObject("responseData")
						.getJSONArray("results");
				updateJsonArrayList(mEntriesImage, entries);

				// The list is rebuilt when new entries arrived, a full page or the shorter last one.
				if (mEntriesImage.size() > mLastSizeImage) {
					// The image page is found through mArrayTab rather than mPosition, because the
					// response can arrive after the user has moved to another tab.
					AQuery aq = new AQuery(mListViews.get(
							mArrayTab[GoogleActivity.IMAGE]).getView());

					ArrayAdapter<JSONObject> aa = new ArrayAdapter<JSONObject>(
							getApplicationContext(),
							R.layout.gallery_item_image, mEntriesImage) {
						@Override
						public View getView(int position, View convertView,
								ViewGroup parent) {
							if (convertView == null) {
								convertView = getLayoutInflater().inflate(
										R.layout.gallery_item_image, null);
							}

							JSONObject jo = getItem(position);
							AQuery aq = new AQuery(convertView);

							String tb = jo.optString("tbUrl");
							// shouldDelay reports a fast fling; the row then shows the placeholder
							// instead of starting a download.
							if (aq.shouldDelay(convertView, parent, tb, 0)) {
								aq.id(R.id.image).image(mPlaceholder, 0.75f);
							} else {
								// Loads the thumbnail with memory and file caching, the
								// placeholder while loading, a fade-in only for network loads and
								// a 0.75 aspect ratio.
								aq.id(R.id.image).image(tb, true, true, 0, 0,
										mPlaceholder, AQuery.FADE_IN_NETWORK,
										0.75f);
							}

							return convertView;
						}
					};

					aq.id(R.id.layoutView).scrolled(
							new AbsListView.OnScrollListener() {
								@Override
								public void onScroll(AbsListView view,
										int firstVisibleItem,
										int visibleItemCount, int totalItemCount) {
								}

								@Override
								public void onScrollStateChanged(
										AbsListView view, int scrollState) {
									switch (scrollState) {
										case SCROLL_STATE_IDLE:
											// Reaching the last row once scrolling stops requests
											// the next page, unless one is still pending.
											if (view.getLastVisiblePosition() == view
													.getCount() - 1
													&& mThreadRunningImage == false) {
												// E.g. with 8 rows loaded and the last one visible
												// once scrolling stops, page 1 is requested,
												// starting at result 8.
												mIdxPageImage++;
												(new Thread(mRunnableImage))
														.run();
											}
											// Saved on every stop, so the rebuild after the next
											// response returns to this row.
											mListPosImage = view
													.getFirstVisiblePosition();
											break;
										default:
											break;
									}
								}
							});

					aq.id(R.id.layoutView).itemClicked(
							new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, int position, long id) {
									// Passes the full URL and title lists with the clicked index,
									// so the viewer can move through every loaded image.
									Intent intent = new Intent(
											GoogleActivity.this,
											WebImageShowActivity.class);
									putParams(intent);
									intent.putExtra("titles",
											getTitleArrayImage(mEntriesImage));
									intent.putExtra("position", position);
									intent.putExtra("urls",
											getUrlArrayImage(mEntriesImage));
									startActivity(intent);
								}
							});

					aq.id(R.id.layoutView).adapter(aa);

					aq.id(R.id.layoutView).setSelection(mListPosImage);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else {
			Log.e(TAG, "jsonCallback failed");
		}
	}

	/**
	 * Builds the image search URL from the market, size filter, key and page index and sends it;
	 * the reply goes to jsonCallbackImage.
	 */
	public void queryJsonImage(AQuery aq, String key, int pages) {
		final String months[] = { "January", "February", "March", "April",
				"May", "June", "July", "August", "September", "October",
				"November", "December" };
		String srvAdd;
		// The key goes into the URL encoded, with "+" kept as the separator between its words.
		key = Uri.encode(key, "+");

		// rsz asks for mCount results per page.
		srvAdd = mSearchHost + "/ajax/services/search/images?v=1.0&rsz="
				+ mCount + "&safe=off&hl=" + mMarket;
		srvAdd += "&imgsz=" + mRes;

		// relevant and recent are reserved keys compared after encoding, which leaves these plain
		// words unchanged; relevant searches KEYBASE alone and recent adds the current year and
		// month name.
		if (key.equals("relevant")) {
			srvAdd += "&q=" + KEYBASE;
		} else if (key.equals("recent")) {
			// Calendar.MONTH is zero-based, matching the months array: index 2 gives March.
			srvAdd += "&q=" + KEYBASE + "+"
					+ Calendar.getInstance().get(Calendar.YEAR) + "+"
					+ months[Calendar.getInstance().get(Calendar.MONTH)];
		} else {
			srvAdd += "&q=" + KEYBASE + "+" + key;
		}

		// E.g. pages 3 gives start=24.
		srvAdd += "&start=" + Integer.toString(pages * mCount);

		aq.ajax(srvAdd, JSONObject.class, this, "jsonCallbackImage");
	}

	/**
	 * Same cycle as jsonCallbackImage for video results; rows also show the title, and a click
	 * opens the video link in another app.
	 */
	public void jsonCallbackVideo(String url, JSONObject json, AjaxStatus status) {
		mThreadRunningVideo = false;
		if (json != null) {
			try {
				JSONArray entries = json.getJSONObject("responseData")
						.getJSONArray("results");
				updateJsonArrayList(mEntriesVideo, entries);

				if (mEntriesVideo.size() > mLastSizeVideo) {
					AQuery aq = new AQuery(mListViews.get(
							mArrayTab[GoogleActivity.VIDEO]).getView());

					ArrayAdapter<JSONObject> aa = new ArrayAdapter<JSONObject>(
							getApplicationContext(),
							R.layout.gallery_item_video, mEntriesVideo) {
						@Override
						public View getView(int position, View convertView,
								ViewGroup parent) {
							if (convertView == null) {
								convertView = getLayoutInflater().inflate(
										R.layout.gallery_item_video, null);
							}

							JSONObject jo = getItem(position);
							AQuery aq = new AQuery(convertView);

							String tb = jo.optString("tbUrl");
							// getView fills the title and thumbnail of each row itself, so a
							// recycled row gets every field rewritten for its new item.
							aq.id(R.id.title).text(jo.optString("title"));
							aq.getCachedImage(R.drawable.sync_logo);
							if (aq.shouldDelay(convertView, parent, tb, 0)) {
								aq.id(R.id.image).image(mPlaceholder, 0.75f);
							} else {
								aq.id(R.id.image).image(tb, true, true, 0, 0,
										mPlaceholder, AQuery.FADE_IN_NETWORK,
										0.75f);
							}

							return convertView;
						}
					};

					aq.id(R.id.layoutView).scrolled(
							new AbsListView.OnScrollListener() {
								@Override
								public void onScroll(AbsListView view,
										int firstVisibleItem,
										int visibleItemCount, int totalItemCount) {
								}

								@Override
								public void onScrollStateChanged(
										AbsListView view, int scrollState) {
									switch (scrollState) {
										case SCROLL_STATE_IDLE:
											if (view.getLastVisiblePosition() == view
													.getCount() - 1
													&& mThreadRunningVideo == false) {
												mIdxPageVideo++;
												(new Thread(mRunnableVideo))
														.run();
											}
											mListPosVideo = view
													.getFirstVisiblePosition();
											break;
										default:
											break;
									}
								}
							});

					aq.id(R.id.layoutView).itemClicked(
							new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, int position, long id) {
									try {
										String url = mEntriesVideo
												.get(position).getString("playUrl");
										// The video link is cut at the first "&", so only the part
										// before the first extra parameter is opened.
										int end = url.indexOf("&");
										if (end >= 0) {
											url = url.substring(0, end);
										}

										// ACTION_VIEW hands the shortened link to whichever
										// installed app handles it.
										Intent intent = new Intent(
												Intent.ACTION_VIEW,
												Uri.parse(url));
										startActivity(intent);
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							});

					aq.id(R.id.layoutView).adapter(aa);

					aq.id(R.id.layoutView).setSelection(mListPosVideo);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else {
			Log.e(TAG, "jsonCallback failed");
		}
	}

	/**
	 * Unlike the image search, recent here keeps the query to KEYBASE and adds scoring=d instead
	 * of a date term.
	 */
	public void queryJsonVideo(AQuery aq, String key, int pages) {
		String url;
		key = Uri.encode(key, "+");

		url = mSearchHost + "/ajax/services/search/video?v=1.0&rsz="
				+ mCount + "&hl=" + mMarket;
		if (key.equals("relevant")) {
			url += "&q=" + KEYBASE;
		} else if (key.equals("recent")) {
			url += "&q=" + KEYBASE + "&scoring=d";
		} else {
			url += "&q=" + KEYBASE + "+" + key;
		}
		url += "&start=" + Integer.toString(pages * mCount);

		aq.ajax(url, JSONObject.class, this, "jsonCallbackVideo");
	}

	/**
	 * Same cycle for news results; rows render HTML fields through Html.fromHtml, and a click
	 * opens NewsActivity with the link and title lists.
	 */
	public void jsonCallbackNews(String url, JSONObject json, AjaxStatus status) {
		mThreadRunningNews = false;
		if (json != null) {
			try {
				JSONArray entries = json.getJSONObject("responseData")
						.getJSONArray("results");
				updateJsonArrayList(mEntriesNews, entries);

				if (mEntriesNews.size() > mLastSizeNews) {
					AQuery aq = new AQuery(mListViews.get(
							mArrayTab[GoogleActivity.NEWS]).getView());

					ArrayAdapter<JSONObject> aa = new ArrayAdapter<JSONObject>(
							getApplicationContext(),
							R.layout.gallery_item_news, mEntriesNews) {
						@Override
						public View getView(int position, View convertView,
								ViewGroup parent) {
							if (convertView == null) {
								convertView = getLayoutInflater().inflate(
										R.layout.gallery_item_news, null);
							}

							JSONObject jo = getItem(position);
							AQuery aq = new AQuery(convertView);

							aq.id(R.id.title).text(
									Html.fromHtml(jo.optString("title")));
							aq.id(R.id.content).text(
									Html.fromHtml(jo.optString("content")));
							aq.id(R.id.location).text(
									Html.fromHtml(jo.optString("location")));
							aq.id(R.id.publisher).text(
									Html.fromHtml(jo.optString("publisher")));
							aq.id(R.id.publishedDate).text(
									Html.fromHtml(jo
											.optString("publishedDate")));

							// getJSONObject throws when the item has no image object, so jp stays
							// null and the check below shows mNewsholder.
							JSONObject jp = null;
							try {
								jp = jo.getJSONObject("image");
								if (jp != null) {
									String tb = jp.optString("tbUrl");
									aq.id(R.id.image).image(
											tb,
											true,
											true,
											0,
											0,
											mPlaceholder,
											AQuery.FADE_IN_NETWORK, 0.75f);
								} else {
									aq.id(R.id.image).image(mNewsholder, 0.75f);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

							if (jp == null) {
								aq.id(R.id.image).image(mNewsholder, 0.75f);
							}

							return convertView;
						}
					};

					aq.id(R.id.layoutView).scrolled(
							new AbsListView.OnScrollListener() {
								@Override
								public void onScroll(AbsListView view,
										int firstVisibleItem,
										int visibleItemCount, int totalItemCount) {
								}

								@Override
								public void onScrollStateChanged(
										AbsListView view, int scrollState) {
									switch (scrollState) {
										case SCROLL_STATE_IDLE:
											if (view.getLastVisiblePosition() == view
													.getCount() - 1
													&& mThreadRunningNews == false) {
												mIdxPageNews++;
												(new Thread(mRunnableNews))
														.run();
											}
											mListPosNews = view
													.getFirstVisiblePosition();
											break;
										default:
											break;
									}
								}
							});

					aq.id(R.id.layoutView).itemClicked(
							new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, int position, long id) {
									Intent intent = new Intent(
											GoogleActivity.this,
											NewsActivity.class);
									putParams(intent);
									intent.putExtra("position", position);
									intent.putExtra("urls",
											getUrlArrayNews(mEntriesNews));
									intent.putExtra("titles",
											getTitleArrayNews(mEntriesNews));
									startActivity(intent);
								}
							});

					aq.id(R.id.layoutView).adapter(aa);

					aq.id(R.id.layoutView).setSelection(mListPosNews);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Log.e("news", "JSONException");
			}

		} else {
			Log.e(TAG, "jsonCallback failed");
		}
	}

	/**
	 * News and web searches have no reserved keys; the key is always appended to KEYBASE.
	 */
	public void queryJsonNews(AQuery aq, String key, int pages) {
		String url;
		key = Uri.encode(key, "+");
		
		url = mSearchHost + "/ajax/services/search/news?v=1.0&rsz="
				+ mCount + "&hl=" + mMarket;

		url += "&q=" + KEYBASE + "+" + key;
		url += "&start=" + Integer.toString(pages * mCount);

		aq.ajax(url, JSONObject.class, this, "jsonCallbackNews");
	}

	/**
	 * Same cycle for web results; a click also opens NewsActivity, passing the web links and
	 * titles.
	 */
	public void jsonCallbackWeb(String url, JSONObject json, AjaxStatus status) {
		mThreadRunningWeb = false;
		if (json != null) {
			try {
				JSONArray entries = json.getJSONObject("responseData")
						.getJSONArray("results");
				updateJsonArrayList(mEntriesWeb, entries);

				if (mEntriesWeb.size() > mLastSizeWeb) {
					AQuery aq = new AQuery(mListViews.get(
							mArrayTab[GoogleActivity.WEB]).getView());

					// getView inflates gallery_item_web itself and overrides ArrayAdapter's own
					// row building, so the layout id passed here is not used for rows.
					ArrayAdapter<JSONObject> aa = new ArrayAdapter<JSONObject>(
							getApplicationContext(),
							R.layout.gallery_item_news, mEntriesWeb) {
						@Override
						public View getView(int position, View convertView,
								ViewGroup parent) {
							if (convertView == null) {
								convertView = getLayoutInflater().inflate(
										R.layout.gallery_item_web, null);
							}

							JSONObject jo = getItem(position);
							AQuery aq = new AQuery(convertView);

							aq.id(R.id.title).text(
									Html.fromHtml(jo.optString("title")));
							aq.id(R.id.content).text(
									Html.fromHtml(jo.optString("content")));
							// Only text fields are shown for web results, so no placeholder or
							// image loading is involved.
							aq.id(R.id.visibleUrl).text(
									Html.fromHtml(jo.optString("visibleUrl")));

							return convertView;
						}
					};

					aq.id(R.id.layoutView).scrolled(
							new AbsListView.OnScrollListener() {
								@Override
								public void onScroll(AbsListView view,
										int firstVisibleItem,
										int visibleItemCount, int totalItemCount) {
								}

								@Override
								public void onScrollStateChanged(
										AbsListView view, int scrollState) {
									switch (scrollState) {
										case SCROLL_STATE_IDLE:
											if (view.getLastVisiblePosition() == view
													.getCount() - 1
													&& mThreadRunningWeb == false) {
												mIdxPageWeb++;
												(new Thread(mRunnableWeb))
														.run();
											}
											mListPosWeb = view
													.getFirstVisiblePosition();
											break;
										default:
											break;
									}
								}
							});

					aq.id(R.id.layoutView).itemClicked(
							new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, int position, long id) {
									Intent intent = new Intent(
											GoogleActivity.this,
											NewsActivity.class);
									putParams(intent);
									intent.putExtra("position", position);
									intent.putExtra("urls",
											getUrlArrayWeb(mEntriesWeb));
									intent.putExtra("titles",
											getTitleArrayWeb(mEntriesWeb));
									startActivity(intent);
								}
							});

					aq.id(R.id.layoutView).adapter(aa);

					aq.id(R.id.layoutView).setSelection(mListPosWeb);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Log.e("news", "JSONException");
			}

		} else {
			Log.e(TAG, "jsonCallback failed");
		}
	}

	public void queryJsonWeb(AQuery aq, String key, int pages) {
		String url;
		key = Uri.encode(key, "+");
		
		url = mSearchHost + "/ajax/services/search/web?v=1.0&rsz="
				+ mCount + "&hl=" + mMarket;

		url += "&q=" + KEYBASE + "+" + key;
		url += "&start=" + Integer.toString(pages * mCount);

		aq.ajax(url, JSONObject.class, this, "jsonCallbackWeb");
	}

	/**
	 * This guards against overlapping requests for one tab. The flag is set here and cleared by
	 * jsonCallbackImage when any response arrives. The list size is recorded before the query so
	 * the callback can tell how many entries arrived.
	 */
	private final Runnable mRunnableImage = new Runnable() {
		// The page fetched is read from mIdxPageImage when run() executes, so callers set the page
		// index before starting it.
		@Override
		public void run() {
			if (mThreadRunningImage == false) {
				mThreadRunningImage = true;

				mLastSizeImage = mEntriesImage.size();
				queryJsonImage(aq, mKey, mIdxPageImage);
			}
		}
	};

	/**
	 * The video, news and web Runnables keep the same guard, each with its own flag, size and page
	 * index.
	 */
	private final Runnable mRunnableVideo = new Runnable() {
		@Override
		public void run() {
			if (mThreadRunningVideo == false) {
				mThreadRunningVideo = true;

				mLastSizeVideo = mEntriesVideo.size();
				queryJsonVideo(aq, mKey, mIdxPageVideo);
			}
		}
	};

	private final Runnable mRunnableNews = new Runnable() {
		@Override
		public void run() {
			if (mThreadRunningNews == false) {
				mThreadRunningNews = true;

				mLastSizeNews = mEntriesNews.size();
				queryJsonNews(aq, mKey, mIdxPageNews);
			}
		}
	};

	private final Runnable mRunnableWeb = new Runnable() {
		@Override
		public void run() {
			if (mThreadRunningWeb == false) {
				mThreadRunningWeb = true;

				mLastSizeWeb = mEntriesWeb.size();
				queryJsonWeb(aq, mKey, mIdxPageWeb);
			}
		}
	};

	/**
	 * Menu.FIRST serves as the Refresh item's id.
	 */
	private final int REFRESH = Menu.FIRST;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		// Hides the second item the base class added; getItem(1) needs at least two items there.
		MenuItem itemShare = menu.getItem(1);

		itemShare.setVisible(false);

		menu.add(0, REFRESH, 0, "Refresh");

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The base handler runs first for its own items; this method returns true for every item.
		super.onOptionsItemSelected(item);

		switch (item.getItemId()) {
			case REFRESH: {
				TabHost tabHost = (TabHost) findViewById(R.id.tabhost);

				// Refresh chooses the list by the current tab's kind, clears it and restarts from
				// page 0. The busy flag is left unchanged, so a pending request blocks the reload.
				if (mTabArray[tabHost.getCurrentTab()] == GoogleActivity.IMAGE) {
					// Clearing drops the list to size 0, so the Runnable records 0 and any
					// returned result rebuilds the list.
					mEntriesImage.clear();
					mIdxPageImage = 0;
					(new Thread(mRunnableImage)).run();
				} else if (mTabArray[tabHost.getCurrentTab()] == GoogleActivity.VIDEO) {
					mEntriesVideo.clear();
					mIdxPageVideo = 0;
					(new Thread(mRunnableVideo)).run();
				} else if (mTabArray[tabHost.getCurrentTab()] == GoogleActivity.NEWS) {
					mEntriesNews.clear();
					mIdxPageNews = 0;
					(new Thread(mRunnableNews)).run();
				} else if (mTabArray[tabHost.getCurrentTab()] == GoogleActivity.WEB) {
					mEntriesWeb.clear();
					mIdxPageWeb = 0;
					(new Thread(mRunnableWeb)).run();
				} else if (mTabArray[tabHost.getCurrentTab()] == GoogleActivity.RSS) {
				}

				break;
			}
		}

		return true;
	}
}
