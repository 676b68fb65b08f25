package com.dalvotro.boxing;

/**
 * What starts a playlist's playback: the user picking a track.
 */
public enum PlaylistTrigger {
	/**
	 * The only value; PlaylistBuilder stores it but never reads it.
	 */
	MANUAL
}
