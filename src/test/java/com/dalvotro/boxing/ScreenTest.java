/*
 * Runs the soundboard screen through its options menu, context items and launcher helpers, and
 * checks the Playlist class on its own. Each screen test opens through open(), which first fully
 * tears down any running screen and then builds an options menu on a MenuBuilder, so item action
 * views and checks can be read later. reset() clears the static playlist manager before each test,
 * so a playlist or status left by an earlier test is not reused. The playlist tests build
 * context-free playlists through playlist() and step through advance and moveToPrevious under each
 * repeat mode.
 */
package com.dalvotro.boxing;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Looper;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.view.Menu;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The soundboard screen's jobs as the app runs them, and the playlist rules under them. */
@RunWith(RobolectricTestRunner.class)
public class ScreenTest {
	/**
	 * Titles of the four bundled assets in playlist order, as the expanded playlist shows them.
	 */
	private static final List<String> TITLES = asList("Round bell", "Jab", "Uppercut", "Crowd cheer");
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The file the screen saves its playlist to as JSON; tests edit, age and corrupt it to check
	 * loading.
	 */
	private final File saved = new File(app.getFilesDir(), "Audio110948_playlist.json");
	private ActivityController<Audio110948> controller;
	/** The screen's options menu built as the action bar builds it, to see the spinner and checks. */
	private Menu menu;

	@Before
	public void reset() {
		// The manager's playlist and status are static, so they outlive a screen and must be
		// cleared between tests.
		Audio110948_PlaylistManager.setPlaylist(null);
		Audio110948_PlaylistManager.setStatus(PlaylistStatus.NONE);
	}

	private void close() throws Exception {
		if (controller != null) {
			// Full teardown and settle, so each reopen within a test starts a new activity from a
			// stopped screen.
			controller.pause().stop().destroy();
			AppHost.settle();
			controller = null;
		}
	}

	private Audio110948 open() throws Exception {
		close();
		controller = AppHost.startScreen();
		// Rebuilt on each new activity, so a reopen replaces the menu the tests inspect.
		menu = new MenuBuilder(controller.get());
		controller.get().onCreateOptionsMenu(menu);
		return controller.get();
	}

