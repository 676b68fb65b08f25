/*
 * Binding callbacks that publish the cache service and a bound flag onto the owning activity, then
 * open its cache file. On disconnect, both the flag and the reference are cleared.
 */
package com.dalvotro.boxing;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioCacheServiceConnection implements ServiceConnection {
	final Audio110948 activity;

	AudioCacheServiceConnection(final Audio110948 _activity) {
		this.activity = _activity;
	}

	@Override
	public final void onServiceConnected(final ComponentName _name, final IBinder _service) {
		this.activity.audioCacheService = (AudioCacheService) ((ServiceBinder) _service).getService();
		this.activity.cacheServiceBound = true;
		// Runs after both fields are set, so the activity already holds the service.
		this.activity.audioCacheService.openCache("Audio110948_cache.dat");
	}

	@Override
	public final void onServiceDisconnected(final ComponentName _name) {
		this.activity.cacheServiceBound = false;
		this.activity.audioCacheService = null;
	}
}
