package com.dalvotro.boxing;

import android.widget.Toast;

/**
 * Tells that an item's track info could not be read and closes the progress dialog.
 */
final class MetadataErrorRunnable implements Runnable {
	final Audio110948 activity;
	final AudioItem item;

	MetadataErrorRunnable(final Audio110948 _activity, final AudioItem _item) {
		this.activity = _activity;
		this.item = _item;
	}

	@Override
	public final void run() {
		Toast.makeText(this.activity, this.activity.getString(R.string.error_reading_track_info, this.item.getTitle()),
				Toast.LENGTH_LONG).show();
		// loadTask and gettingTrackInfoItem are not cleared here, unlike in the success path.
		this.activity.removeDialog(Audio110948.DIALOG_ID_GETTING_TRACK_INFO);
	}
}
