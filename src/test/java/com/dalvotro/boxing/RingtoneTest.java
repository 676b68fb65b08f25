/*
 * Opens the screen with external storage mounted and drives the row context menu as a user would.
 * menu() long-presses a row and takes the newest dialog; choose() clicks the entry of a given
 * group id and settles; result() reads the action of the last broadcast carrying the service
 * prefix. Judging by the toasts and default types checked, group 1 sets the ringtone, 2 the
 * notification sound and 3 the alarm sound. Some tests change storage state, phone type or the
 * playlist between opening a menu and choosing from it, so each check runs on state set after the
 * menu was built.
 */
package com.dalvotro.boxing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore.Audio.AudioColumns;
import android.telephony.TelephonyManager;
import android.view.MenuItem;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;

/** Setting a sound as ringtone, notification or alarm sound from a row's context menu. */
@RunWith(RobolectricTestRunner.class)
public class RingtoneTest {
	/**
	 * Prefix shared by the service's broadcast actions and extra keys; result() filters on it, and
	 * missingAssetBroadcastsError builds extras from it.
	 */
	private static final String S = "com.dalvotro.boxing.SetRingtoneService.";
	private final Application app = RuntimeEnvironment.getApplication();
	private Audio110948 screen;

	@Before
	public void open() throws Exception {
		// Mounted by default so the jobs can write; one test overrides it for a single step.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		screen = AppHost.startScreen().get();
	}

	/** Long-presses the row: the context menu dialog. */
	private AlertDialog menu(int row) {
		screen.getListView().getChildAt(row).performLongClick();
		// The long press opens the context menu as an AlertDialog, so the latest dialog is that
		// menu.
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/** Picks the menu's entry of the group and runs what it starts. */
	private void choose(AlertDialog menu, int group) throws Exception {
		ListAdapter entries = menu.getListView().getAdapter();
		for (int i = 0; i < entries.getCount(); i++) {
			// Entries are matched by group id rather than position, and the first entry of that
			// group is clicked.
			if (((MenuItem) entries.getItem(i)).getGroupId() == group) {
				shadowOf(menu).clickOnItem(i);
				AppHost.settle();
				return;
			}
		}
		// Reached only when no entry belongs to the group, failing the test instead of returning
		// silently.
		fail("no entry of group " + group);
	}

	/** The action of the service's last broadcast; null when none. */
	private String result() {
		String last = null;
		for (Intent sent : shadowOf(app).getBroadcastIntents()) {
			// Keeps overwriting so the last matching broadcast wins; broadcasts whose action lacks
			// the prefix are skipped.
			last = sent.getAction().startsWith(S) ? sent.getAction() : last;
		}
		return last;
	}

	@Test
	public void alarmBecomesDefault() throws Exception {
		choose(menu(0), 3);
		assertEquals(S + "RINGTONE_SET", result());
		Uri sound = RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_ALARM);
		// Read by index below: 0 is the file path, 1 the title, 2 the alarm flag and 3 the music
		// flag, joined into one string.
		String[] columns = { AudioColumns.DATA, AudioColumns.TITLE, AudioColumns.IS_ALARM, AudioColumns.IS_MUSIC };
		File file;
		try (Cursor entry = app.getContentResolver().query(sound, columns, null, null, null)) {
			assertTrue(entry.moveToFirst());
			file = new File(entry.getString(0));
			// The copy lies in a folder named Alarms, keeps the item's title, and is flagged as an
			// alarm, not music.
			assertEquals("Alarms Round bell 1 0", file.getParentFile().getName() + " " + entry.getString(1) + " " + entry.getInt(2) + " " + entry.getInt(3));
		}
		try (InputStream asset = app.getAssets().open("Audio110948/bell.wav")) {
			// The file's bytes must equal the asset's, so the sound is copied unchanged.
			assertArrayEquals(asset.readAllBytes(), Files.readAllBytes(file.toPath()));
		}
	}

	@Test
	public void eachCheckShowsItsToast() throws Exception {
		// With storage removed, the storage check fails and no job starts.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		choose(menu(0), 2);
		assertEquals("Unable to set notification sound: no external storage", ShadowToast.getTextOfLatestToast());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

		// Adds a live stream as row 4. Notifying the adapter and idling one second lets the list
		// create the row view that menu(4) long-presses.
		screen.playlist.addItem(new AudioItem("http://127.0.0.1/live", "Live", "", AudioItemType.LIVE_STREAM, null, null, null));
		((BaseAdapter) screen.getListAdapter()).notifyDataSetChanged();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		choose(menu(4), 3);
		assertEquals("A live stream can't be set as alarm sound", ShadowToast.getTextOfLatestToast());

		// Menus opened while the screen still had a phone radio and a playlist.
		AlertDialog ringtone = menu(0), noPlaylist = menu(0), noItem = menu(3);
		shadowOf(screen.getSystemService(TelephonyManager.class)).setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
		choose(ringtone, 1);
		assertEquals("This device has no phone: unable to set a ringtone", ShadowToast.getTextOfLatestToast());
		// A new playlist built for another name replaces the screen's, so row 3 of the earlier
		// menu finds no item.
		screen.playlist = new PlaylistBuilder(screen).setName("Audio110948/none").build();
		choose(noItem, 2);
		assertEquals("Could not get the selected sound", ShadowToast.getTextOfLatestToast());
		screen.playlist = null;
		choose(noPlaylist, 2);
		assertEquals("No playlist", ShadowToast.getTextOfLatestToast());
		// None of these failed checks reached the service, so no service broadcast was sent.
		assertNull(result());
	}

	@Test
	public void missingAssetBroadcastsError() throws Exception {
		// Starts the service directly with an asset that has no file, bypassing the screen's
		// checks.
		Intent job = new Intent(app, SetRingtoneService.class);
		job.putExtra(S + "AUDIO_ITEM", new AudioItem("missing.wav", "Missing", "", AudioItemType.ASSET, null, null, null));
		job.putExtra(S + "AUDIO_FOLDER", "Audio110948");
		job.putExtra(S + "RINGTONE_TYPE", RingtoneManager.TYPE_NOTIFICATION);
		app.startService(job);
		AppHost.settle();
		assertEquals(S + "ERROR", result());
		// The failed copy leaves the default notification sound unset.
		assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_NOTIFICATION));
	}
}
