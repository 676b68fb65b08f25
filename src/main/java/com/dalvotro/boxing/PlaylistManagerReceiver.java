/*
 * Takes the playlist manager's results back into the activity. A loaded or expanded playlist is
 * fetched from the manager's static slot, given the current repeat and shuffle modes, synced to
 * the service and shown. A missing saved playlist triggers an expansion, and an expansion error
 * stops the refresh spinner.
 */
package com.dalvotro.boxing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio110948 activity;

	public PlaylistManagerReceiver(Audio110948 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.dalvotro.boxing.Audio110948.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Computed before activity.playlist is replaced, so it compares the service's playlist
			// with the old one; a service without a playlist also counts.
			boolean playlistPlaying = activity.audioService != null
					&& (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matchesPlaylist(activity.playlist));

			// The modes are read before the swap, so the user's settings carry over to the loaded
			// playlist.
			RepeatMode repeatMode = activity.getRepeatMode();
			ShuffleMode shuffleMode = activity.getShuffleMode();

			Playlist playlist = Audio110948_PlaylistManager.getPlaylist();
			if (playlist != null) {
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setShuffleMode(shuffleMode);

				Audio110948.syncPlaylist(activity, activity.playlist);

				activity.updateListView(activity.getListView());
				// A loaded playlist is saved again at once; the expanded one is not, as
				// expandPlaylist already set SAVE_AFTER_EXPANDING in its request.
				activity.savePlaylist();

				if (playlistPlaying) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.play();
				}
			}
		}
		else if ("com.dalvotro.boxing.Audio110948.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// No saved playlist could be loaded, so the playlist is rebuilt from the resources.
			activity.expandPlaylist();
		}
		else if ("com.dalvotro.boxing.Audio110948.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean playlistPlaying = activity.audioService != null
					&& (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matchesPlaylist(activity.playlist));

			RepeatMode repeatMode = activity.getRepeatMode();
			ShuffleMode shuffleMode = activity.getShuffleMode();

			Playlist playlist = Audio110948_PlaylistManager.getPlaylist();
			if (playlist != null) {
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setShuffleMode(shuffleMode);

				Audio110948.syncPlaylist(activity, activity.playlist);

				activity.updateListView(activity.getListView());

				if (playlistPlaying) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.play();
				}
			}
			// The spinner stops even when the manager returns no playlist.
			activity.hideRefreshProgress();
		}
		else if ("com.dalvotro.boxing.Audio110948.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
		}
		else if ("com.dalvotro.boxing.Audio110948.PlaylistManager.broadcast.ERROR".equals(action)) {
			String status = intent.getStringExtra("com.dalvotro.boxing.PlaylistManager.extra.STATUS");
			if (status != null) {
				// Only ERROR_EXPANDING changes anything here; other statuses are ignored.
				PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
				switch (playlistStatus) {
				case ERROR_EXPANDING:
					activity.hideRefreshProgress();
					break;
				default:
					break;
				}
			}
		}
	}
}
