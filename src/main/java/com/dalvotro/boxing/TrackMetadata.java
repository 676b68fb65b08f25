package com.dalvotro.boxing;

/**
 * The tags read from one track. Tags the track does not have are null.
 */
public final class TrackMetadata {
	/**
	 * One instance is shared by every empty result; its fields are final and there are no setters,
	 * so no holder can change it for another.
	 */
	private static final TrackMetadata EMPTY = new TrackMetadata(null, null, null, null, null, null);

	private final String title;
	private final String artist;
	private final String album;
	private final String year;
	private final String duration;
	private final String genre;

	/**
	 * Package-private, so code outside the package gets instances only from TrackMetadataBuilder
	 * or empty().
	 */
	TrackMetadata(final String _title, final String _artist, final String _album, final String _year,
			final String _duration, final String _genre) {
		title = _title;
		artist = _artist;
		album = _album;
		year = _year;
		duration = _duration;
		genre = _genre;
	}

	/**
	 * The shared result of a read that found nothing.
	 */
	public static TrackMetadata empty() {
		return EMPTY;
	}

	public String getTitle() {
		return title;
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
}
