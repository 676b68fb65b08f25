/*
 * Keeps one record per uri (status, progress, local path, cached flag) in a hash map, answers
 * lookups for unknown uris with an empty item that is not stored, and turns uris into file names
 * under the cache folder. The records go to a data stream for the cache file through write and
 * read, and to a parcel for intents through writeToParcel and CREATOR, each as a count followed by
 * one record per entry in the same field order.
 */
package com.dalvotro.boxing;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The audio cache as a map from remote uri to item. Setting anything on an unknown uri adds the
 * item; a status change is told to the listener. The cache folder is set by the loader, which
 * puts it in the app's files dir beside the cache file; it travels in the parcel but not in the
 * file.
 */
public final class AudioCacheMap implements CacheStore, Parcelable {
	/**
	 * A shared map for users without a cache of their own; the service never keeps it.
	 */
	static final AudioCacheMap instance = new AudioCacheMap();
	/**
	 * Keyed by the uri string exactly as given; each key has one item, and add is the only place
	 * that puts into the map.
	 */
	private final HashMap<String, CacheItem> items = new HashMap<String, CacheItem>();
	private CacheListener listener;
	String cachePath = "";

	/**
	 * Returns the stored item, or stores and returns the one CacheItem.empty gives; the setters
	 * change that returned item in place, which is how their values are kept.
	 */
	private CacheItem add(final String _uri) {
		CacheItem item = this.items.get(_uri);
		if (item == null) {
			item = CacheItem.empty();
			this.items.put(_uri, item);
		}
		return item;
	}

	@Override
	public final CacheItem getItem(final String _uri) {
		// Unlike add, this never stores anything, so hasItem stays false for a uri that was only
		// read.
		CacheItem item = this.items.get(_uri);
		return item != null ? item : CacheItem.empty();
	}

	@Override
	public final String getCachePath() {
		return this.cachePath;
	}

	@Override
	public final void setListener(final CacheListener _listener) {
		this.listener = _listener;
	}

	@Override
	public final void setProgress(final String _uri, final int _progress) {
		add(_uri).progress = _progress;
	}

	@Override
	public final void setProgressStatus(final String _uri, final int _progress, final CacheStatus _status) {
		// Progress is stored before the status, so a listener told of the status change already
		// finds the new progress on the item.
		setProgress(_uri, _progress);
		setStatus(_uri, _status);
	}

	@Override
	public final void setStatus(final String _uri, final CacheStatus _status) {
		CacheItem item = add(_uri);
		// The listener hears only real changes: setting the same status twice notifies once, and
		// no listener means no call.
		if (item.status != _status) {
			item.status = _status;
			if (this.listener != null) this.listener.onStatusChanged(_uri, _status);
		}
	}

	@Override
	public final void setLocalPath(final String _uri, final String _localPath) {
		add(_uri).localPath = _localPath;
	}

	@Override
	public final void setCached(final String _uri, final boolean _cached) {
		add(_uri).cached = _cached;
	}

	@Override
	public final boolean hasItem(final String _uri) {
		return this.items.containsKey(_uri);
	}

	@Override
	public final boolean isCached(final String _uri) {
		return getItem(_uri).cached;
	}

	@Override
	public final CacheStatus getStatus(final String _uri) {
		return getItem(_uri).status;
	}

	@Override
	public final String getLocalPath(final String _uri) {
		return getItem(_uri).localPath;
	}

	/**
	 * The uri's last path segment as sent, after the uri's hash, so that two uris ending alike get
	 * two files.
	 */
	@Override
	public final String getFileName(final String _uri) {
		// For a uri with the encoded path "/a/b.mp3" the name is "b.mp3" and the result is the
		// uri's hash in hex, then "_b.mp3"; a null path or one ending in '/' leaves only the hash
		// and "_". toHexString shows a negative hash unsigned, so no minus sign appears.
		String path = Uri.parse(_uri).getEncodedPath();
		String name = path != null ? path.substring(path.lastIndexOf('/') + 1) : "";
		return Integer.toHexString(_uri.hashCode()) + "_" + name;
	}

	@Override
	public final String createPath(final String _uri) {
		return new File(this.cachePath, getFileName(_uri)).getPath();
	}

	/**
	 * Stream format: an int count, then per entry the uri, the status name, the progress int, the
	 * local path and the cached flag; cachePath is not written.
	 */
	final void write(final DataOutputStream _out) throws IOException {
		_out.writeInt(this.items.size());
		for (Map.Entry<String, CacheItem> entry : this.items.entrySet()) {
			CacheItem item = entry.getValue();
			_out.writeUTF(entry.getKey());
			_out.writeUTF(item.status.name());
			_out.writeInt(item.progress);
			_out.writeUTF(item.localPath);
			_out.writeBoolean(item.cached);
		}
	}

	/**
	 * Reads the layout write produces; a count of zero or less gives an empty map, a repeated uri
	 * overwrites the earlier fields, and a status name CacheStatus lacks makes valueOf throw
	 * IllegalArgumentException.
	 */
	static AudioCacheMap read(final DataInputStream _in) throws IOException {
		AudioCacheMap map = new AudioCacheMap();
		for (int count = _in.readInt(); count > 0; count--) {
			String uri = _in.readUTF();
			CacheItem item = map.add(uri);
			item.status = CacheStatus.valueOf(_in.readUTF());
			item.progress = _in.readInt();
			item.localPath = _in.readUTF();
			item.cached = _in.readBoolean();
		}
		return map;
	}

	@Override
	public final int describeContents() {
		return 0;
	}

	@Override
	public final void writeToParcel(final Parcel _dest, final int _flags) {
		// Unlike the file format, the parcel starts with cachePath, so the folder survives the
		// trip through an intent.
		_dest.writeString(this.cachePath);
		_dest.writeInt(this.items.size());
		for (Map.Entry<String, CacheItem> entry : this.items.entrySet()) {
			CacheItem item = entry.getValue();
			_dest.writeString(entry.getKey());
			_dest.writeString(item.status.name());
			_dest.writeInt(item.progress);
			_dest.writeString(item.localPath);
			_dest.writeInt(item.cached ? 1 : 0);
		}
	}

	/**
	 * Must read fields in exactly the order writeToParcel writes them; the cached flag comes back
	 * as any nonzero int.
	 */
	public static final Parcelable.Creator<AudioCacheMap> CREATOR = new Parcelable.Creator<AudioCacheMap>() {
		@Override
		public AudioCacheMap createFromParcel(final Parcel _source) {
			AudioCacheMap map = new AudioCacheMap();
			map.cachePath = _source.readString();
			for (int count = _source.readInt(); count > 0; count--) {
				CacheItem item = map.add(_source.readString());
				item.status = CacheStatus.valueOf(_source.readString());
				item.progress = _source.readInt();
				item.localPath = _source.readString();
				item.cached = _source.readInt() != 0;
			}
			return map;
		}

		@Override
		public AudioCacheMap[] newArray(final int _size) {
			return new AudioCacheMap[_size];
		}
	};
}
