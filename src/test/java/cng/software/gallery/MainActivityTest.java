/*
 * Tests the home screen, reached from the intro's jump button: the category list and the search
 * intent that a row starts, the offline warning, the HD mode toggle kept in shared preferences,
 * the live-wallpaper, more-apps and share actions, and the search dialog prefilled from the
 * clipboard. Most tests only inspect the intents the screen starts and do not run the screens they
 * lead to. The HD test opens a second home screen to check that the stored flag carries over. The
 * dialog test uses PhoneDialogShadow, so the dialog is created once and prepared on every showing;
 * its second menu click depends on that.
 */
package cng.software.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cng.software.Launch;
import cng.software.PhoneDialogShadow;
import cng.software.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Test
	public void categoryRowOpensSearchWithKeyOfSameIndex() {
		MainActivity main = Launch.home();
		ListView list = (ListView) main.findViewById(R.id.listViewCategory);
		String[] categories = main.getResources().getStringArray(R.array.Category);
		assertEquals(categories.length, list.getAdapter().getCount());
		assertEquals(categories[2], list.getAdapter().getItem(2));
		// what the user sees: one row per category, laid out below the banner
		assertEquals(categories.length, list.getChildCount());
		for (int i = 0; i < categories.length; i++) {
			TextView row = (TextView) list.getChildAt(i);
			assertEquals(categories[i], row.getText().toString());
			// Every row must have a height and end inside the list's bounds, so no category is cut
			// off.
			assertTrue(row.getHeight() > 0 && row.getBottom() <= list.getHeight());
		}

		// The row index picks the SearchKey entry at the same index, so the rows and keys pair up
		// by position in the two arrays.
		list.performItemClick(null, 2, 2);
		Intent search = shadowOf(main).getNextStartedActivity();
		assertEquals(GoogleActivity.class.getName(), search.getComponent().getClassName());
		assertEquals(main.getResources().getStringArray(R.array.SearchKey)[2], search.getStringExtra("SearchKey"));
		assertEquals(main.getString(R.string.KEYBASE), search.getStringExtra("KEYBASE"));
		// The root extra is the package name between slashes, the same root that
		// GalleryActivityTest lists through ImageIO.
		assertEquals("/" + Launch.PACKAGE + "/", search.getStringExtra("root"));
		assertTrue(search.getBooleanExtra("ENABLE_TAB_VIDEO", false));
	}

	@Test
	public void offlineWarnsAndStillBuilds() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Wi-Fi and mobile are both reported as disconnected, so neither type counts as available.
		for (int type : new int[] { ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE })
			shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
					type, 0, true, NetworkInfo.State.DISCONNECTED));
		MainActivity main = Launch.home();
		assertEquals("Network unavailable", ShadowToast.getTextOfLatestToast());
		// The list still builds with its 5 categories while offline; the warning does not stop
		// setup.
		assertEquals(5, ((ListView) main.findViewById(R.id.listViewCategory)).getAdapter().getCount());
	}

	@Test
	public void hdModeButtonFlipsStoredFlagAndBackground() {
		MainActivity main = Launch.home();
		View mode = main.findViewById(R.id.imageButtonMode);
		assertEquals(R.drawable.modenonhd, shadowOf(mode.getBackground()).getCreatedFromResId());
		mode.performClick();
		// The flag lives in preferences named after the package, under enableHD; the default
		// passed is the opposite of the expected value, so a missing key fails the check.
		assertTrue(main.getSharedPreferences(Launch.PACKAGE, 0).getBoolean("enableHD", false));
		assertEquals(R.drawable.modehd, shadowOf(mode.getBackground()).getCreatedFromResId());

		// A new home screen reads the stored flag and starts with the HD background.
		mode = Launch.home().findViewById(R.id.imageButtonMode);
		assertEquals(R.drawable.modehd, shadowOf(mode.getBackground()).getCreatedFromResId());
		mode.performClick();
		assertFalse(main.getSharedPreferences(Launch.PACKAGE, 0).getBoolean("enableHD", true));
		assertEquals(R.drawable.modenonhd, shadowOf(mode.getBackground()).getCreatedFromResId());
	}

	@Test
	public void wallpaperButtonOpensLiveWallpaperChooser() {
		MainActivity main = Launch.home();
		main.findViewById(R.id.imageButtonWallpaper).performClick();
		assertEquals("android.service.wallpaper.LIVE_WALLPAPER_CHOOSER",
				shadowOf(main).getNextStartedActivity().getAction());
	}

	@Test
	public void moreAppsOpensMarketSearchOrWarnsWithoutMarket() {
		MainActivity main = Launch.home();
		main.findViewById(R.id.imageButtonMoreapp).performClick();
		Intent market = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://search?q=pub:cng.software", market.getDataString());

		// checkActivities(true) makes startActivity throw when no activity resolves the intent,
		// and the screen answers that with a toast.
		shadowOf(main.getApplication()).checkActivities(true);
		main.findViewById(R.id.imageButtonMoreapp).performClick();
		assertEquals("Android market not found", ShadowToast.getTextOfLatestToast());
	}

	@Test
	@Config(shadows = PhoneDialogShadow.class)
	public void searchDialogTakesClipboardAndOpensSearch() {
		MainActivity main = Launch.home();
		ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
		// The clipboard text becomes the dialog's starting key, and the clipboard is emptied once
		// it is taken.
		clipboard.setText("red car");
		shadowOf(main).clickMenuItem(R.id.menu_search);
		android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowAlertDialog.getLatestDialog();
		EditText key = (EditText) dialog.findViewById(R.id.editTextKey);
		assertEquals("red car", key.getText().toString());
		assertEquals("", clipboard.getText().toString());

		dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent search = shadowOf(main).getNextStartedActivity();
		assertEquals(GoogleActivity.class.getName(), search.getComponent().getClassName());
		assertEquals("red car", search.getStringExtra("ItemName"));
		// The space in the key becomes + in SearchKey, while ItemName keeps the text as typed.
		assertEquals("red+car", search.getStringExtra("SearchKey"));
		assertEquals(main.getString(R.string.KEYBASE), search.getStringExtra("KEYBASE"));

		// The shadow reuses the same dialog, so the field and button taken from its first showing
		// still work here.
		shadowOf(main).clickMenuItem(R.id.menu_search);
		// A lone newline counts as no word at all, so no search starts and no intent is queued.
		key.setText("\n");
		dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Requires one word at least", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void shareItemSharesAppNameAndStoreLink() {
		MainActivity main = Launch.home();
		shadowOf(main).clickMenuItem(R.id.menu_share);
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
		assertEquals(main.getString(R.string.app_name) + "\nhttps://play.google.com/store/apps/details?id=" + Launch.PACKAGE, text);
	}
}
