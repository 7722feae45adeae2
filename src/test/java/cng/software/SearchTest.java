/*
 * Drives the search screen from a tap on a home-screen category, through its image, video and news
 * tabs, against a local HTTP server started from stubs/search/server.py. The server's address
 * reaches the app through the search.host system property, which is set again before each test.
 * Each line the server writes to stderr is kept as a request log entry, so tests can assert on the
 * query strings the app sent. Replies arrive off the main thread, so await() alternates short
 * sleeps with idling the main looper until a list fills. Later tests follow a result into the
 * image viewer, the video player intent and the news reader.
 */
package cng.software;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import cng.software.gallery.GalleryActivity;
import cng.software.gallery.GoogleActivity;
import cng.software.gallery.MainActivity;
import cng.software.gallery.NewsActivity;
import cng.software.gallery.WebImageShowActivity;

import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The search jobs, from a category tap, against the search service stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PhoneTabHostShadow.class)
public class SearchTest {
	/**
	 * Tab indexes when all three kinds are enabled; switching a kind off moves the tabs that
	 * follow it.
	 */
	private static final int IMAGE = 0, VIDEO = 1, NEWS = 2;
	private static Process server;
	private static String host;
	private static final List<String> requests = new ArrayList<String>();

	@BeforeClass
	public static void startStandIn() throws Exception {
		// Binding port 0 lets the system pick a free port, which is released again so the Python
		// server can bind it.
		ServerSocket free = new ServerSocket(0);
		int port = free.getLocalPort();
		free.close();
		// The script path is relative, so it resolves against the working directory, and python3
		// has to be on the PATH.
		server = new ProcessBuilder("python3", "stubs/search/server.py", Integer.toString(port)).start();
		// The server's request log is read from its stderr; a thread keeps draining it so that a
		// full pipe cannot block the server.
		final BufferedReader log = new BufferedReader(new InputStreamReader(server.getErrorStream()));
		Thread reader = new Thread() {
			public void run() {
				try {
					for (String line; (line = log.readLine()) != null;)
						synchronized (requests) {
							// Turns the encoded %7C back into '|', so assertions can write the
							// size list as small|medium|large|xlarge.
							requests.add(line.replace("%7C", "|"));
						}
				} catch (Exception e) {
					// the stand-in stopped
				}
			}
		};
		// A daemon thread never keeps the JVM alive once the tests end.
		reader.setDaemon(true);
		reader.start();
		host = "http://localhost:" + port;
		// Polls until the server accepts a connection, 100 ms apart; the 102nd failure (tries =
		// 101, about 10 s in all) rethrows its error and fails the whole class.
		for (int tries = 0;; tries++) {
			try {
				new Socket("localhost", port).close();
				break;
			} catch (Exception e) {
				if (tries > 100)
					throw e;
				Thread.sleep(100);
			}
		}
	}

	@AfterClass
	public static void stopStandIn() {
		// Stopping the process ends its stderr stream, so the reader thread's loop ends as well.
		server.destroy();
	}

	@Before
	public void pointAtStandIn() {
		// Set before every test because withoutServerTabStaysEmpty and
		// afterAnErrorResponseRefreshListsAShortPage point the property somewhere else.
		System.setProperty("search.host", host);
	}

