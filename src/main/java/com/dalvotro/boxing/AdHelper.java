package com.dalvotro.boxing;

import android.app.Activity;

/**
 * Sets up the interstitial ad of a screen.
 */
final class AdHelper {

	static final void init(final Activity _activity) {
		// The helper is not kept; load is the only call made on it.
		new InterstitialHelper(_activity).load();
	}
}
