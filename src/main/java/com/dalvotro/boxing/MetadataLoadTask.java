/*
 * Reads track tags from an asset file descriptor on a background thread and passes the resulting
 * TrackMetadata to a listener on completion, unless the task was cancelled. A runtime failure
 * while reading yields TrackMetadata.empty() instead of an exception.
 */
package com.dalvotro.boxing;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;

public final class MetadataLoadTask extends AsyncTask implements CancellableTask {

	/**
	 * Set to null on cancel, so a late completion cannot reach it.
	 */
	private MetadataListener listener;

	public MetadataLoadTask(final MetadataListener _listener) {
		listener = _listener;
	}

	/**
	 * Only the first descriptor is read; if it is null, the empty result is returned directly.
	 */
	private static TrackMetadata extractMetadata(final AssetFileDescriptor... _assetFileDescriptor) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();

		if (_assetFileDescriptor[0] != null) {

			try {

				AssetFileDescriptor assetFileDescriptor = _assetFileDescriptor[0];

				// Offset and length limit reading to this asset's slice of the descriptor's file.
				retriever.setDataSource(assetFileDescriptor.getFileDescriptor(),
					assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());

				TrackMetadataBuilder builder = new TrackMetadataBuilder();
				// Artist falls back to the album artist tag when the artist tag is absent. The
				// other fields take their tags as returned, which may be null.
				return builder
					.title(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
					.artist(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST)
					!= null ? retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) : retriever
					            .extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST))
					.album(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
					.year(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
					.duration(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
					.genre(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE))
					.build();

			} catch (IllegalArgumentException illegalArgumentException) {
				illegalArgumentException.printStackTrace();
			} catch (RuntimeException runtimeException) {
				runtimeException.printStackTrace();
			} finally {
				// The retriever is released on every path, including after a successful return.
				try {
					retriever.release();
				} catch (IOException ioException) {
					ioException.printStackTrace();
				}
			}
		}

		return TrackMetadata.empty();
	}

	@Override
	protected final Object doInBackground(final Object[] _params) {
		return extractMetadata((AssetFileDescriptor) _params[0]);
	}

	@Override
	protected final void onCancelled() {
		listener = null;
	}

	@Override
	protected final void onPostExecute(final Object _o) {
		TrackMetadata result = (TrackMetadata) _o;

		// Both checks stop delivery after cancellation, even if the result was already computed.
		if (!isCancelled() && listener != null) {
			listener.onMetadataLoaded(result);
		}
	}
}
