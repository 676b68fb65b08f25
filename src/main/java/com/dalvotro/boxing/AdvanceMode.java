package com.dalvotro.boxing;

/**
 * Who moves a playlist on: the user (next button) or the end of a track.
 */
public enum AdvanceMode {
	/**
	 * AudioService uses MANUAL for next and for skipping failed tracks, and AUTOMATIC when a track
	 * completes.
	 */
	MANUAL, AUTOMATIC
}
