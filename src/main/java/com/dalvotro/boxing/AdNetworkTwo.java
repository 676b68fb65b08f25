/*
 * An ad network that is never enabled: it reports false from isEnabled and both show calls,
 * ignores the activity, views and owner, and gives id 0.
 */
package com.dalvotro.boxing;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public final class AdNetworkTwo extends AdNetwork {

	@Override
	protected final boolean isEnabled() {
		return false;
	}

	@Override
	protected final boolean tryShowInView(final Activity _activity, final View _activityView) {
		return false;
	}

	@Override
	public final boolean tryShowBanner(final Activity _activity, final ViewGroup _bannerLayout, final BannerOwner _owner) {
		return false;
	}

	@Override
	protected final int getNetworkId() {
		return 0;
	}
}
