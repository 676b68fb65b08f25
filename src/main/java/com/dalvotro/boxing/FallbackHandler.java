package com.dalvotro.boxing;

import android.app.Activity;
import android.view.View;

/**
 * Chooses the next ad network to show when the current one cannot, and starts the walk over.
 */
public interface FallbackHandler {

	/**
	 * Called before each new load, so the walk starts at the first network again.
	 */
	void resetFallbackIndex();

	void showNextFallbackNetwork(Activity _activity, View _activityView);
}
