/*
 * Exit screen. On creation it requests an interstitial with the exit unit and shows it as soon as
 * it is received. A failed load or closing the ad finishes the activity, while Back finishes it
 * and then ends the whole process with System.exit(0).
 */
package com.elletra.panpdolphins;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.InterstitialAd;

public class ExitActivity extends Activity implements AdListener {
	private static final String LOG_TAG = "ExitPage";
	private InterstitialAd interstitial;
	long temptime = 1;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Create and show an interstitial.
		interstitial = new InterstitialAd(this, Ads.exit);
		AdRequest adRequest = new AdRequest();
		interstitial.loadAd(adRequest);
		interstitial.setAdListener(this);
		temptime = System.currentTimeMillis();
	}

	@Override
	public void onReceiveAd(Ad ad) {
		// Show the ad (if ready).
		if (ad == interstitial) {
			// Only the interstitial created here is shown, since the listener compares the
			// received ad with it.
			interstitial.show();
		}
	}

	@Override
	public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode) {
		quitSystem();
	}

	@Override
	public void onPresentScreen(Ad ad) {
	}

	@Override
	public void onDismissScreen(Ad ad) {
		// Go back to your application
		quitSystem();
	}

	@Override
	public void onLeaveApplication(Ad ad) {
	}

	public void quitSystem() {
		this.finish();
	}

	@Override
	public void onBackPressed() {
		quitSystem();
		System.exit(0);
	}

}
