/*
 * Starts the app as Android does, here under Robolectric (the host), and prints what it shows:
 * start() as the launcher starts it, wallpaper() as the live-wallpaper picker binds it. Run with
 * the README's start commands; the plain test command skips them.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.service.wallpaper.WallpaperService;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cng.software.realmadridgallery.PhoneWallpaperApp;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric's runner gives each test its own application, built from the app's manifest.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {
	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// This is the same intent the launcher uses; it is null when the manifest declares no
		// launcher activity, and the next line then throws.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// The class is loaded by name, so the example follows whichever activity the manifest
		// marks as the launcher.
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		// setup() runs create, start, post-create, resume and visible, so the window's views exist
		// by the time they are printed.
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		System.out.println("Started " + launcher.getName() + ", showing:");
		print(activity.getWindow().getDecorView(), "  ");
	}

	/** A phone with a card and a current wallpaper (PhoneWallpaperApp stands in for it). */
	@Test
	@Config(application = PhoneWallpaperApp.class)
	public void wallpaper() throws Exception {
		// This has to come before create(), because the folder listed below is filled while the
		// service is being created.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Context context = RuntimeEnvironment.getApplication();
		Intent bind = new Intent(WallpaperService.SERVICE_INTERFACE).setPackage(context.getPackageName());
		// Takes the first service in this package that answers the wallpaper-service action;
		// get(0) throws if there is none.
		String name = context.getPackageManager().queryIntentServices(bind, 0).get(0).serviceInfo.name;
		Class<? extends Service> wallpaper = Class.forName(name).asSubclass(Service.class);
		// Only create() runs and no bind happens, so no engine exists until it is requested below.
		WallpaperService service = (WallpaperService) Robolectric.buildService(wallpaper, bind).create().get();
		// folder.list() gives null for a missing folder, and Arrays.toString prints that as null.
		File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), context.getPackageName());
		System.out.println("Created " + name + ", which copied into " + folder + ": " + Arrays.toString(folder.list()));

		// The engine is driven by hand in the order a bound wallpaper sees: create with its
		// surface holder, then become visible.
		WallpaperService.Engine engine = service.onCreateEngine();
		engine.onCreate(engine.getSurfaceHolder());
		engine.onVisibilityChanged(true);
		// Reads the engine's private field mBitmap by reflection; the print then sets its size
		// against the 960x800 the application reports.
		Bitmap shown = ReflectionHelpers.getField(engine, "mBitmap");
		System.out.println("Its visible engine shows " + shadowOf(shown).getDescription() + " ("
				+ shown.getWidth() + "x" + shown.getHeight() + ") on a " + PhoneWallpaperApp.WIDTH + "x"
				+ PhoneWallpaperApp.HEIGHT + " wallpaper");
	}

	/**
	 * Prints shown views depth-first, indenting two more spaces per level; isShown is false under
	 * any hidden ancestor, so a hidden view's whole subtree is skipped.
	 */
	static void print(View view, String indent) {
		if (!view.isShown())
			return;
		String line = indent + view.getClass().getSimpleName();
		// View.NO_ID is -1, so only positive ids are looked up; an id without a resource entry
		// makes the lookup throw, which the catch covers.
		if (view.getId() > 0) {
			try {
				line += " @id/" + view.getResources().getResourceEntryName(view.getId());
			} catch (RuntimeException e) {
				// a view the framework numbered without a name
			}
		}
		if (view instanceof TextView)
			line += " \"" + ((TextView) view).getText() + "\"";
		if (!view.isEnabled())
			line += " (disabled)";
		System.out.println(line);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
	}
}
