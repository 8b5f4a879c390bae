/*
 * Stand-in for the AdMob ad service's AdView: no ad is fetched. Each requestFreshAd shows a
 * placeholder line that says whether the ad may use the location, as AdManager allows.
 */
package com.admob.android.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class AdView extends TextView {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void requestFreshAd() {
		setText(AdManager.allowUseOfLocation ? "Ad (may use location)" : "Ad");
	}
}
