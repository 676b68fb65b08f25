/*
 * The background step collects the broadcasts instead of sending them, and onPostExecute hands
 * them to the manager's finish on the main thread together with the start id. The playlist field
 * starts as the one passed in; a load replaces it with what is read, while expand and save work on
 * it. Status and playlist are set through the manager's static setters from the background thread,
 * before any broadcast goes out.
 */
package com.dalvotro.boxing;

import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs one playlist manager action in the background: loads the saved JSON file when it is young
 * enough, expands a playlist from the track resource arrays, or saves it as JSON in the app's
 * files dir. It leaves the result in the manager's slot and status, then has the manager
 * broadcast it.
 */
final class PlaylistLoadTask extends AsyncTask<Void, Void, List<Intent>> {
	final Audio110948_PlaylistManager service;
	final Intent intent;
	final int startId;
	Playlist playlist;

	PlaylistLoadTask(final Audio110948_PlaylistManager _service, final Intent _intent, final int _startId, final Playlist _playlist) {
		this.service = _service;
		this.intent = _intent;
		this.startId = _startId;
		this.playlist = _playlist;
	}

	@Override
	protected final List<Intent> doInBackground(final Void... _params) {
		List<Intent> broadcasts = new ArrayList<Intent>();
		// Every action uses the same file under the app's files dir, named by the FILENAME extra.
		File file = new File(service.getFilesDir(), intent.getStringExtra(Audio110948_PlaylistManager.EXTRA + "FILENAME"));
		String action = intent.getAction();

		if (Audio110948_PlaylistManager.ACTION_LOAD.equals(action)) {
			// With no MAX_AGE_MILLISECS extra the limit is 0, so a file modified before now is
			// never fresh; with 3600000, a file written ten minutes ago (600000 ms) is read.
			long maxAge = intent.getLongExtra(Audio110948_PlaylistManager.EXTRA + "MAX_AGE_MILLISECS", 0L);
			// The playlist passed in is dropped; a load yields only what the file holds.
			playlist = null;
			// A missing, stale or unreadable file all mean the playlist has to be expanded again.
			if (file.exists() && System.currentTimeMillis() - file.lastModified() < maxAge) {
				try {
					playlist = read(file);
				}
				catch (IOException | JSONException | IllegalArgumentException e) {
				}
			}
			if (playlist != null) {
				Audio110948_PlaylistManager.setPlaylist(playlist);
				finish(broadcasts, PlaylistStatus.LOADED, "PLAYLIST_LOADED");
			}
			else {
				finish(broadcasts, PlaylistStatus.NOT_LOADED, "PLAYLIST_NOT_LOADED");
			}
		}
		else if (Audio110948_PlaylistManager.ACTION_EXPAND.equals(action)) {
			if (expand()) {
				Audio110948_PlaylistManager.setPlaylist(playlist);
				finish(broadcasts, PlaylistStatus.EXPANDED, "PLAYLIST_EXPANDED");
				// Expanding then saving queues two broadcasts, EXPANDED and then SAVED or ERROR,
				// and the status left behind is the save's.
				if (intent.getBooleanExtra(Audio110948_PlaylistManager.EXTRA + "SAVE_AFTER_EXPANDING", false)) {
					save(file, broadcasts);
				}
			}
			else {
				finish(broadcasts, PlaylistStatus.ERROR_EXPANDING, "ERROR");
			}
		}
		else {
			// Any other action saves the playlist passed in.
			save(file, broadcasts);
		}
		return broadcasts;
	}

	@Override
	protected final void onPostExecute(final List<Intent> _broadcasts) {
		service.finish(_broadcasts, startId);
	}

	/**
	 * Sets the status and queues its broadcast; ERROR carries the status name.
	 */
	private void finish(final List<Intent> _broadcasts, final PlaylistStatus _status, final String _name) {
		Audio110948_PlaylistManager.setStatus(_status);
		Intent broadcast = new Intent(Audio110948_PlaylistManager.BROADCAST + _name);
		if ("ERROR".equals(_name)) {
			broadcast.putExtra(Audio110948_PlaylistManager.EXTRA + "STATUS", _status.name());
		}
		_broadcasts.add(broadcast);
	}

