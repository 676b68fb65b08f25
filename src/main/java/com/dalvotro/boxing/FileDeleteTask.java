package com.dalvotro.boxing;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes the file at the given path off the main thread and tells the callback whether it went.
 */
final class FileDeleteTask extends AsyncTask<String, Void, Boolean> {
	private final DeleteCallback callback;

	FileDeleteTask(final DeleteCallback _callback) {
		this.callback = _callback;
	}

	@Override
	protected final Boolean doInBackground(final String... _paths) {
		// Only the first path is used. A file that is already missing also gives false and is
		// reported as a delete error.
		return new File(_paths[0]).delete();
	}

	@Override
	protected final void onPostExecute(final Boolean _deleted) {
		this.callback.onDeleted(_deleted);
	}
}
