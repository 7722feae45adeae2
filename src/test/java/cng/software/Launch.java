package cng.software;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;

import cng.software.gallery.GalleryActivity;
import cng.software.gallery.MainActivity;
import cng.software.realmadridgallery.StartActivity;

import java.io.File;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

/** Reaches screens the way a user does: from the intro's jump button onwards. */
public class Launch {
	public static final String PACKAGE = "cng.software.realmadridgallery";

	/** The home screen, as the intro's jump button opens it. */
	public static MainActivity home() {
		StartActivity start = Robolectric.setupActivity(StartActivity.class);
		ViewPager pager = (ViewPager) start.findViewById(R.id.viewpagerLayout);
		pager.setCurrentItem(pager.getAdapter().getCount() - 1);
		start.findViewById(R.id.buttonJump).performClick();
		return next(start, MainActivity.class);
	}

	/** The saved-image gallery, as the home screen's gallery button opens it. */
	public static GalleryActivity gallery() {
		MainActivity main = home();
		main.findViewById(R.id.imageButtonGallery).performClick();
		return next(main, GalleryActivity.class);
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
