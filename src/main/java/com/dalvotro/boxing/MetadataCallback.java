package com.dalvotro.boxing;

/**
 * Fills the track info from the tags read for an item, the item's own fields standing in for
 * missing tags, and swaps the progress dialog for the track info dialog.
 */
final class MetadataCallback implements MetadataListener {
	final Audio110948 activity;
	final AudioItem item;

	MetadataCallback(final Audio110948 _activity, final AudioItem _item) {
		this.activity = _activity;
		this.item = _item;
	}

	private static String either(final String _tag, final String _fallback) {
		// An empty tag counts as missing; for example, a blank title tag falls back to the item's
		// title.
		return _tag != null && _tag.length() > 0 ? _tag : _fallback;
	}

	@Override
	public final void onMetadataLoaded(final TrackMetadata _metadata) {
		// The load is over, so a later dialog prepare starts a new one.
		this.activity.loadTask = null;
		this.activity.gettingTrackInfoItem = null;

		this.activity.trackInfoTitle = either(_metadata.getTitle(), this.item.getTitle());
		this.activity.trackInfoArtist = either(_metadata.getArtist(), this.item.getArtist());
		this.activity.trackInfoAlbum = either(_metadata.getAlbum(), this.item.getAlbum());
		this.activity.trackInfoYear = either(_metadata.getYear(), this.item.getYear());
		// The shoutcast field is always cleared, and the description always comes from the item,
		// never from the tags.
		this.activity.trackInfoShoutcast = "";
		this.activity.trackInfoDescription = this.item.getDescription();
		this.activity.trackInfoScrollY = 0;

		// removeDialog, unlike dismissDialog, drops the dialog, so the progress dialog is built
		// anew next time.
		this.activity.removeDialog(Audio110948.DIALOG_ID_GETTING_TRACK_INFO);
		this.activity.showingTrackInfo = true;
		this.activity.showDialog(Audio110948.DIALOG_ID_TRACK_INFO);
	}
}
