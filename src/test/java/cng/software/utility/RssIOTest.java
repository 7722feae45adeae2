/*
 * Tests RssIO, which keeps OPML outline lists and plain text files in a folder under external
 * storage. Before each test the folder is made on mounted storage and a three-outline OPML file is
 * written, so each test starts from the same list. The tests read outlines back as parallel
 * arrays, append search and feed outlines, remove one by index, and round-trip text with its
 * modification time. They also cover the codes returned when the file or the storage is missing.
 */
package cng.software.utility;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RssIOTest {
	/**
	 * PATH is relative, and files land under Environment.getExternalStorageDirectory().
	 */
	private static final String PATH = "feeds";
	/**
	 * The outlines carry all five attributes, text alone, and text with title, so missing
	 * attributes can be checked on read-back.
	 */
	private static final String OPML = "<opml><body>"
			+ "<outline text=\"One\" title=\"First\" type=\"rss\" xmlUrl=\"http://a/rss\" htmlUrl=\"http://a/\"/>"
			+ "<outline text=\"Two\"/>"
			+ "<outline text=\"Three\" title=\"Third\"/>"
			+ "</body></opml>";

	@Before
	public void folderOnMountedStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// copyDefaultFiles must return true and leave the folder in place before the OPML is
		// written into it.
		assertTrue(RssIO.copyDefaultFiles(PATH, RuntimeEnvironment.getApplication()));
		assertTrue(new File(Environment.getExternalStorageDirectory(), PATH).isDirectory());
		RssIO.saveRssText(PATH, "list.opml", OPML);
	}

	@Test
	public void outlinesReadIntoParallelArrays() {
		RssIO rss = new RssIO(PATH, "list.opml");
		assertArrayEquals(new String[] { "One", "Two", "Three" }, rss.getText());
		// Each getter returns one entry per outline in document order, and an attribute an outline
		// lacks reads back as an empty string, not null.
		assertArrayEquals(new String[] { "First", "", "Third" }, rss.getTitle());
		assertArrayEquals(new String[] { "rss", "", "" }, rss.getType());
		assertArrayEquals(new String[] { "http://a/rss", "", "" }, rss.getXmlUrl());
		assertArrayEquals(new String[] { "http://a/", "", "" }, rss.getHtmlUrl());

		// A missing file leaves every array null rather than empty.
		RssIO missing = new RssIO(PATH, "none.opml");
		assertNull(missing.getText());
		assertNull(missing.getTitle());
		assertNull(missing.getType());
		assertNull(missing.getXmlUrl());
		assertNull(missing.getHtmlUrl());
	}

	@Test
	public void appendedOutlinesReadBack() {
		// A search outline stores text and title. A feed outline stores its URL as both xmlUrl and
		// htmlUrl, with type rss.
		assertTrue(RssIO.appendSearchNode(PATH, "list.opml", "Four", "Fourth"));
		assertTrue(RssIO.appendRssNode(PATH, "list.opml", "Five", "http://e/rss"));
		String before = RssIO.readRssText(PATH, "list.opml");
		// A null URL still returns true but leaves the file text unchanged, so Six never appears.
		assertTrue(RssIO.appendRssNode(PATH, "list.opml", "Six", null));
		assertEquals(before, RssIO.readRssText(PATH, "list.opml"));

		RssIO rss = new RssIO(PATH, "list.opml");
		assertArrayEquals(new String[] { "One", "Two", "Three", "Four", "Five" }, rss.getText());
		assertEquals("Fourth", rss.getTitle()[3]);
		assertEquals("rss", rss.getType()[4]);
		assertEquals("http://e/rss", rss.getXmlUrl()[4]);
		assertEquals("http://e/rss", rss.getHtmlUrl()[4]);
		// Appending to a file that does not exist returns false.
		assertFalse(RssIO.appendSearchNode(PATH, "none.opml", "x", "y"));

		// quotes and brackets that a user types stay text, and the outlines after them stay whole
		assertTrue(RssIO.appendSearchNode(PATH, "list.opml", "say \"hi\" <now>", "a & b"));
		assertTrue(RssIO.appendRssNode(PATH, "list.opml", "Seven", "http://g/rss?a=\"1\"&b=2"));
		rss = new RssIO(PATH, "list.opml");
		assertArrayEquals(new String[] { "One", "Two", "Three", "Four", "Five", "say \"hi\" <now>", "Seven" }, rss.getText());
		assertEquals("a & b", rss.getTitle()[5]);
		assertEquals("http://g/rss?a=\"1\"&b=2", rss.getXmlUrl()[6]);
	}

	@Test
	public void removeTakesTheOrderedOutline() {
		// Indexes count outlines from 0 in the file as it stands: removing 1 drops Two, then
		// removing 0 drops One.
		assertTrue(RssIO.removeRssNode(PATH, "list.opml", 1));
		assertArrayEquals(new String[] { "One", "Three" }, new RssIO(PATH, "list.opml").getText());
		assertTrue(RssIO.removeRssNode(PATH, "list.opml", 0));
		assertArrayEquals(new String[] { "Three" }, new RssIO(PATH, "list.opml").getText());
		// An index past the end returns false and changes nothing.
		assertFalse(RssIO.removeRssNode(PATH, "list.opml", 1));
		assertArrayEquals(new String[] { "Three" }, new RssIO(PATH, "list.opml").getText());
	}

	@Test
	public void textFileSavedReadAndTimeStamped() throws Exception {
		RssIO.saveRssText(PATH, "cache.txt", "hello");
		assertEquals("hello", RssIO.readRssText(PATH, "cache.txt"));
		// readRssInputStream passed to inputStream2String gives the same text as readRssText.
		assertEquals("hello", RssIO.inputStream2String(RssIO.readRssInputStream(PATH, "cache.txt")));
		File file = new File(Environment.getExternalStorageDirectory(), PATH + "/cache.txt");
		// The time returned is the file's own lastModified. A missing file gives FILE_NOT_EXIST,
		// and readRssText returns null for it.
		assertEquals(file.lastModified(), RssIO.getLastModifiedTimeOfFile(PATH, "cache.txt"));
		assertEquals(RssIO.FILE_NOT_EXIST, RssIO.getLastModifiedTimeOfFile(PATH, "none.txt"));
		assertNull(RssIO.readRssText(PATH, "none.txt"));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		// With storage removed, the result is ExternalStorageDirectory_NOT_READY even though
		// cache.txt exists.
		assertEquals(RssIO.ExternalStorageDirectory_NOT_READY, RssIO.getLastModifiedTimeOfFile(PATH, "cache.txt"));
	}
}
