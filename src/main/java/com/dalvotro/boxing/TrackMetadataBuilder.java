/*
 * Holds each tag in a field until build() passes all six to the TrackMetadata constructor; every
 * setter returns the builder so calls chain, and a tag never set stays null.
 */
package com.dalvotro.boxing;

/**
 * Collects track tags one by one and builds a TrackMetadata from them.
 */
public final class TrackMetadataBuilder {
	private String title;
	private String artist;
	private String album;
	private String year;
	private String duration;
	private String genre;

	public TrackMetadataBuilder title(final String _title) {
		title = _title;
		return this;
	}

	public TrackMetadataBuilder artist(final String _artist) {
		artist = _artist;
		return this;
	}

	public TrackMetadataBuilder album(final String _album) {
		album = _album;
		return this;
	}

	public TrackMetadataBuilder year(final String _year) {
		year = _year;
		return this;
	}

	public TrackMetadataBuilder duration(final String _duration) {
		duration = _duration;
		return this;
	}

	public TrackMetadataBuilder genre(final String _genre) {
		genre = _genre;
		return this;
	}

	/**
	 * Each call makes a new TrackMetadata from the current fields, so later setter calls do not
	 * change a result already built.
	 */
	public TrackMetadata build() {
		return new TrackMetadata(title, artist, album, year, duration, genre);
	}
}
