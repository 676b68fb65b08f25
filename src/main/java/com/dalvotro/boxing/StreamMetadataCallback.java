package com.dalvotro.boxing;

/**
 * Takes a live stream's status to the screen. A page that could not be read is remembered in
 * lastBadHtmlUri, so the next request for that stream shows the item alone without fetching.
 */
final class StreamMetadataCallback {
	final Audio110948 activity;
	final AudioItem item;

	StreamMetadataCallback(final Audio110948 _activity, final AudioItem _item) {
		this.activity = _activity;
		this.item = _item;
	}

	final void onStreamMetadataLoaded(final StreamMetadata _metadata) {
		// Identity with empty() marks a failed read; a real page of zeros and no title is a
		// different object and is not flagged.
		if (_metadata == StreamMetadata.empty()) {
			this.activity.lastBadHtmlUri = this.item.getUri();
		}
		// The item is shown either way, with or without status.
		this.activity.postTrackInfo(this.item, _metadata);
	}
}
