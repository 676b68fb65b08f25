package com.dalvotro.boxing;

/**
 * Where an audio item's sound comes from: a sound in the app's assets, a file on the network or a
 * live stream.
 */
public enum AudioItemType {
	ASSET, REMOTE_FILE, LIVE_STREAM;

	public boolean isLive() {
		// Only LIVE_STREAM. A REMOTE_FILE is streamed too (see isStream) but is not live.
		return this == LIVE_STREAM;
	}
}
