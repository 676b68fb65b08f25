/*
 * Each start command builds one background task that writes the parceled map to the named file
 * and, on the main thread, broadcasts the result with the file name and stops the service for that
 * start id. Running tasks are listed so onDestroy can cancel them.
 */
package com.dalvotro.boxing;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Writes the cache map it is given to its file in the app's files dir off the main thread, then
 * broadcasts SAVED, ERROR when the write fails, or CANCELLED when the service is destroyed first.
 */
public class AudioCacheSaver extends Service {
	/**
	 * Tasks added on start and removed in finish, so only unfinished ones remain.
	 */
	private final ArrayList<AsyncTask<Void, Void, Boolean>> tasks = new ArrayList<AsyncTask<Void, Void, Boolean>>();

	@Override
	public int onStartCommand(final Intent _intent, final int _flags, final int _startId) {
		// The map's cachePath arrives in the parcel but write does not store it.
		final AudioCacheMap map = _intent.getParcelableExtra("com.dalvotro.boxing.extra.AUDIO_CACHE");
		final String filename = _intent.getStringExtra("com.dalvotro.boxing.extra.FILENAME");
		final File file = new File(getFilesDir(), filename);
		AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(final Void... _params) {
				try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)))) {
					map.write(out);
					return true;
				} catch (IOException e) {
					return false;
				}
			}

			@Override
			protected void onPostExecute(final Boolean _saved) {
				finish(this, _saved ? "SAVED" : "ERROR", filename, _startId);
			}

			@Override
			protected void onCancelled() {
				finish(this, "CANCELLED", filename, _startId);
			}
		};
		this.tasks.add(task);
		task.execute();
		return START_NOT_STICKY;
	}

	/**
	 * stopSelf with the start id stops the service only when no later start has arrived, so a
	 * newer save keeps it running.
	 */
	private void finish(final AsyncTask<Void, Void, Boolean> _task, final String _result, final String _filename, final int _startId) {
		this.tasks.remove(_task);
		Intent intent = new Intent("com.dalvotro.boxing.AudioCacheSaver.broadcast." + _result);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.dalvotro.boxing.extra.FILENAME", _filename);
		sendBroadcast(intent);
		stopSelf(_startId);
	}

	@Override
	public void onDestroy() {
		// cancel(false) lets a running write complete, but the task then ends in onCancelled
		// instead of onPostExecute, so its broadcast is CANCELLED.
		for (AsyncTask<Void, Void, Boolean> task : new ArrayList<AsyncTask<Void, Void, Boolean>>(this.tasks)) task.cancel(false);
	}

	@Override
	public IBinder onBind(final Intent _intent) {
		return null;
	}
}
