/*
 * Reacts to interstitial ad events for its owning helper. On close it drops the ad and, if the ad
 * had paused audio, restores audio and asks the audio service to replay the paused item; it then
 * clears the shared context. On load failure it ends loading, drops the ad and reports the
 * failure; on load it only ends loading.
 */
package com.dalvotro.boxing;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.ads.AdListener;

final class InterstitialAdListener extends AdListener {

	final InterstitialHelper owner;

	InterstitialAdListener(final InterstitialHelper _owner) {
		super();
		this.owner = _owner;
	}

	@Override
	public final void onAdClosed() {

		this.owner.interstitialAd = null;

		Context context = InterstitialHelperBase.adContext;
		if (context != null && InterstitialHelperBase.audioPaused) {

			InterstitialHelperBase.restoreAudio(context);

			if (InterstitialHelperBase.pausedAudioItem != null) {

				Intent playBackgroundIntent = new Intent("com.dalvotro.boxing.audio.action.PLAY_IF_PAUSED", null, context,
						AudioService.class);

				playBackgroundIntent.putExtra("com.dalvotro.boxing.extra.AUDIO_ITEM", InterstitialHelperBase.pausedAudioItem);

				context.startService(playBackgroundIntent);

				// Cleared so the same item is not replayed on a later close.
				InterstitialHelperBase.pausedAudioItem = null;
			} else {
				InterstitialHelperBase.resumePending = false;
			}
		}

		InterstitialHelperBase.adContext = null;

		this.owner.handleAdClosed();
	}

	@Override
	public final void onAdFailedToLoad(final int errorCode) {
		this.owner.finishLoading();

		this.owner.interstitialAd = null;

		this.owner.handleLoadFailed();
	}

	@Override
	public final void onAdLoaded() {
		this.owner.finishLoading();
	}
}
