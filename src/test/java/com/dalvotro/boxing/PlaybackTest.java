/*
 * Drives the soundboard screen on Robolectric and checks what the bound service's player does.
 * setUp maps each asset to a data source keyed by its offset in the resource apk and registers a
 * media info for it, so playing() can match any player the service creates back to a track index.
 * Each action helper (tap, click, idle, contextItem) ends with AppHost.settle(), so the service
 * and its broadcasts have run before the asserts. The players list records every created player in
 * order, and playing() reads only the newest one as the service's current player.
 */
package com.dalvotro.boxing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.Surface;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Playback from the screen through the bound SoundboardService: rows, buttons, progress, the end
 * of a track under each repeat mode, leaving the screen, PLAY_IF_PAUSED and errors.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
	/**
	 * The tests use 0 to 3 both as list rows and as track indexes, so a row and playing() agree
	 * only while the playlist lists these assets in this order.
	 */
	private static final String[] FILES = {"bell.wav", "jab.wav", "uppercut.wav", "crowd.wav"};
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The create listener fills this in creation order, and playing() reads only the last entry.
	 */
	private final List<MediaPlayer> players = new ArrayList<>();
	/**
	 * Kept so a test can schedule errors on a track's media info after setUp, as the player error
	 * test does for track 0.
	 */
	private final MediaInfo[] infos = new MediaInfo[FILES.length];
	private ActivityController<Audio110948> controller;
	private Audio110948 screen;
	private SoundboardService service;

	@Before
	public void setUp() throws Exception {
		// The host's part: each asset is a slice of the resource apk, known by its offset; every
		// sound lasts 3 s.
		DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
		for (int i = 0; i < FILES.length; i++) {
			// The second argument is the preparation delay; 0 lets preparation complete at once.
			infos[i] = new MediaInfo(3000, 0);
			ShadowMediaPlayer.addMediaInfo(source(i), infos[i]);
		}
		// Set before startScreen so that players created while the screen and service start are
		// recorded too.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		controller = AppHost.startScreen();
		screen = controller.get();
		service = AppHost.service(SoundboardService.class);
	}

	private DataSource source(int track) throws Exception {
		// Opens the same asset path the app plays from, only to read its start offset, and closes
		// the descriptor at once.
		try (AssetFileDescriptor afd = app.getAssets().openFd("Audio110948/" + FILES[track])) {
			return DataSource.toDataSource("asset@" + afd.getStartOffset());
		}
	}

	/** The track whose asset the service's player plays, -1 when it plays none. */
	private int playing() throws Exception {
		// A paused or stopped service counts as playing nothing, so a paused track reads -1 even
		// though its player still holds the source.
		if (!service.isPlaying()) {
			return -1;
		}
		// Only the newest player is read, so an older player that still exists is never matched.
		DataSource played = shadowOf(players.get(players.size() - 1)).getDataSource();
		for (int i = 0; i < FILES.length; i++) {
			if (source(i).equals(played)) {
				return i;
			}
		}
		// -2 means the service plays a source that is none of the four assets, so any assert
		// against a track index fails on it.
		return -2;
	}

	private void tap(int row) throws Exception {
		// Goes through the list's item click listener as a touch would. Settling then lets the
		// service handle the resulting start before the test asserts.
		shadowOf(screen.getListView()).performItemClick(row);
		AppHost.settle();
	}

	private void click(int id) throws Exception {
		screen.findViewById(id).performClick();
		AppHost.settle();
	}

	private void idle(int ms) throws Exception {
		// Advances the paused main looper clock, running the progress updates and completion
		// callbacks due in that time. For example, idle(3100) passes the 3000 ms end of a track.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		AppHost.settle();
	}

	private String text(int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private void contextItem(int group, int row) throws Exception {
		// A fake menu item whose id is the row and whose group selects the action. It is fed
		// straight to the screen's context handler without opening the menu.
		RoboMenuItem item = new RoboMenuItem(row);
		item.setGroupId(group);
		screen.onContextItemSelected(item);
		AppHost.settle();
	}

	@Test
	public void tappingARowPlaysItsAssetMarksTheRowAndShowsTheTitle() throws Exception {
		tap(1);
		assertEquals(1, playing());
		assertEquals("Jab", text(R.id.track_title));
		idle(20);
		// The 20 ms of idling lets the list redraw its rows before the current row's colour is
		// read. Row 0 must keep a different colour.
		assertEquals(0xFFFFC107, ((TextView) screen.getListView().getChildAt(1)).getCurrentTextColor());
		assertNotEquals(0xFFFFC107, ((TextView) screen.getListView().getChildAt(0)).getCurrentTextColor());
	}

	@Test
	public void buttonsAndContextItemsDriveTheService() throws Exception {
		tap(1);
		click(R.id.pause);
		// Pause keeps the service active but not playing; stop later clears active.
		assertTrue(service.isActive() && !service.isPlaying());
		click(R.id.play);
		assertEquals(1, playing());
		click(R.id.next);
		assertEquals(2, playing());
		click(R.id.prev);
		assertEquals(1, playing());
		click(R.id.stop);
		assertFalse(service.isActive());
		tap(3);
		// On row 3, group 16 leaves the service active but paused and group 17 stops it, as the
		// asserts that follow check.
		contextItem(16, 3);
		assertTrue(service.isActive() && !service.isPlaying());
		contextItem(17, 3);
		assertFalse(service.isActive());
	}

	@Test
	public void progressFollowsPlaybackAndTheTimeBlinksWhilePaused() throws Exception {
		tap(0);
		// After 1100 ms of a 3000 ms track, the bar's max equals the duration and progress is at
		// least 1000, shown as 0:01.
		idle(1100);
		assertEquals(3000, screen.seekBar.getMax());
		assertTrue(screen.seekBar.getProgress() >= 1000);
		assertEquals("0:01", text(R.id.time_current));
		click(R.id.pause);
		View time = screen.findViewById(R.id.time_current);
		// While paused, the current time flips visibility every 500 ms. One step hides or shows
		// it, a second step restores it, and the text stays at 0:01.
		int shown = time.getVisibility();
		idle(500);
		assertNotEquals(shown, time.getVisibility());
		idle(500);
		assertEquals(shown, time.getVisibility());
		assertEquals("0:01", text(R.id.time_current));
		click(R.id.play);
		idle(1000);
		// After resuming, one more second moves the time to 0:02 and leaves the view visible, so
		// the blinking has stopped.
		assertEquals(View.VISIBLE, time.getVisibility());
		assertEquals("0:02", text(R.id.time_current));
	}

	@Test
	public void theEndOfATrackFollowsTheRepeatMode() throws Exception {
		// In the mode the screen starts in, the end of track 2 moves on to track 3, and the end of
		// track 3, the last one, stops the service.
		tap(2);
		idle(3100);
		assertEquals(3, playing());
		idle(3100);
		assertFalse(service.isActive());
		// One click on the repeat box gives ONE_TRACK, so track 3 restarts at its end. A second
		// click moves to repeating all, which wraps from the last track to 0.
		click(R.id.indicator_repeat_box);
		assertEquals(RepeatMode.ONE_TRACK, service.getRepeatMode());
		tap(3);
		idle(3100);
		assertEquals(3, playing());
		click(R.id.indicator_repeat_box);
		idle(3100);
		assertEquals(0, playing());
	}

	@Test
	public void leavingStopsPlaybackButARotationKeepsIt() throws Exception {
		tap(1);
		// Rotating the display and pushing a landscape configuration makes the controller recreate
		// the activity, which assertNotSame checks. Playback must survive it.
		shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
		Configuration config = new Configuration(screen.getResources().getConfiguration());
		config.orientation = Configuration.ORIENTATION_LANDSCAPE;
		controller.configurationChange(config);
		AppHost.settle();
		assertNotSame(screen, controller.get());
		assertEquals(1, playing());
		// A plain pause of the new activity, not a configuration change, counts as leaving and
		// stops the service.
		controller.pause();
		AppHost.settle();
		assertFalse(service.isActive());
	}

	@Test
	public void playIfPausedResumesThatItemOnly() throws Exception {
		tap(1);
		click(R.id.pause);
		// Track 0 is not the paused item, so its intent leaves the service paused; track 1 is the
		// paused item, so its intent resumes playback.
		for (int track : new int[] {0, 1}) {
			Intent intent = new Intent("com.dalvotro.boxing.audio.action.PLAY_IF_PAUSED", null, app, SoundboardService.class);
			intent.putExtra("com.dalvotro.boxing.extra.AUDIO_ITEM", screen.playlist.getItem(track));
			app.startService(intent);
			AppHost.settle();
			assertEquals(track == 1, service.isPlaying());
		}
	}

	@Test
	public void aTrackThatCannotBeOpenedShowsTheErrorAsStatusText() throws Exception {
		// The added row 4 names an asset with no file, so opening it fails and the title view
		// shows the error text instead of a title.
		screen.playlist.addItem(new AudioItem("missing.wav", "Missing", "", AudioItemType.ASSET, "", "", ""));
		tap(4);
		assertEquals("Unable to play Missing", text(R.id.track_title));
		assertFalse(service.isActive());
	}

	@Test
	public void aPlayerErrorIsBroadcastAndPlayGoesOnWithTheNextTrack() throws Exception {
		// Schedules an error 1 ms into track 0. Next, pressed from the idle screen, plays track 0,
		// and 10 ms of idling reaches the error, after which the service goes on to track 1.
		infos[0].scheduleErrorAtOffset(1, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		click(R.id.next);
		idle(10);
		assertEquals(1, playing());
		boolean broadcast = false;
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			// The list holds every broadcast sent so far, and any one carrying the matching
			// message satisfies the check.
			broadcast |= "Unable to play Round bell".equals(intent.getStringExtra("com.dalvotro.boxing.extra.ERROR_MESSAGE"));
		}
		assertTrue(broadcast);
	}
}
