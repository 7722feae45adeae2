/*
 * Stand-in for the phone's current wallpaper, which Robolectric lacks (getWallpaper() returns
 * null there): an Application whose getWallpaper() returns a wallpaper-sized drawable, as a
 * phone's does. Used by the example's wallpaper part and by the wallpaper tests.
 */
package cng.software.realmadridgallery;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class PhoneWallpaperApp extends Application {
	public static final int WIDTH = 960;
	public static final int HEIGHT = 800;
	private Drawable wallpaper;

	@Override
	public Drawable getWallpaper() {
		if (wallpaper == null)
			wallpaper = new BitmapDrawable(getResources(), Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888));
		return wallpaper;
	}
}
