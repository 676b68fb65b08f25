/*
 * Shows one fixed soundboard playlist as a list and lets the user play, pause, step through and
 * repeat its tracks through a bound audio service, with per-track actions such as setting a
 * ringtone, sharing, caching and showing track info. The playlist is either built in place or
 * loaded and expanded by Audio110948_PlaylistManager. The manager hands it back through a static
 * slot and announces it with broadcasts that PlaylistManagerReceiver handles. onStart binds the
 * audio and cache services and registers three receivers, and onStop undoes each of these so the
 * next onStart can redo them. Track info is fetched by a task started in onPrepareDialog, and its
 * result comes back through postTrackInfo. Stop requests go to the service when the user leaves,
 * when a pause happens without a rotation change, or when the activity is destroyed outside a
 * configuration change.
 */
package com.dalvotro.boxing;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

public class Audio110948 extends SherlockListActivity implements View.OnClickListener {
	static boolean debug = true;

	/**
	 * Shared by every instance; onCreate asks it for the action bar theme resource.
	 */
	private static ThemeHelper themeHelper = new ThemeHelper();

	/**
	 * -1 marks the style as not yet resolved. onCreate resolves it once, and it is then reused for
	 * action bar updates and as the share fallback title style.
	 */
	int themeStyle;

	private PlayerType playerType;
	private AudioServiceReceiver audioServiceReceiver;
	private SetRingtoneReceiver setRingtoneReceiver;
	private PlaylistManagerReceiver playlistManagerReceiver;

	/**
	 * Last text put in the track title view, kept so onSaveInstanceState can carry it across
	 * recreation.
	 */
	private String statusText;
	private Toast toast;
	TextView timeCurrentView;
	SeekBar seekBar;

	/**
	 * URI compared by hasNewHtml: a live item with this URI gets empty metadata instead of a new
	 * fetch. It is saved and restored with the instance state.
	 */
	volatile String lastBadHtmlUri;
	/**
	 * Scroll offset of the info dialog; onSaveInstanceState captures it only while the dialog is
	 * showing.
	 */
	int trackInfoScrollY;
	/**
	 * The trackInfo fields hold the contents of the info dialog. They are filled by
	 * setStreamTrackInfo or the metadata callbacks and read in onPrepareDialog, where an empty or
	 * null field hides its whole section.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;

	/**
	 * Cached lookup of the title view; playTrack and onStop clear it so the next setStatusText
	 * finds it again.
	 */
	private TextView trackTitleView;
	private CancellableTask trackInfoTask;
	/**
	 * Created by onCreateDialog for the info dialog; onPrepareDialog fills its children and
	 * onSaveInstanceState reads its scroll view.
	 */
	private View trackInfoView;

	Playlist playlist;
	/**
	 * Item whose info is being fetched. It is set from the context menu and cleared by
	 * postTrackInfo or on an open error, and it is saved so that a recreated activity fetches it
	 * again.
	 */
	AudioItem gettingTrackInfoItem;
	PlaylistLoadTask playlistLoadTask;

	AudioService audioService;
	boolean serviceBound;
	/**
	 * Set when bindService is called and before the connection reports back, so onStart does not
	 * bind twice; onStop clears it together with serviceBound.
	 */
	private boolean bindRequested;

	/**
	 * List scroll state from the saved bundle, applied once in onResume and then dropped.
	 */
	private Parcelable listState;
	/**
	 * True from onRetainNonConfigurationInstance until the next onPause; while it is true,
	 * onDestroy and onUserLeaveHint send no stop request.
	 */
	private boolean retainingInstance;
	/**
	 * Whether the options menu keeps its refresh item; onCreate ties it to Playlist.exists, the
	 * same test that decides whether the manager loads the playlist.
	 */
	private boolean needRefreshAction;
	/**
	 * True when a saved playlist exists. Only then do onRestart and onStop reload, expand or save
	 * through the manager.
	 */
	private boolean playlistIsExpandable;
	private MenuItem refreshMenuItem;
	/**
	 * Records a spinner that was asked for before the menu existed; onCreateOptionsMenu shows it
	 * once the refresh item is found.
	 */
	private boolean startProgressWhenReady;

	/**
	 * These flags decide which context menu and share actions are offered; the constructor sets
	 * them all to true.
	 */
	private boolean alarmEnabled;
	private boolean notificationEnabled;
	private boolean ringtoneEnabled;
	private boolean shareEnabled;
	private boolean shareMenuEnabled;

	/**
	 * Created in the constructor, so the runnables it posts run on the thread that built the
	 * activity.
	 */
	private final Handler handler;
	/**
	 * Display rotation recorded in onCreate; onPause compares the current rotation with it.
	 */
	private int lastRotation;

	private ServiceConnection audioServiceConnection;
	private ServiceConnection audioCacheServiceConnection;
	AudioCacheService audioCacheService;
	boolean cacheServiceBound;

	private ImageView backgroundImage;

	/**
	 * Blinks the time label while playback is paused; AudioServiceReceiver starts and stops it.
	 */
	BlinkHelper blinkHelper;
	boolean blinkOn;

	boolean adLoaded;
	/**
	 * Running metadata task. postTrackInfo and an open error clear it, and onDestroy cancels it.
	 */
	CancellableTask loadTask;

	boolean loadingPlaylist;

	/**
	 * Added to adapter positions and context menu item ids to get a playlist index. For example,
	 * an offset of 2 and a tap on row 3 select playlist item 5.
	 */
	private int listOffset;

	/**
	 * Whether the info dialog is showing. onPrepareDialog fills the dialog only when it is true,
	 * and after recreation it makes onCreate load the playlist with a max age of 0.
	 */
	boolean showingTrackInfo;

	/**
	 * Sets the starting state. The helper objects receive this activity so they can call back into
	 * its package-level fields and methods.
	 */
	public Audio110948() {
		themeStyle = -1;

		playerType = PlayerType.STREAM;

		toast = null;
		serviceBound = false;
		bindRequested = false;

		shareMenuEnabled = true;
		ringtoneEnabled = true;
		notificationEnabled = true;
		alarmEnabled = true;
		shareEnabled = true;

		loadingPlaylist = false;

		handler = new Handler();

		lastRotation = -1;

		audioServiceConnection = new AudioServiceConnection(this);
		audioCacheServiceConnection = new AudioCacheServiceConnection(this);

		// The blink helper drives BlinkRunnable, which is built around this activity.
		blinkHelper = new BlinkHelper(new BlinkRunnable(this));

		// AudioServiceReceiver posts this runnable to the seek bar when playback starts.
		progressUpdateRunnable = new ProgressUpdateRunnable(this);
	}

