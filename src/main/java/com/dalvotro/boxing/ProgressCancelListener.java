package com.dalvotro.boxing;

import android.content.DialogInterface;

/**
 * Cancelling the progress dialog cancels the running metadata load, so no track info opens.
 */
final class ProgressCancelListener implements DialogInterface.OnCancelListener {
	final Audio110948 activity;

	ProgressCancelListener(final Audio110948 _activity) {
		this.activity = _activity;
	}

	@Override
	public final void onCancel(final DialogInterface _dialog) {
		// loadTask may already be null, so cancelling with no task running does nothing here.
		if (this.activity.loadTask != null) {
			this.activity.loadTask.cancel(true);
			this.activity.loadTask = null;
		}
		// Cleared in either case, even when no task was running.
		this.activity.gettingTrackInfoItem = null;
	}
}
