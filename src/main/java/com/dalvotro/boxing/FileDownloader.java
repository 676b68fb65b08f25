/*
 * Runs each download as an AsyncTask on the shared thread pool, keyed by uri in a map that only
 * the main thread touches: onStartCommand adds or cancels a task, and each task's end sends its
 * broadcast and removes it. The service stops itself once the map is empty, passing the newest
 * start id so that a start delivered later keeps it alive. A task reports twice, DOWNLOADING just
 * before the body is read and then its final result.
 */
package com.dalvotro.boxing;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Downloads a uri over HTTP into a file off the main thread, one download per uri at a time. It
 * broadcasts DOWNLOADING once the server has answered 200 with an acceptable type, then DOWNLOADED,
 * CANCELLED (after the CANCEL action for the uri) or ERROR with a message. The data goes to a
 * ".part" file renamed to the path when complete, so a file at the path is always whole; without
 * OVERWRITE an existing file is kept and reported as downloaded.
 */
public class FileDownloader extends Service {
	/**
	 * Holds at most one task per uri; a second start for a uri already here is ignored until its
	 * task ends.
	 */
	private final HashMap<String, AsyncTask<Void, Void, String>> downloads = new HashMap<String, AsyncTask<Void, Void, String>>();
	private int lastStartId;

	@Override
	public int onStartCommand(final Intent _intent, final int _flags, final int _startId) {
		// Kept so finish stops the service with the latest id, not the id that started that
		// download.
		this.lastStartId = _startId;
		String uri = _intent.getStringExtra("com.dalvotro.boxing.extra.FROM_URI");
		AsyncTask<Void, Void, String> running = this.downloads.get(uri);
		// A cancel only flags the task; the copy loop notices between reads, and onCancelled then
		// sends CANCELLED instead of any other result.
		if ("com.dalvotro.boxing.FileDownloader.action.CANCEL".equals(_intent.getAction())) {
			if (running != null) running.cancel(false);
		} else if (running == null) {
			AsyncTask<Void, Void, String> task = download(uri, _intent.getStringExtra("com.dalvotro.boxing.extra.TO_PATH"),
					_intent.getStringExtra("com.dalvotro.boxing.extra.ACCEPT_HEADER"),
					_intent.getBooleanExtra("com.dalvotro.boxing.extra.AUTOPLAY", false),
					_intent.getBooleanExtra("com.dalvotro.boxing.extra.OVERWRITE", false),
					_intent.getStringArrayListExtra("com.dalvotro.boxing.extra.UNACCEPTABLE_MIME_TYPES"));
			this.downloads.put(uri, task);
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		// Covers a cancel for a uri with no task, so the service does not linger.
		if (this.downloads.isEmpty()) stopSelf(_startId);
		return START_NOT_STICKY;
	}

	/**
	 * The task's result is null on success, else the error message.
	 */
	private AsyncTask<Void, Void, String> download(final String _uri, final String _path, final String _accept,
			final boolean _autoplay, final boolean _overwrite, final ArrayList<String> _unacceptableTypes) {
		return new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(final Void... _params) {
				File file = new File(_path);
				// An existing file without OVERWRITE counts as success at once, so DOWNLOADED
				// arrives with no DOWNLOADING before it.
				if (file.exists() && !_overwrite) return null;
				File part = new File(_path + ".part");
				HttpURLConnection connection = null;
				try {
					connection = (HttpURLConnection) new URL(_uri).openConnection();
					if (_accept != null) connection.setRequestProperty("Accept", _accept);
					int code = connection.getResponseCode();
					if (code != HttpURLConnection.HTTP_OK) return "HTTP " + code + " " + connection.getResponseMessage();
					String type = connection.getContentType();
					if (type != null && _unacceptableTypes != null
							&& _unacceptableTypes.contains(type.split(";")[0].trim().toLowerCase())) {
						return "Unacceptable type " + type;
					}
					// Makes onProgressUpdate send DOWNLOADING on the main thread.
					publishProgress();
					try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
						byte[] buffer = new byte[8192];
						for (int count; !isCancelled() && (count = in.read(buffer)) != -1; ) out.write(buffer, 0, count);
					}
					// A cancelled copy is incomplete, so its part file is dropped; this message is
					// never broadcast for a cancelled task, which ends in onCancelled.
					if (isCancelled() || !part.renameTo(file)) {
						part.delete();
						return "Could not save " + _path;
					}
					return null;
				} catch (IOException e) {
					// A failed connect or copy leaves no part file; the exception text becomes the
					// ERROR message.
					part.delete();
					return e.toString();
				} finally {
					if (connection != null) connection.disconnect();
				}
			}

			@Override
			protected void onProgressUpdate(final Void... _values) {
				sendBroadcast(intentFor("DOWNLOADING", _uri).putExtra("com.dalvotro.boxing.extra.TO_PATH", _path));
			}

			@Override
			protected void onPostExecute(final String _error) {
				if (_error == null) {
					finish(intentFor("DOWNLOADED", _uri).putExtra("com.dalvotro.boxing.extra.TO_PATH", _path)
							.putExtra("com.dalvotro.boxing.extra.AUTOPLAY", _autoplay), _uri);
				} else {
					finish(intentFor("ERROR", _uri).putExtra("com.dalvotro.boxing.extra.ERROR_MESSAGE", _error), _uri);
				}
			}

			@Override
			protected void onCancelled() {
				finish(intentFor("CANCELLED", _uri), _uri);
			}
		};
	}

	private Intent intentFor(final String _result, final String _uri) {
		// The action ends in the result name, for example ".broadcast.DOWNLOADED".
		Intent intent = new Intent("com.dalvotro.boxing.FileDownloader.broadcast." + _result);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.dalvotro.boxing.extra.FROM_URI", _uri);
		return intent;
	}

	private void finish(final Intent _broadcast, final String _uri) {
		sendBroadcast(_broadcast);
		this.downloads.remove(_uri);
		if (this.downloads.isEmpty()) stopSelf(this.lastStartId);
	}

	@Override
	public IBinder onBind(final Intent _intent) {
		return null;
	}
}
