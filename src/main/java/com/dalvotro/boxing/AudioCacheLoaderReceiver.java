/*
 * Applies the outcome of a cache load to the shared fields of AudioCacheService. On LOADED it
 * installs the parcelled map as the service's cache and re-attaches a CacheEventListener. On
 * LOADED, CANCELLED or ERROR it relays a broadcast and clears the loading flag and filename. A
 * broadcast whose filename differs from service.loadingFilename is ignored, so a result for a load
 * that is no longer the current one leaves the state alone.
 */
package com.dalvotro.boxing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

	public class AudioCacheLoaderReceiver extends BroadcastReceiver {
    	final AudioCacheService service;
    	public AudioCacheLoaderReceiver(AudioCacheService service) 
    	{
    		super();
    		this.service = service;
    	}

		@Override
	    public void onReceive(Context context, Intent intent) {
	        String action = intent.getAction();
			if( "com.dalvotro.boxing.AudioCacheLoader.broadcast.LOADED".equals(action) ) {
				final String filename = intent.getStringExtra("com.dalvotro.boxing.extra.FILENAME");
				if(filename != null && filename.equals(service.loadingFilename)) {
					service.cacheFilename = filename;
					service.cache = (AudioCacheMap)intent.getParcelableExtra("com.dalvotro.boxing.extra.AUDIO_CACHE");
					// An open request for this same file is now satisfied, so it is cleared.
					// Otherwise the saver receiver would load it again after a later save.
					if(filename.equals(service.pendingFilename)) service.pendingFilename = "";
					// The received map replaces the old one, so the listener is attached again
					// here. Without it, changes in the new cache would not be reported through the
					// service.
					service.cache.setListener(new CacheEventListener(service));
			    	service.broadcastLoaded(filename);
			    	service.loading = false;
			    	service.loadingFilename = "";
				}
			} else if( "com.dalvotro.boxing.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
				final String filename = intent.getStringExtra("com.dalvotro.boxing.extra.FILENAME");
				if(filename != null && filename.equals(service.loadingFilename)) {
			    	service.broadcastCancelled(filename);
			    	service.loading = false;
			    	service.loadingFilename = "";
				}
			} else if( "com.dalvotro.boxing.AudioCacheLoader.broadcast.ERROR".equals(action)) {
				final String filename = intent.getStringExtra("com.dalvotro.boxing.extra.FILENAME");
				if(filename != null && filename.equals(service.loadingFilename)) {
			    	service.broadcastError();
			    	service.loading = false;
			    	service.loadingFilename = "";
				}
			}
	 	}
	}
