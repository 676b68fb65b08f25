/*
 * Drives the audio cache service through the screen's context menu against a local HTTP server on
 * a free port, which serves a full file, an HTML page and a slow file that holds back its second
 * half until release opens. The app starts through AppHost, so started services run and background
 * tasks run on the calling thread, except in the cancel test. Results are read back from the
 * broadcasts the app recorded, filtered by action and extras.
 */
package com.dalvotro.boxing;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/** The audio cache's jobs as the screen's context menu (groups 11, 12, 13, 18, 19) runs them. */
@RunWith(RobolectricTestRunner.class)
public class CacheTest {
	private static final String X = "com.dalvotro.boxing.extra.";
	private static final String CACHE = "com.dalvotro.boxing.AudioCache.broadcast.";
	/**
	 * 20000 zero bytes; slow.mp3 sends them once and again after release, so its download is still
	 * open when cancel arrives.
	 */
	private static final byte[] SOUND = new byte[20000];
	/**
	 * Counts requests for ok.mp3, so a test can prove no fetch happened.
	 */
	private final AtomicInteger hits = new AtomicInteger();
	/**
	 * Also opened in tearDown, so a slow handler never waits out its ten seconds after a test
	 * ends.
	 */
	private final CountDownLatch release = new CountDownLatch(1);
	private HttpServer server;
	private Audio110948 screen;
	private AudioCacheService cache;

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system pick a free port, which url() reads back.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/ok.mp3", ex -> {
			hits.incrementAndGet();
			ex.getResponseHeaders().add("Content-Type", "audio/mpeg");
			ex.sendResponseHeaders(200, SOUND.length);
			ex.getResponseBody().write(SOUND);
			ex.close();
		});
		server.createContext("/page.mp3", ex -> {
			ex.getResponseHeaders().add("Content-Type", "text/html; charset=utf-8");
			// A length of 0 makes the body chunked, with no length announced.
			ex.sendResponseHeaders(200, 0);
			ex.getResponseBody().write("<html></html>".getBytes());
			ex.close();
		});
		server.createContext("/slow.mp3", ex -> {
			ex.getResponseHeaders().add("Content-Type", "audio/mpeg");
			ex.sendResponseHeaders(200, 0);
			OutputStream body = ex.getResponseBody();
			body.write(SOUND);
			body.flush();
			try {
				release.await(10, TimeUnit.SECONDS);
				body.write(SOUND);
			} catch (Exception e) {
				// the client has gone
			}
			ex.close();
		});
		// A thread pool lets the slow handler block without holding up other requests.
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		screen = AppHost.startScreen().get();
		cache = AppHost.service(AudioCacheService.class);
	}

	@After
	public void tearDown() {
		release.countDown();
		server.stop(0);
	}

	private String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	/**
	 * Appends a remote item and returns its playlist position, which menu() uses as the menu
	 * item's id.
	 */
	private int add(String path) {
		screen.playlist.addItem(new AudioItem(url(path), path, "", AudioItemType.REMOTE_FILE, "", "", ""));
		return screen.playlist.getCount() - 1;
	}

	/**
	 * The group picks the action and the id the playlist position; settling afterwards lets
	 * started services and posted work finish before the test asserts.
	 */
	private void menu(int group, int index) throws Exception {
		RoboMenuItem item = new RoboMenuItem(index);
		item.setGroupId(group);
		screen.onContextItemSelected(item);
		AppHost.settle();
	}

	private static List<Intent> sent(String action) {
		List<Intent> found = new ArrayList<>();
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if (action.equals(i.getAction())) found.add(i);
		}
		return found;
	}

	/** The cache service's broadcasts as "ACTION name", in order. */
	private static List<String> results() {
		List<String> found = new ArrayList<>();
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if (i.getAction().startsWith(CACHE) && i.hasExtra(X + "FILENAME")) {
				found.add(i.getAction().substring(CACHE.length()) + " " + i.getStringExtra(X + "FILENAME"));
			}
		}
		return found;
	}

	private static List<String> statuses(String uri) {
		List<String> found = new ArrayList<>();
		for (Intent i : sent(CACHE + "STATUS_CHANGE")) {
			if (uri.equals(i.getStringExtra(X + "FILE"))) found.add(i.getStringExtra(X + "STATUS"));
		}
		return found;
	}

	/**
	 * The first LOADED comes from startup; opening other.dat saves the current cache first, and
	 * reopening the first file brings back all three values set on u.
	 */
	@Test
	public void openingAnotherCacheSavesThisOneAndItsItemsComeBack() throws Exception {
		cache.setStatus("u", CacheStatus.ERROR);
		cache.setLocalPath("u", "/x.mp3");
		cache.setCached("u", true);
		cache.openCache("other.dat");
		AppHost.settle();
		assertFalse(cache.hasItem("u"));
		cache.openCache("Audio110948_cache.dat");
		AppHost.settle();
		assertEquals(Arrays.asList("LOADED Audio110948_cache.dat", "SAVED Audio110948_cache.dat", "LOADED other.dat",
				"SAVED other.dat", "LOADED Audio110948_cache.dat"), results());
		assertEquals(CacheStatus.ERROR, cache.getStatus("u"));
		assertEquals("/x.mp3", cache.getLocalPath("u"));
		assertTrue(cache.isCached("u"));
	}

	@Test
	public void downloadFetchesTheFileIntoTheCache() throws Exception {
		menu(12, add("/ok.mp3"));
		String uri = url("/ok.mp3");
		assertEquals(Arrays.asList("QUEUED", "DOWNLOADING", "DOWNLOADED"), statuses(uri));
		// The file must be cached, hold exactly the served bytes and sit under the cache path.
		assertTrue(Audio110948.isCached(screen, uri));
		assertArrayEquals(SOUND, Files.readAllBytes(new File(cache.getLocalPath(uri)).toPath()));
		assertTrue(cache.getLocalPath(uri).startsWith(cache.getCachePath()));
	}

	@Test
	public void aFileAlreadyThereIsNotFetched() throws Exception {
		// The file is written where createPath puts it and marked cached, so group 11 must answer
		// ALREADY_IN_CACHE with AUTOPLAY set and never reach the server.
		int index = add("/ok.mp3");
		String uri = url("/ok.mp3");
		File file = new File(cache.createPath(uri));
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), SOUND);
		cache.setLocalPath(uri, file.getPath());
		cache.setCached(uri, true);
		menu(11, index);
		Intent answer = sent(CACHE + "ALREADY_IN_CACHE").get(0);
		assertTrue(answer.getBooleanExtra(X + "AUTOPLAY", false));
		assertEquals(CacheStatus.READY, cache.getStatus(uri));
		assertEquals(0, hits.get());
	}

	@Test
	public void cancelStopsARunningDownload() throws Exception {
		// Removes the run-on-caller executor AppHost set, so the download runs on another thread
		// and the test can act while it is running.
		ShadowPausedAsyncTask.overrideExecutor(null);
		int index = add("/slow.mp3");
		String uri = url("/slow.mp3");
		menu(12, index);
		await(uri, CacheStatus.DOWNLOADING);
		menu(13, index);
		// Lets the slow handler finish instead of blocking until its timeout.
		release.countDown();
		await(uri, CacheStatus.CANCELLED);
		// Cancelling must leave neither the file nor its .part file behind.
		assertFalse(new File(cache.getLocalPath(uri)).exists());
		assertFalse(new File(cache.getLocalPath(uri) + ".part").exists());
	}

	/**
	 * Polls every 10 ms for up to 10 seconds, settling each time so work from the download thread
	 * is handled; on timeout the assert fails with the awaited status name.
	 */
	private void await(String uri, CacheStatus status) throws Exception {
		for (long end = System.currentTimeMillis() + 10000; cache.getStatus(uri) != status; Thread.sleep(10)) {
			assertTrue(status.name(), System.currentTimeMillis() < end);
			AppHost.settle();
		}
	}

	@Test
	public void deleteRemovesTheFileAndAGoneFileIsOnlyUncached() throws Exception {
		int index = add("/ok.mp3");
		String uri = url("/ok.mp3");
		File file = new File(cache.createPath(uri));
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), SOUND);
		cache.setLocalPath(uri, file.getPath());
		cache.setCached(uri, true);
		menu(19, index);
		assertFalse(file.exists());
		assertFalse(cache.isCached(uri));
		// The second delete finds no file, so it only clears the cached flag and sends no second
		// DELETED broadcast.
		assertEquals(uri, sent(CACHE + "DELETED").get(0).getStringExtra(X + "FROM_URI"));
		cache.setCached(uri, true);
		menu(19, index);
		assertFalse(cache.isCached(uri));
		assertEquals(1, sent(CACHE + "DELETED").size());
	}

	@Test
	public void resetSetsTheSavedProgressToZero() throws Exception {
		// Uses the playlist's first item, present from startup.
		String uri = screen.playlist.getUri(0);
		cache.setProgress(uri, 4000);
		menu(18, 0);
		assertEquals(0, cache.getItem(uri).progress);
	}

	@Test
	public void anHtmlPageOrA404EndsInError() throws Exception {
		// Both a 200 HTML page and a 404 must go from QUEUED to ERROR, leave no local file and
		// send one ERROR broadcast each.
		menu(12, add("/page.mp3"));
		menu(12, add("/missing.mp3"));
		for (String path : new String[] {"/page.mp3", "/missing.mp3"}) {
			assertEquals(Arrays.asList("QUEUED", "ERROR"), statuses(url(path)));
			assertFalse(new File(cache.getLocalPath(url(path))).exists());
		}
		assertEquals(2, sent(CACHE + "ERROR").size());
	}

	@Test
	public void cancelOfAnItemNotDownloadingSendsNothing() throws Exception {
		int index = add("/ok.mp3");
		cache.setStatus(url("/ok.mp3"), CacheStatus.QUEUED);
		RoboMenuItem item = new RoboMenuItem(index);
		item.setGroupId(13);
		// Called without settling, since settle would take any started intent off the queue before
		// it could be checked.
		screen.onContextItemSelected(item);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
		assertEquals(CacheStatus.QUEUED, cache.getStatus(url("/ok.mp3")));
	}

	@Test
	public void anUnreadableCacheFileIsALoadError() throws Exception {
		// Five bytes that do not form a cache file: opening them must give one ERROR broadcast and
		// no LOADED for bad.dat.
		Files.write(new File(screen.getFilesDir(), "bad.dat").toPath(), new byte[] {0, 0, 0, 1, 9});
		cache.openCache("bad.dat");
		AppHost.settle();
		assertEquals(1, sent(CACHE + "ERROR").size());
		assertFalse(results().contains("LOADED bad.dat"));
	}
}
