/*
 * Takes the same two steps as the cancel listener when OK is pressed, so both ways out of the
 * track info dialog leave the screen alike.
 */
package com.dalvotro.boxing;

import android.content.DialogInterface;

/**
 * OK on the track info dialog closes it.
 */
final class TrackInfoOkListener implements DialogInterface.OnClickListener {
	final Audio110948 activity;

	TrackInfoOkListener(final Audio110948 _activity) {
		this.activity = _activity;
	}

	@Override
	public final void onClick(final DialogInterface _dialog, final int _which) {
		this.activity.showingTrackInfo = false;
		this.activity.removeDialog(Audio110948.DIALOG_ID_TRACK_INFO);
	}
}
