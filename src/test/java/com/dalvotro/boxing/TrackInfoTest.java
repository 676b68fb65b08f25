/*
 * Opens the track info for a row by feeding a group 6 context item to the screen, then reads the
 * fields of the latest dialog, treating hidden views as null. Asset and remote items get their
 * tags from metadata registered on Robolectric's retriever; live streams get a status page from a
 * local HTTP server that serve() starts and stopServer() closes after each test. screen() starts
 * the screen lazily after clearing the static playlist manager, and add() appends an item and
 * returns its row. Some tests hold the background load in a queue through an overridden AsyncTask
 * executor, so they can cancel or recreate while it is pending.
 */
package com.dalvotro.boxing;

import static android.media.MediaMetadataRetriever.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.res.AssetFileDescriptor;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

/** The track info dialog (context group 6) for each kind of item, as the screen runs it. */
@RunWith(RobolectricTestRunner.class)
public class TrackInfoTest {
	/**
	 * The live stream texts join their lines with the platform line separator.
	 */
	private static final String NL = System.getProperty("line.separator");
	/**
	 * Used only as the key for the retriever's registered metadata; the test serves nothing at
	 * this address.
	 */
	private static final String SONG = "http://127.0.0.1:9/fight.mp3";
	private ActivityController<Audio110948> controller;
	/**
	 * Background tasks held back by the overridden executor until the test runs them.
	 */
	private final List<Runnable> queued = new ArrayList<>();
	private HttpServer server;
	/**
	 * The server thread increments this and the test reads it, hence volatile; it counts page
	 * requests.
	 */
	private volatile int hits;

	@After
	public void stopServer() {
		if (server != null) {
			server.stop(0);
		}
	}

	private Audio110948 screen() throws Exception {
		if (controller == null) {
			// Cleared before the first start, so the screen expands its own playlist instead of
			// using one left by another test.
			Audio110948_PlaylistManager.setPlaylist(null);
			Audio110948_PlaylistManager.setStatus(PlaylistStatus.NONE);
			controller = AppHost.startScreen();
		}
		return controller.get();
	}

	private int add(AudioItem item) throws Exception {
		screen().playlist.addItem(item);
		// The new item is last, so its row is the count minus one; with the four bundled sounds
		// that is 4.
		return screen().playlist.getCount() - 1;
	}

	private void select(int index) throws Exception {
		RoboMenuItem item = new RoboMenuItem(index);
		item.setGroupId(6);
		screen().onContextItemSelected(item);
		AppHost.settle();
	}

	/** The text of a view in the latest dialog, null when the view is hidden. */
	private static String text(int id) {
		View view = ShadowDialog.getLatestDialog().findViewById(id);
		// Hidden views read as null, so asserts can check that a field is not shown.
		return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText().toString() : null;
	}

