package com.dalvotro.boxing;

/**
 * Whether a playlist plays its tracks in order or picks the next one at random.
 */
public enum ShuffleMode {
	SEQUENTIAL, SHUFFLE
}
