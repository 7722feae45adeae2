package cng.software;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;

import cng.software.realmadridgallery.StartActivity;

import java.io.File;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

/** Reaches screens the way a user does: from the intro's jump button onwards. */
public class Launch {
	public static final String PACKAGE = "cng.software.realmadridgallery";

	/** The intent the intro's jump button sends to the home screen. */
	public static Intent home() {
		StartActivity start = Robolectric.setupActivity(StartActivity.class);
		ViewPager pager = (ViewPager) start.findViewById(R.id.viewpagerLayout);
		pager.setCurrentItem(pager.getAdapter().getCount() - 1);
		start.findViewById(R.id.buttonJump).performClick();
		return shadowOf(start).getNextStartedActivity();
	}

	/** Starts the screen that from last started, checking it is of the given class. */
	public static <T extends Activity> T next(Activity from, Class<T> screen) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** DCIM/<package>/ on mounted external storage, as on a phone with a card. */
	public static File savedFolder() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), PACKAGE);
		folder.mkdirs();
		return folder;
	}
}