	private String serve(String page) throws Exception {
		// Port 0 lets the system pick a free port, which is read back for the returned base URI.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/7.html", exchange -> {
			hits++;
			// A SHOUTCAST server sends the page to browsers only.
			String agent = exchange.getRequestHeaders().getFirst("User-Agent");
			// A request whose agent lacks the browser marker gets only a status line, so the page
			// is reached only when the app sends a browser-like agent.
			byte[] body = (agent != null && agent.contains("Mozilla") ? page : "ICY 200 OK").getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	private static AudioItem remote() {
		ShadowMediaMetadataRetriever.addMetadata(SONG, METADATA_KEY_TITLE, "Rumble");
		// The item has a title, description and album but no artist, so the tag title replaces
		// Fight and the artist stays hidden.
		return new AudioItem(SONG, "Fight", "Kinshasa", AudioItemType.REMOTE_FILE, null, "Zaire", null);
	}

	@Test
	public void assetTrackShowsItsTagsAndDescription() throws Exception {
		AssetFileDescriptor afd = screen().getAssets().openFd("Audio110948/jab.wav");
		// Keys sources by start offset, so the source built here equals the one the screen opens
		// for the jab asset.
		DataSource.setFileDescriptorTransform((fd, offset) -> "jab@" + offset);
		DataSource jab = DataSource.toDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
		ShadowMediaMetadataRetriever.addMetadata(jab, METADATA_KEY_TITLE, "Jab tag");
		ShadowMediaMetadataRetriever.addMetadata(jab, METADATA_KEY_ALBUMARTIST, "Ali");
		ShadowMediaMetadataRetriever.addMetadata(jab, METADATA_KEY_ALBUM, "Fights");
		ShadowMediaMetadataRetriever.addMetadata(jab, METADATA_KEY_YEAR, "1974");
		select(screen().playlist.indexOfUri("jab.wav"));
		assertEquals("Jab tag", text(R.id.title_text));
		assertEquals("Ali", text(R.id.artist_text));
		assertEquals("Fights", text(R.id.album_text));
		assertEquals("1974", text(R.id.year_text));
		assertEquals("A quick straight punch.", text(R.id.description_text));
		// A non-stream item keeps the stream status view hidden.
		assertNull(text(R.id.shoutcast_text));
	}

	@Test
	public void remoteFileShowsItsTagsOverTheItem() throws Exception {
		select(add(remote()));
		assertEquals("Rumble", text(R.id.title_text));
		assertEquals("Zaire", text(R.id.album_text));
		assertNull(text(R.id.artist_text));
		assertEquals("Kinshasa", text(R.id.description_text));
	}

	@Test
	public void liveStreamShowsSongAndStatus() throws Exception {
		// The asserts read 5, 12, 100 and 128 from this comma list as listeners, peak, max and
		// bitrate, and everything after the sixth comma as the song, commas included.
		String uri = serve("<html><body>5,1,12,100,7,128,Ali, the Greatest</body></html>");
		select(add(new AudioItem(uri, "Fight Radio", null, AudioItemType.LIVE_STREAM, "x", "y", "z")));
		// The song appears two lines below the item's title.
		assertEquals("Fight Radio" + NL + NL + "Ali, the Greatest", text(R.id.title_text));
		assertEquals("Stream is online" + NL + "Listeners: 5 of 100" + NL + "Peak listeners: 12" + NL
				+ "Max listeners: 100" + NL + "Bitrate: 128 kbps", text(R.id.shoutcast_text));
		assertNull(text(R.id.artist_text));
	}

	@Test
	public void badPageIsRememberedAndNotFetchedAgain() throws Exception {
		String uri = serve("<html><body>no status here</body></html>");
		int index = add(new AudioItem(uri, "Fight Radio", "Round by round", AudioItemType.LIVE_STREAM, null, null, null));
		select(index);
		// A page without status is remembered by URI, so the second select fetches nothing and
		// hits stays at 1.
		assertEquals(uri, screen().lastBadHtmlUri);
		select(index);
		assertEquals(1, hits);
		// With no status, the dialog shows the item's own title and description.
		assertEquals("Fight Radio", text(R.id.title_text));
		assertNull(text(R.id.shoutcast_text));
		assertEquals("Round by round", text(R.id.description_text));
	}

	@Test
	public void cancellingProgressDropsTheLoad() throws Exception {
		int index = add(remote());
		// Tasks are queued rather than run, so the progress dialog stays up until the test cancels
		// it.
		ShadowPausedAsyncTask.overrideExecutor(queued::add);
		select(index);
		Dialog progress = ShadowDialog.getLatestDialog();
		progress.cancel();
		AppHost.settle();
		// Running the load after the cancel must neither show a new dialog nor leave track info
		// flagged as showing.
		queued.forEach(Runnable::run);
		AppHost.settle();
		assertSame(progress, ShadowDialog.getLatestDialog());
		assertFalse(progress.isShowing());
		assertFalse(screen().showingTrackInfo);
	}

	@Test
	public void okAndCancelCloseTrackInfo() throws Exception {
		// Row 0 is a bundled asset, so the info dialog is up once the load has settled.
		select(0);
		AlertDialog info = (AlertDialog) ShadowDialog.getLatestDialog();
		info.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.settle();
		assertFalse(info.isShowing() || screen().showingTrackInfo);
		select(0);
		info = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(info.isShowing() && screen().showingTrackInfo);
		info.cancel();
		AppHost.settle();
		assertFalse(info.isShowing() || screen().showingTrackInfo);
	}

	/** Robolectric's activity keeps no managed dialogs to restore, so the test shows them again as Android does. */
	@Test
	public void recreationBringsBackLoadAndDialog() throws Exception {
		int index = add(remote());
		ShadowPausedAsyncTask.overrideExecutor(queued::add);
		select(index);
		// Recreated while the load is still queued; tasks then run at once, and the queued load
		// finishes against the new activity.
		controller.recreate();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		queued.forEach(Runnable::run);
		AppHost.settle();
		assertFalse(screen().showingTrackInfo);
		// Showing the progress dialog on the new activity leads to the info dialog with the loaded
		// title.
		screen().showDialog(Audio110948.DIALOG_ID_GETTING_TRACK_INFO);
		AppHost.settle();
		assertEquals("Rumble", text(R.id.title_text));
		controller.recreate();
		AppHost.settle();
		// After a second recreation, showing the info dialog by id alone brings back the same
		// title, so the loaded info outlives the activity.
		screen().showDialog(Audio110948.DIALOG_ID_TRACK_INFO);
		assertEquals("Rumble", text(R.id.title_text));
	}

	@Test
	public void unopenableAssetOrNoItemToastsAndClosesProgress() throws Exception {
		// An asset that can't be opened toasts with its title and leaves no progress dialog
		// behind.
		select(add(new AudioItem("missing.wav", "Ghost", null, AudioItemType.ASSET, null, null, null)));
		assertEquals("Could not read the track info of Ghost", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(screen()).getDialogById(Audio110948.DIALOG_ID_GETTING_TRACK_INFO));
		// Showing the progress dialog directly, with no load behind it, toasts that no sound was
		// found and removes the dialog again.
		screen().showDialog(Audio110948.DIALOG_ID_GETTING_TRACK_INFO);
		AppHost.settle();
		assertEquals("Could not get the selected sound", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(screen()).getDialogById(Audio110948.DIALOG_ID_GETTING_TRACK_INFO));
	}
}
