/*
 * Holds a store of audio files keyed by URI and runs its lifecycle as an Android service.
 * CacheStore calls are delegated to the current map, and each falls back to a default or does
 * nothing once cache is null. Downloads, deletions and the loading and saving of the whole cache
 * are handed to FileDownloader, FileDeleteTask, AudioCacheLoader and AudioCacheSaver. Their
 * results return as broadcasts to the three receivers registered in onCreate. Those receivers
 * write the package-visible fields and re-broadcast AudioCache events to the app. Switching caches
 * goes through openCache, which saves the current file and leaves the new one pending until the
 * saver reports back.
 */
package com.dalvotro.boxing;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

public class AudioCacheService extends Service implements CacheStore {
	/**
	 * Starts as a new map and is replaced in three places: onCreate, the loader receiver after a
	 * successful load, and onDestroy, which sets it to null. The delegating methods check for null
	 * on every call.
	 */
	CacheStore cache = new AudioCacheMap();
	private final Handler handler = new Handler();
	private FileDownloaderReceiver downloaderReceiver;
	private AudioCacheLoaderReceiver loaderReceiver;
	private AudioCacheSaverReceiver saverReceiver;
	/**
	 * Name of the file the current map came from. It stays empty until a load succeeds, and
	 * openCache treats empty as having nothing to save first.
	 */
	String cacheFilename = "";
	/**
	 * loading and loadingFilename describe the load in flight. The loader receiver accepts only
	 * results whose filename matches loadingFilename, and loadCache will not restart a load for
	 * that same name.
	 */
	boolean loading;
	String loadingFilename;
	boolean saving;
	String savingFilename;
	/**
	 * File to load once the current save finishes, or empty when nothing is waiting.
	 */
	String pendingFilename = "";
	CacheListener listener;

