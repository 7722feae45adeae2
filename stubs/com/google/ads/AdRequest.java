/*
 * Stand-in for the old AdMob SDK's AdRequest, which no registry serves: an empty request that
 * AdView.loadAd accepts.
 */
package com.google.ads;

public class AdRequest {
}
