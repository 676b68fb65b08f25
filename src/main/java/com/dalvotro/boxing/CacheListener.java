package com.dalvotro.boxing;

/**
 * Told by a cache when an item's status changes.
 */
interface CacheListener {
	/**
	 * Called with the item's remote uri and the status it now has.
	 */
	void onStatusChanged(String uri, CacheStatus status);
}
