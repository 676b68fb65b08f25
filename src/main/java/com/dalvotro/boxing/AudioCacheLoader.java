package com.dalvotro.boxing;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Reads a cache map from its file in the app's files dir off the main thread (a missing file gives
 * an empty map), gives it the cache folder "audio_cache" beside the file, then broadcasts LOADED
 * with the map, ERROR when the file cannot be read, or CANCELLED when the service is destroyed
 * first.
 */
public class AudioCacheLoader extends Service {
	/**
	 * Tasks still running, so onDestroy can cancel them. Each task removes itself in finish.
	 */
	private final ArrayList<AsyncTask<Void, Void, AudioCacheMap>> tasks = new ArrayList<AsyncTask<Void, Void, AudioCacheMap>>();

	@Override
	public int onStartCommand(final Intent _intent, final int _flags, final int _startId) {
		final String filename = _intent.getStringExtra("com.dalvotro.boxing.extra.FILENAME");
		final File file = new File(getFilesDir(), filename);
		// The cache folder is only named here, not created.
		final String cachePath = new File(getFilesDir(), "audio_cache").getPath();
		AsyncTask<Void, Void, AudioCacheMap> task = new AsyncTask<Void, Void, AudioCacheMap>() {
			@Override
			protected AudioCacheMap doInBackground(final Void... _params) {
				AudioCacheMap map = new AudioCacheMap();
				// A missing file yields an empty map and LOADED, not ERROR.
				if (file.exists()) {
					try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)))) {
						map = AudioCacheMap.read(in);
					} catch (IOException | IllegalArgumentException e) {
						return null;
					}
				}
				// The folder is set after reading because the file does not hold it.
				map.cachePath = cachePath;
				return map;
			}

			@Override
			protected void onPostExecute(final AudioCacheMap _map) {
				finish(this, _map != null ? "LOADED" : "ERROR", filename, _map, _startId);
			}

			@Override
			protected void onCancelled() {
				// After cancel(false), doInBackground still runs to its end, but onCancelled runs
				// instead of onPostExecute. So each start sends exactly one broadcast.
				finish(this, "CANCELLED", filename, null, _startId);
			}
		};
		this.tasks.add(task);
		task.execute();
		return START_NOT_STICKY;
	}

	private void finish(final AsyncTask<Void, Void, AudioCacheMap> _task, final String _result, final String _filename, final AudioCacheMap _map, final int _startId) {
		this.tasks.remove(_task);
		Intent intent = new Intent("com.dalvotro.boxing.AudioCacheLoader.broadcast." + _result);
		// Receivers must list CATEGORY_DEFAULT in their filters, because every category of an
		// intent must appear in a filter for it to match.
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.dalvotro.boxing.extra.FILENAME", _filename);
		if (_map != null) intent.putExtra("com.dalvotro.boxing.extra.AUDIO_CACHE", _map);
		sendBroadcast(intent);
		stopSelf(_startId);
	}

	@Override
	public void onDestroy() {
		// This walks a copy, so the list may change while the tasks are being cancelled.
		for (AsyncTask<Void, Void, AudioCacheMap> task : new ArrayList<AsyncTask<Void, Void, AudioCacheMap>>(this.tasks)) task.cancel(false);
	}

	@Override
	public IBinder onBind(final Intent _intent) {
		return null;
	}
}
