package com.dalvotro.boxing;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The tracks of one screen, the current position in them and the rules for moving on: repeat
 * OFF stops past the end, ONE_TRACK repeats a track that ends, ALL_TRACKS wraps around.
 */
public final class Playlist {
	/**
	 * Shared by all playlists; prepare() replaces it to start a new sequence.
	 */
	private static Random random = new Random();

	private final String name;
	private final String tag;
	private final List<AudioItem> items = new ArrayList<AudioItem>();
	/**
	 * -1 means no current track, so getCurrentItem() gives null until a position is set.
	 */
	private int position = -1;
	private RepeatMode repeatMode;
	private ShuffleMode shuffleMode;
	private int index;

	Playlist(final String _name, final String _tag, final RepeatMode _repeatMode, final ShuffleMode _shuffleMode) {
		this.name = _name;
		this.tag = _tag;
		// Null modes become OFF and SEQUENTIAL; read() always passes null for both.
		this.repeatMode = _repeatMode != null ? _repeatMode : RepeatMode.OFF;
		this.shuffleMode = _shuffleMode != null ? _shuffleMode : ShuffleMode.SEQUENTIAL;
	}

	public String getName() {
		return name;
	}

	public String getTag() {
		return tag;
	}

	/**
	 * The asset folder of the tracks: the name's part before its last '/', for example
	 * "Audio110948" for "Audio110948/playlist".
	 */
	public String getFolder() {
		int slash = name.lastIndexOf('/');
		// A name without '/' gives an empty folder.
		return slash < 0 ? "" : name.substring(0, slash);
	}

	public int getCount() {
		return items.size();
	}

	public AudioItem getItem(final int _i) {
		// Any index out of range, -1 included, gives null rather than throwing.
		return isValidIndex(_i) ? items.get(_i) : null;
	}

	public String getUri(final int _i) {
		return isValidIndex(_i) ? items.get(_i).getUri() : null;
	}

	public void addItem(final AudioItem _item) {
		items.add(_item);
	}

	public boolean isValidIndex(final int _i) {
		return _i >= 0 && _i < items.size();
	}

	/**
	 * A track can be played when it exists and has a uri to play from.
	 */
	public boolean canPlayAt(final int _i) {
		String uri = getUri(_i);
		return uri != null && uri.length() > 0;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(final int _i) {
		position = _i;
	}

	public AudioItem getCurrentItem() {
		return getItem(position);
	}

	public int indexOf(final AudioItem _item) {
		for (int i = 0; i < items.size(); i++) {
			if (AudioItem.isSameItem(items.get(i), _item)) {
				return i;
			}
		}
		return -1;
	}

	public int indexOfUri(final String _uri) {
		for (int i = 0; i < items.size(); i++) {
			// A null uri never matches, so it always gives -1.
			if (_uri != null && _uri.equals(items.get(i).getUri())) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Steps back one track. At the first track only ALL_TRACKS goes on, to the last one.
	 */
	public boolean moveToPrevious() {
		// At position 0 or -1 there is no earlier track in order.
		if (position > 0) {
			position--;
			return true;
		}
		if (repeatMode == RepeatMode.ALL_TRACKS && !items.isEmpty()) {
			position = items.size() - 1;
			return true;
		}
		return false;
	}

	/**
	 * Moves to the next track and tells whether there is one to play. A track that ends under
	 * ONE_TRACK stays current; SHUFFLE picks any track; past the end ALL_TRACKS wraps to the first,
	 * the others stay on the last and answer false.
	 */
	public boolean advance(final AdvanceMode _mode) {
		// Only a track ending by itself repeats under ONE_TRACK; any other advance moves on as
		// usual.
		if (_mode == AdvanceMode.AUTOMATIC && repeatMode == RepeatMode.ONE_TRACK) {
			// False when there is no current track, for example at position -1.
			return isValidIndex(position);
		}
		if (shuffleMode == ShuffleMode.SHUFFLE && !items.isEmpty()) {
			// Shuffle may pick the current track again and never reaches an end, whatever the
			// repeat mode.
			position = random.nextInt(items.size());
			return true;
		}
		// With 3 tracks at position 2, 3 < 3 fails, so the end has been reached.
		if (position + 1 < items.size()) {
			position++;
			return true;
		}
		if (repeatMode == RepeatMode.ALL_TRACKS && !items.isEmpty()) {
			position = 0;
			return true;
		}
		return false;
	}

	public RepeatMode getRepeatMode() {
		return repeatMode;
	}

	public void setRepeatMode(final RepeatMode _repeatMode) {
		repeatMode = _repeatMode;
	}

	public ShuffleMode getShuffleMode() {
		return shuffleMode;
	}

	public void setShuffleMode(final ShuffleMode _shuffleMode) {
		shuffleMode = _shuffleMode;
	}

	/**
	 * The index the audio service gives this playlist among those it has played.
	 */
	public int getIndex() {
		return index;
	}

	public void setIndex(final int _i) {
		index = _i;
	}

	/**
	 * The same playlist, by name and tag, whatever its tracks.
	 */
	public boolean matchesPlaylist(final Playlist _other) {
		// Two null tags count as the same tag.
		return _other != null && name.equals(_other.name) && (tag == null ? _other.tag == null : tag.equals(_other.tag));
	}

	/**
	 * The same playlist holding the same tracks.
	 */
	public boolean isSameAs(final Playlist _other) {
		return matchesPlaylist(_other) && !differsFrom(_other);
	}

	/**
	 * True when the tracks differ, in number or at any position.
	 */
	public boolean differsFrom(final Playlist _other) {
		if (_other == null || _other.items.size() != items.size()) {
			return true;
		}
		for (int i = 0; i < items.size(); i++) {
			if (!AudioItem.isSameItem(items.get(i), _other.items.get(i))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * True when the screen's track arrays hold tracks to expand a playlist from.
	 */
	public static boolean exists(final Context _context) {
		// Only the files array is checked; an empty one leaves nothing to expand.
		return _context.getResources().getStringArray(R.array.Audio110948_track_files).length > 0;
	}

	/**
	 * Starts a new random sequence for shuffled playlists.
	 */
	public static void prepare() {
		random = new Random();
	}
}
