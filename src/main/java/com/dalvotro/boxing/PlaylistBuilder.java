package com.dalvotro.boxing;

import android.content.Context;

/**
 * Builds an empty playlist with a name, tag and modes; the playlist manager fills in the tracks.
 * The context and trigger are kept for the builder's callers: playback of every playlist starts
 * when the user picks a track.
 */
public final class PlaylistBuilder {
	private Context context;
	private PlaylistTrigger trigger;
	private String name;
	private String tag;
	private ShuffleMode shuffleMode;
	private RepeatMode repeatMode;

	/**
	 * Every setter returns this so calls can chain; only the name is required by build().
	 */
	public PlaylistBuilder(final Context _context) {
		this.context = _context;
	}

	public PlaylistBuilder setName(final String _name) {
		this.name = _name;
		return this;
	}

	public PlaylistBuilder setContext(final Context _context) {
		this.context = _context;
		return this;
	}

	public PlaylistBuilder setTrigger(final PlaylistTrigger _trigger) {
		this.trigger = _trigger;
		return this;
	}

	public PlaylistBuilder setShuffleMode(final ShuffleMode _shuffleMode) {
		this.shuffleMode = _shuffleMode;
		return this;
	}

	public PlaylistBuilder setRepeatMode(final RepeatMode _repeatMode) {
		this.repeatMode = _repeatMode;
		return this;
	}

	public PlaylistBuilder setTag(final String _tag) {
		this.tag = _tag;
		return this;
	}

	/**
	 * Returns null when no name was set.
	 */
	public Playlist build() {
		// Modes left unset reach Playlist as null and become OFF and SEQUENTIAL.
		return name == null ? null : new Playlist(name, tag, repeatMode, shuffleMode);
	}
}
