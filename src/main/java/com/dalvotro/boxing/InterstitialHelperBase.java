package com.dalvotro.boxing;

import android.content.Context;

/**
 * The audio state an interstitial ad leaves behind: the context the ad was shown in, whether audio
 * was paused for it and which item, so the ad's close can resume it.
 */
abstract class InterstitialHelperBase {

	static Context adContext;

	static boolean audioPaused;

	static AudioItem pausedAudioItem;

	static boolean resumePending;

	/**
	 * The ad no longer holds the audio paused.
	 */
	static final void restoreAudio(final Context _context) {
		// Only the flag is cleared; pausedAudioItem and resumePending keep their values.
		audioPaused = false;
	}
}
