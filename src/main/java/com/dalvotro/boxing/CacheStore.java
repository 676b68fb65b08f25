package com.dalvotro.boxing;

/**
 * An audio cache: per remote uri its status, saved progress, local file path and cached flag, and
 * the folder its files are downloaded to.
 */
interface CacheStore {
	CacheItem getItem(String uri);
	String getCachePath();
	void setListener(CacheListener listener);
	void setProgress(String uri, int progress);
	void setProgressStatus(String uri, int progress, CacheStatus status);
	void setStatus(String uri, CacheStatus status);
	void setLocalPath(String uri, String localPath);
	void setCached(String uri, boolean cached);
	boolean hasItem(String uri);
	/**
	 * The cached flag is separate from the status. DOWNLOADED sets both, and a delete clears the
	 * flag and sets READY.
	 */
	boolean isCached(String uri);
	CacheStatus getStatus(String uri);
	String getLocalPath(String uri);
	String getFileName(String uri);
	String createPath(String uri);
}
