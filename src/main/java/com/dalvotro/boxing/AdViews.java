package com.dalvotro.boxing;

import android.view.View;

/**
 * Finds the place for a network's ad in a layout: the view whose id is the network id.
 */
final class AdViews {

	static final View findAdView(final View _layout, final int _networkId) {
		// Null when the layout holds no view with that id.
		return _layout.findViewById(_networkId);
	}
}
