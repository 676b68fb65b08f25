/*
 * Reconciles the activity's playlist with the audio service when binding completes. If the service
 * holds a non-empty playlist that differs, the activity adopts it and points its list adapter at
 * it. If the service has no playlist or an empty one, the activity pushes its own. In both cases
 * the service is notified of the change and given the debug setting.
 */
package com.dalvotro.boxing;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection implements ServiceConnection {
	final Audio110948 activity;

	AudioServiceConnection(final Audio110948 _activity) {
		this.activity = _activity;
	}

	@Override
	public final void onServiceConnected(final ComponentName _name, final IBinder _service) {
		this.activity.audioService = (AudioService) ((ServiceBinder) _service).getService();
		this.activity.serviceBound = true;
		// With no activity playlist, nothing is reconciled or synced; only the reference and flag
		// are set.
		if (this.activity.playlist != null
			&& this.activity.audioService != null) {
			Playlist servicePlaylist = this.activity.audioService.getPlaylist();

			if (servicePlaylist != null && servicePlaylist.getCount() != 0) {
				if (this.activity.playlist.differsFrom(servicePlaylist)) {

					this.activity.playlist = servicePlaylist;
					this.activity.audioService.notifyPlaylistChanged();
					this.activity.audioService.updateSettings(Audio110948.debug);

					PlaylistAdapter activityViewAdapter = (PlaylistAdapter) this.activity.getListAdapter();
					if (activityViewAdapter != null) {
						activityViewAdapter.setPlaylist(servicePlaylist);
					}
				}
			} else {

				this.activity.audioService.setPlaylist(this.activity.playlist);
				this.activity.audioService.notifyPlaylistChanged();
				this.activity.audioService.updateSettings(Audio110948.debug);
			}

			// When a sync is flagged, the list view is refreshed and the playlist saved, even if
			// neither branch above ran.
			if (this.activity.needsPlaylistSync) {
				this.activity.updateListView(this.activity.getListView());
				this.activity.savePlaylist();
			}
		}
	}

	@Override
	public final void onServiceDisconnected(final ComponentName _name) {
		this.activity.serviceBound = false;
	}
}
