package com.dalvotro.boxing;

/**
 * Sends each status change of the service's cache on as a STATUS_CHANGE broadcast.
 */
final class CacheEventListener implements CacheListener {
	final AudioCacheService service;

	CacheEventListener(final AudioCacheService _service) {
		this.service = _service;
	}

	@Override
	public final void onStatusChanged(final String _uri, final CacheStatus _status) {
		// Nothing is filtered here: every status call becomes a broadcast.
		this.service.broadcastStatusChange(_uri, _status);
	}
}
