package com.dalvotro.boxing;

import android.widget.ScrollView;

/**
 * Scrolls the track info back to where it was, once its text has been laid out.
 */
final class ScrollToEndRunnable implements Runnable {
	final Audio110948 activity;
	final ScrollView scrollView;

	ScrollToEndRunnable(final Audio110948 _activity, final ScrollView _scrollView) {
		this.activity = _activity;
		this.scrollView = _scrollView;
	}

	@Override
	public final void run() {
		// ScrollView clamps scrollTo to its content, so before layout the old offset would be cut
		// short.
		this.scrollView.scrollTo(0, this.activity.trackInfoScrollY);
	}
}
