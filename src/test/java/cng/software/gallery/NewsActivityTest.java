/*
 * Checks under Robolectric that NewsActivity finishes itself during onCreate when it is started
 * without any intent extras.
 */
package cng.software.gallery;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NewsActivityTest {
	@Test
	public void screenWithoutLaunchExtrasCloses() {
		NewsActivity activity = Robolectric.buildActivity(NewsActivity.class).create().get();
		assertTrue(activity.isFinishing());
	}
}
