/*
 * Reacts to the outcome of a save started by AudioCacheService.saveCache. For SAVED, CANCELLED or
 * ERROR about the file in service.savingFilename, it relays a broadcast, clears the saving flag
 * and filename, and then loads any file waiting in service.pendingFilename. This completes the
 * two-step switch begun by openCache, which records the new file as pending and saves the current
 * one first. The pending load runs whether the save succeeded, was cancelled or failed.
 */
package com.dalvotro.boxing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheSaverReceiver extends BroadcastReceiver {
	final AudioCacheService service;
	public AudioCacheSaverReceiver(AudioCacheService service) 
	{
		super();
		this.service = service;
	}

	@Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
		if( "com.dalvotro.boxing.AudioCacheSaver.broadcast.SAVED".equals(action) ) {
			final String filename = intent.getStringExtra("com.dalvotro.boxing.extra.FILENAME");
			if(filename != null && filename.equals(service.savingFilename)) {
		    	service.broadcastSaved(filename);
		    	service.saving = false;
		    	service.savingFilename = "";
				// loadCache clears pendingFilename itself only when it actually starts that load.
				// The clearing after it also covers the case where loadCache skips because the
				// same file is already loading.
				if(service.pendingFilename != null && service.pendingFilename.length() > 0) {
					service.loadCache(service.pendingFilename);
					service.pendingFilename = "";
				}
			}
		} else if( "com.dalvotro.boxing.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
			final String filename = intent.getStringExtra("com.dalvotro.boxing.extra.FILENAME");
			if(filename != null && filename.equals(service.savingFilename)) {
		    	service.broadcastCancelled(filename);
		    	service.saving = false;
		    	service.savingFilename = "";
				if(service.pendingFilename != null && service.pendingFilename.length() > 0) {
					service.loadCache(service.pendingFilename);
					service.pendingFilename = "";
				}
			}
		} else if( "com.dalvotro.boxing.AudioCacheSaver.broadcast.ERROR".equals(action)) {
			final String filename = intent.getStringExtra("com.dalvotro.boxing.extra.FILENAME");
			if(filename != null && filename.equals(service.savingFilename)) {
		    	service.broadcastError();
		    	service.saving = false;
		    	service.savingFilename = "";
				if(service.pendingFilename != null && service.pendingFilename.length() > 0) {
					service.loadCache(service.pendingFilename);
					service.pendingFilename = "";
				}
			}
		} 
 	}
}
