/*
 * Runs against the activity to replace the progress dialog with the track info dialog. It fills in
 * the stream's track info, resets the info scroll to the top, marks the info as showing, and sets
 * the status text to the item's title.
 */
package com.dalvotro.boxing;

final class PlayRequestRunnable implements Runnable {
	final Audio110948 activity;
	final AudioItem item;
	final StreamMetadata metadata;

	PlayRequestRunnable(final Audio110948 _activity, final AudioItem _item, final StreamMetadata _metadata) {
		this.activity = _activity;
		this.item = _item;
		this.metadata = _metadata;
	}

	@Override
	public final void run() {
		// Removes the progress dialog before showing the track info dialog with the new item's info.
		this.activity.removeDialog(Audio110948.DIALOG_ID_GETTING_TRACK_INFO);
		Audio110948.setStreamTrackInfo(this.activity, this.item, this.metadata);
		this.activity.trackInfoScrollY = 0;
		this.activity.showingTrackInfo = true;
		this.activity.showDialog(Audio110948.DIALOG_ID_TRACK_INFO);
		this.activity.setStatusText(this.item.getTitle());
	}
}
