package com.dalvotro.boxing;

import android.app.Activity;
import android.os.Handler;
import android.widget.LinearLayout;

/**
 * Follows the screen's lifecycle: hands create, start and pause on to the ad parts, and runs one
 * scheduled activity start at a time on the main thread. The other callbacks have no ad part to
 * reach.
 */
final class LifecycleTracker {
	/**
	 * These are static, so one pending start is shared by all screens, and scheduling again
	 * replaces a start that has not run.
	 */
	private static Handler handler;
	private static ActivityStartAction pending;

	private static final Runnable RUN_PENDING = new Runnable() {
		@Override
		public void run() {
			// pending is cleared before running, so the action may schedule another start without
			// that start being dropped.
			ActivityStartAction action = pending;
			pending = null;
			if (action != null) {
				action.run();
			}
		}
	};

	/**
	 * The action runs after the main thread has finished its current work.
	 */
	static void schedule(final Activity _activity, final ActivityStartAction _action) {
		handler = new Handler(_activity.getMainLooper());
		pending = _action;
		handler.post(RUN_PENDING);
	}

	/**
	 * Drops a scheduled start that has not run yet.
	 */
	static void clearPending() {
		if (handler != null) {
			handler.removeCallbacks(RUN_PENDING);
		}
		// Clearing pending also empties posts made through an earlier handler, which
		// removeCallbacks on this handler does not reach.
		pending = null;
	}

	/**
	 * Called once the screen's content is set, with the layout that holds it.
	 */
	static void attachLayout(final Activity _activity, final LinearLayout _layout) {
		FallbackAdManager.dispatchCreate(_activity);
	}

	static void onStart(final Activity _activity) {
		FallbackAdManager.dispatchStart(_activity);
	}

	static void onPause(final Activity _activity) {
		FallbackAdManager.dispatchPause(_activity);
	}

	/**
	 * A start scheduled by a screen that is gone is dropped.
	 */
	static void onDestroy(final Activity _activity) {
		// The screen is compared by identity, so a start scheduled by another screen is kept.
		if (pending != null && pending.activity == _activity) {
			clearPending();
		}
	}

	static void onRestart() {
	}

	static void onResume(final Activity _activity) {
	}

	static void onStop(final Activity _activity) {
	}

	static void onBackPressed(final Activity _activity) {
	}
}
