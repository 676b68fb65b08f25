/*
 * Checks what closing the interstitial ad does with audio the ad paused, and that a failed load at
 * startup moves the fallback manager's index on. The fields of InterstitialHelperBase are static
 * and shared between tests, so each test sets the flags it depends on. The fallback manager's
 * fields are private and are reached through reflection.
 */
package com.dalvotro.boxing;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.google.android.gms.ads.InterstitialAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/** The interstitial ad's close and failed load, on the stand-in ad SDK that never fills an ad. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private InterstitialHelper helper;
	private InterstitialAd spent;

	/**
	 * Runs before each test, because pausedAudioItem and adContext are static and would otherwise
	 * keep a previous test's values; spent keeps the first ad so a test can check that closing
	 * replaces it.
	 */
	@Before
	public void showAd() {
		InterstitialHelperBase.pausedAudioItem = null;
		InterstitialHelperBase.adContext = app;
		helper = new InterstitialHelper(Robolectric.buildActivity(Activity.class).setup().get());
		spent = new InterstitialAd(app);
		helper.interstitialAd = spent;
	}

	@Test
	public void closeResumesPausedAudio() {
		AudioItem item = new AudioItem("bell.mp3", "Bell", "Round bell", AudioItemType.ASSET, null, null, null);
		InterstitialHelperBase.audioPaused = true;
		InterstitialHelperBase.pausedAudioItem = item;
		// With audio paused and an item saved, closing must start AudioService with PLAY_IF_PAUSED
		// and that same item, then clear both fields and adContext and load a fresh ad.
		new InterstitialAdListener(helper).onAdClosed();

		Intent intent = shadowOf(app).getNextStartedService();
		assertEquals("com.dalvotro.boxing.audio.action.PLAY_IF_PAUSED", intent.getAction());
		assertEquals(AudioService.class.getName(), intent.getComponent().getClassName());
		assertSame(item, intent.getParcelableExtra("com.dalvotro.boxing.extra.AUDIO_ITEM"));
		assertFalse(InterstitialHelperBase.audioPaused);
		assertNull(InterstitialHelperBase.pausedAudioItem);
		assertNull(InterstitialHelperBase.adContext);
		assertNotSame(spent, helper.interstitialAd);
	}

	@Test
	public void closeWithNothingPausedStartsNothing() {
		InterstitialHelperBase.audioPaused = false;
		// resumePending is set true so the test can show that closing with nothing paused leaves
		// it untouched, while adContext is still dropped and the ad replaced.
		InterstitialHelperBase.resumePending = true;
		new InterstitialAdListener(helper).onAdClosed();

		assertNull(shadowOf(app).getNextStartedService());
		assertNull(InterstitialHelperBase.adContext);
		assertTrue(InterstitialHelperBase.resumePending);
		assertNotSame(spent, helper.interstitialAd);
	}

	@Test
	public void closePausedWithoutItemDropsResume() {
		// pausedAudioItem is still null from setUp, so closing while paused finds no item, starts
		// no service and clears resumePending.
		InterstitialHelperBase.audioPaused = true;
		InterstitialHelperBase.resumePending = true;
		new InterstitialAdListener(helper).onAdClosed();

		assertNull(shadowOf(app).getNextStartedService());
		assertFalse(InterstitialHelperBase.resumePending);
		assertNull(InterstitialHelperBase.adContext);
	}

	@Test
	public void failedLoadReachesFallbackAndShowsNothing() throws Exception {
		// the screen's load starts the fallback walk over, and its failure moves it one step
		fallback("fallbackIndex").set(null, 5);
		AppHost.startScreen();

		// Index 5 makes a reset visible: had the index only been stepped it would read 6, not 1.
		assertEquals(1, fallback("fallbackIndex").get(null));
		assertNull(fallback("leadboltNetworkN").get(null));
	}

	/**
	 * set(null, …) and get(null) work here only because the fields are static.
	 */
	private static Field fallback(String name) throws Exception {
		Field field = FallbackAdManager.class.getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}
}