	/**
	 * Builds the share text as "Title (artist, album, year)", leaving out any empty part, then
	 * adds the URI for streams. For example, artist "A" with year "1999" and no album gives "Title
	 * (A, 1999)". An item with no title falls back to its bare URI; with neither, or a null item,
	 * the result is empty.
	 */
	private String buildNowPlayingText(AudioItem item) {
		String text = "";

		if (item != null) {
			text = item.getTitle();
			if (text != null && text.length() > 0) {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();

				// A part counts only when it is non-null and non-empty, so blank tags never leave
				// stray commas.
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear = year != null && year.length() > 0;

				// The first present part opens the list and every later one is preceded by ", ".
				// For example, album "B" and year "2001" without an artist give "Title (B, 2001)".
				if (hasArtist || hasAlbum || hasYear) {
					text += " (";
					if (hasArtist) {
						text += artist;
						if (hasAlbum) {
							text += ", " + album;
						}
						if (hasYear) {
							text += ", " + year;
						}
					}
					else if (hasAlbum) {
						text += album;
						if (hasYear) {
							text += ", " + year;
						}
					}
					else if (hasYear) {
						text += year;
					}
					text += ")";
				}

				// For streams the URI is appended after a space, so the shared text can be used to
				// reach the stream.
				if (item.isStream()) {
					if (text.length() > 0) {
						text += " ";
					}
					text += item.getUri();
				}
			}
			else {
				String uri = item.getUri();
				if (uri != null && uri.length() > 0) {
					text = item.getUri();
				}
				else {
					text = "";
				}
			}
		}

		// An empty text gives an empty result, so callers that test for length zero take their fallback.
		return text.length() > 0 ? getString(R.string.listening_to, text) : "";
	}

	/**
	 * Hands the track at position to SetRingtoneService as a ringtone, notification or alarm
	 * sound. Checks run in order: mounted storage, a playlist, a valid item, a non-live item and,
	 * for ringtones, a phone radio. Each failed check shows a long toast instead, and
	 * SetRingtoneReceiver listens for the service's result broadcasts.
	 */
	private void setAsSound(int position, int soundType) {
		String state = Environment.getExternalStorageState();
		// Only the MEDIA_MOUNTED state passes; read-only or removed storage is refused.
		boolean saveToExternal = Environment.MEDIA_MOUNTED.equals(state);
		if (saveToExternal) {
			if (playlist != null) {
				AudioItem item = null;
				if (playlist.isValidIndex(position)) {
					item = playlist.getItem(position);
				}
				if (item != null) {
					// A live item is refused, and the message names the kind of sound that was
					// asked for.
					if (item.getType().isLive()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(soundType)), Toast.LENGTH_LONG).show();
					}
					else if (!hasPhoneRadio() && soundType == RingtoneManager.TYPE_RINGTONE) { // NON_GSM
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					}
					else {
						// The item, the playlist folder and the type travel as extras, so the
						// service needs nothing from this activity.
						Intent service = new Intent(this, SetRingtoneService.class);
						service.putExtra("com.dalvotro.boxing.SetRingtoneService.AUDIO_ITEM", item);
						service.putExtra("com.dalvotro.boxing.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						service.putExtra("com.dalvotro.boxing.SetRingtoneService.RINGTONE_TYPE", soundType);
						startService(service);
					}
				}
				else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			}
			else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(soundType)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the playlist manager service to load the saved JSON playlist. maxAgeMillis is 0 when
	 * track info must come back and one day otherwise. The answer arrives as a PLAYLIST_LOADED or
	 * PLAYLIST_NOT_LOADED broadcast.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		Intent service = new Intent("com.dalvotro.boxing.Audio110948.PlaylistManager.action.LOAD", null, this, Audio110948_PlaylistManager.class);
		service.putExtra("com.dalvotro.boxing.PlaylistManager.extra.FILENAME", "Audio110948_playlist.json");
		service.putExtra("com.dalvotro.boxing.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(service);
	}

	/**
	 * Shows playlist in the list. The adapter is created on the first call, and later calls only
	 * give it the new playlist.
	 */
	void updateListView(ListView lv) {
		if (lv != null) {
			if (getListAdapter() == null) {
				// PlaylistAdapter is created once; later calls reuse it and change only its
				// playlist.
				setListAdapter(new PlaylistAdapter(this, playlist));
			}
			else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}

			// Restores the row and pixel offset that saveListPosition wrote, or row 0 at offset 0
			// if none were saved.
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int index = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);

				getListView().setSelectionFromTop(index, top);
			}

