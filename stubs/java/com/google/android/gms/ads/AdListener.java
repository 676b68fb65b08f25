// Stand-in for the Google Mobile Ads SDK (not served by any registry): it never fills an ad.
package com.google.android.gms.ads;

/**
 * Receives the events of one ad. Every callback does nothing unless overridden.
 */
public abstract class AdListener {

	public void onAdClosed() {
	}

	public void onAdFailedToLoad(final int _errorCode) {
	}

	public void onAdLoaded() {
	}
}
