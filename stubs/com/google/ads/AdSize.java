/*
 * Stand-in for the old AdMob SDK's AdSize, which no registry serves: only the BANNER constant
 * that BaseActivity passes to AdView.
 */
package com.google.ads;

public class AdSize {
	public static final AdSize BANNER = new AdSize();
}
