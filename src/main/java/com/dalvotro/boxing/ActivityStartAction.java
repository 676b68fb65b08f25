/*
 * Holds an activity and an intent so that starting that intent can be handed on as a Runnable and
 * done whenever run is called.
 */
package com.dalvotro.boxing;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts an intent from an activity when run.
 */
final class ActivityStartAction implements Runnable {
	final Activity activity;
	final Intent intent;

	ActivityStartAction(final Activity _activity, final Intent _intent) {
		this.activity = _activity;
		this.intent = _intent;
	}

	@Override
	public final void run() {
		this.activity.startActivity(this.intent);
	}
}
