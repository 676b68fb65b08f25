/*
 * Turns FileDownloader broadcasts into cache state: the FROM_URI of each broadcast is checked
 * against service.cache, and only URIs the cache already holds are updated. DOWNLOADING sets that
 * status and relays a DOWNLOADING event. DOWNLOADED marks the item cached and relays it with its
 * autoplay flag. CANCELLED and ERROR set the matching status, and ERROR also relays an error
 * broadcast. The receiver reads service.cache directly, so it needs a non-null map while
 * registered; onDestroy unregisters it before nulling the map.
 */
package com.dalvotro.boxing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class FileDownloaderReceiver extends BroadcastReceiver {
	final AudioCacheService service;

	public FileDownloaderReceiver(AudioCacheService service) 
	{
		super();
		this.service = service;
	}
	
    @Override
    public void onReceive(Context context, Intent intent) {
    	
        String action = intent.getAction();
		if( "com.dalvotro.boxing.FileDownloader.broadcast.DOWNLOADING".equals(action) ) {
			final String uri = intent.getStringExtra("com.dalvotro.boxing.extra.FROM_URI");
			if(uri != null && uri.length() > 0 && service.cache.hasItem(uri)) {
				final String localPath = intent.getStringExtra("com.dalvotro.boxing.extra.TO_PATH");
		    	service.cache.setStatus(uri, CacheStatus.DOWNLOADING);
		    	service.broadcastDownloading(uri, localPath);
			}
		}			
		    	
		// The DOWNLOADING test above is a separate if rather than part of this chain. Each action
		// still matches at most one branch.
		if( "com.dalvotro.boxing.FileDownloader.broadcast.DOWNLOADED".equals(action) ) {
			final String uri = intent.getStringExtra("com.dalvotro.boxing.extra.FROM_URI");
			if(uri != null && uri.length() > 0 && service.cache.hasItem(uri)) {
				final String localPath = intent.getStringExtra("com.dalvotro.boxing.extra.TO_PATH");
		    	service.cache.setCached(uri, true);
		    	service.cache.setStatus(uri, CacheStatus.DOWNLOADED);
                // Defaults to false when the broadcast carries no AUTOPLAY extra.
                boolean autoplay = intent.getBooleanExtra("com.dalvotro.boxing.extra.AUTOPLAY", false);
                service.broadcastDownloaded(uri, localPath, autoplay);
			}
		} else if( "com.dalvotro.boxing.FileDownloader.broadcast.CANCELLED".equals(action)) {
			final String uri = intent.getStringExtra("com.dalvotro.boxing.extra.FROM_URI");
			if(uri != null && uri.length() > 0 && service.cache.hasItem(uri)) {
		    	// Only the status changes here. The item keeps its local path and is not relayed
		    	// to the app.
		    	service.cache.setStatus(uri, CacheStatus.CANCELLED);
			}
		} else if( "com.dalvotro.boxing.FileDownloader.broadcast.ERROR".equals(action)) {
			final String uri = intent.getStringExtra("com.dalvotro.boxing.extra.FROM_URI");
			if(uri != null && uri.length() > 0 && service.cache.hasItem(uri)) {
	        	service.cache.setStatus(uri, CacheStatus.ERROR);
	            String errorMessage = intent.getStringExtra("com.dalvotro.boxing.extra.ERROR_MESSAGE");
	            if(errorMessage != null && errorMessage.length() > 0) {
		            service.broadcastErrorForFile(errorMessage);
	            } else service.broadcastError();
			}
		} 
 	}
}
