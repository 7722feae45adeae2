/*
 * Pins ImageIO's storage helpers against Robolectric's external storage: listing images in the
 * package folder, saving a bitmap or a stream with its return codes, checking and reading saved
 * files, and fitting a bitmap inside bounds. Tests set the storage state through ShadowEnvironment
 * before the calls whose results depend on it.
 */
package cng.software.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Environment;

import cng.software.Launch;
import cng.software.R;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageIOTest {
	/**
	 * The root is the package name between slashes, and it names the folder Launch.savedFolder()
	 * returns, as the listing and URI checks show.
	 */
	private static final String ROOT = "/" + Launch.PACKAGE + "/";

	private static Bitmap bitmap(int width, int height) {
		return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
	}

	@Test
	public void imageListIsNullForMissingOrEmptyFolderOrUnmountedStorage() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Before the folder exists the list is null. savedFolder() creates the folder, but an
		// empty folder still gives null rather than an empty list.
		assertNull(ImageIO.retrieveImageList(ROOT));
		File folder = Launch.savedFolder();
		assertNull(ImageIO.retrieveImageList(ROOT));
		new File(folder, "a.jpg").createNewFile();
		assertEquals(Arrays.asList("a.jpg"), ImageIO.retrieveImageList(ROOT));
		// Read-only storage yields null even though a.jpg is still there.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
		assertNull(ImageIO.retrieveImageList(ROOT));
	}

	@Test
	public void saveBitmapReturnCodesAndReadBack() {
		android.content.Context context = RuntimeEnvironment.getApplication();
		// Before the state is set to mounted, saving returns 3. Once mounted, a null bitmap
		// returns 2 and writes nothing.
		assertEquals(3, ImageIO.saveFile(ROOT, bitmap(4, 2), "/a.jpg", context));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		assertEquals(2, ImageIO.saveFile(ROOT, (Bitmap) null, "/a.jpg", context));
		assertFalse(ImageIO.isFileExist(ROOT, "a.jpg"));
		assertNull(ImageIO.getFirstFileUri(ROOT));

		// The first save of a.jpg returns 0, and saving the same name again returns 4.
		assertEquals(0, ImageIO.saveFile(ROOT, bitmap(4, 2), "/a.jpg", context));
		assertEquals(4, ImageIO.saveFile(ROOT, bitmap(4, 2), "/a.jpg", context));
		assertTrue(ImageIO.isFileExist(ROOT, "a.jpg"));
		// getBitmap decodes from the folder, and the shadow's description shows the path ends in
		// the package folder and the file name.
		assertTrue(shadowOf(ImageIO.getBitmap(ROOT, "a.jpg")).getDescription()
				.endsWith(Launch.PACKAGE + "/a.jpg"));
		assertEquals("file://" + new File(Launch.savedFolder(), "a.jpg").getPath(), ImageIO.getFirstFileUri(ROOT).toString());
		// The leading slash is optional: b.jpg without one lands in the same folder.
		assertEquals(0, ImageIO.saveFile(ROOT, bitmap(4, 2), "b.jpg", context));
		assertTrue(new File(Launch.savedFolder(), "b.jpg").exists());
	}

	@Test
	public void saveStreamWritesOnceAndKeepsExistingFile() throws Exception {
		File folder = Launch.savedFolder();
		android.content.Context context = RuntimeEnvironment.getApplication();
		// A stream saved to an existing name leaves the old content, so s.png still holds first.
		ImageIO.saveFile(ROOT, new ByteArrayInputStream("first".getBytes()), "/s.png", context);
		ImageIO.saveFile(ROOT, new ByteArrayInputStream("second".getBytes()), "/s.png", context);
		assertEquals("first", new String(Files.readAllBytes(new File(folder, "s.png").toPath())));
		ImageIO.saveFile(ROOT, new ByteArrayInputStream("third".getBytes()), "t.png", context);
		assertEquals("third", new String(Files.readAllBytes(new File(folder, "t.png").toPath())));

		// a read that fails part way, as a dropped download does, leaves no partial file
		InputStream dropped = new InputStream() {
			private int sent = 0;

			@Override
			public int read() throws IOException {
				if (sent++ < 3000)
					return 'x';
				throw new IOException("connection reset");
			}
		};
		// The stream yields 3000 bytes and then throws, and no u.png may remain afterwards.
		ImageIO.saveFile(ROOT, dropped, "/u.png", context);
		assertFalse(new File(folder, "u.png").exists());
	}

	@Test
	public void normalizeFitsBoundsKeepingAspectAndResourcesDecode() {
		// The 200x100 bitmap comes back scaled by 1.5 to 300x150, keeping its 2:1 aspect.
		Bitmap fitted = ImageIO.normalizeBitmap(bitmap(200, 100), 400, 300);
		assertEquals(300, fitted.getWidth());
		assertEquals(150, fitted.getHeight());
		// A null bitmap gives null rather than an exception.
		assertNull(ImageIO.normalizeBitmap(null, 400, 300));

		// readResBitmap decodes a drawable by its resource id.
		Bitmap icon = ImageIO.readResBitmap(RuntimeEnvironment.getApplication(), R.drawable.icon);
		assertEquals(48, icon.getWidth());
	}
}