    /**
     * On API level 33 and later, receivers are registered with RECEIVER_NOT_EXPORTED, so
     * broadcasts from other apps are not delivered to them. Older versions lack that flag and use
     * the two-argument form.
     */
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
    	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
    		registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
    	} else {
    		registerReceiver(receiver, filter);
    	}
    }

    /**
     * Starts AudioCacheSaver with the map sent as a parcelable extra; the cast requires cache to
     * be an AudioCacheMap. A null or empty name does nothing, so onDestroy before any load
     * (cacheFilename "") starts no save. Nothing starts either when cache is null, or when this
     * name is already in savingFilename.
     */
    private void saveCache(String filename) {
    	if(filename != null && filename.length() > 0 && cache != null) {
    		if(!filename.equals(savingFilename)) {
        		Intent intent = new Intent(this, AudioCacheSaver.class);
    			intent.putExtra("com.dalvotro.boxing.extra.AUDIO_CACHE", (AudioCacheMap) cache);
    			intent.putExtra("com.dalvotro.boxing.extra.FILENAME", filename);
    			saving = true;
    			savingFilename = filename;
    			startService(intent);
    		}
    	}
    }
    
	@Override
	public final CacheItem getItem(String uri) {
		// A null cache yields CacheItem.empty(). Otherwise the map's own result is returned
		// unchanged.
		CacheItem item = null;
		if(cache != null) item = cache.getItem(uri);
		else item = CacheItem.empty();
		return item;
	}

	@Override
	public final String getCachePath() {
		String path = "";
		if(cache != null) path = cache.getCachePath();
		return path;
	}

	@Override
	public final void setListener(CacheListener listener) {
    	this.listener = listener;
	}

	@Override
	public final void setProgress(String uri, int progress) {
		if(cache != null) cache.setProgress(uri, progress);
	}

	@Override
	public final void setProgressStatus(String uri, int progress,
			CacheStatus status) {
		if(cache != null) cache.setProgressStatus(uri, progress, status);
	}

	@Override
	public final void setStatus(String uri, CacheStatus status) {
		if(cache != null) cache.setStatus(uri, status);
	}

	@Override
	public final void setLocalPath(String uri, String localPath) {
		if(cache != null) cache.setLocalPath(uri, localPath);
	}

	final void broadcastDownloaded(String uri, String localPath, boolean autoplay) {
		Intent intent = new Intent();
	    intent.setAction("com.dalvotro.boxing.AudioCache.broadcast.DOWNLOADED");
	    intent.addCategory(Intent.CATEGORY_DEFAULT);
	    intent.putExtra("com.dalvotro.boxing.extra.FROM_URI", uri);
	    intent.putExtra("com.dalvotro.boxing.extra.TO_PATH", localPath);
	    intent.putExtra("com.dalvotro.boxing.extra.AUTOPLAY", autoplay);
	    sendBroadcast(intent);
	}

	@Override
	public final void setCached(String uri, boolean cached) {
		if(cache != null) cache.setCached(uri, cached);
	}

	/**
	 * Returns true when the file is already on disk or a download has been requested. It returns
	 * false for a null cache, a null or empty URI, or no network when a download is needed.
	 * Example: the URI is marked cached but its file was deleted, so f.exists() is false, ok stays
	 * false and a new download starts if connected.
	 */
	public final boolean startDownload(String uri, boolean overwrite, boolean autoplay) {
		boolean ok = false;
		if(cache != null) {
			if(uri != null && uri.length() > 0) {
				// an existing cached file is reused unless overwriting; a missing file is downloaded again
				if(!overwrite && cache.isCached(uri)) {
					String path = cache.getLocalPath(uri);
					File f = new File(path);
					if(f.exists()) {
						cache.setStatus(uri, CacheStatus.READY);
						Intent intent = new Intent();
					    intent.setAction("com.dalvotro.boxing.AudioCache.broadcast.ALREADY_IN_CACHE");
					    intent.addCategory(Intent.CATEGORY_DEFAULT);
					    intent.putExtra("com.dalvotro.boxing.extra.FROM_URI", uri);
					    intent.putExtra("com.dalvotro.boxing.extra.TO_PATH", path);
					    intent.putExtra("com.dalvotro.boxing.extra.AUTOPLAY", autoplay);
					    sendBroadcast(intent);
						ok = true;
					}
				}
				if(!ok) {
					if( NetworkChecker.isConnected()) {
						// QUEUED marks the wait until FileDownloaderReceiver sets DOWNLOADING.
						// cancelDownload acts only on DOWNLOADING.
						cache.setStatus(uri, CacheStatus.QUEUED);
		                File cacheDir = new File(cache.getCachePath()); 
		                // The cache directory is created before the local path is assigned, so the
		                // downloader has a folder to write into.
		                cacheDir.mkdirs();
		                String localPath = cache.createPath(uri);
		                cache.setLocalPath(uri, localPath);
		    			final Intent intent = new Intent(this, FileDownloader.class);
		    			intent.putExtra("com.dalvotro.boxing.extra.FROM_URI", uri);
		    			intent.putExtra("com.dalvotro.boxing.extra.TO_PATH", cache.getLocalPath(uri));
		    			intent.putExtra("com.dalvotro.boxing.extra.ACCEPT_HEADER", "audio/*");
		    			intent.putExtra("com.dalvotro.boxing.extra.AUTOPLAY", autoplay);
		    			// The overwrite argument only decides whether the existing copy is reused
		    			// above. The downloader always receives false here.
		    			intent.putExtra("com.dalvotro.boxing.extra.OVERWRITE", false);
		    			ArrayList<String> bannedMimeTypes = new ArrayList<String>();
		    			bannedMimeTypes.add("text/html");
		    			intent.putStringArrayListExtra("com.dalvotro.boxing.extra.UNACCEPTABLE_MIME_TYPES", bannedMimeTypes);
		    			// true means the download was handed to FileDownloader, not that it
		    			// finished. Completion arrives later through FileDownloaderReceiver.
		    			ok = true;
		    			startService(intent);
					}
				}
			}
		}
		return ok;
	}

	/**
	 * Sends ERROR with an empty FILE extra. The load and save receivers use it because no single
	 * URI applies to them.
	 */
	final void broadcastError() {
	    	Intent intent = new Intent();
		    intent.setAction("com.dalvotro.boxing.AudioCache.broadcast.ERROR");
		    intent.addCategory(Intent.CATEGORY_DEFAULT);
		    intent.putExtra("com.dalvotro.boxing.extra.FILE", "");
		    sendBroadcast(intent);
	}

	final void broadcastStatusChange(String uri, CacheStatus status) {
    	Intent intent = new Intent();
	    intent.setAction("com.dalvotro.boxing.AudioCache.broadcast.STATUS_CHANGE");
	    intent.addCategory(Intent.CATEGORY_DEFAULT);
	    // The status travels as its enum name, so listeners compare strings. A null status would
	    // throw a NullPointerException here.
	    intent.putExtra("com.dalvotro.boxing.extra.STATUS", status.name());
	    intent.putExtra("com.dalvotro.boxing.extra.FILE", uri);
	    sendBroadcast(intent);
	}

	final void broadcastDownloading(String uri, String localPath) {
    	Intent intent = new Intent();
	    intent.setAction("com.dalvotro.boxing.AudioCache.broadcast.DOWNLOADING");
	    intent.addCategory(Intent.CATEGORY_DEFAULT);
	    intent.putExtra("com.dalvotro.boxing.extra.FROM_URI", uri);
	    intent.putExtra("com.dalvotro.boxing.extra.TO_PATH", localPath);
	    sendBroadcast(intent);
	}

	@Override
	public final boolean hasItem(String uri) {
		boolean ok = false;
		if(cache != null) ok = cache.hasItem(uri);
		return ok;
	}

	final void broadcastDeleted(String uri, String localPath) {
		Intent intent = new Intent();
	    intent.setAction("com.dalvotro.boxing.AudioCache.broadcast.DELETED");
	    intent.addCategory(Intent.CATEGORY_DEFAULT);
	    intent.putExtra("com.dalvotro.boxing.extra.FROM_URI", uri);
	    intent.putExtra("com.dalvotro.boxing.extra.TO_PATH", localPath);
	    sendBroadcast(intent);
	}

	@Override
	public final boolean isCached(String uri) {
		boolean ok = false;
		if(cache != null) ok = cache.isCached(uri);
		return ok;
	}

	@Override
	public final CacheStatus getStatus(String uri) {
		CacheStatus status = CacheStatus.NONE;
		if(cache != null) status = cache.getStatus(uri);
		return status;
	}

	final void broadcastErrorWithMessage(String file, String message) {
    	Intent intent = new Intent();
	    intent.setAction("com.dalvotro.boxing.AudioCache.broadcast.ERROR");
	    intent.addCategory(Intent.CATEGORY_DEFAULT);
	    intent.putExtra("com.dalvotro.boxing.extra.ERROR_MESSAGE", message);
	    intent.putExtra("com.dalvotro.boxing.extra.FILE", file);
	    sendBroadcast(intent);
	}

	@Override
	public final String getLocalPath(String uri) {
		String path = "";
		if(cache != null) path = cache.getLocalPath(uri);
		return path;
	}

	@Override
	public final String getFileName(String uri) {
		String result = "";
		if(cache != null) result = cache.getFileName(uri);
		return result;
	}

	@Override
	public final String createPath(String uri) {
		String result = "";
		if(cache != null) result = cache.createPath(uri);
		return result;
	}

    /**
     * Starts AudioCacheLoader for the named file; the result arrives through
     * AudioCacheLoaderReceiver, which swaps in the loaded map. Nothing starts for a null or empty
     * name, for a null cache (as after onDestroy), or when that name is already loading.
     */
    final void loadCache(String filename) {
    	if(filename != null && filename.length() > 0 && cache != null) {
    		if(!filename.equals(loadingFilename)) {
	    		Intent intent = new Intent(this, AudioCacheLoader.class);
				intent.putExtra("com.dalvotro.boxing.extra.FILENAME", filename);
				loading = true;
				loadingFilename = filename;
				startService(intent);
				// Loading the pending file directly satisfies the open request, so the saver
				// receiver must not load it a second time.
				if(filename.equals(pendingFilename)) pendingFilename = "";
    		}
    	}
    }

	// saves the current cache first when another one is opened; the new one loads once saving ends
	public final void openCache(String filename) {
		if(filename != null && filename.length() > 0) {
			if(cacheFilename != null && cacheFilename.length() != 0) {
				if(!filename.equals(cacheFilename)) {
					pendingFilename = filename;
					saveCache(cacheFilename);
				} else {
					pendingFilename = "";
				}
			} else {
				loadCache(filename);
			}
    	}
    }
	
	/**
	 * A cancel is sent only while the status is DOWNLOADING. An item still QUEUED is left
	 * untouched by this call.
	 */
	public final void cancelDownload(String uri) {
		if( cache != null) {
			if( uri != null && uri.length() > 0) {
				CacheStatus status = cache.getStatus(uri);
				if(status == CacheStatus.DOWNLOADING) {
			        Intent intent = new Intent("com.dalvotro.boxing.FileDownloader.action.CANCEL", null, getApplicationContext(), FileDownloader.class);
			        intent.putExtra("com.dalvotro.boxing.extra.FROM_URI", uri);
			        startService(intent);
				}
			}
		}
	}

	/**
	 * Returns true whenever the URI is cached and a connection is reported, even when the stored
	 * path is empty. It returns false when offline or when the URI is not cached. An existing file
	 * is removed by FileDeleteTask, which reports through DeleteCallback. A file already missing
	 * from disk is simply marked uncached and READY.
	 */
	public final boolean deleteCached(String uri) {
		boolean ok = false;
		if(cache != null && uri != null && uri.length() > 0) {
			if( NetworkChecker.isConnected()) {
				if(cache.isCached(uri)) {
					String path = cache.getLocalPath(uri);
					if(path != null && path.length() > 0) {
						File f = new File(path);
						if(f.exists()) {
							DeleteCallback cb = new DeleteCallback(this, uri, path);
							FileDeleteTask task = new FileDeleteTask(cb);
							task.execute(path);
						} else {
							cache.setCached(uri, false);
							cache.setStatus(uri, CacheStatus.READY);
						}
					}
					ok = true;
				}
			}
		}
		return ok;
	}

	final void broadcastSaved(String filename) {
		Intent intent = new Intent();
	    intent.setAction("com.dalvotro.boxing.AudioCache.broadcast.SAVED");
	    intent.addCategory(Intent.CATEGORY_DEFAULT);
	    intent.putExtra("com.dalvotro.boxing.extra.FILENAME", filename);
	    sendBroadcast(intent);
	}
	
	final void broadcastLoaded(String filename) {
		Intent intent = new Intent();
	    intent.setAction("com.dalvotro.boxing.AudioCache.broadcast.LOADED");
	    intent.addCategory(Intent.CATEGORY_DEFAULT);
	    intent.putExtra("com.dalvotro.boxing.extra.FILENAME", filename);
	    sendBroadcast(intent);
	}
	
	final void broadcastCancelled(String filename) {
		Intent intent = new Intent();
	    intent.setAction("com.dalvotro.boxing.AudioCache.broadcast.CANCELLED");
	    intent.addCategory(Intent.CATEGORY_DEFAULT);
	    intent.putExtra("com.dalvotro.boxing.extra.FILENAME", filename);
	    sendBroadcast(intent);
	}
	
	final void broadcastErrorForFile(String file) {
    	Intent intent = new Intent();
	    intent.setAction("com.dalvotro.boxing.AudioCache.broadcast.ERROR");
	    intent.addCategory(Intent.CATEGORY_DEFAULT);
	    intent.putExtra("com.dalvotro.boxing.extra.FILE", file);
	    sendBroadcast(intent);
	}
	
	@Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	String action = intent.getAction();
    	if( action.equals("com.dalvotro.boxing.AudioCache.action.START") ) {
    		// starting the service is all that is needed
    	} else if( action.equals("com.dalvotro.boxing.AudioCache.action.SAVE_CACHE") ) {
			String filename = intent.getStringExtra("com.dalvotro.boxing.extra.FILENAME");
			if(filename == null || filename.length() == 0)  filename = "com.dalvotro.boxing_cache.dat";
    		saveCache(filename);
    	} else if( action.equals("com.dalvotro.boxing.AudioCache.action.LOAD_CACHE") ) {
			String filename = intent.getStringExtra("com.dalvotro.boxing.extra.FILENAME");
			if(filename == null || filename.length() == 0)  filename = "com.dalvotro.boxing_cache.dat";
    		loadCache(filename);
    	} else if( action.equals("com.dalvotro.boxing.AudioCache.action.SET_ITEM") ) {
    		// not handled here
    	} else if( action.equals("com.dalvotro.boxing.AudioCache.action.DOWNLOAD") ) {
    		String uri = intent.getStringExtra("com.dalvotro.boxing.extra.FROM_URI");
    		boolean overwrite = intent.getBooleanExtra("com.dalvotro.boxing.extra.OVERWRITE", false);
    		boolean autoplay = intent.getBooleanExtra("com.dalvotro.boxing.extra.AUTOPLAY", false);
    		startDownload(uri, overwrite, autoplay);
    	} else if( action.equals("com.dalvotro.boxing.AudioCache.action.DELETE") ) {
    		String uri = intent.getStringExtra("com.dalvotro.boxing.extra.FROM_URI");
    		deleteCached(uri);
    	}
    	return START_NOT_STICKY;
    }

	@Override
    public IBinder onBind(Intent intent) {
    	return new ServiceBinder(this);
    }
	
	@Override
    public boolean onUnbind(Intent intent) {
        return true;
    }
	
    @Override
    public void onCreate() {
    	
    	// A null cache, or one that is the shared AudioCacheMap.instance, is replaced with a new
    	// map, so the service never works on that shared instance.
    	if(cache == null || cache == AudioCacheMap.instance) cache = new AudioCacheMap();
    	
    	cache.setListener(new CacheEventListener(this));

    	// Each receiver is created only when its field is null, so each is registered once and
    	// matches one unregistration in onDestroy.
    	if( downloaderReceiver == null ) {
   		 final IntentFilter filter = new IntentFilter("com.dalvotro.boxing.FileDownloader.broadcast.DOWNLOADED");
  	   	    filter.addAction("com.dalvotro.boxing.FileDownloader.broadcast.DOWNLOADING");
   	    	filter.addAction("com.dalvotro.boxing.FileDownloader.broadcast.CANCELLED");
   	    	filter.addAction("com.dalvotro.boxing.FileDownloader.broadcast.ERROR");
  	   	    filter.addCategory(Intent.CATEGORY_DEFAULT);
	   	   	downloaderReceiver = new FileDownloaderReceiver(this);
		   	if(downloaderReceiver != null) registerAppReceiver(downloaderReceiver, filter);
    	}

    	if(saverReceiver == null) {
    		final IntentFilter filter = new IntentFilter("com.dalvotro.boxing.AudioCacheSaver.broadcast.SAVED");
    		filter.addAction("com.dalvotro.boxing.AudioCacheSaver.broadcast.CANCELLED");
    		filter.addAction("com.dalvotro.boxing.AudioCacheSaver.broadcast.ERROR");
    		filter.addCategory(Intent.CATEGORY_DEFAULT);
    		saverReceiver = new AudioCacheSaverReceiver(this);
    		if(saverReceiver != null) registerAppReceiver(saverReceiver, filter);
    		// The saving state is reset together with the saver receiver's registration, so the
    		// first saveCache call of this instance is not skipped as a duplicate.
    		saving = false;
    		savingFilename = "";
    	}
    	
    	if(loaderReceiver == null) {
    		final IntentFilter filter = new IntentFilter("com.dalvotro.boxing.AudioCacheLoader.broadcast.LOADED");
    		filter.addAction("com.dalvotro.boxing.AudioCacheLoader.broadcast.CANCELLED");
    		filter.addAction("com.dalvotro.boxing.AudioCacheLoader.broadcast.ERROR");
    		filter.addCategory(Intent.CATEGORY_DEFAULT);
    		loaderReceiver = new AudioCacheLoaderReceiver(this);
    		if(loaderReceiver != null) registerAppReceiver(loaderReceiver, filter);
    		// Likewise, the loading state starts cleared, so the first loadCache call is not
    		// skipped.
    		loading = false;
    		loadingFilename = "";
    	}
    }
    
    
    @Override
    public void onDestroy() {
    	if( downloaderReceiver != null ) {
    		unregisterReceiver(downloaderReceiver);
    		downloaderReceiver = null;
    	}
    	if(saverReceiver != null) {
    		unregisterReceiver(saverReceiver);
    		saverReceiver = null;
    		saving = false;
    		savingFilename = "";
    	}
    	if( loaderReceiver != null) {
    		unregisterReceiver( loaderReceiver );
    		loaderReceiver = null;
    		loading = false;
    		loadingFilename = "";
    	}
    	saveCache(cacheFilename);
    	if( cache != null) cache.setListener(null);
    	cache = null;
    }
}
