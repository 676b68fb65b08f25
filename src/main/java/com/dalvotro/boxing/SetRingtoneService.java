package com.dalvotro.boxing;

import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;

/**
 * Copies an item's asset into the shared folder for its sound type, adds it to MediaStore as a
 * ringtone, notification or alarm sound, makes it the default of that type, and broadcasts
 * RINGTONE_SET, or ERROR when any step fails.
 */
public class SetRingtoneService extends Service {

	@Override
	public IBinder onBind(final Intent _intent) {
		return null;
	}

	@Override
	public int onStartCommand(final Intent _intent, final int _flags, final int _startId) {
		// A start without these extras fails in the background and broadcasts ERROR.
		final AudioItem item = _intent.getParcelableExtra("com.dalvotro.boxing.SetRingtoneService.AUDIO_ITEM");
		final String folder = _intent.getStringExtra("com.dalvotro.boxing.SetRingtoneService.AUDIO_FOLDER");
		// Without a type, the sound becomes the ringtone.
		final int type = _intent.getIntExtra("com.dalvotro.boxing.SetRingtoneService.RINGTONE_TYPE", RingtoneManager.TYPE_RINGTONE);

		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(final Void... _params) {
				try {
					return setSound(item, folder, type);
				} catch (IOException | RuntimeException e) {
					// A missing asset, unwritable storage, or WRITE_SETTINGS not granted.
					return false;
				}
			}

			@Override
			protected void onPostExecute(final Boolean _done) {
				Intent result = new Intent(_done ? "com.dalvotro.boxing.SetRingtoneService.RINGTONE_SET" : "com.dalvotro.boxing.SetRingtoneService.ERROR");
				result.addCategory(Intent.CATEGORY_DEFAULT);
				sendBroadcast(result);
				// stopSelf with this startId stops the service only when no later start has
				// arrived.
				stopSelf(_startId);
			}
		}.execute();
		// A service killed mid-copy is not restarted, and that request is dropped.
		return START_NOT_STICKY;
	}

	/**
	 * From Android 10 MediaStore names the file in the type's shared folder and the asset is
	 * written through it; before, the asset is copied into that folder and added by its path (an
	 * older entry for the path removed first). False when MediaStore refuses the entry.
	 */
	private boolean setSound(final AudioItem _item, final String _folder, final int _type) throws IOException {
		// Any type other than notification or alarm goes into the ringtones folder.
		String directory = Environment.DIRECTORY_RINGTONES;
		if (_type == RingtoneManager.TYPE_NOTIFICATION) {
			directory = Environment.DIRECTORY_NOTIFICATIONS;
		}
		else if (_type == RingtoneManager.TYPE_ALARM) {
			directory = Environment.DIRECTORY_ALARMS;
		}
		String name = _item.getUri();
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.TITLE, _item.getTitle());
		// The type is guessed from the name's extension; an unknown extension gives null.
		values.put(MediaStore.MediaColumns.MIME_TYPE, URLConnection.guessContentTypeFromName(name));
		values.put(MediaStore.Audio.AudioColumns.ARTIST, _item.getArtist());
		values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, _type == RingtoneManager.TYPE_RINGTONE);
		values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, _type == RingtoneManager.TYPE_NOTIFICATION);
		values.put(MediaStore.Audio.AudioColumns.IS_ALARM, _type == RingtoneManager.TYPE_ALARM);
		values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);
		ContentResolver resolver = getContentResolver();
		Uri uri;

		// The asset is opened before anything is written, so a missing asset leaves no MediaStore
		// row and no file.
		try (InputStream in = getAssets().open(_folder + "/" + name)) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
				values.put(MediaStore.MediaColumns.RELATIVE_PATH, directory);
				uri = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
				if (uri != null) {
					try (OutputStream out = resolver.openOutputStream(uri)) {
						copy(in, out);
					}
				}
			}
			else {
				File dir = Environment.getExternalStoragePublicDirectory(directory);
				dir.mkdirs();
				File file = new File(dir, name);
				try (OutputStream out = new FileOutputStream(file)) {
					copy(in, out);
				}
				values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
				// Removing the old row for this path first keeps one entry per file when the same
				// sound is set again.
				resolver.delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.MediaColumns.DATA + "=?", new String[] { file.getAbsolutePath() });
				uri = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
			}
		}
		if (uri == null) {
			return false;
		}
		// Reached only once the sound has been written and MediaStore holds an entry for it.
		RingtoneManager.setActualDefaultRingtoneUri(this, _type, uri);
		return true;
	}

	private static void copy(final InputStream _in, final OutputStream _out) throws IOException {
		byte[] buffer = new byte[8192];
		int count;
		while ((count = _in.read(buffer)) != -1) {
			_out.write(buffer, 0, count);
		}
	}
}
