package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the AdMob SDK's banner view (com.google.ads.AdView). There is no ad service here:
 * the view takes no room, shows nothing and makes no network call.
 */
public class AdView extends View {
	public AdView(Context c, AttributeSet attrs) {
		super(c, attrs);
		setVisibility(GONE);
	}

	/**
	 * Empty in this stub; the AdMob SDK's loadAd requests and shows an ad.
	 */
	public void loadAd(AdRequest request) {
	}
}
