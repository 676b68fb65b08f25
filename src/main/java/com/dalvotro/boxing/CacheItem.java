package com.dalvotro.boxing;

/**
 * One entry of the audio cache: status, saved progress, local file path and whether the file is
 * cached.
 */
public class CacheItem {
	CacheStatus status = CacheStatus.NONE;
	int progress;
	String localPath = "";
	boolean cached;

	/**
	 * Returns a new item on each call, so callers may change it.
	 */
	static CacheItem empty() {
		return new CacheItem();
	}
}
