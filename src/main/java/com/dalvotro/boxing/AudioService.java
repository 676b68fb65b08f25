package com.dalvotro.boxing;

import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.IBinder;

import java.io.IOException;

/**
 * Plays the current item of a playlist with a MediaPlayer. Screens bind it to share the playlist
 * and start it with the play, pause, stop, previous and next actions; it broadcasts its state,
 * position, track changes and errors.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
	static final String STATE_STOPPED = "STOPPED";
	static final String STATE_PREPARING = "PREPARING";
	static final String STATE_PLAYING = "PLAYING";
	static final String STATE_PAUSED = "PAUSED";

	private MediaPlayer player;
	private Playlist playlist;
	/**
	 * The item to play; while the player is in use, the item it holds.
	 */
	private AudioItem currentItem;
	private String state = STATE_STOPPED;
	/**
	 * Taken from each start or bind intent and sent with STATE_CHANGED. An intent without the
	 * extra keeps the last value.
	 */
	private int playerType;
	/**
	 * When true, a track that cannot be played is skipped for the next one.
	 */
	private boolean autoAdvance = true;
	/**
	 * Tracks that failed in a row, so that skipping stops once every track has failed.
	 */
	private int failures;
	boolean debug;

	public String getPlayAction() {
		return "com.dalvotro.boxing.audio.action.PLAY";
	}

	public String getPauseAction() {
		return "com.dalvotro.boxing.audio.action.PAUSE";
	}

	public String getStopAction() {
		return "com.dalvotro.boxing.audio.action.STOP";
	}

	public String getPreviousAction() {
		return "com.dalvotro.boxing.audio.action.PREVIOUS";
	}

	public String getNextAction() {
		return "com.dalvotro.boxing.audio.action.NEXT";
	}

	public Playlist getPlaylist() {
		return playlist;
	}

	public void setPlaylist(Playlist playlist) {
		this.playlist = playlist;
	}

	public int getPlaylistIndex() {
		// 0 when there is no playlist.
		return playlist != null ? playlist.getIndex() : 0;
	}

	/**
	 * Makes the playlist's current item the one to play; nothing changes when there is none. A
	 * player holding another item is released, so the play action starts the new one.
	 */
	public void play() {
		AudioItem item = playlist != null ? playlist.getCurrentItem() : null;
		if (item != null) {
			// A different track drops the old player and sets STOPPED without a broadcast;
			// broadcastState below sends the new state.
			if (!AudioItem.isSameItem(item, currentItem)) {
				releasePlayer();
				state = STATE_STOPPED;
			}
			currentItem = item;
			broadcastState();
		}
	}

	public void setAutoAdvance(boolean autoAdvance) {
		this.autoAdvance = autoAdvance;
	}

	public void updateSettings(boolean debug) {
		this.debug = debug;
	}

	public RepeatMode getRepeatMode() {
		return playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
	}

	public void setRepeatMode(RepeatMode repeatMode) {
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
	}

	public ShuffleMode getShuffleMode() {
		return playlist != null ? playlist.getShuffleMode() : ShuffleMode.SEQUENTIAL;
	}

	public AudioItem getCurrentItem() {
		return currentItem;
	}

	public boolean hasCurrentTrack() {
		return currentItem != null;
	}

	public String getCurrentTrackName() {
		return currentItem != null ? currentItem.getTitle() : getString(R.string.no_track);
	}

	public boolean isPlaying() {
		return STATE_PLAYING.equals(state);
	}

	public boolean isLoading() {
		return STATE_PREPARING.equals(state);
	}

	/**
	 * True while the player is in use: loading, playing or paused.
	 */
	public boolean isActive() {
		return !STATE_STOPPED.equals(state);
	}

	/**
	 * The position in milliseconds, -1 when no track is playing or paused.
	 */
	public int getCurrentPosition() {
		// The player is asked only in PLAYING or PAUSED, since MediaPlayer allows position queries
		// only once prepared.
		return isPlaying() || STATE_PAUSED.equals(state) ? player.getCurrentPosition() : -1;
	}

	/**
	 * The track's length in milliseconds, 0 while it is not known.
	 */
	public int getDuration() {
		// 0 while preparing, since the player's duration is valid only once it is prepared.
		return isPlaying() || STATE_PAUSED.equals(state) ? player.getDuration() : 0;
	}

	/**
	 * Tells the screens to redraw for the current state.
	 */
	public void notifyPlaylistChanged() {
		broadcastState();
	}

	public void stopPlayer() {
		releasePlayer();
		setState(STATE_STOPPED);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			// Every start intent may switch the player type. Without the extra, the last type is
			// kept.
			playerType = intent.getIntExtra("com.dalvotro.boxing.extra.PLAYER_TYPE", playerType);
			if (getPlayAction().equals(action)) {
				int index = intent.getIntExtra("com.dalvotro.boxing.extra.TRACK_INDEX", -1);
				// A missing extra gives -1, and an index the playlist does not accept makes the
				// play action do nothing.
				if (playlist != null && playlist.isValidIndex(index)) {
					playlist.setPosition(index);
					play();
					// play() sets STOPPED for a different track, so PAUSED here means the same
					// track, which resumes from its position. Any other state restarts the track
					// from its beginning.
					if (STATE_PAUSED.equals(state)) {
						resume();
					}
					else {
						startCurrent();
					}
				}
			}
			else if (getPauseAction().equals(action)) {
				// Pause acts only from PLAYING; a pause while preparing is ignored.
				if (isPlaying()) {
					player.pause();
					setState(STATE_PAUSED);
				}
			}
			else if (getStopAction().equals(action)) {
				stopPlayer();
			}
			else if (getPreviousAction().equals(action)) {
				// Nothing happens when the playlist does not move back.
				if (playlist != null && playlist.moveToPrevious()) {
					startCurrent();
				}
			}
			else if (getNextAction().equals(action)) {
				if (playlist != null && playlist.advance(AdvanceMode.MANUAL)) {
					startCurrent();
				}
			}
			else if ("com.dalvotro.boxing.audio.action.PLAY_IF_PAUSED".equals(action)) {
				AudioItem item = intent.getParcelableExtra("com.dalvotro.boxing.extra.AUDIO_ITEM");
				// isSameItem is false for a null or different item, so either leaves the player
				// paused.
				if (STATE_PAUSED.equals(state) && AudioItem.isSameItem(item, currentItem)) {
					resume();
				}
			}
		}
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// The type is also read on bind, because a bind does not pass through onStartCommand.
		playerType = intent.getIntExtra("com.dalvotro.boxing.extra.PLAYER_TYPE", playerType);
		return new ServiceBinder(this);
	}

	@Override
	public void onDestroy() {
		releasePlayer();
		super.onDestroy();
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mp.start();
		// A track that starts ends the run of failures.
		failures = 0;
		setState(STATE_PLAYING);
	}

	/**
	 * The playlist's repeat mode decides what follows: the next track, the same one again, or a
	 * stop after the last.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		if (playlist != null && playlist.advance(AdvanceMode.AUTOMATIC)) {
			startCurrent();
		}
		else {
			stopPlayer();
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		fail();
		// Returning true marks the error as handled, so MediaPlayer does not also call
		// onCompletion.
		return true;
	}

	private void resume() {
		player.start();
		setState(STATE_PLAYING);
	}

	/**
	 * Starts the playlist's current item from its beginning. Assets are opened from the
	 * playlist's folder in the assets, other items from their uri.
	 */
	private void startCurrent() {
		// The playlist is non-null here, since every caller checks it first.
		currentItem = playlist.getCurrentItem();
		// The old player is released before a new one is made, so only one player exists at a
		// time.
		releasePlayer();
		player = new MediaPlayer();
		player.setOnPreparedListener(this);
		player.setOnCompletionListener(this);
		player.setOnErrorListener(this);
		// TRACK_CHANGED goes out before preparing, so screens update even if the track then fails.
		sendBroadcast(newBroadcast("com.dalvotro.boxing.broadcast.TRACK_CHANGED"));
		try {
			if (currentItem.isAsset()) {
				AssetFileDescriptor afd = getAssets().openFd(playlist.getFolder() + "/" + currentItem.getUri());
				player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
				// The descriptor may be closed once setDataSource has returned.
				afd.close();
			}
			else {
				player.setDataSource(currentItem.getUri());
			}
			// prepareAsync returns at once. onPrepared later starts playback and sets PLAYING.
			player.prepareAsync();
			setState(STATE_PREPARING);
		}
		catch (IOException e) {
			fail();
		}
	}

	private void fail() {
		releasePlayer();
		Intent intent = newBroadcast("com.dalvotro.boxing.broadcast.ERROR");
		intent.putExtra("com.dalvotro.boxing.extra.ERROR_MESSAGE", getString(R.string.unable_to_play, currentItem.getTitle()));
		sendBroadcast(intent);
		failures++;
		// With 3 tracks failing in a row, the third failure makes failures 3, which is not less
		// than 3, so playback stops instead of cycling.
		if (autoAdvance && playlist != null && failures < playlist.getCount() && playlist.advance(AdvanceMode.MANUAL)) {
			startCurrent();
		}
		else {
			// Reset, so the next play starts a fresh count.
			failures = 0;
			setState(STATE_STOPPED);
		}
	}

	private void releasePlayer() {
		if (player != null) {
			player.release();
			player = null;
		}
	}

	private void setState(String state) {
		this.state = state;
		broadcastState();
	}

	/**
	 * The position goes first, so a screen has its time label before the state arrives.
	 */
	private void broadcastState() {
		Intent position = newBroadcast("com.dalvotro.boxing.broadcast.POSITION_CHANGED");
		// The -1 that getCurrentPosition gives without a track is sent as 0.
		position.putExtra("com.dalvotro.boxing.extra.SEEK_POSITION", Math.max(getCurrentPosition(), 0));
		sendBroadcast(position);

		Intent intent = newBroadcast("com.dalvotro.boxing.broadcast.STATE_CHANGED");
		intent.putExtra("com.dalvotro.boxing.extra.STATE", state);
		intent.putExtra("com.dalvotro.boxing.extra.PLAYER_TYPE", playerType);
		sendBroadcast(intent);
	}

	private Intent newBroadcast(String action) {
		Intent intent = new Intent(action);
		// Receivers must list CATEGORY_DEFAULT in their filters, because every category of an
		// intent must appear in a filter for it to match.
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		return intent;
	}
}
