/*
 * Toggles the current-time view between visible and invisible on each run by flipping the
 * activity's blinkOn flag. Nothing is reposted here.
 */
package com.dalvotro.boxing;

import android.view.View;

final class BlinkRunnable implements Runnable {
	final Audio110948 activity;

	BlinkRunnable(final Audio110948 _activity) {
		this.activity = _activity;
	}

	@Override
	public final void run() {
		if (this.activity.timeCurrentView != null) {
			if (this.activity.blinkOn) {
				this.activity.timeCurrentView.setVisibility(View.VISIBLE);
			} else {
				this.activity.timeCurrentView.setVisibility(View.INVISIBLE);
			}

			this.activity.blinkOn = !this.activity.blinkOn;
		}
	}
}
