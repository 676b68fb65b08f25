package com.dalvotro.boxing;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the SHOUTCAST status page 7.html of a stream server on a background thread and hands
 * what it reads to the callback on the UI thread.
 */
public final class StreamMetadataLoadTask extends AsyncTask implements CancellableTask {

	private StreamMetadataCallback callback;

	public StreamMetadataLoadTask(final StreamMetadataCallback _callback) {
		callback = _callback;
	}

	/**
	 * A page that cannot be fetched or parsed gives StreamMetadata.empty().
	 */
	private static StreamMetadata loadMetadata(final String _streamUri) {
		HttpURLConnection connection = null;
		try {
			String pageUri = _streamUri.endsWith("/") ? _streamUri + "7.html" : _streamUri + "/7.html";
			connection = (HttpURLConnection) new URL(pageUri).openConnection();
			// A SHOUTCAST server answers with the page only to a browser; others get the stream.
			connection.setRequestProperty("User-Agent", "Mozilla/5.0");
			// Any status other than 200 gives empty metadata, and the body is never read.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return StreamMetadata.empty();
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream page = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int count;
			while ((count = in.read(buffer)) != -1) {
				page.write(buffer, 0, count);
			}
			in.close();
			// The whole page is buffered before decoding, so a UTF-8 character split across two
			// 1024-byte reads still decodes whole.
			return StreamMetadata.parse(page.toString("UTF-8"));
		} catch (IOException ioException) {
			ioException.printStackTrace();
			return StreamMetadata.empty();
		} finally {
			// This runs on every return path, including the early empty ones.
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	@Override
	protected final Object doInBackground(final Object[] _params) {
		// The caller must pass the stream URI as the first parameter, as a String, or this cast
		// throws.
		return loadMetadata((String) _params[0]);
	}

	@Override
	protected final void onCancelled() {
		// Dropping the callback means a cancelled task never reports a result.
		callback = null;
	}

	@Override
	protected final void onPostExecute(final Object _o) {
		if (!isCancelled() && callback != null) {
			callback.onStreamMetadataLoaded((StreamMetadata) _o);
		}
	}
}
