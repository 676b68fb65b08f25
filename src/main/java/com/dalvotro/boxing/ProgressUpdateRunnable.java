/*
 * Copies the service's playback position to the seek bar and current-time text. It reposts itself
 * on the seek bar every second while audio plays, so updates stop once playback stops.
 */
package com.dalvotro.boxing;

final class ProgressUpdateRunnable implements Runnable {
	final Audio110948 activity;

	ProgressUpdateRunnable(final Audio110948 _activity) {
		this.activity = _activity;
	}

	@Override
	public final void run() {
		if (this.activity.audioService != null) {
			if (this.activity.seekBar != null) {
				int position = this.activity.audioService.getCurrentPosition();
				// A position of -1 is still passed to the seek bar, but the text shows 0:00.
				if (position != -1) {
					this.activity.seekBar.setProgress(position);
					this.activity.setTimeCurrentText(TimeFormat.format(position));
				} else {
					this.activity.seekBar.setProgress(position);
					this.activity.setTimeCurrentText("0:00");
				}
				if (this.activity.audioService.isPlaying()) {
					this.activity.seekBar.postDelayed(this.activity.progressUpdateRunnable, 1000L);
				}
			}
		}
	}
}