			// With a pending sync, track 0 is started when the service is playing, or when it is
			// loading a playlist that differs from this one. The flag is then cleared so this
			// happens only once.
			if (needsPlaylistSync && playlist != null && audioService != null) {
				boolean matches = playlist.matchesPlaylist(audioService.getPlaylist());
				boolean sync = audioService.isPlaying() || (audioService.isLoading() && !matches);
				if (sync) {
					playTrack(0);
				}
				needsPlaylistSync = false;
			}
		}
	}

	/**
	 * Fills the track info fields from the item and its stream metadata.
	 */
	static void setStreamTrackInfo(Audio110948 activity, AudioItem item, StreamMetadata metadata) {
		// StreamMetadata.empty() is compared by identity, so only that shared instance counts as
		// having no metadata.
		if (metadata != null && metadata != StreamMetadata.empty()) {
			String newline = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0) {
				// For example, item title "Radio" and song "Tune" give "Radio", a blank line, then
				// "Tune".
				activity.trackInfoTitle = item.getTitle() + newline + newline + metadata.getSongTitle();
			}
			else {
				activity.trackInfoTitle = item.getTitle();
			}
			// A status other than 0 reads as online; current and limit listeners, peak, max and
			// bitrate follow, one per line.
			activity.trackInfoShoutcast = new StringBuilder()
					.append(metadata.getStreamStatus() != 0 ? activity.getString(R.string.metadata_status_online)
							: activity.getString(R.string.metadata_status_offline)).append(newline)
					.append(activity.getString(R.string.metadata_current_listeners,
							Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getListenerLimit()))).append(newline)
					.append(activity.getString(R.string.metadata_peak_listeners,
							Integer.valueOf(metadata.getPeakListeners()))).append(newline)
					.append(activity.getString(R.string.metadata_max_listeners,
							Integer.valueOf(metadata.getMaxListeners()))).append(newline)
					.append(activity.getString(R.string.metadata_bitrate, Integer.valueOf(metadata.getBitrate())))
					.toString();
		}
		else {
			activity.trackInfoTitle = item.getTitle();
			activity.trackInfoShoutcast = "";
		}
		// Empty artist, album and year make onPrepareDialog hide those sections for streams.
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		// The description always comes from the item, with or without metadata.
		activity.trackInfoDescription = item.getDescription();
	}

	/**
	 * Called when a metadata load ends. It clears the running task and the pending item first, so
	 * a later save or destroy sees nothing in flight, and then posts the result to handler for
	 * display.
	 */
	void postTrackInfo(final AudioItem item, final StreamMetadata sm) {
		loadTask = null;
		gettingTrackInfoItem = null;
		if (handler != null) {
			handler.post(new PlayRequestRunnable(this, item, sm));
		}
	}

	/**
	 * Applies the mode to the service and the playlist, and stores it under REPEAT_MODE in the
	 * preferences file that getRepeatMode reads, so the choice persists.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String toastText) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}

		SharedPreferences prefs = getSharedPreferences("com.dalvotro.boxing.SoundBoardActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				// The enum name is stored, and getRepeatMode turns it back with valueOf.
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}

		if (toastText != null && toastText.length() > 0) {
			// One toast is created lazily and then reused with new text, so repeated taps replace
			// the message instead of queueing more toasts.
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(toastText);
				toast.show();
			}
		}
	}

	/**
	 * True when the cache service is bound and a file exists at its local path for uri. A null
	 * service or an empty uri gives false without touching the file system.
	 */
	static boolean isCached(Audio110948 activity, String uri) {
		return activity.audioCacheService != null && uri != null && uri.length() > 0
				&& new File(activity.audioCacheService.getLocalPath(uri)).exists();
	}

	/**
	 * A null URL never counts as new. Any URL that differs from lastBadHtmlUri does, including the
	 * first one.
	 */
	private boolean hasNewHtml(String url) {
		return url != null && !url.equals(lastBadHtmlUri);
	}

	/**
	 * Plays playlist item position: it moves the playlist there, hands the playlist to the
	 * service, turns off auto advance and sends the play action with TRACK_INDEX. Nothing is sent
	 * while audioService is null.
	 */
	private void playTrack(int position) {
		if (playlist != null) {
			playlist.setPosition(position);
		}
		// The item is read through the adapter, whose positions match playlist indexes here.
		AudioItem item = (AudioItem) getListAdapter().getItem(position);
		if (item != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.play();
				audioService.setAutoAdvance(false);

				Intent service = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				service.putExtra("com.dalvotro.boxing.extra.TRACK_INDEX", position);
				startService(service);

				// Cleared so the next setStatusText looks up the view again.
				trackTitleView = null;

				// The play intent doubles as the bind intent when the service object is known but
				// not bound.
				if (!serviceBound) {
					bindRequested = true;
					bindService(service, audioServiceConnection, BIND_AUTO_CREATE);
				}
			}
		}
	}

	/**
	 * Moves the service to newPlaylist while keeping its place. When the service plays some other
	 * playlist object that still matches newPlaylist, the new playlist's position is set to the
	 * service's current item. A playlist that does not match is left playing and nothing is handed
	 * over.
	 */
	static void syncPlaylist(Audio110948 act, Playlist newPlaylist) {
		if (act.audioService != null && newPlaylist != null) {
			Playlist currentPlaylist = act.audioService.getPlaylist();
			if (currentPlaylist != null) {
				Playlist.prepare();
				if (!currentPlaylist.isSameAs(act.playlist)) {
					// Returning here leaves the service on its own, different playlist.
					if (!currentPlaylist.matchesPlaylist(newPlaylist)) {
						return;
					}
					int index;
					int position = currentPlaylist.getPosition();
					// The stored position is used only if it still points at the service's current
					// item; otherwise the item is searched for, first as an equal item and then by
					// URI. For example, position -1 and a current item whose URI sits at index 4
					// give position 4. A miss gives -1, which isValidIndex rejects, so the
					// position stays unchanged.
					if (position == -1 || !AudioItem.isSameItem(currentPlaylist.getItem(position), act.audioService.getCurrentItem())) {
						index = -1;
						AudioItem currentItem = act.audioService.getCurrentItem();
						if (currentItem != null) {
							index = newPlaylist.indexOf(currentItem);
							if (index == -1) {
								index = newPlaylist.indexOfUri(currentItem.getUri());
							}
						}
					}
					else {
						index = position;
					}
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setPosition(index);
					}
				}
				// The playlist index is copied before the hand-off, including when the playlist
				// object is the same as the activity's.
				newPlaylist.setIndex(act.audioService.getPlaylistIndex());
			}
			// Also reached when the service has no playlist yet; the service then simply receives
			// newPlaylist.
			act.audioService.setPlaylist(newPlaylist);
			act.audioService.play();
		}
	}

	/**
	 * Stores the text for onSaveInstanceState and shows it in the title view, which is looked up
	 * on first use.
	 */
	void setStatusText(String statusText) {
		this.statusText = statusText;

		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(statusText);
		}
	}

	/**
	 * Maps a RingtoneManager type to its label for messages. Any other type throws
	 * IllegalArgumentException; setAsSound passes only the three types handled here.
	 */
	private String getSoundTypeName(int soundType) {
		String soundTypeName = null;
		switch (soundType) {
		case RingtoneManager.TYPE_RINGTONE:
			soundTypeName = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			soundTypeName = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			soundTypeName = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + soundType);
		}
		return soundTypeName;
	}

	/**
	 * Rebuilds the playlist from the track resource arrays through the manager service. The
	 * refresh spinner runs until PlaylistManagerReceiver gets PLAYLIST_EXPANDED or an
	 * ERROR_EXPANDING status.
	 */
	final void expandPlaylist() {
		Intent service = new Intent("com.dalvotro.boxing.Audio110948.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio110948_PlaylistManager.class);

		ShuffleMode shuffleMode = getShuffleMode();
		RepeatMode repeatMode = getRepeatMode();

		// The new playlist gets the current shuffle and repeat modes, so an expansion keeps the
		// user's settings.
		PlaylistBuilder builder = new PlaylistBuilder(this);
		Playlist newPlaylist = builder
				.setName("Audio110948/playlist_562510_527763_110948")
				.setTrigger(PlaylistTrigger.MANUAL)
				.setShuffleMode(shuffleMode)
				.setRepeatMode(repeatMode)
				.setTag(getClass().getName())
				.build();

		if (newPlaylist != null) {
			// The playlist goes into the manager's static slot before the service starts, since
			// the intent carries only resource ids, the file name and the save flag.
			Audio110948_PlaylistManager.setPlaylist(newPlaylist);

			service.putExtra("com.dalvotro.boxing.PlaylistManager.extra.FILES_RES_ID", R.array.Audio110948_track_files);
			service.putExtra("com.dalvotro.boxing.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio110948_track_titles);
			service.putExtra("com.dalvotro.boxing.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio110948_track_descriptions);
			service.putExtra("com.dalvotro.boxing.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio110948_track_types);
			service.putExtra("com.dalvotro.boxing.PlaylistManager.extra.FILENAME", "Audio110948_playlist.json");
			service.putExtra("com.dalvotro.boxing.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(service);

			// The spinner is shown, or deferred until the menu exists.
			showRefreshProgress();
		}
		else {
			// If the builder returns null, a toast is shown and the list is redrawn with the
			// existing playlist.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateListView(getListView());
		}
	}

	/**
	 * Reads the repeat mode stored by setRepeatMode, with OFF as the default when nothing is
	 * stored.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;

		SharedPreferences prefs = getSharedPreferences("com.dalvotro.boxing.SoundBoardActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			// valueOf returns a constant or throws, so repeatMode stays null only when no
			// preferences object is returned.
			repeatMode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
		}

		// The fallback tries the playlist, then the service, then OFF.
		if (repeatMode == null) {
			if (playlist != null) {
				repeatMode = playlist.getRepeatMode();
			}
			else if (audioService != null) {
				repeatMode = audioService.getRepeatMode();
			}
			else {
				repeatMode = RepeatMode.OFF;
			}
		}

		return repeatMode;
	}

	/**
	 * The result is SEQUENTIAL, because the variable starts non-null.
	 */
	final ShuffleMode getShuffleMode() {
		ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;

		if (shuffleMode == null) {
			if (playlist != null) {
				shuffleMode = playlist.getShuffleMode();
			}
			else if (audioService != null) {
				shuffleMode = audioService.getShuffleMode();
			}
			else {
				shuffleMode = ShuffleMode.SEQUENTIAL;
			}
		}

		return shuffleMode;
	}

	/**
	 * Saves the first visible row and its pixel offset from the top of the list in the activity's
	 * private preferences; updateListView restores them with setSelectionFromTop.
	 */
	private void saveListPosition() {
		int index = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		// With no child view, the offset is stored as 0.
		int top = (v == null) ? 0 : v.getTop();

		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor edit = prefs.edit();
			if (edit != null) {
				edit.putInt("listIndex", index);
				edit.putInt("listTop", top);
				edit.commit();
			}
		}
	}

	/**
	 * True when the service is known and its playlist matches this activity's. The receivers and
	 * the prev and next buttons use it to decide whether this screen controls what plays.
	 */
	final boolean isPlaylistPlaying() {
		return audioService != null && playlist != null && playlist.matchesPlaylist(audioService.getPlaylist());
	}

	/**
	 * A missing TelephonyManager counts as having a radio; only PHONE_TYPE_NONE reports none. That
	 * hides the ringtone menu entry and makes setAsSound refuse ringtones.
	 */
	private boolean hasPhoneRadio() {
		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		return (tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
	}

	/**
	 * Builds the text/plain share intent used by the share item and by the share action provider.
	 */
	private Intent createShareIntent() {
		String toShare = "";

		if (audioService != null && audioService.hasCurrentTrack()) {
			String title = audioService.getCurrentTrackName();
			// The service's track name wins unless it is the no_track placeholder; a stream's URI
			// is appended after it.
			if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
				toShare = getString(R.string.listening_to, title);
			}

			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.isStream()) {
				if (toShare.length() > 0) {
					toShare += " ";
				}
				toShare += item.getUri();
			}
		}
		else if (playlist != null && playlist.getPosition() != -1) {
			// Without a current service track, the playlist's current item is described by
			// buildNowPlayingText.
			toShare = buildNowPlayingText(playlist.getCurrentItem());
		}
		// Any empty result falls back to sharing the action bar title.
		if (toShare.length() == 0) {
			toShare = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeStyle));
		}

		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, toShare);

		return shareIntent;
	}

	/**
	 * Shows the spinner in the refresh item. When the menu is not built yet, it leaves
	 * startProgressWhenReady set so onCreateOptionsMenu can show it.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			startProgressWhenReady = false;
		}
		else {
			startProgressWhenReady = true;
		}
	}

	/**
	 * Also clears any deferred request, so a menu built later does not start a spinner.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		startProgressWhenReady = false;
	}

	/**
	 * Saves the current playlist to the JSON file through the manager.
	 */
	final void savePlaylist() {
		Intent service = new Intent("com.dalvotro.boxing.Audio110948.PlaylistManager.action.SAVE", null, this, Audio110948_PlaylistManager.class);
		service.putExtra("com.dalvotro.boxing.PlaylistManager.extra.FILENAME", "Audio110948_playlist.json");
		// The playlist passes through the static slot because the intent carries only the file
		// name.
		Audio110948_PlaylistManager.setPlaylist(playlist);
		startService(service);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
	}

	/**
	 * LifecycleTracker is told before the superclass handles the back press.
	 */
	@Override
	public void onBackPressed() {
		LifecycleTracker.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Handles the transport buttons and the shuffle and repeat indicators; each branch returns
	 * once its button has been handled.
	 */
	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();
			// Play hands the playlist to the service and starts at the playlist's position, or at
			// 0 without a playlist.
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.play();

					Intent service = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					// The play action carries a PLAYER_TYPE of 1, the same as the bind intent in
					// onStart.
					service.putExtra("com.dalvotro.boxing.extra.TRACK_INDEX", playlist != null ? playlist.getPosition() : 0);
					service.putExtra("com.dalvotro.boxing.extra.PLAYER_TYPE", 1);
					startService(service);
				}

				return;
			}

			// Pause and stop are forwarded as service actions whenever the service object is
			// known.
			if (id == R.id.pause) {
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}

				return;
			}

			if (id == R.id.stop) {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}

				return;
			}

			// While this playlist plays, prev and next go to the service. Otherwise only the
			// playlist's position moves, and the list is redrawn to show it.
			if (id == R.id.prev) {
				if (isPlaylistPlaying()) {
					startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
				}
				else if (playlist != null) {
					// Only the playlist's position changes here; nothing is sent to the service.
					playlist.moveToPrevious();

					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}

				return;
			}

			if (id == R.id.next) {
				if (isPlaylistPlaying()) {
					startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
				}
				else if (playlist != null) {
					playlist.advance(AdvanceMode.MANUAL);

					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}

				return;
			}

			if (id == R.id.indicator_shuffle_box) {
				ShuffleMode shuffle = getShuffleMode();
				ShuffleMode newShuffle;
				String shuffleText;
				if (shuffle == ShuffleMode.SEQUENTIAL) {
					newShuffle = ShuffleMode.SHUFFLE;
					shuffleText = getString(R.string.audio_shuffle_is_on);
				}
				else {
					newShuffle = ShuffleMode.SEQUENTIAL;
					shuffleText = getString(R.string.audio_shuffle_is_off);
				}
				return;
			}

			// Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, with a short toast naming
			// each new mode.
			if (id == R.id.indicator_repeat_box) {
				RepeatMode repeatMode = getRepeatMode();
				switch (repeatMode) {
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
					return;
				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
					return;
				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
					return;
				default:
					return;
				}
			}
		}
	}

	/**
	 * The group id picks the action and the item id carries the adapter position set in
	 * onCreateContextMenu. Every known group returns true, even when its flag or a missing service
	 * leaves nothing to do.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem menuItem) {
		int menuItemIndex = menuItem.getItemId();
		if (menuItemIndex != View.NO_ID) {
			// For example, an offset of 0 and a long press on row 3 in the share group share
			// playlist item 3.
			int listIndex = menuItemIndex + listOffset;
			switch (menuItem.getGroupId()) {
			case CONTEXT_MENU_ITEM_RINGTONE:
				// The flag is checked again here, in addition to when the menu is built.
				if (ringtoneEnabled) {
					setAsSound(listIndex, RingtoneManager.TYPE_RINGTONE);
				}
				return true;

			case CONTEXT_MENU_ITEM_NOTIFICATION:
				if (notificationEnabled) {
					setAsSound(listIndex, RingtoneManager.TYPE_NOTIFICATION);
				}
				return true;

			case CONTEXT_MENU_ITEM_ALARM_TONE:
				if (alarmEnabled) {
					setAsSound(listIndex, RingtoneManager.TYPE_ALARM);
				}
				return true;

			case CONTEXT_MENU_ITEM_SHARE:
				if (shareEnabled) {
					Intent shareIntent = null;

					if (playlist != null) {
						AudioItem item = playlist.getItem(listIndex);
						if (item != null) {
							String toShare = buildNowPlayingText(item);
							if (toShare.length() == 0) {
								toShare = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeStyle));
							}

							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT, toShare);
						}
						else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					}
					else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}

					if (shareIntent != null) {
						startActivity(shareIntent);
					}
				}
				return true;

			// Download and autoplay differ only in the autoplay flag. Only cacheable items that
			// are not live are downloaded.
			case CONTEXT_MENU_ITEM_TRACK_DOWNLOAD:
				if (playlist != null) {
					AudioItem item = playlist.getItem(listIndex);
					if (item != null && item.isCacheable() && !item.getType().isLive()) {
						// With the cache service unbound, the request is sent to the service by
						// intent instead.
						if (audioCacheService != null) {
							audioCacheService.startDownload(item.getUri(), false, false);
						}
						else {
							Intent service = new Intent("com.dalvotro.boxing.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							service.putExtra("com.dalvotro.boxing.extra.FROM_URI", item.getUri());
							service.putExtra("com.dalvotro.boxing.extra.AUTOPLAY", false);
							startService(service);
						}
					}
				}
				return true;

			case CONTEXT_MENU_ITEM_TRACK_AUTOPLAY:
				if (playlist != null) {
					AudioItem item = playlist.getItem(listIndex);
					if (item != null && item.isCacheable() && !item.getType().isLive()) {
						if (audioCacheService != null) {
							audioCacheService.startDownload(item.getUri(), false, true);
						}
						else {
							Intent service = new Intent("com.dalvotro.boxing.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							service.putExtra("com.dalvotro.boxing.extra.FROM_URI", item.getUri());
							service.putExtra("com.dalvotro.boxing.extra.AUTOPLAY", true);
							startService(service);
						}
					}
				}
				return true;

			// Cancel needs a bound cache service; there is no fallback intent for it.
			case CONTEXT_MENU_ITEM_TRACK_CANCEL:
				if (playlist != null && audioCacheService != null) {
					AudioItem item = playlist.getItem(listIndex);
					if (item != null) {
						audioCacheService.cancelDownload(item.getUri());
					}
				}
				return true;

			// Delete falls back to a DELETE intent when the cache service is unbound.
			case CONTEXT_MENU_ITEM_TRACK_DELETE:
				if (playlist != null) {
					AudioItem item = playlist.getItem(listIndex);
					if (item != null) {
						if (audioCacheService != null) {
							audioCacheService.deleteCached(item.getUri());
						}
						else {
							Intent service = new Intent("com.dalvotro.boxing.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							service.putExtra("com.dalvotro.boxing.extra.FROM_URI", item.getUri());
							startService(service);
						}
					}
				}
				return true;

			// Sets the item, then shows the progress dialog; onPrepareDialog starts the fetch from
			// gettingTrackInfoItem.
			case CONTEXT_MENU_ITEM_TRACK_INFO:
				if (playlist != null) {
					AudioItem item = playlist.getItem(listIndex);
					if (item != null) {
						gettingTrackInfoItem = item;
						showDialog(DIALOG_ID_GETTING_TRACK_INFO);
					}
				}
				return true;

			// Reset redraws the list if either branch ran.
			case CONTEXT_MENU_ITEM_TRACK_RESET:
				if (audioService != null && playlist != null) {
					boolean update = false;

					// When this playlist plays and can play the track, the player is stopped, and
					// with a bound cache service the track's saved progress is set to 0.
					if (playlist.matchesPlaylist(audioService.getPlaylist()) && playlist.canPlayAt(listIndex)) {
						audioService.play();
						audioService.setAutoAdvance(false);
						audioService.stopPlayer();
						if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getUri(listIndex), 0);
						}
						update = true;
					}
					else if (audioCacheService != null) {
						audioCacheService.setProgress(playlist.getUri(listIndex), 0);
						update = true;
					}

					if (update) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				return true;

			// Play and play-next both start the chosen track at once.
			case CONTEXT_MENU_ITEM_TRACK_PLAY:
				playTrack(listIndex);
				return true;

			case CONTEXT_MENU_ITEM_TRACK_PLAY_NEXT:
				playTrack(listIndex);
				return true;

			// Pause and stop act only when the service plays this playlist and the index is
			// playable.
			case CONTEXT_MENU_ITEM_TRACK_PAUSE:
				if (audioService != null && playlist != null && playlist.matchesPlaylist(audioService.getPlaylist()) && playlist.canPlayAt(listIndex)) {
					audioService.play();
					audioService.setAutoAdvance(false);

					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
				return true;

			case CONTEXT_MENU_ITEM_TRACK_STOP:
				if (audioService != null && playlist != null && playlist.matchesPlaylist(audioService.getPlaylist()) && playlist.canPlayAt(listIndex)) {
					audioService.play();
					audioService.setAutoAdvance(false);

					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
				return true;
			}
		}

		return super.onContextItemSelected(menuItem);
	}

	/**
	 * Sets up the list screen, restores saved track info and flags, and starts getting a playlist.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);

		// The style is resolved only once; -1 is the unset marker from the constructor.
		if (themeStyle == -1) {
			themeStyle = ActionBarHelper.getThemeStyle(this);
		}

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			// The theme resource is chosen by the "classic" name through the shared ThemeHelper.
			ActionBarHelper.setupActionBar(actionBar, false, themeHelper.getThemeResource(this, "classic"));
			ActionBarHelper.applyThemeStyle(this, actionBar, themeStyle);
		}

		ListView lv = getListView();
		// Long presses on rows open the menu built in onCreateContextMenu.
		registerForContextMenu(lv);

		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.load(backgroundImage, getResources(), R.drawable.audio110948_background_image);
		}

		boolean needLoadTrackInfo = false;

		// Restoring these lets a dialog, status line and spinner that were showing come back after
		// recreation.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean(KEY_SHOWING_TRACK_INFO);

			lastBadHtmlUri = savedInstanceState.getString(KEY_LAST_BAD_HTML_URI);

			gettingTrackInfoItem = (AudioItem) savedInstanceState.getParcelable(KEY_GETTING_TRACK_INFO);
			// A pending fetch or a showing dialog means the track info must be rebuilt.
			needLoadTrackInfo = gettingTrackInfoItem != null || showingTrackInfo;

			trackInfoTitle = savedInstanceState.getString(KEY_TRACK_INFO_TITLE);
			trackInfoAlbum = savedInstanceState.getString(KEY_TRACK_INFO_ALBUM);
			trackInfoArtist = savedInstanceState.getString(KEY_TRACK_INFO_ARTIST);
			trackInfoYear = savedInstanceState.getString(KEY_TRACK_INFO_YEAR);
			trackInfoShoutcast = savedInstanceState.getString(KEY_TRACK_INFO_SHOUTCAST);
			trackInfoDescription = savedInstanceState.getString(KEY_TRACK_INFO_DESCRIPTION);
			trackInfoScrollY = savedInstanceState.getInt(KEY_TRACK_INFO_SCROLL_Y, 0);

			statusText = savedInstanceState.getString(KEY_STATUS_TEXT);
			if (statusText != null) {
				setStatusText(statusText);
			}

			startProgressWhenReady = savedInstanceState.getBoolean(KEY_START_PROGRESS_WHEN_ACTION_READY);
			needRefreshAction = savedInstanceState.getBoolean(KEY_NEED_REFRESH_ACTION);
			playlistIsExpandable = savedInstanceState.getBoolean(KEY_PLAYLIST_IS_EXPANDABLE);
		}

		// Cleared on every create, so updateListView does not sync during this start.
		needsPlaylistSync = false;

		// With no manager work pending, a saved playlist is loaded, with a max age of 0 when track
		// info must come back and one day otherwise.
		if (!Audio110948_PlaylistManager.hasPendingState(this)) {
			playlistIsExpandable = Playlist.exists(this);
			if (playlistIsExpandable) {
				needRefreshAction = true;
				loadPlaylist(needLoadTrackInfo || showingTrackInfo ? 0 : MILLISECS_PER_DAY);
			}
			else {
				// Without a saved playlist, the playlist is built in place and shown at once,
				// without the manager.
				Playlist newPlaylist = new PlaylistBuilder(this)
						.setName("Audio110948/playlist_562510_527763_110948")
						.setContext(this)
						.setTrigger(PlaylistTrigger.MANUAL)
						.setShuffleMode(getShuffleMode())
						.setRepeatMode(getRepeatMode())
						.setTag(getClass().getName())
						.build();
				playlist = newPlaylist;
				updateListView(lv);
			}
		}
		else {
			// With work pending, the result will arrive by broadcast. The flags are recomputed
			// only on a fresh start, since a restored bundle already carries them.
			if (savedInstanceState == null) {
				playlistIsExpandable = Playlist.exists(this);
				needRefreshAction = playlistIsExpandable;
			}
			// A running expansion gets its spinner back.
			if (Audio110948_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}

		// The hardware volume keys change the music stream on this screen.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// LifecycleTracker receives the content layout.
		LifecycleTracker.attachLayout(this, (LinearLayout) findViewById(R.id.contentLayout));

		AdHelper.init(this);

		// The rotation is recorded so that onPause can tell a rotation from leaving.
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			lastRotation = display.getRotation();
		}
	}

	/**
	 * Builds the long-press menu for a valid playlist index, titled with the item's title or a
	 * generic title.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

		// The same offset is added back in onContextItemSelected, which receives info.position as
		// the item id.
		int listIndex = listOffset + info.position;
		if (playlist != null && playlist.isValidIndex(listIndex)) {
			AudioItem item = playlist.getItem(listIndex);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
			}
			else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			// Ringtone also needs a phone radio, matching the check in setAsSound.
			if (ringtoneEnabled && hasPhoneRadio()) { // NON_GSM
				menu.add(CONTEXT_MENU_ITEM_RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) {
				menu.add(CONTEXT_MENU_ITEM_NOTIFICATION, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add(CONTEXT_MENU_ITEM_ALARM_TONE, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}

			if (shareEnabled) {
				menu.add(CONTEXT_MENU_ITEM_SHARE, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Creates dialogs by id.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;

		switch (id) {
		// Dialog 0 comes from DialogFactory.
		case 0:
			dialog = DialogFactory.create(this);
			break;

		// The fetch dialog spins with no end; its cancel listener handles a user who gives up
		// waiting.
		case DIALOG_ID_GETTING_TRACK_INFO:
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new ProgressCancelListener(this));
			break;

		// The info dialog inflates trackInfoView, so the view exists before onPrepareDialog fills
		// it.
		case DIALOG_ID_TRACK_INFO:
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);

			AlertDialog.Builder builder = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new TrackInfoOkListener(this))
					.setOnCancelListener(new TrackInfoCancelListener(this));
			AlertDialog alertDialog = builder.create();
			dialog = alertDialog;
			break;

		default:
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;
	}

	/**
	 * Builds the options menu from two menu resources.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();

		inflater.inflate(R.menu.soundboard_list_options_menu, menu);

		if (shareMenuEnabled) {
			MenuItem itemShare = menu.findItem(R.id.share);
			if (itemShare != null) {
				// The provider gets an intent built now, so its text reflects the track at the
				// time the menu was created.
				ShareActionProvider shareActionProvider = (ShareActionProvider) itemShare.getActionProvider();
				if (shareActionProvider != null) {
					shareActionProvider.setShareHistoryFileName("share_history.xml");
					shareActionProvider.setShareIntent(createShareIntent());
				}
			}
		}
		else {
			menu.removeItem(R.id.share);
		}

		inflater.inflate(R.menu.default_options_menu, menu);
		// The refresh item is kept only when needRefreshAction is set, and a deferred spinner
		// starts here.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (startProgressWhenReady) {
				showRefreshProgress();
			}
		}
		else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Tears down the activity when it is destroyed.
	 */
	@Override
	protected void onDestroy() {
		LifecycleTracker.onDestroy(this);

		super.onDestroy();

		// Outside a configuration change, an active service is told to stop.
		if (audioService != null && !retainingInstance) {
			if (audioService.isActive()) {
				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
			}
		}

		// The task is cancelled with interrupt allowed and then dropped.
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}

		gettingTrackInfoItem = null;

		audioService = null;

		// The drawables are detached from the background image.
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	/**
	 * A tap plays the tapped row, offset by listOffset; negative indexes are ignored.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int listIndex = listOffset + position;
		if (listIndex >= 0) {
			playTrack(listIndex);
		}
		super.onListItemClick(l, v, position, id);
	}

	/**
	 * Handles options menu items.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;

		// result true marks an item as handled; false passes it on to ActionBarHelper and then to
		// the superclass.
		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
			}

			break;

		// The scroll position is saved before expanding, so the reloaded list comes back at the
		// same place.
		case R.id.refresh:
			saveListPosition();
			expandPlaylist();
			break;

		case R.id.share:
			startActivity(createShareIntent());
			break;

		// The shuffle items are passed on unhandled.
		case R.id.shuffle_mode_on:
			result = false;
			break;

		case R.id.shuffle_mode_off:
			result = false;
			break;

		// The repeat items need a playlist; without one they are passed on.
		case R.id.repeat_mode_off:
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
			}
			else {
				result = false;
			}
			break;

		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
			}
			else {
				result = false;
			}
			break;

		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
			}
			else {
				result = false;
			}
			break;

		case R.id.goto_current_track:
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			break;

		default:
			result = false;
			break;
		}

		// Short-circuit order means a handled item never reaches ActionBarHelper or the
		// superclass.
		return result || ActionBarHelper.onItemSelected(this, item) || super.onOptionsItemSelected(item);
	}

	/**
	 * Runs when the activity pauses.
	 */
	@Override
	protected void onPause() {
		LifecycleTracker.onPause(this);
		super.onPause();

		// While audio is active, a stop is sent only if the rotation equals the one recorded in
		// onCreate; a changed rotation skips the stop.
		if (audioService != null && audioService.isActive()) {
			Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			if (display != null) {
				int rotation = display.getRotation();
				if (lastRotation == rotation) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
			}
		}

		// The list position is saved on every pause, so updateListView can restore it.
		saveListPosition();

		// retainingInstance is reset here, so a later destroy that is not a configuration change
		// stops playback again.
		retainingInstance = false;
	}

	/**
	 * Fills the info dialog, or starts the metadata fetch for the progress dialog.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		if (id == DIALOG_ID_TRACK_INFO) {
			// The info dialog is filled only while showingTrackInfo is set and the view exists.
			if (showingTrackInfo && trackInfoView != null) {
				TextView tv = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (tv != null) {
					// A missing or empty title shows track_has_no_title.
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						tv.setText(trackInfoTitle);
					}
					else {
						tv.setText(getString(R.string.track_has_no_title));
					}
				}

				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
				// Each section's heading, divider line and text are shown together when its field
				// has text, and hidden together otherwise; the album, year, shoutcast and
				// description blocks below follow the same pattern.
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (artistText != null) {
						artistText.setText(trackInfoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if (artistText != null) {
						artistText.setVisibility(View.GONE);
					}
				}

				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.VISIBLE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
					}
					if (albumText != null) {
						albumText.setText(trackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.GONE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.GONE);
					}
					if (albumText != null) {
						albumText.setVisibility(View.GONE);
					}
				}

				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.VISIBLE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}
					if (yearText != null) {
						yearText.setText(trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.GONE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.GONE);
					}
					if (yearText != null) {
						yearText.setVisibility(View.GONE);
					}
				}

				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if (shoutcastText != null) {
						shoutcastText.setText(trackInfoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.GONE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.GONE);
					}
					if (shoutcastText != null) {
						shoutcastText.setVisibility(View.GONE);
					}
				}

				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (descriptionText != null) {
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);

						final ScrollView sv = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (sv != null) {
							sv.post(new ScrollToEndRunnable(this, sv));
						}
					}
				}
				else {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.GONE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.GONE);
					}
					if (descriptionText != null) {
						descriptionText.setVisibility(View.GONE);
					}
				}
			}
		}
		else if (id == DIALOG_ID_GETTING_TRACK_INFO) {
			// The fetch reads gettingTrackInfoItem, set by the context menu or restored in
			// onCreate.
			final AudioItem currentItem = gettingTrackInfoItem;

			if (currentItem != null) {
				// Live items fetch stream metadata through StreamMetadataCallback; other items
				// read file metadata through MetadataCallback.
				if (currentItem.getType().isLive()) {
					// Live streams reuse the cached result when the URI equals lastBadHtmlUri, and
					// only fetch again for a new URI.
					if (hasNewHtml(currentItem.getUri())) {
						gettingTrackInfoItem = currentItem;
						StreamMetadataCallback callback = new StreamMetadataCallback(this, currentItem);
						StreamMetadataLoadTask task = new StreamMetadataLoadTask(callback);
						loadTask = task;
						task.execute(currentItem.getUri());
					}
					else {
						postTrackInfo(currentItem, StreamMetadata.empty());
					}
				}
				else {
					gettingTrackInfoItem = currentItem;

					MetadataCallback callback = new MetadataCallback(this, currentItem);

					// Asset items are opened from the app's assets; other items are loaded from
					// their URI by RemoteMetadataLoadTask.
					if (currentItem.isAsset()) {
						MetadataLoadTask task = new MetadataLoadTask(callback);
						loadTask = task;

						try {
							String uri = currentItem.getUri();
							String playlistFolder = playlist.getFolder();
							String uriWithFolder;
							// For example, folder "sounds" and uri "a.mp3" give "sounds/a.mp3"; an
							// empty folder leaves the uri unchanged.
							if (playlistFolder != null && !"".equals(playlistFolder)) {
								uriWithFolder = playlistFolder + "/" + uri;
							}
							else {
								uriWithFolder = uri;
							}
							AssetManager assets = getAssets();
							AssetFileDescriptor assetFileDescriptor = assets.openFd(uriWithFolder);
							task.execute(assetFileDescriptor);
						}
						catch (IOException e) {
							// An open failure clears the fetch state and posts
							// MetadataErrorRunnable instead of starting the task.
							e.printStackTrace();
							loadTask = null;

							gettingTrackInfoItem = null;
							if (handler != null) {
								handler.post(new MetadataErrorRunnable(this, currentItem));
							}
						}
					}
					else {
						RemoteMetadataLoadTask task = new RemoteMetadataLoadTask(callback);
						loadTask = task;
						task.execute(currentItem.getUri());
					}
				}
			}
			else if (handler != null) {
				// With no item to fetch, NoItemRunnable is posted to handle the empty case.
				handler.post(new NoItemRunnable(this));
			}
		}
	}

	/**
	 * Marks the current repeat mode in the options menu before it shows.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem itemRepeat = menu.findItem(R.id.repeat_mode);

		if (itemRepeat != null) {
			SubMenu subMenuRepeat = itemRepeat.getSubMenu();
			if (subMenuRepeat != null) {
				RepeatMode repeat = getRepeatMode();
				int repeatId;
				// Checks the repeat submenu entry that matches the stored mode; OFF and any other
				// value check the off entry.
				switch (repeat) {
				case ONE_TRACK:
					repeatId = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					repeatId = R.id.repeat_mode_all;
					break;
				case OFF:
				default:
					repeatId = R.id.repeat_mode_off;
					break;
				}

				MenuItem repeatMenuItem = subMenuRepeat.findItem(repeatId);

				if (repeatMenuItem != null) {
					repeatMenuItem.setChecked(true);
				}
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Refreshes a manager-backed playlist when the activity comes back.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		// A playlist left EXPANDED is expanded again, and a SAVED one is reloaded with one day's
		// max age.
		if (playlistIsExpandable) {
			LifecycleTracker.onRestart();
			PlaylistStatus status = Audio110948_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(MILLISECS_PER_DAY);
			}
		}
	}

	/**
	 * Keeps only the list state; onResume applies it and then clears it.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		listState = savedInstanceState.getParcelable(KEY_LIST_STATE);
	}

	/**
	 * Applies any pending list state before reporting the resume to LifecycleTracker.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		// The state is applied once, so a later resume does not jump back.
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}

		LifecycleTracker.onResume(this);
	}

	/**
	 * The framework calls this on a configuration change, before onDestroy. The flag keeps
	 * onDestroy and onUserLeaveHint from stopping playback.
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Saves the list's scroll state and every value that onCreate restores.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);

		// The list state is also kept in the field.
		listState = getListView().onSaveInstanceState();
		savedInstanceState.putParcelable(KEY_LIST_STATE, listState);

		if (gettingTrackInfoItem != null) {
			savedInstanceState.putParcelable(KEY_GETTING_TRACK_INFO, gettingTrackInfoItem);
		}

		savedInstanceState.putString(KEY_LAST_BAD_HTML_URI, lastBadHtmlUri);
		savedInstanceState.putBoolean(KEY_SHOWING_TRACK_INFO, showingTrackInfo);
		// The dialog's scroll offset is written only while the dialog shows; otherwise no key is
		// stored and onCreate reads 0.
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				savedInstanceState.putInt(KEY_TRACK_INFO_SCROLL_Y, trackInfoScrollY);
			}
		}
		savedInstanceState.putString(KEY_TRACK_INFO_TITLE, trackInfoTitle);
		savedInstanceState.putString(KEY_TRACK_INFO_ALBUM, trackInfoAlbum);
		savedInstanceState.putString(KEY_TRACK_INFO_ARTIST, trackInfoArtist);
		savedInstanceState.putString(KEY_TRACK_INFO_YEAR, trackInfoYear);
		savedInstanceState.putString(KEY_TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
		savedInstanceState.putString(KEY_TRACK_INFO_DESCRIPTION, trackInfoDescription);

		savedInstanceState.putBoolean(KEY_START_PROGRESS_WHEN_ACTION_READY, startProgressWhenReady);
		savedInstanceState.putBoolean(KEY_NEED_REFRESH_ACTION, needRefreshAction);

		savedInstanceState.putBoolean(KEY_PLAYLIST_IS_EXPANDABLE, playlistIsExpandable);

		savedInstanceState.putString(KEY_STATUS_TEXT, statusText);
	}

	/**
	 * Refreshes the theme and player type, binds the services when not bound, and registers the
	 * receivers.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		LifecycleTracker.onStart(this);

		ActionBarHelper.updateTheme(getSupportActionBar(), themeStyle);

		// The player type is re-read from PodcastPreferences on each start.
		playerType = PodcastPreferences.getPlayerType(this);

		seekBar = (SeekBar) findViewById(R.id.seek_bar);
		// The seek bar range is the service's track duration.
		if (seekBar != null && audioService != null) {
			seekBar.setMax(audioService.getDuration());
		}

		// bindRequested covers the gap until the connection reports back, so a second onStart does
		// not bind again.
		if (!serviceBound && !bindRequested) {
			bindRequested = true;
			Intent service = new Intent("com.dalvotro.boxing.soundboard.action.START", null, this, SoundboardService.class);
			service.putExtra("com.dalvotro.boxing.extra.PLAYER_TYPE", 1);
			bindService(service, audioServiceConnection, BIND_AUTO_CREATE);
		}

		// The cache service is bound through its own connection and flag.
		if (!cacheServiceBound) {
			bindService(new Intent("com.dalvotro.boxing.AudioCache.action.START", null, this, AudioCacheService.class), audioCacheServiceConnection, BIND_AUTO_CREATE);
		}

		// Each receiver is null-checked, so a repeated onStart registers it only once; onStop
		// unregisters it and sets it back to null.
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.dalvotro.boxing.broadcast.STATE_CHANGED");
			filter.addAction("com.dalvotro.boxing.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.dalvotro.boxing.broadcast.POSITION_CHANGED");
			filter.addAction("com.dalvotro.boxing.broadcast.TRACK_CHANGED");
			filter.addAction("com.dalvotro.boxing.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}

		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.dalvotro.boxing.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.dalvotro.boxing.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, filter);
			}
		}

		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter("com.dalvotro.boxing.Audio110948.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.dalvotro.boxing.Audio110948.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.dalvotro.boxing.Audio110948.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.dalvotro.boxing.Audio110948.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.dalvotro.boxing.Audio110948.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}
	}

	/**
	 * Releases what onStart acquired.
	 */
	@Override
	protected void onStop() {
		super.onStop();

		// An expandable playlist is saved on stop unless the manager reports it already saved.
		if (playlistIsExpandable) {
			if (!Audio110948_PlaylistManager.isSaved(this)) {
				savePlaylist();
			}
		}

		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}

		// Each flag is reset after unbinding, so onStart binds again.
		if (serviceBound) {
			unbindService(audioServiceConnection);
			serviceBound = false;
			bindRequested = false;
		}

		if (cacheServiceBound) {
			unbindService(audioCacheServiceConnection);
			cacheServiceBound = false;
		}

		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}

		if (setRingtoneReceiver != null) {
			unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}

		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}

		// The cached views are dropped, so they are looked up again after the next start.
		trackTitleView = null;
		seekBar = null;

		// Any spinner and deferred spinner request end with the stop.
		hideRefreshProgress();

		LifecycleTracker.onStop(this);
	}

	/**
	 * Handles the user choosing to leave.
	 */
	@Override
	protected void onUserLeaveHint() {
		if (audioService != null && !retainingInstance && audioService.isActive()) {
			startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
		}
	}

	/**
	 * Bundle keys. Each must match between onSaveInstanceState and onCreate, or the value reads
	 * back as null, false or 0.
	 */
	private static final String KEY_LIST_STATE = "listState";

	/**
	 * The key is used exactly as written.
	 */
	private static final String KEY_LAST_BAD_HTML_URI = "LastBad7Html";

	private static final String KEY_GETTING_TRACK_INFO = "GettingTrackInfo";
	private static final String KEY_SHOWING_TRACK_INFO = "ShowingTrackInfo";
	private static final String KEY_TRACK_INFO_TITLE = "TrackInfoTitle";
	private static final String KEY_TRACK_INFO_ALBUM = "TrackInfoAlbum";
	private static final String KEY_TRACK_INFO_ARTIST = "TrackInfoArtist";
	private static final String KEY_TRACK_INFO_YEAR = "TrackInfoYear";
	private static final String KEY_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
	private static final String KEY_TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
	private static final String KEY_STATUS_TEXT = "StatusText";
	private static final String KEY_TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
	private static final String KEY_START_PROGRESS_WHEN_ACTION_READY = "StartProgressWhenActionReady";
	private static final String KEY_NEED_REFRESH_ACTION = "NeedRefreshAction";
	private static final String KEY_PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";

	/**
	 * Context menu group ids. onContextItemSelected switches on the group, so the values must stay
	 * distinct.
	 */
	private static final int CONTEXT_MENU_ITEM_TRACK_AUTOPLAY = 11;
	private static final int CONTEXT_MENU_ITEM_TRACK_DOWNLOAD = 12;
	private static final int CONTEXT_MENU_ITEM_TRACK_CANCEL = 13;
	private static final int CONTEXT_MENU_ITEM_TRACK_PLAY = 14;
	private static final int CONTEXT_MENU_ITEM_TRACK_PLAY_NEXT = 15;
	private static final int CONTEXT_MENU_ITEM_TRACK_PAUSE = 16;
	private static final int CONTEXT_MENU_ITEM_TRACK_STOP = 17;
	private static final int CONTEXT_MENU_ITEM_TRACK_RESET = 18;
	private static final int CONTEXT_MENU_ITEM_TRACK_DELETE = 19;
	private static final int CONTEXT_MENU_ITEM_TRACK_INFO = 6;
	private static final int CONTEXT_MENU_ITEM_SHARE = 4;
	private static final int CONTEXT_MENU_ITEM_ALARM_TONE = 3;
	private static final int CONTEXT_MENU_ITEM_NOTIFICATION = 2;
	private static final int CONTEXT_MENU_ITEM_RINGTONE = 1;

	/**
	 * Dialog ids passed to showDialog; id 0 is taken by the DialogFactory dialog in
	 * onCreateDialog.
	 */
	static final int DIALOG_ID_GETTING_TRACK_INFO = 3;
	static final int DIALOG_ID_TRACK_INFO = 2;

	/**
	 * 24 × 60 × 60 × 1000 = 86400000 ms, the max age passed to loadPlaylist outside a track info
	 * restore.
	 */
	private static final long MILLISECS_PER_DAY = 86400000L;

	/**
	 * updateListView checks this flag and clears it; onCreate sets it to false.
	 */
	boolean needsPlaylistSync;

	/**
	 * Posted to the seek bar by AudioServiceReceiver when playback starts.
	 */
	Runnable progressUpdateRunnable;

	/**
	 * The time label is looked up lazily, as the audio service receiver does.
	 */
	void setTimeCurrentText(String text) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(text);
		}
	}
}
