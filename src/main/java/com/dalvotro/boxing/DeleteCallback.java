package com.dalvotro.boxing;

/**
 * After a cached file is deleted, marks its item uncached and ready, as for a file already gone,
 * and broadcasts DELETED; a file that could not be deleted is reported as an error.
 */
final class DeleteCallback {
	final AudioCacheService service;
	final String uri;
	final String path;

	DeleteCallback(final AudioCacheService _service, final String _uri, final String _path) {
		this.service = _service;
		this.uri = _uri;
		this.path = _path;
	}

	final void onDeleted(final boolean _deleted) {
		if (_deleted) {
			// The cached flag is cleared before the status changes, in the same order as the
			// download path uses.
			this.service.setCached(this.uri, false);
			this.service.setStatus(this.uri, CacheStatus.READY);
			this.service.broadcastDeleted(this.uri, this.path);
		} else {
			// The error is keyed by the path, not the uri, and the item keeps its old status and
			// cached flag.
			this.service.broadcastErrorWithMessage(this.path, "Could not delete " + this.path);
		}
	}
}
