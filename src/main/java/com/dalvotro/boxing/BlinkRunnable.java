package com.dalvotro.boxing;

import android.view.View;

/**
 * Toggles the current-time view on each run to make it blink.
 */
final class BlinkRunnable implements Runnable {
	final Audio110948 activity;

	BlinkRunnable(final Audio110948 _activity) {
		this.activity = _activity;
	}

	@Override
	public final void run() {
		// This is always false here, so the visible branch always shows the view.
		boolean trackInfoVisible = false;
		if (this.activity.timeCurrentView != null) {
			if (this.activity.blinkOn) {
				this.activity.timeCurrentView.setVisibility(!trackInfoVisible ? View.VISIBLE : View.INVISIBLE);
			} else {
				this.activity.timeCurrentView.setVisibility(View.INVISIBLE);
			}

			this.activity.blinkOn = !this.activity.blinkOn;
		}
	}
}
