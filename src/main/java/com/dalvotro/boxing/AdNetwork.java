package com.dalvotro.boxing;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * One ad network. FallbackAdManager forwards the activity's create, start and pause to it, and
 * when it is chosen as a fallback, marks it and hands it the handler for its later failures.
 */
public abstract class AdNetwork {

	/**
	 * Null until the network is chosen as a fallback and handed its handler.
	 */
	FallbackHandler fallbackHandler;

	boolean isFallback;

	protected abstract boolean isEnabled();

	protected abstract boolean tryShowInView(final Activity _activity, final View _activityView);

	public abstract boolean tryShowBanner(final Activity _activity, final ViewGroup _bannerLayout, final BannerOwner _owner);

	/**
	 * The network id is also the view id that AdViews.findAdView looks up in a layout.
	 */
	protected abstract int getNetworkId();

	/**
	 * A network with nothing to set up for the activity keeps this and the two calls below empty.
	 */
	void onActivityCreate(final Activity _activity) {
	}

	void onActivityStart(final Activity _activity) {
	}

	void onActivityPause(final Activity _activity) {
	}
}
