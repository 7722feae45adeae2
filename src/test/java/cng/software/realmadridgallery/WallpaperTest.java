/*
 * Exercises the wallpaper service and its CubeEngine under Robolectric, with PhoneWallpaperApp as
 * the application. Each test builds a visible engine and finds the shown file name by reading the
 * engine's private mCurrIdx index into the static Wallpaper.mWallpaperList. Timed switches are
 * driven by moving the main looper's clock. Shake tests use real sleeps. Settings reach the engine
 * through SharedPreferences named by Launch.PACKAGE, written before or while the engine runs.
 */
package cng.software.realmadridgallery;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;

import cng.software.Launch;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(application = PhoneWallpaperApp.class)
public class WallpaperTest {
	private File folder;

	@Before
	public void phoneWithCard() {
		// savedFolder() returns the folder the service copies its default images into, and the
		// tests read and write files there directly.
		folder = Launch.savedFolder();
	}

	private static Wallpaper.CubeEngine visibleEngine() {
		Wallpaper service = Robolectric.buildService(Wallpaper.class).create().get();
		Wallpaper.CubeEngine engine = (Wallpaper.CubeEngine) service.onCreateEngine();
		// onCreate and onVisibilityChanged(true) are called by hand, in the order a wallpaper host
		// calls them, so the engine has an image and a running timer before any assert.
		engine.onCreate(engine.getSurfaceHolder());
		engine.onVisibilityChanged(true);
		return engine;
	}

	private static String shown(Wallpaper.CubeEngine engine) {
		List<String> images = Wallpaper.mWallpaperList;
		// mCurrIdx has no getter, so it is read by reflection; renaming the field would break
		// every test in this class.
		return images.get((Integer) ReflectionHelpers.getField(engine, "mCurrIdx"));
	}

	private static void advance(int seconds) {
		// idleFor moves the main looper clock forward and runs each message that falls due in that
		// span, so the engine's delayed posts fire without real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	private static void prefs(String key, Object value) {
		android.content.SharedPreferences.Editor editor = RuntimeEnvironment.getApplication()
				.getSharedPreferences(Launch.PACKAGE, 0).edit();
		if (value instanceof Boolean)
			editor.putBoolean(key, (Boolean) value);
		else
			editor.putString(key, (String) value);
		// commit writes synchronously, so the value is in place when the next line runs.
		editor.commit();
	}

	@Test
	public void serviceCopiesDefaultImagesAndKeepsExistingOnes() throws Exception {
		// A user's own default1.jpg must survive service creation, while default2.jpg, absent
		// before, is copied byte for byte from the assets.
		Files.write(new File(folder, "default1.jpg").toPath(), "mine".getBytes());
		Robolectric.buildService(Wallpaper.class).create();
		assertEquals("mine", new String(Files.readAllBytes(new File(folder, "default1.jpg").toPath())));
		assertArrayEquals(RuntimeEnvironment.getApplication().getAssets().open("default2.jpg").readAllBytes(),
				Files.readAllBytes(new File(folder, "default2.jpg").toPath()));
	}

	@Test
	public void engineShowsScaledImageAndSwitchesEveryPeriod() {
		Wallpaper.CubeEngine engine = visibleEngine();
		String first = shown(engine);
		// The image is scaled by the smaller ratio to the 960x800 surface: 400x200 gives min(2.4,
		// 4) = 2.4, so 960x480, and 200x400 gives min(4.8, 2) = 2, so 400x800.
		Bitmap bitmap = ReflectionHelpers.getField(engine, "mBitmap");
		assertTrue(shadowOf(bitmap).getDescription().contains(first));
		// default1.jpg is 400x200 and default2.jpg 200x400; the wallpaper is 960x800
		if (first.equals("default1.jpg"))
			assertArrayEquals(new int[] { 960, 480 }, new int[] { bitmap.getWidth(), bitmap.getHeight() });
		else
			assertArrayEquals(new int[] { 400, 800 }, new int[] { bitmap.getWidth(), bitmap.getHeight() });

		// The default period is 30 seconds: nothing changes at 29, and the switch comes at 30.
		advance(29);
		assertEquals(first, shown(engine));
		advance(1);
		String second = shown(engine);
		assertNotEquals(second, first);
		// The new 5-second period is not applied to the switch already pending. Thirty more
		// seconds bring back the first image, and only after that do switches come 5 seconds
		// apart.
		prefs("period", "5");
		advance(30);
		assertEquals(first, shown(engine));
		advance(5);
		assertEquals(second, shown(engine));
	}

	/** One second of accelerometer samples, 50 ms apart, swinging by twice the amplitude. */
	private static void shake(SensorManager sensors, float amplitude) throws InterruptedException {
		// Twenty samples 55 ms apart span just over a second, alternating between plus and minus
		// amplitude on x.
		for (int k = 0; k < 20; k++) {
			float x = k % 2 == 0 ? amplitude : -amplitude;
			Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { x, 0, 0 }).build());
			Thread.sleep(55);
		}
	}

	@Test
	public void shakeAboveThresholdSwitchesAtMostOncePerSafeInterval() throws InterruptedException {
		prefs("enableShake", true);
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		// The accelerometer and the preference must exist before visibleEngine() so that the
		// engine finds both when it starts.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		Wallpaper.CubeEngine engine = visibleEngine();
		String first = shown(engine);
		// Swings of 1 (twice 0.5) leave the image alone, while swings of 40 switch it once.
		shake(sensors, 0.5f);
		assertEquals(first, shown(engine));
		shake(sensors, 20);
		String second = shown(engine);
		assertNotEquals(second, first);
		// A second strong shake right after a switch is ignored. After a 4-second wait, another
		// one switches back to the first of the two images.
		shake(sensors, 20);
		assertEquals(second, shown(engine));
		Thread.sleep(4000);
		shake(sensors, 20);
		assertEquals(first, shown(engine));

		// Destroying the engine must leave no listener registered with the sensor manager.
		engine.onDestroy();
		assertTrue(shadowOf(sensors).getListeners().isEmpty());
	}

	@Test
	public void withoutAccelerometerWarnsAndKeepsTimer() {
		prefs("enableShake", true);
		Wallpaper.CubeEngine engine = visibleEngine();
		// With shake enabled but no accelerometer added, the engine shows this toast and still
		// switches on the 30-second timer.
		assertEquals("ACCELEROMETER not found", ShadowToast.getTextOfLatestToast());
		String first = shown(engine);
		advance(30);
		assertNotEquals(first, shown(engine));
	}

	@Test
	public void hiddenEngineStopsAndRestartsFullPeriodWhenVisible() {
		Wallpaper.CubeEngine engine = visibleEngine();
		String first = shown(engine);
		// While hidden, the timer is stopped, so a full minute passes with no switch.
		engine.onVisibilityChanged(false);
		advance(60);
		assertEquals(first, shown(engine));
		// Becoming visible restarts the count from zero rather than resuming it, so the switch
		// comes a full 30 seconds later.
		engine.onVisibilityChanged(true);
		advance(29);
		assertEquals(first, shown(engine));
		advance(1);
		assertNotEquals(first, shown(engine));
	}
}
