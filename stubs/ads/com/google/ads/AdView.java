// Stand-in for the ad SDK (com.google.ads): a banner is a plain empty view of the banner's size; no
// ad is ever served.
package com.google.ads;

import android.app.Activity;
import android.view.View;

public class AdView extends View implements Ad {
	private final AdSize adSize;

	/**
	 * Ignores adUnitId, which the SDK uses to request ads.
	 */
	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
		this.adSize = adSize;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension(resolveSize((int) (adSize.width * density), widthMeasureSpec),
				resolveSize((int) (adSize.height * density), heightMeasureSpec));
	}

	public void loadAd(AdRequest request) {
		// no ad service here: the banner stays empty
	}

	public void destroy() {
		// nothing was loaded, so nothing is released
	}
}