	/**
	 * Adds one track per entry of the four arrays. A missing playlist, a missing or short array, or
	 * an unknown type name fails the expansion.
	 */
	private boolean expand() {
		if (playlist == null) {
			return false;
		}
		try {
			Resources res = service.getResources();
			// A missing id extra gives 0, which getStringArray rejects with a runtime exception,
			// caught below as a failed expansion; a failure part way leaves the tracks added so
			// far in the playlist.
			String[] files = res.getStringArray(intent.getIntExtra(Audio110948_PlaylistManager.EXTRA + "FILES_RES_ID", 0));
			String[] titles = res.getStringArray(intent.getIntExtra(Audio110948_PlaylistManager.EXTRA + "TITLES_RES_ID", 0));
			String[] descriptions = res.getStringArray(intent.getIntExtra(Audio110948_PlaylistManager.EXTRA + "DESCRIPTIONS_RES_ID", 0));
			String[] types = res.getStringArray(intent.getIntExtra(Audio110948_PlaylistManager.EXTRA + "TRACK_TYPES_RES_ID", 0));
			for (int i = 0; i < files.length; i++) {
				// Artist, album and year start empty here.
				playlist.addItem(new AudioItem(files[i], titles[i], descriptions[i], AudioItemType.valueOf(types[i]), "", "", ""));
			}
			return true;
		}
		catch (RuntimeException e) {
			return false;
		}
	}

	private void save(final File _file, final List<Intent> _broadcasts) {
		if (playlist == null) {
			finish(_broadcasts, PlaylistStatus.ERROR_SAVING, "ERROR");
			return;
		}
		try {
			JSONArray items = new JSONArray();
			for (int i = 0; i < playlist.getCount(); i++) {
				AudioItem item = playlist.getItem(i);
				// In org.json a null value removes its key, so a null tag or field is left out and
				// read back as a default.
				items.put(new JSONObject().put("uri", item.getUri()).put("title", item.getTitle())
						.put("description", item.getDescription()).put("type", item.getType().name())
						.put("artist", item.getArtist()).put("album", item.getAlbum()).put("year", item.getYear()));
			}
			JSONObject json = new JSONObject().put("name", playlist.getName()).put("tag", playlist.getTag())
					.put("position", playlist.getPosition()).put("items", items);
			// Replaces any earlier save in full.
			OutputStream out = new FileOutputStream(_file);
			try {
				out.write(json.toString().getBytes("UTF-8"));
			}
			finally {
				out.close();
			}
			finish(_broadcasts, PlaylistStatus.SAVED, "PLAYLIST_SAVED");
		}
		catch (IOException | JSONException e) {
			finish(_broadcasts, PlaylistStatus.ERROR_SAVING, "ERROR");
		}
	}

	private static Playlist read(final File _file) throws IOException, JSONException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		InputStream in = new FileInputStream(_file);
		try {
			byte[] buffer = new byte[4096];
			for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
				bytes.write(buffer, 0, n);
			}
		}
		finally {
			in.close();
		}
		JSONObject json = new JSONObject(bytes.toString("UTF-8"));
		// Repeat and shuffle are not stored, so a loaded playlist gets OFF and SEQUENTIAL.
		Playlist playlist = new Playlist(json.getString("name"), json.optString("tag", null), null, null);
		JSONArray items = json.getJSONArray("items");
		for (int i = 0; i < items.length(); i++) {
			JSONObject item = items.getJSONObject(i);
			// uri and type are required, and a missing one or an unknown type name fails the load;
			// the other fields default to an empty string.
			playlist.addItem(new AudioItem(item.getString("uri"), item.optString("title"), item.optString("description"),
					AudioItemType.valueOf(item.getString("type")), item.optString("artist"), item.optString("album"), item.optString("year")));
		}
		// A file with no position gives -1, meaning no current track.
		playlist.setPosition(json.optInt("position", -1));
		return playlist;
	}
}
