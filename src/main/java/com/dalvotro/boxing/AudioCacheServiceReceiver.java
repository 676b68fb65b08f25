/*
 * Receives broadcasts as a BroadcastReceiver but takes no action, leaving its activity field
 * unused.
 */
package com.dalvotro.boxing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio110948 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
