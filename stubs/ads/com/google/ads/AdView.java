/*
 * Stand-in for the ad service's banner view: the ad service is not rebuilt here. It is an empty
 * view that keeps the ad strip's place in the layout; it loads and shows no ad.
 */
package com.google.ads;

import android.app.Activity;
import android.view.View;

public class AdView extends View {
	public AdView(Activity activity, AdSize size, String adUnitId) {
		super(activity);
	}

	/** Takes the ad listener; no ad event ever reaches it. */
	public void setAdListener(AdListener listener) {
	}

	/** Takes the request; no ad is fetched. */
	public void loadAd(AdRequest request) {
	}
}
