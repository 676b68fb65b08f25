/*
 * Defers an animation start while holding the view weakly, so a pending post does not keep the
 * view alive. The start is skipped if the view has been collected, the animation is null or the
 * view is GONE.
 */
package com.dalvotro.boxing;

import android.view.View;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;

final class AnimationStartRunnable implements Runnable {
	// keep strong ref to animation
	private final Animation animation;

	// keep weak ref to view
	private final WeakReference<View> viewRef;

	public AnimationStartRunnable(final View _toAnimate, final Animation _animation) {
		viewRef = new WeakReference<View>(_toAnimate);
		animation = _animation;
	}

	@Override
	public final void run() {
		View view = viewRef.get();
		if (view != null && animation != null && view.getVisibility() != View.GONE) {
			view.startAnimation(animation);
		}
	}
}
