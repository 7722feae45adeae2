/*
 * Stand-in for the old AdMob SDK's AdView, which no registry serves. An ad service is not
 * rebuilt: this is an empty view that BaseActivity can add to its layout, and loading or
 * destroying it does nothing.
 */
package com.google.ads;

import android.app.Activity;
import android.view.View;

public class AdView extends View {
	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
	}

	public void loadAd(AdRequest request) {
	}

	public void destroy() {
	}
}
