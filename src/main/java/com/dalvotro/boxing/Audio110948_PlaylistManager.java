package com.dalvotro.boxing;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import java.util.List;

/**
 * Loads, expands and saves the screen's playlist off the main thread and broadcasts each result.
 * The playlist travels in a static slot; the status of the last operation is kept beside it.
 */
public class Audio110948_PlaylistManager extends Service {
	static final String ACTION_LOAD = "com.dalvotro.boxing.Audio110948.PlaylistManager.action.LOAD";
	static final String ACTION_EXPAND = "com.dalvotro.boxing.Audio110948.PlaylistManager.action.EXPAND";
	static final String ACTION_SAVE = "com.dalvotro.boxing.Audio110948.PlaylistManager.action.SAVE";
	static final String BROADCAST = "com.dalvotro.boxing.Audio110948.PlaylistManager.broadcast.";
	static final String EXTRA = "com.dalvotro.boxing.PlaylistManager.extra.";

	/**
	 * Volatile, so a value written on one thread is seen by reads on another without locking.
	 */
	private static volatile Playlist playlist;
	private static volatile PlaylistStatus status = PlaylistStatus.NONE;

	static Playlist getPlaylist() {
		return playlist;
	}

	static void setPlaylist(final Playlist _playlist) {
		playlist = _playlist;
	}

	static PlaylistStatus getStatus(final Context _context) {
		return status;
	}

	static void setStatus(final PlaylistStatus _status) {
		status = _status;
	}

	/**
	 * A load or expansion is running, and its broadcast will bring the playlist.
	 */
	static boolean hasPendingState(final Context _context) {
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isExpanding(final Context _context) {
		return status == PlaylistStatus.EXPANDING;
	}

	static boolean isSaved(final Context _context) {
		return status == PlaylistStatus.SAVED;
	}

	@Override
	public IBinder onBind(final Intent _intent) {
		return null;
	}

	/**
	 * Marks the operation as running and hands it, with the playlist now in the slot, to a task.
	 */
	@Override
	public int onStartCommand(final Intent _intent, final int _flags, final int _startId) {
		// START_NOT_STICKY means a killed process is not restarted with a null intent, so _intent
		// is set here. An action that matches none stops this start id at once and leaves the
		// status unchanged.
		String action = _intent.getAction();
		if (ACTION_LOAD.equals(action)) {
			status = PlaylistStatus.LOADING;
		}
		else if (ACTION_EXPAND.equals(action)) {
			status = PlaylistStatus.EXPANDING;
		}
		else if (ACTION_SAVE.equals(action)) {
			status = PlaylistStatus.SAVING;
		}
		else {
			stopSelf(_startId);
			return START_NOT_STICKY;
		}
		// The task gets the playlist in the slot at this moment; a later setPlaylist replaces the
		// slot and does not change the reference already passed.
		new PlaylistLoadTask(this, _intent, _startId, playlist).execute();
		return START_NOT_STICKY;
	}

	/**
	 * Sends a finished task's broadcasts and stops unless newer work has been started.
	 */
	void finish(final List<Intent> _broadcasts, final int _startId) {
		for (Intent broadcast : _broadcasts) {
			// The broadcasts go out before the stop request, so they are sent even when this stop
			// ends the service.
			sendBroadcast(broadcast);
		}
		stopSelf(_startId);
	}
}
