// Stand-in for the Google Mobile Ads SDK (not served by any registry): it never fills an ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;

/**
 * A full-screen ad. Every load gets no ad: its listener hears onAdFailedToLoad with
 * AdRequest.ERROR_CODE_NO_FILL, posted on the main looper.
 */
public final class InterstitialAd {

	private final Context context;

	private AdListener adListener;

	public InterstitialAd(final Context _context) {
		this.context = _context;
	}

	public final void setAdListener(final AdListener _listener) {
		this.adListener = _listener;
	}

	/**
	 * Always fails with no fill; the real SDK fetches ads.
	 */
	public final void loadAd(final AdRequest _request) {
		final AdListener listener = this.adListener;
		new Handler(this.context.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
			}
		});
	}
}
