package com.dalvotro.boxing;

import android.widget.Toast;

/**
 * Tells that there is no item to get track info for and closes the progress dialog.
 */
final class NoItemRunnable implements Runnable {
	/**
	 * Kept for run(), which shows the toast on it and removes its dialog.
	 */
	final Audio110948 activity;

	NoItemRunnable(final Audio110948 _activity) {
		this.activity = _activity;
	}

	@Override
	public final void run() {
		Toast.makeText(this.activity, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
		// Removing the dialog, not just dismissing it, makes a later showDialog build it afresh.
		this.activity.removeDialog(Audio110948.DIALOG_ID_GETTING_TRACK_INFO);
	}
}
