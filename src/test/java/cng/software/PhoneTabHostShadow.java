/*
 * Test shadow: TabHost.setCurrentTab as a phone runs it, returning early for the tab already
 * shown. Robolectric's own shadow fires the tab listener every time, and GoogleActivity's
 * listener sets the current tab again, which would recurse. The app's code runs unchanged.
 */
package cng.software;

import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTabHost;

@Implements(TabHost.class)
public class PhoneTabHostShadow extends ShadowTabHost {
	@Implementation
	@Override
	protected void setCurrentTab(int index) {
		if (index != getCurrentTab())
			super.setCurrentTab(index);
	}
}
