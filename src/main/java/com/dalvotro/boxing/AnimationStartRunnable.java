package com.dalvotro.boxing;

import android.view.View;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;

/**
 * Starts an animation later, only if the view still exists and is not GONE.
 */
final class AnimationStartRunnable implements Runnable {
	// keep strong ref to animation
	private final Animation animation;

	// keep weak ref to view
	private final WeakReference viewRef;

	public AnimationStartRunnable(final View _toAnimate, final Animation _animation) {
		viewRef = new WeakReference(_toAnimate);
		animation = _animation;
	}

	@Override
	public final void run() {
		View view = (View) viewRef.get();
		Animation a = animation;
		// The weak reference lets the view be collected while this runnable waits in a queue.
		if (view != null && a != null && view.getVisibility() != View.GONE) {
			view.startAnimation(a);
		}
	}
}
