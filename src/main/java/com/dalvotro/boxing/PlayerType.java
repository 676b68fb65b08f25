package com.dalvotro.boxing;

/**
 * The kind of player a screen drives; the ordinal is the PLAYER_TYPE extra (1: the soundboard).
 */
public enum PlayerType {
	/**
	 * The ordinal is the extra's value, so reordering changes what a stored 1 means; add new kinds
	 * last.
	 */
	STREAM, SOUNDBOARD
}