	/** Runs the main looper until the condition holds, for at most 10 s. */
	private static void await(Callable<Boolean> condition) throws Exception {
		// At most 200 rounds of 50 ms; a condition that already holds returns without sleeping or
		// idling.
		for (int k = 0; k < 200 && !condition.call(); k++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		// One final check after the last idle, so a condition met in the last round still passes.
		assertTrue("timed out", condition.call());
	}

	/** The last query of that kind the stand-in received, decoded. */
	private static String lastQuery(String kind) {
		synchronized (requests) {
			// Scans the newest entries first; when no request of that kind was logged, the empty
			// result fails every contains check that follows.
			for (int k = requests.size() - 1; k >= 0; k--)
				if (requests.get(k).contains("/search/" + kind + "?"))
					return requests.get(k);
		}
		return "";
	}

	/** Taps a category row on the home screen and opens the search screen it starts. */
	private static GoogleActivity search(int row) {
		return search(row, new Bundle());
	}

	/** As search(row), with some of the launch extras that the tap gives changed. */
	private static GoogleActivity search(int row, Bundle changes) {
		MainActivity main = Launch.home();
		((ListView) main.findViewById(R.id.listViewCategory)).performItemClick(null, row, row);
		// peek leaves the intent queued, so the changes are merged into the very intent that
		// Launch.next then pops and starts.
		shadowOf(main).peekNextStartedActivity().putExtras(changes);
		return Launch.next(main, GoogleActivity.class);
	}

	/** Shows a tab and returns its result list once it holds count results, laid out. */
	private static ListView results(GoogleActivity search, int tab, int count) throws Exception {
		((TabHost) search.findViewById(R.id.tabhost)).setCurrentTab(tab);
		// The result list is taken from the page at the same index as the tab.
		final ListView list = (ListView) search.mListViews.get(tab).getView();
		// The count must match exactly, so if an extra page arrives and overshoots it, the wait
		// times out.
		await(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
		// A ListView makes no child rows until it is measured and laid out; without this,
		// positions such as getFirstVisiblePosition stay at 0.
		layout(list);
		return list;
	}

	private static void layout(View view) {
		// An exact 480x800 size, so the list's row layout does not depend on any window.
		view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 480, 800);
	}

	/** Shows the row and stops scrolling there, as a fling to the list's end does. */
	private static void scrollToEnd(ListView list, int row) {
		// setSelection only requests the row and the following layout applies it; the idle scroll
		// state is then sent to the list's own scroll listener, as the end of a fling sends it.
		list.setSelection(row);
		layout(list);
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	private static JSONObject item(ListView list, int position) {
		return (JSONObject) list.getAdapter().getItem(position);
	}

	private static Intent sharedText(android.app.Activity screen) {
		shadowOf(screen).clickMenuItem(R.id.menu_share);
		Intent chooser = shadowOf(screen).getNextStartedActivity();
		// Sharing wraps the send intent in a chooser, and the text lies in that inner intent.
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	@Test
	public void resultsListPagesOnScrollAndRefresh() throws Exception {
		// Row 2's key produces the query football players, which the later checks on the logged
		// query expect.
		GoogleActivity search = search(2);
		TabHost tabs = (TabHost) search.findViewById(R.id.tabhost);
		List<String> labels = new ArrayList<String>();
		// Only the tab label views are collected, found by their shared id.
		for (int k = 0; k < tabs.getChildCount(); k++)
			if (tabs.getChildAt(k).getId() == R.id.tabsText)
				labels.add(((TextView) tabs.getChildAt(k)).getText().toString());
		assertEquals("[Image, Video, News]", labels.toString());

		// A first page holds 8 results and is requested from start=0 with all four size classes.
		ListView list = results(search, IMAGE, 8);
		assertEquals("Football players photo", item(list, 0).getString("titleNoFormatting"));
		assertTrue(lastQuery("images"), lastQuery("images").contains("&imgsz=small|medium|large|xlarge&q=football+players&start=0 "));

		// Scrolling to row 7, the last of 8, asks for the page from start=8; the first visible row
		// is kept so the test can check the list does not jump back to the top when the page is
		// appended.
		scrollToEnd(list, 7);
		int first = list.getFirstVisiblePosition();
		assertTrue(first > 0);
		// the end reached again while that page is still pending asks for nothing more
		scrollToEnd(list, 7);
		list = results(search, IMAGE, 16);
		assertTrue(lastQuery("images").contains("&start=8 "));
		assertEquals(first, list.getFirstVisiblePosition());
		// the stand-in holds 18 matches: the next page is the third, and the last
		scrollToEnd(list, 15);
		// The server holds 18 matches, so after 16 the third page holds only 2 results.
		results(search, IMAGE, 18);
		assertTrue(lastQuery("images").contains("&start=16 "));

		// Menu item 1 is Refresh: it drops all 18 rows and loads the first page again from
		// start=0.
		shadowOf(search).clickMenuItem(1);
		results(search, IMAGE, 8);
		assertTrue(lastQuery("images").contains("&start=0 "));
	}

	@Test
	public void hdModeAsksForTheLargestImages() throws Exception {
		// The HD flag is stored by one home screen and read by the search that a fresh home screen
		// starts.
		Launch.home().findViewById(R.id.imageButtonMode).performClick();
		results(search(2), IMAGE, 8);
		// In HD mode the size list becomes xxlarge|huge in place of small|medium|large|xlarge.
		assertTrue(lastQuery("images").contains("&imgsz=xxlarge|huge&"));
	}

	@Test
	public void withoutServerTabStaysEmpty() throws Exception {
		System.setProperty("search.host", "http://localhost:1");
		GoogleActivity search = search(2);
		// There is no condition to await here, so the test idles for a fixed second and then
		// expects no adapter and a screen still open.
		for (int k = 0; k < 20; k++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		assertNull(((ListView) search.mListViews.get(IMAGE).getView()).getAdapter());
		assertFalse(search.isFinishing());
	}

	@Test
	public void afterAnErrorResponseRefreshListsAShortPage() throws Exception {
		final AtomicInteger answered = new AtomicInteger();
		// Port 0 lets the system choose; the first request is answered with status 400 and null
		// data, and every later one with two results.
		HttpServer failing = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		failing.createContext("/", exchange -> {
			byte[] body = (answered.getAndIncrement() == 0 ? "{\"responseData\": null, \"responseStatus\": 400}"
					: "{\"responseData\": {\"results\": [{\"url\": \"a\"}, {\"url\": \"b\"}]}}").getBytes();
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		failing.start();
		System.setProperty("search.host", "http://localhost:" + failing.getAddress().getPort());
		try {
			GoogleActivity search = search(2);
			// Refresh is clicked on every poll until a second request has been answered, showing
			// that the first error does not stop later requests.
			await(() -> {
				shadowOf(search).clickMenuItem(1);
				return answered.get() > 1;
			});
			// The reply after the error lists only two results, a page shorter than 8.
			results(search, IMAGE, 2);
		} finally {
			// The server is stopped in finally so its port is released even when a wait times out.
			failing.stop(0);
		}
	}

	@Test
	public void tabsFollowTheEnabledKindsAndTheKeyIsEncoded() throws Exception {
		Bundle changes = new Bundle();
		// With images off and Rss on, video becomes tab 0; the key is given raw so the test can
		// check how it is encoded.
		changes.putBoolean("ENABLE_TAB_IMAGE", false);
		changes.putBoolean("ENABLE_TAB_RSS", true);
		changes.putString("SearchKey", "caf\u00e9+rock&roll");
		GoogleActivity search = search(2, changes);
		// the first tab is video here: Refresh reloads its list
		final ListView list = results(search, 0, 8);
		// é becomes its UTF-8 bytes %C3%A9, and & becomes %26 so it cannot split the parameters; +
		// stays as it is, and the key follows the football prefix.
		assertTrue(lastQuery("video"), lastQuery("video").contains("&q=football+caf%C3%A9+rock%26roll&start=0 "));
		final Object shown = list.getAdapter();
		shadowOf(search).clickMenuItem(1);
		// Refresh shows up as a new adapter object, compared by identity.
		await(() -> list.getAdapter() != shown);

		// the Rss tab has no page: the pager stays on video
		((TabHost) search.findViewById(R.id.tabhost)).setCurrentTab(2);
		// Rss has a tab but no pager page, so picking it leaves the pager on page 0.
		assertEquals(0, ((ViewPager) search.findViewById(R.id.viewpagerLayout)).getCurrentItem());
	}

	@Test
	public void imageResultOpensViewerThatSavesIntoGallery() throws Exception {
		GoogleActivity search = search(2);
		ListView list = results(search, IMAGE, 8);
		// Clicking row 3 of 8 passes the url and title lists of every result, so entry 5 is
		// checked to show the lists are complete and not just the clicked item.
		list.performItemClick(null, 3, 3);
		WebImageShowActivity viewer = Launch.next(search, WebImageShowActivity.class);
		Intent intent = viewer.getIntent();
		assertEquals(3, intent.getIntExtra("position", -1));
		assertEquals(item(list, 5).getString("url"), intent.getStringArrayListExtra("urls").get(5));
		assertEquals(item(list, 5).getString("titleNoFormatting"), intent.getStringArrayListExtra("titles").get(5));
		assertEquals(3, ((ViewPager) viewer.findViewById(R.id.viewpagerLayout)).getCurrentItem());
		assertEquals("Fling left/right to switch images", ShadowToast.getTextOfLatestToast());

		String url = item(list, 3).getString("url");
		assertEquals(item(list, 3).getString("titleNoFormatting") + "\n" + url,
				sharedText(viewer).getStringExtra(Intent.EXTRA_TEXT));

		// The saved file is named after the url's last path segment.
		File saved = new File(Launch.savedFolder(), url.substring(url.lastIndexOf('/') + 1));
		shadowOf(viewer).clickMenuItem(1);
		// A second Save, sent while the first is still running, is refused with a toast.
		shadowOf(viewer).clickMenuItem(1);
		assertEquals("Waiting for previous saving task", ShadowToast.getTextOfLatestToast());
		await(() -> "Saving successfully".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(saved.exists());
		// Saving the same url again is skipped because the file already exists.
		shadowOf(viewer).clickMenuItem(1);
		assertEquals("Image already exists, ignore this execution", ShadowToast.getTextOfLatestToast());

		// Rebuilding the viewer from the same intent must show no new toast.
		int toasts = ShadowToast.shownToastCount();
		Robolectric.buildActivity(WebImageShowActivity.class, intent).setup();
		assertEquals(toasts, ShadowToast.shownToastCount());

		// The gallery finds exactly the one image saved from the viewer.
		GalleryActivity gallery = Launch.gallery();
		assertEquals(1, ((ViewPager) gallery.findViewById(R.id.viewpagerLayout)).getAdapter().getCount());
	}

	@Test
	public void videoResultPlaysUrlCutAtFirstAmpersand() throws Exception {
		GoogleActivity search = search(2);
		ListView list = results(search, VIDEO, 8);
		assertTrue(lastQuery("video").contains("&q=football+players&start=0 "));
		list.performItemClick(null, 1, 1);
		Intent play = shadowOf(search).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		String cut = play.getDataString();
		// The play url is the result's playUrl cut before its first &, for example a?v=1&x=2
		// becomes a?v=1.
		assertTrue(item(list, 1).getString("playUrl").startsWith(cut + "&"));
		assertFalse(cut.contains("&"));
	}

	private static void back(android.app.Activity screen) {
		// Both down and up are sent, as a real key press sends them.
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void newsResultOpensReaderWithHistoryBackAndClose() throws Exception {
		GoogleActivity search = search(2);
		ListView list = results(search, NEWS, 8);
		assertTrue(lastQuery("news").contains("&q=football+players&start=0 "));
		list.performItemClick(null, 2, 2);
		NewsActivity news = Launch.next(search, NewsActivity.class);
		String url = item(list, 2).getString("signedRedirectUrl");
		WebView page = (WebView) news.mListViews.get(2).getView().findViewById(R.id.webView1);
		assertEquals(2, ((ViewPager) news.findViewById(R.id.viewpagerLayout)).getCurrentItem());
		assertEquals(url, shadowOf(page).getLastLoadedUrl());
		assertEquals(item(list, 2).getString("titleNoFormatting") + "\n" + url,
				sharedText(news).getStringExtra(Intent.EXTRA_TEXT));

		// With web history available, back steps the page back once instead of finishing the
		// screen.
		shadowOf(page).setCanGoBack(true);
		back(news);
		assertEquals(1, shadowOf(page).getGoBackInvocations());
		assertFalse(news.isFinishing());
		// Menu item 1 closes the reader.
		shadowOf(news).clickMenuItem(1);
		assertTrue(news.isFinishing());

		news = Robolectric.buildActivity(NewsActivity.class, news.getIntent()).setup().get();
		// A fresh reader has no history, so back finishes it.
		back(news);
		assertTrue(news.isFinishing());
	}
}
