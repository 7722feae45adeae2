/*
 * Tests the saved-image gallery, which is reached through the home screen's gallery button,
 * against empty files created in DCIM/<package> on mounted external storage. save() creates the
 * files, Launch.gallery() walks through the intro, the home screen and the gallery, and the
 * pager's adapter and ImageIO's listing are then checked against the files. A delete goes through
 * menu item 1 and its confirmation dialog; each button click is followed by idling the main looper
 * so that posted work runs. After a delete, the gallery finishes and, unless the folder is now
 * empty, starts itself again at a nearby position.
 */
package cng.software;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import cng.software.gallery.GalleryActivity;
import cng.software.utility.ImageIO;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {
	/**
	 * Root path in the same form as the root extra that the home screen passes to the search
	 * screen; ImageIO uses it here to list and check files.
	 */
	private static final String ROOT = "/" + Launch.PACKAGE + "/";

	/**
	 * The files stay empty, because the listing and the pager only look at their names.
	 */
	private static void save(String... names) throws IOException {
		File folder = Launch.savedFolder();
		for (String name : names)
			new File(folder, name).createNewFile();
	}

	private static ViewPager pager(GalleryActivity gallery) {
		return (ViewPager) gallery.findViewById(R.id.viewpagerLayout);
	}

	private static AlertDialog confirmDelete(GalleryActivity gallery, int position) {
		pager(gallery).setCurrentItem(position);
		// Menu item 1 opens the delete confirmation; it acts on whatever page the pager shows,
		// which is why the position is set first.
		shadowOf(gallery).clickMenuItem(1);
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	private static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Idling runs the work the click posted to the main looper, such as the activity finishing
		// or starting itself again, before the test asserts on it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void galleryPagesSavedImagesWithLowercaseExtensions() throws IOException {
		// There are five files but only four pages, because A.JPG has an uppercase extension and
		// the filter skips it.
		save("a.jpg", "b.jpeg", "c.png", "d.gif", "A.JPG");
		GalleryActivity gallery = Launch.gallery();
		assertEquals(4, pager(gallery).getAdapter().getCount());
		assertEquals(0, pager(gallery).getCurrentItem());

		// Position 3 is the last of the four pages, so its next neighbour wraps round to page 0.
		Intent intent = new Intent(gallery.getIntent()).putExtra("ImagePosition", 3);
		gallery = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
		assertEquals(3, pager(gallery).getCurrentItem());
		// the current page, the next one wrapping to 0 and the previous one are loaded
		boolean[] loaded = new boolean[4];
		for (int k = 0; k < 4; k++)
			loaded[k] = gallery.mListViews.get(k).getInitialized();
		assertTrue(loaded[3] && loaded[0] && loaded[2]);
		assertFalse(loaded[1]);
	}

	@Test
	public void noSavedImagesWarnsAndCloses() throws IOException {
		// Removes the folder that savedFolder() just created, so the first launch finds no folder
		// at all; the second launch finds a folder in which no file passes the filter.
		Launch.savedFolder().delete();
		GalleryActivity gallery = Launch.gallery();
		assertEquals("No saved images", ShadowToast.getTextOfLatestToast());
		assertTrue(gallery.isFinishing());

		save("notes.txt", "B.PNG");
		ShadowToast.reset();
		gallery = Launch.gallery();
		assertEquals("No saved images", ShadowToast.getTextOfLatestToast());
		assertTrue(gallery.isFinishing());
	}

	@Test
	public void deleteRemovesShownImageAndReopensAtPrevious() throws IOException {
		save("a.jpg", "b.jpg", "c.jpg");
		GalleryActivity gallery = Launch.gallery();
		List<String> before = ImageIO.retrieveImageList(ROOT);

		// Cancelling must leave all three files in place.
		click(confirmDelete(gallery, 2), AlertDialog.BUTTON_NEGATIVE);
		assertEquals(3, ImageIO.retrieveImageList(ROOT).size());

		click(confirmDelete(gallery, 2), AlertDialog.BUTTON_POSITIVE);
		assertFalse(ImageIO.isFileExist(ROOT, before.get(2)));
		assertEquals(2, ImageIO.retrieveImageList(ROOT).size());
		assertTrue(gallery.isFinishing());
		Intent reopened = shadowOf(gallery).getNextStartedActivity();
		assertEquals(GalleryActivity.class.getName(), reopened.getComponent().getClassName());
		// Deleting position 2 of three reopens the gallery at position 1, the one before it.
		assertEquals(1, reopened.getIntExtra("ImagePosition", -1));

		gallery = Robolectric.buildActivity(GalleryActivity.class, reopened).setup().get();
		// At position 0 there is no earlier page, so the gallery reopens at 0 rather than at -1.
		click(confirmDelete(gallery, 0), AlertDialog.BUTTON_POSITIVE);
		assertEquals(0, shadowOf(gallery).getNextStartedActivity().getIntExtra("ImagePosition", -1));
	}

	@Test
	public void deletingTheOnlyImageClosesGallery() throws IOException {
		save("a.jpg");
		GalleryActivity gallery = Launch.gallery();
		click(confirmDelete(gallery, 0), AlertDialog.BUTTON_POSITIVE);
		// An emptied folder lists as null, not as an empty list, and the gallery finishes without
		// starting itself again.
		assertNull(ImageIO.retrieveImageList(ROOT));
		assertTrue(gallery.isFinishing());
		assertNull(shadowOf(gallery).getNextStartedActivity());
	}
}
