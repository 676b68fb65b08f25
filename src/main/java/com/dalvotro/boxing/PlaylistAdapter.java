/*
 * Adapts a playlist to a list view, one TextView row per track, and redraws when setPlaylist swaps
 * in another playlist.
 */
package com.dalvotro.boxing;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Shows one row per track of the playlist with its title; the current track's row is bold and
 * amber.
 */
public class PlaylistAdapter extends BaseAdapter {
	private static final int COLOR_TITLE = 0xFFFFFFFF;
	private static final int COLOR_CURRENT = 0xFFFFC107;

	final Audio110948 activity;
	private Playlist playlist;

	public PlaylistAdapter(final Audio110948 _activity, final Playlist _playlist) {
		this.activity = _activity;
		this.playlist = _playlist;
	}

	public void setPlaylist(final Playlist _playlist) {
		this.playlist = _playlist;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// With no playlist the list shows no rows.
		return playlist != null ? playlist.getCount() : 0;
	}

	@Override
	public Object getItem(final int _position) {
		return playlist != null ? playlist.getItem(_position) : null;
	}

	@Override
	public long getItemId(final int _position) {
		return _position;
	}

	@Override
	public View getView(final int _position, final View _convertView, final ViewGroup _parent) {
		// A recycled row is reused and fully rewritten below, because its text, typeface and color
		// may still belong to another track.
		TextView row = (TextView) (_convertView != null ? _convertView
				: LayoutInflater.from(activity).inflate(R.layout.playlist_row, _parent, false));
		// Rows are matched by index against the playlist's position, so a position of -1
		// highlights no row.
		boolean current = playlist.getPosition() == _position;
		row.setText(playlist.getItem(_position).getTitle());
		row.setTypeface(null, current ? Typeface.BOLD : Typeface.NORMAL);
		row.setTextColor(current ? COLOR_CURRENT : COLOR_TITLE);
		return row;
	}
}
