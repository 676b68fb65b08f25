package com.dalvotro.boxing;

import android.os.Handler;

/**
 * Runs a runnable every half second on the main thread, from start until stop.
 */
final class BlinkHelper implements Runnable {
	/**
	 * Uses the looper of the thread that builds the helper, so the helper must be built on the
	 * main thread.
	 */
	private final Handler handler = new Handler();
	final Runnable blink;

	BlinkHelper(final Runnable _blink) {
		this.blink = _blink;
	}

	/**
	 * Starting again restarts the repeat rather than adding a second one.
	 */
	void start() {
		this.handler.removeCallbacks(this);
		this.handler.post(this);
	}

	void stop() {
		this.handler.removeCallbacks(this);
	}

	@Override
	public final void run() {
		this.blink.run();
		// Reposting itself after each blink makes the repeat; stop removes the next pending run.
		this.handler.postDelayed(this, 500L);
	}
}
