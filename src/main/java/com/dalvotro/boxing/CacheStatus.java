package com.dalvotro.boxing;

/**
 * Where a cached item stands: nothing yet, waiting for or running a download, downloaded, stopped
 * by a cancel or an error, or ready (its file checked on disk, or the entry settled after a delete).
 */
public enum CacheStatus {
	/**
	 * DOWNLOADED and READY differ: READY also follows a delete, with cached false.
	 */
	NONE, QUEUED, DOWNLOADING, DOWNLOADED, CANCELLED, ERROR, READY
}
