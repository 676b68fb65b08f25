package com.dalvotro.boxing;

/**
 * Formats a track time in milliseconds as minutes and seconds, "m:ss".
 */
public final class TimeFormat {
	private TimeFormat() {
	}

	/**
	 * The part under a full second is dropped, and minutes are not capped at 59: 61999 ms gives
	 * "1:01", and 3723000 ms gives "62:03".
	 */
	public static String format(final int _ms) {
		int seconds = _ms / 1000;
		return (seconds / 60) + ":" + (seconds % 60 < 10 ? "0" : "") + (seconds % 60);
	}
}
