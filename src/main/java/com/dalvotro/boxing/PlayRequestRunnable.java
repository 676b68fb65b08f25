package com.dalvotro.boxing;

final class PlayRequestRunnable implements Runnable {
	final Audio110948 activity;
	final AudioItem item;
	final StreamMetadata callback;

	PlayRequestRunnable(final Audio110948 _activity, final AudioItem _item, final StreamMetadata _callback) {
		this.activity = _activity;
		this.item = _item;
		this.callback = _callback;
	}

	@Override
	public final void run() {
		// Removes dialog 3 before showing dialog 2 with the new item's track info.
		this.activity.removeDialog(3);
		Audio110948.setStreamTrackInfo(this.activity, this.item, this.callback);
		this.activity.trackInfoScrollY = 0;
		this.activity.showingTrackInfo = true;
		this.activity.showDialog(2);
		this.activity.setStatusText(this.item.getTitle());
	}
}
