/*
 * Drives the intro StartActivity under Robolectric. It reads the pager, the row of dot indicators
 * and the jump button, moves the pager to its last page, then clicks the button and inspects the
 * intent that would open MainActivity. The asserts set the contract between the two screens: three
 * pages, one dot per page with the current page's dot disabled, a button hidden on the first page
 * and shown on the last, and the extras MainActivity receives.
 */
package cng.software.realmadridgallery;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import cng.software.gallery.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
	@Test
	public void introPagesDotsAndJumpToMain() {
		// setupActivity takes the activity through its lifecycle until it is visible, so the views
		// are inflated before they are looked up.
		StartActivity activity = Robolectric.setupActivity(StartActivity.class);
		ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpagerLayout);
		LinearLayout dots = (LinearLayout) activity.findViewById(R.id.linearLayout1);
		View jump = activity.findViewById(R.id.buttonJump);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(3, dots.getChildCount());
		// The current page's dot is the disabled one and the rest stay enabled, so page 0 gives
		// dot 0 disabled and dot 1 enabled.
		assertFalse(dots.getChildAt(0).isEnabled());
		assertTrue(dots.getChildAt(1).isEnabled());
		assertEquals(View.GONE, jump.getVisibility());

		// Moving to page 2 must move the disabled mark from dot 0 to dot 2 and make the jump
		// button visible.
		pager.setCurrentItem(2);
		assertFalse(dots.getChildAt(2).isEnabled());
		assertTrue(dots.getChildAt(0).isEnabled());
		assertEquals(View.VISIBLE, jump.getVisibility());

		jump.performClick();
		// The shadow records the intent passed to startActivity instead of launching it, and this
		// call returns it.
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(activity.getString(R.string.app_name), next.getStringExtra("appname"));
		// The root extra is the package name between slashes, the same form ImageIOTest builds
		// from Launch.PACKAGE.
		assertEquals("/cng.software.realmadridgallery/", next.getStringExtra("root"));
		assertEquals(activity.getString(R.string.KEYBASE), next.getStringExtra("KEYBASE"));
		assertArrayEquals(activity.getResources().getStringArray(R.array.SearchKey), next.getStringArrayExtra("searchKeyList"));
		assertTrue(next.getBooleanExtra("ENABLE_TAB_NEWS", false));
	}
}
