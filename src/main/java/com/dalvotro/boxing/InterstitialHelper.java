package com.dalvotro.boxing;

import android.app.Activity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Loads one interstitial ad at a time for an activity. When a load fails, the next fallback
 * network is tried in the activity's content view; when an ad closes, the next one is loaded.
 */
final class InterstitialHelper extends InterstitialHelperBase {

	final Activity activity;

	/**
	 * Each helper has its own fallback walk, and load resets its index every time.
	 */
	final FallbackHandler fallbackHandler = new FallbackAdManager();

	InterstitialAd interstitialAd;

	/**
	 * Set by load and cleared only by finishLoading; while it is true, further loads are ignored.
	 */
	boolean loading;

	InterstitialHelper(final Activity _activity) {
		this.activity = _activity;
	}

	/**
	 * Starts a load unless one is running or an unshown ad is held. Each load walks the fallback
	 * networks from the start again.
	 */
	final void load() {
		if (this.loading || this.interstitialAd != null) {
			return;
		}

		this.loading = true;
		this.fallbackHandler.resetFallbackIndex();
		this.interstitialAd = new InterstitialAd(this.activity);
		this.interstitialAd.setAdListener(new InterstitialAdListener(this));
		this.interstitialAd.loadAd(new AdRequest.Builder().build());
	}

	final void finishLoading() {
		this.loading = false;
	}

	/**
	 * Loads again only if loading is false and interstitialAd is null; otherwise this returns
	 * without effect.
	 */
	final void handleAdClosed() {
		load();
	}

	final void handleLoadFailed() {
		// loading is not changed here.
		this.fallbackHandler.showNextFallbackNetwork(this.activity, this.activity.findViewById(android.R.id.content));
	}
}
