/*
 * Stand-in for the Chartboost ad SDK, which is not rebuilt here: no network and no ad view. It
 * keeps the SDK's contract with its delegate, so that the app's ad code runs: one shared
 * instance, an interstitial that is cached and shown only when the delegate agrees, and the back
 * key closing an interstitial that is on screen.
 */
package com.chartboost.sdk;

import android.app.Activity;
import android.util.Log;

public class Chartboost {

	/** Handed to the delegate when a click waits for confirmation; this stand-in never waits. */
	public interface CBAgeGateConfirmation {
	}

	private static final String LOCATION = "Default";
	private static final String TAG = "Chartboost";
	private static Chartboost shared;

	private ChartboostDelegate delegate;
	private boolean cached = false;
	private boolean showing = false;

	public static synchronized Chartboost sharedChartboost() {
		if (shared == null)
			shared = new Chartboost();
		return shared;
	}

	public void onCreate(Activity activity, String appId, String appSignature, ChartboostDelegate delegate) {
		this.delegate = delegate;
	}

	public void onStart(Activity activity) {
	}

	public void startSession() {
		Log.i(TAG, "session started");
	}

	public void onStop(Activity activity) {
	}

	public void onDestroy(Activity activity) {
	}

	public void cacheInterstitial() {
		if (!delegate.shouldRequestInterstitial(LOCATION))
			return;
		cached = true;
		Log.i(TAG, "interstitial cached");
		delegate.didCacheInterstitial(LOCATION);
	}

	public void showInterstitial() {
		if (!cached || showing || !delegate.shouldDisplayInterstitial(LOCATION))
			return;
		cached = false;
		showing = true;
		Log.i(TAG, "interstitial shown");
		delegate.didShowInterstitial(LOCATION);
	}

	/** Closes an interstitial that is on screen and returns true; else returns false. */
	public boolean onBackPressed() {
		if (!showing)
			return false;
		showing = false;
		delegate.didDismissInterstitial(LOCATION);
		delegate.didCloseInterstitial(LOCATION);
		return true;
	}
}
