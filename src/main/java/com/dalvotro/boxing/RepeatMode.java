package com.dalvotro.boxing;

/**
 * What a playlist does past its current track: stop at the end, repeat one track or wrap around.
 */
public enum RepeatMode {
	/**
	 * OFF is the mode Playlist falls back to when none is given.
	 */
	OFF, ONE_TRACK, ALL_TRACKS
}
