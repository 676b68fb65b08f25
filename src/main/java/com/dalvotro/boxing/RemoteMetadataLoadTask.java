package com.dalvotro.boxing;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.HashMap;

/**
 * Reads the tags of a remote audio file on a background thread and hands them to the listener on
 * the UI thread.
 */
public final class RemoteMetadataLoadTask extends AsyncTask implements CancellableTask {

	private MetadataListener listener;

	public RemoteMetadataLoadTask(final MetadataListener _listener) {
		listener = _listener;
	}

	/**
	 * A uri that cannot be read gives TrackMetadata.empty().
	 */
	private static TrackMetadata extractMetadata(final String _uri) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			// The headers form reads a network uri; the plain form would take it for a file path.
			retriever.setDataSource(_uri, new HashMap<String, String>());
			String artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
			return new TrackMetadataBuilder()
				.title(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
				.artist(artist != null ? artist : retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST))
				.album(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
				.year(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
				.build();
		} catch (RuntimeException runtimeException) {
			runtimeException.printStackTrace();
			return TrackMetadata.empty();
		} finally {
			try {
				// Released on every path, a failed setDataSource included.
				retriever.release();
			} catch (IOException ioException) {
				ioException.printStackTrace();
			}
		}
	}

	@Override
	protected final Object doInBackground(final Object[] _params) {
		// The uri must be the first argument to execute().
		return extractMetadata((String) _params[0]);
	}

	@Override
	protected final void onCancelled() {
		// Dropping the listener means a cancelled task never reports a result.
		listener = null;
	}

	@Override
	protected final void onPostExecute(final Object _o) {
		// Both checks keep a cancelled task from reporting.
		if (!isCancelled() && listener != null) {
			listener.onMetadataLoaded((TrackMetadata) _o);
		}
	}
}
