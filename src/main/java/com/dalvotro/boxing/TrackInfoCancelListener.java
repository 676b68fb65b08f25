/*
 * Clears the screen's showingTrackInfo flag and removes the track info dialog when it is
 * cancelled, so showing it again builds a new one.
 */
package com.dalvotro.boxing;

import android.content.DialogInterface;

/**
 * Cancelling the track info dialog closes it.
 */
final class TrackInfoCancelListener implements DialogInterface.OnCancelListener {
	final Audio110948 activity;

	TrackInfoCancelListener(final Audio110948 _activity) {
		this.activity = _activity;
	}

	@Override
	public final void onCancel(final DialogInterface _dialog) {
		this.activity.showingTrackInfo = false;
		this.activity.removeDialog(Audio110948.DIALOG_ID_TRACK_INFO);
	}
}
