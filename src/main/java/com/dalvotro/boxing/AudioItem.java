package com.dalvotro.boxing;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track of a playlist: where to play it from and the tags shown and shared for it.
 */
public final class AudioItem implements Parcelable {
	private final String uri;
	private final String title;
	private final String description;
	private final AudioItemType type;
	private final String artist;
	private final String album;
	private final String year;

	/**
	 * Any field may be null except _type, whose name writeToParcel writes.
	 */
	public AudioItem(final String _uri, final String _title, final String _description, final AudioItemType _type, final String _artist, final String _album, final String _year) {
		this.uri = _uri;
		this.title = _title;
		this.description = _description;
		this.type = _type;
		this.artist = _artist;
		this.album = _album;
		this.year = _year;
	}

	public String getUri() {
		return uri;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public AudioItemType getType() {
		return type;
	}

	public String getArtist() {
		return artist;
	}

	public String getAlbum() {
		return album;
	}

	public String getYear() {
		return year;
	}

	/**
	 * An asset's uri is a file name under the playlist's folder in the assets.
	 */
	public boolean isAsset() {
		return type == AudioItemType.ASSET;
	}

	/**
	 * Streams are played from the network.
	 */
	public boolean isStream() {
		return type == AudioItemType.REMOTE_FILE || type == AudioItemType.LIVE_STREAM;
	}

	public boolean isCacheable() {
		// Only remote files are cached. Live streams are streamed but never cacheable.
		return type == AudioItemType.REMOTE_FILE;
	}

	/**
	 * Two items are the same track when both exist and share uri, title and type.
	 */
	public static boolean isSameItem(final AudioItem _a, final AudioItem _b) {
		// Description, artist, album and year are not compared, so items that differ only in those
		// tags count as the same track.
		return _a != null && _b != null && equal(_a.uri, _b.uri) && equal(_a.title, _b.title) && _a.type == _b.type;
	}

	private static boolean equal(final String _a, final String _b) {
		// Two nulls count as equal.
		return _a == null ? _b == null : _a.equals(_b);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(final Parcel _dest, final int _flags) {
		_dest.writeString(uri);
		_dest.writeString(title);
		_dest.writeString(description);
		// The type travels as its constant name, so renaming a constant breaks valueOf on the
		// reading side.
		_dest.writeString(type.name());
		_dest.writeString(artist);
		_dest.writeString(album);
		_dest.writeString(year);
	}

	public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
		@Override
		public AudioItem createFromParcel(final Parcel _in) {
			// The arguments are read in constructor order, which matches writeToParcel, because
			// Java evaluates them left to right.
			return new AudioItem(_in.readString(), _in.readString(), _in.readString(), AudioItemType.valueOf(_in.readString()), _in.readString(), _in.readString(), _in.readString());
		}

		@Override
		public AudioItem[] newArray(final int _size) {
			return new AudioItem[_size];
		}
	};
}
