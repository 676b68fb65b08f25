package com.dalvotro.boxing;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Reads the player settings from the app's default shared preferences.
 */
final class PodcastPreferences {
	private PodcastPreferences() {
	}

	/**
	 * The player type stored under PLAYER_TYPE, STREAM when none is stored.
	 */
	static PlayerType getPlayerType(final Context _context) {
		// A stored value that names no PlayerType makes valueOf throw IllegalArgumentException.
		return PlayerType.valueOf(PreferenceManager.getDefaultSharedPreferences(_context)
				.getString("PLAYER_TYPE", PlayerType.STREAM.name()));
	}
}
