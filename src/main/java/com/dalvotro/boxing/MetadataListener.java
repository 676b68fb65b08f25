package com.dalvotro.boxing;

/**
 * Receives the tags a metadata task has read, on the UI thread.
 */
public interface MetadataListener {
	/**
	 * Implementations here treat a null or empty tag as missing.
	 */
	void onMetadataLoaded(TrackMetadata metadata);
}
