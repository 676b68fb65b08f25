/*
 * Mirrors the audio service's broadcasts on the activity's screen. State changes redraw the list,
 * drive the seek bar and blink the time label, and position updates move the seek bar and the time
 * text. Track changes and errors set the status line. It reads and writes the activity's
 * package-level fields directly.
 */
package com.dalvotro.boxing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class AudioServiceReceiver extends BroadcastReceiver {
	final Audio110948 activity;

	public AudioServiceReceiver(Audio110948 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		// Broadcasts arriving while the service plays another playlist are ignored, so they cannot
		// overwrite this screen.
		if (!activity.isPlaylistPlaying()) {
			return;
		}

		if ("com.dalvotro.boxing.broadcast.STATE_CHANGED".equals(action)) {
			String state = intent.getStringExtra("com.dalvotro.boxing.extra.STATE");
			BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			// The seek bar follows a playing track, and the time label blinks while paused.
			if (AudioService.STATE_PLAYING.equals(state) && activity.seekBar != null) {
				activity.seekBar.setMax(activity.audioService.getDuration());
				// Removing first keeps a single progress runnable queued when several PLAYING
				// states arrive.
				activity.seekBar.removeCallbacks(activity.progressUpdateRunnable);
				activity.seekBar.post(activity.progressUpdateRunnable);
			}
			if (AudioService.STATE_PAUSED.equals(state)) {
				activity.blinkHelper.start();
			}
			else {
				// Any state other than paused stops the blinking and leaves the label visible, in
				// case a blink had hidden it.
				activity.blinkHelper.stop();
				if (activity.timeCurrentView != null) {
					activity.timeCurrentView.setVisibility(View.VISIBLE);
				}
			}
		}
		else if ("com.dalvotro.boxing.broadcast.POSITION_CHANGED".equals(action)) {
			if (activity.seekBar != null) {
				int progress = intent.getIntExtra("com.dalvotro.boxing.extra.SEEK_POSITION", 0);
				activity.seekBar.setProgress(progress);
				String timeCurrent = TimeFormat.format(progress);

				// The label is looked up lazily, in the same way as setTimeCurrentText.
				if (activity.timeCurrentView == null) {
					activity.timeCurrentView = (TextView) activity.findViewById(R.id.time_current);
				}
				if (activity.timeCurrentView != null) {
					activity.timeCurrentView.setText(timeCurrent);
				}
			}
		}
		else if ("com.dalvotro.boxing.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
		}
		else if ("com.dalvotro.boxing.broadcast.TRACK_CHANGED".equals(action)) {
			// The status line takes the track name from the service itself, not from the intent.
			activity.setStatusText(activity.audioService.getCurrentTrackName());
		}
		else if ("com.dalvotro.boxing.broadcast.ERROR".equals(action)) {
			String errorMessage = intent.getStringExtra("com.dalvotro.boxing.extra.ERROR_MESSAGE");
			if (errorMessage != null) {
				activity.setStatusText(errorMessage);
			}
		}
	}
}