	private static List<String> rows(Audio110948 s) {
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < s.getListAdapter().getCount(); i++) {
			titles.add(((AudioItem) s.getListAdapter().getItem(i)).getTitle());
		}
		return titles;
	}

	private boolean select(int id) {
		// Clicks through the activity's options menu handler and returns whether it handled the
		// id.
		return shadowOf(controller.get()).clickMenuItem(id);
	}

	private String shared() {
		// The next started activity is the share intent; the helper fails unless its type is plain
		// text.
		Intent send = shadowOf(app).getNextStartedActivity();
		assertEquals("text/plain", send.getType());
		return send.getStringExtra(Intent.EXTRA_TEXT);
	}

	@Test
	public void firstOpenExpandsListsAndSavesThePlaylist() throws Exception {
		Audio110948 s = open();
		assertEquals(TITLES, rows(s));
		JSONObject json = new JSONObject(new String(Files.readAllBytes(saved.toPath()), "UTF-8"));
		// Items are stored by asset file name, so row 1 holds jab.wav.
		assertEquals("jab.wav", json.getJSONArray("items").getJSONObject(1).getString("uri"));
		assertEquals(4, json.getJSONArray("items").length());
		// Setting position 1 marks Jab as current, so its row view is built in bold.
		s.playlist.setPosition(1);
		TextView row = (TextView) s.getListAdapter().getView(1, null, s.getListView());
		assertEquals("Jab", row.getText().toString());
		assertEquals(Typeface.BOLD, row.getTypeface().getStyle());
	}

	@Test
	public void savedFileLoadsWhileFreshAndReadableElseExpandsAgain() throws Exception {
		open();
		close();
		// Renames Jab inside the saved JSON. A reopen while the file is fresh shows the saved
		// title, which proves the file was loaded and not rebuilt.
		Files.write(saved.toPath(), new String(Files.readAllBytes(saved.toPath()), "UTF-8").replace("\"Jab\"", "\"Saved jab\"").getBytes("UTF-8"));
		assertEquals("Saved jab", rows(open()).get(1));
		close();
		// Backdating the file by two days, 2 × 86400000 ms, makes it stale, so the screen expands
		// the lists again and the original titles return.
		saved.setLastModified(System.currentTimeMillis() - 2 * 86400000L);
		assertEquals(TITLES, rows(open()));
		close();
		// Truncated JSON can't be parsed, so the screen expands again and rewrites the file, which
		// is then longer than 100 bytes.
		Files.write(saved.toPath(), "{\"name\":".getBytes("UTF-8"));
		assertEquals(TITLES, rows(open()));
		assertTrue(saved.length() > 100);
	}

	@Test
	public void refreshSpinsUntilExpandedOrExpansionError() throws Exception {
		Audio110948 s = open();
		assertTrue(select(R.id.refresh));
		assertTrue(s.getPreferences(0).contains("listIndex"));
		// The refresh item shows an action view while the playlist expands; after settling, the
		// view is gone and the rows are back.
		assertNotNull(menu.findItem(R.id.refresh).getActionView());
		AppHost.settle();
		assertNull(menu.findItem(R.id.refresh).getActionView());
		assertEquals(TITLES, rows(s));

		select(R.id.refresh);
		// Clearing the manager's playlist while a second refresh runs ends in an ERROR broadcast
		// with status ERROR_EXPANDING, and the spinner still stops.
		Audio110948_PlaylistManager.setPlaylist(null);
		AppHost.settle();
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		Intent error = sent.get(sent.size() - 1);
		assertEquals("com.dalvotro.boxing.Audio110948.PlaylistManager.broadcast.ERROR", error.getAction());
		assertEquals("ERROR_EXPANDING", error.getStringExtra("com.dalvotro.boxing.PlaylistManager.extra.STATUS"));
		assertNull(menu.findItem(R.id.refresh).getActionView());
	}

	@Test
	public void repeatCyclesSetsFromSubmenuAndSurvivesRestart() throws Exception {
		Audio110948 s = open();
		// Starting from off, each click moves one step through single, all and off, so after three
		// clicks the mode is off again.
		for (String toast : asList("Repeating the current sound", "Repeating all sounds", "Repeat is off")) {
			s.findViewById(R.id.indicator_repeat_box).performClick();
			assertEquals(toast, ShadowToast.getTextOfLatestToast());
		}
		assertEquals(RepeatMode.OFF, s.playlist.getRepeatMode());
		select(R.id.repeat_mode_single);
		// select() does not refresh checks on the test's menu, so onPrepareOptionsMenu is called
		// to update them.
		s.onPrepareOptionsMenu(menu);
		assertTrue(menu.findItem(R.id.repeat_mode_single).isChecked());
		// A fresh open reads the mode chosen earlier, so it was persisted.
		assertEquals(RepeatMode.ONE_TRACK, open().playlist.getRepeatMode());
	}

	@Test
	public void shareSendsTheCurrentTrackOrTheTitle() throws Exception {
		Audio110948 s = open();
		select(R.id.share);
		// With no current track, the share text falls back to the screen title.
		assertEquals("Listening to " + s.getTitle(), shared());
		s.playlist.setPosition(1);
		select(R.id.share);
		assertEquals("Listening to Jab", shared());
		// Group 4 on row 2 shares that row's track, whatever the current position is.
		RoboMenuItem row = new RoboMenuItem(2);
		row.setGroupId(4);
		s.onContextItemSelected(row);
		assertEquals("Listening to Uppercut", shared());
		// An item with a null title, added at row 4, also falls back to the screen title.
		s.playlist.addItem(new AudioItem(null, null, null, AudioItemType.ASSET, null, null, null));
		row = new RoboMenuItem(TITLES.size());
		row.setGroupId(4);
		s.onContextItemSelected(row);
		assertEquals("Listening to " + s.getTitle(), shared());
		// Looks up the share history model by reflection and checks that its intent carries the
		// text with the screen title.
		Class<?> model = Class.forName("com.actionbarsherlock.widget.ActivityChooserModel");
		Method get = model.getMethod("get", Context.class, String.class);
		Method intent = model.getMethod("getIntent");
		get.setAccessible(true);
		intent.setAccessible(true);
		Intent provided = (Intent) intent.invoke(get.invoke(null, s, "share_history.xml"));
		assertEquals("Listening to " + s.getTitle(), provided.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void optionsMenuToastsAndStops() throws Exception {
		Audio110948 s = open();
		select(R.id.goto_current_track);
		assertEquals("No current track", ShadowToast.getTextOfLatestToast());
		select(R.id.stop);
		// The stop item starts the service with the stop action the bound service reports.
		assertEquals(s.audioService.getStopAction(), shadowOf(app).getNextStartedService().getAction());
	}

	/** A class the launcher runs instead of starting it. */
	public static class Runner {
		/**
		 * Counts calls to either overload; the launcher test expects 2 after its single launch.
		 */
		static int calls;

		public void runIntent(Activity a) {
			calls++;
		}

		public void runIntent(Object a) {
			calls++;
		}
	}

	@Test
	public void activityLauncherStartsRunsOrIgnores() throws Exception {
		Audio110948 s = open();
		// A known screen name starts that activity with CLEAR_TOP set.
		ActivityLauncher.launchNamedActivity(s, "Audio110948", "Boxing");
		shadowOf(Looper.getMainLooper()).idle();
		Intent screen = shadowOf(app).getNextStartedActivity();
		assertEquals(Audio110948.class.getName(), screen.getComponent().getClassName());
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, screen.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// A class with runIntent is run instead of started as an activity.
		ActivityLauncher.launchNamedActivity(s, "ScreenTest$Runner", "runner");
		assertEquals(2, Runner.calls);
		// An unknown name starts nothing.
		ActivityLauncher.launchNamedActivity(s, "NoSuchScreen", "none");
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedActivity());
		// Two launches before the looper idles leave only the second one started, so the later
		// intent replaces the pending one.
		ActivityLauncher.launchIntent(s, new Intent("first"));
		ActivityLauncher.launchIntent(s, new Intent("second"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("second", shadowOf(app).getNextStartedActivity().getAction());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	private static Playlist playlist(String tag, String... titles) {
		// Built with no context and a fixed name; only the tag and titles differ between
		// playlists.
		Playlist p = new PlaylistBuilder(null).setName("Audio110948/p").setTag(tag).build();
		for (String title : titles) {
			p.addItem(new AudioItem(title + ".wav", title, "", AudioItemType.ASSET, "", "", ""));
		}
		return p;
	}

	private static void step(RepeatMode repeat, int from, AdvanceMode mode, boolean result, int to) {
		Playlist p = playlist("t", "a", "b", "c");
		p.setRepeatMode(repeat);
		p.setPosition(from);
		// A null mode stands for moveToPrevious; both the result and the position after the call
		// are checked.
		assertEquals(result, mode == null ? p.moveToPrevious() : p.advance(mode));
		assertEquals(to, p.getPosition());
	}

	@Test
	public void advanceAndPreviousAtBothEnds() {
		for (RepeatMode r : RepeatMode.values()) {
			// Moves inside the list always succeed. Past either end only ALL_TRACKS wraps, from 2
			// to 0 forward and from 0 to 2 backward, while the other modes refuse and stay put.
			boolean all = r == RepeatMode.ALL_TRACKS;
			step(r, 0, AdvanceMode.MANUAL, true, 1);
			step(r, 1, null, true, 0);
			step(r, 2, AdvanceMode.MANUAL, all, all ? 0 : 2);
			step(r, 0, null, all, all ? 2 : 0);
		}
		// An automatic advance at the last track: OFF stays at 2 and fails, ONE_TRACK replays
		// track 2, and ALL_TRACKS wraps to 0.
		step(RepeatMode.OFF, 2, AdvanceMode.AUTOMATIC, false, 2);
		step(RepeatMode.ONE_TRACK, 2, AdvanceMode.AUTOMATIC, true, 2);
		step(RepeatMode.ALL_TRACKS, 2, AdvanceMode.AUTOMATIC, true, 0);
	}

	@Test
	public void playlistsMatchByNameAndTagAndDifferByItems() {
		Playlist p = playlist("t", "a", "b");
		// Matching looks at name and tag only, so an empty playlist tagged t matches, while one
		// tagged u does not even with the same items.
		assertTrue(p.matchesPlaylist(playlist("t")));
		assertFalse(p.matchesPlaylist(playlist("u", "a", "b")));
		assertFalse(p.matchesPlaylist(null));
		assertTrue(p.isSameAs(playlist("t", "a", "b")));
		// Sameness compares items, so changing b to c makes the playlists differ.
		assertTrue(p.differsFrom(playlist("t", "a", "c")));
		assertFalse(p.isSameAs(playlist("t", "a", "c")));
		// A different third field does not stop a match, but a different title does.
		assertEquals(1, p.indexOf(new AudioItem("b.wav", "b", "x", AudioItemType.ASSET, "", "", "")));
		assertEquals(-1, p.indexOf(new AudioItem("b.wav", "B", "", AudioItemType.ASSET, "", "", "")));
		assertEquals(1, p.indexOfUri("b.wav"));
		assertEquals(-1, p.indexOfUri("z.wav"));
	}
}
