/*
 * Owns a single MediaPlayer and the playlist a bound screen hands over, and moves between the
 * Stopped, Preparing, Playing and Paused states. Transport intents pick a track; playCurrent
 * releases any old player, builds a new one and prepares it asynchronously, and onPrepared starts
 * it unless a pause arrived meanwhile. Every state change is copied into the playlist and
 * broadcast with the player type, so screens can redraw without polling. Completion advances
 * through the playlist or stops; errors stop playback and broadcast a message naming the track.
 * Stopping also calls stopSelf.
 */
package com.norvavio.organtunggalberkah;

import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.IBinder;

import java.io.IOException;

/**
 * The playback service every screen binds and starts. It plays the playlist a screen hands it
 * with MediaPlayer (a bundled asset from the playlist's folder, or a remote file or live stream by
 * URI), takes play, pause, stop, next and previous as intents, and tells the screens' receivers
 * about its state, track, now-playing text, position and errors by broadcast.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnSeekCompleteListener {

    /**
     * Actions, extras and broadcast names all share this prefix, e.g. a state broadcast is PREFIX
     * plus "broadcast.STATE_CHANGED".
     */
    private static final String PREFIX = "com.norvavio.organtunggalberkah.";
    private static final String ACTION_PLAY = PREFIX + "audio.action.PLAY";
    private static final String ACTION_PAUSE = PREFIX + "audio.action.PAUSE";
    private static final String ACTION_STOP = PREFIX + "audio.action.STOP";
    private static final String ACTION_NEXT = PREFIX + "audio.action.NEXT";
    private static final String ACTION_PREVIOUS = PREFIX + "audio.action.PREVIOUS";
    private static final String EXTRA_TRACK_INDEX = PREFIX + "extra.TRACK_INDEX";
    private static final String EXTRA_PLAYER_TYPE = PREFIX + "extra.PLAYER_TYPE";

    /**
     * Null whenever no track is loaded; release drops it and playCurrent is the only place that
     * creates one.
     */
    private MediaPlayer player;
    /**
     * Set by onPrepared and cleared by release; position, duration and seek calls check it before
     * touching the player.
     */
    private boolean prepared;
    private Playlist playlist;
    /**
     * The loaded item, compared in play with the playlist's choice to decide whether to restart;
     * null after stop.
     */
    private AudioItem currentItem;
    /**
     * Changed only through setState, which also mirrors it into the playlist and broadcasts it.
     */
    private PlayerState state = PlayerState.Stopped;
    private boolean autoResume;
    /**
     * Taken from each start intent that carries EXTRA_PLAYER_TYPE, otherwise the last value is
     * kept; echoed in every STATE_CHANGED broadcast.
     */
    private int playerType;

    /**
     * Screens build transport intents with these actions while the constants themselves stay
     * private.
     */
    public static String getPlayAction() {
        return ACTION_PLAY;
    }

    public static String getPauseAction() {
        return ACTION_PAUSE;
    }

    public static String getStopAction() {
        return ACTION_STOP;
    }

    public static String getNextAction() {
        return ACTION_NEXT;
    }

    public static String getPreviousAction() {
        return ACTION_PREVIOUS;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new ServiceBinder<AudioService>(this);
    }

    /** The screens' START intent only binds; the transport intents arrive here. */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent.getAction();
        playerType = intent.getIntExtra(EXTRA_PLAYER_TYPE, playerType);
        if (ACTION_PLAY.equals(action)) {
            // Without a track index the playlist's current index is used, so PLAY after PAUSE
            // returns to the same track.
            play(intent.getIntExtra(EXTRA_TRACK_INDEX, playlist != null ? playlist.getCurrentIndex() : 0));
        } else if (ACTION_PAUSE.equals(action)) {
            if (state == PlayerState.Playing) {
                // player exists here, since Playing is only reached after playCurrent built a
                // player.
                player.pause();
                setState(PlayerState.Paused);
            } else if (state == PlayerState.Preparing) {
                // onPrepared leaves the track paused.
                setState(PlayerState.Paused);
            }
        } else if (ACTION_STOP.equals(action)) {
            stop();
        } else if (ACTION_NEXT.equals(action)) {
            // When next reports false nothing changes here and the current track goes on.
            if (playlist != null && playlist.next(AdvanceReason.MANUAL)) {
                playCurrent();
            }
        } else if (ACTION_PREVIOUS.equals(action)) {
            if (playlist != null && playlist.previous()) {
                playCurrent();
            }
        }
        // The system does not recreate a killed service for this start unless new start intents
        // are pending.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Frees the native player so it does not outlive the service.
        release();
        super.onDestroy();
    }

    public Playlist getPlaylist() {
        return playlist;
    }

    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
    }

    /** Brings the playlist handed in last in step with the player's state. */
    public void applyPlaylist() {
        if (playlist != null) {
            playlist.setPlayerState(state);
        }
    }

    public PlayerState getState() {
        return state;
    }

    /** Nothing is playing, paused or being prepared. */
    public boolean isIdle() {
        return state == PlayerState.Stopped;
    }

    /** The player holds a prepared track, so position and duration can be read. */
    public boolean isPrepared() {
        return prepared;
    }

    public boolean isPlaying() {
        return state == PlayerState.Playing;
    }

    public boolean isPaused() {
        return state == PlayerState.Paused;
    }

    /** The current track comes over the network rather than from the app's assets. */
    public boolean isStreaming() {
        return currentItem != null && !currentItem.isAsset();
    }

    public boolean hasCurrentTrack() {
        return currentItem != null;
    }

    public AudioItem getCurrentItem() {
        return currentItem;
    }

    public String getNowPlayingText() {
        return currentItem != null ? currentItem.getTitle() : "";
    }

    /** The position in milliseconds, or -1 when no track is prepared. */
    public int getPosition() {
        return prepared ? player.getCurrentPosition() : -1;
    }

    /** The duration in milliseconds, or 0 when no track is prepared. */
    public int getDuration() {
        return prepared ? player.getDuration() : 0;
    }

    public void seekTo(int milliseconds) {
        if (prepared) {
            player.seekTo(milliseconds);
        }
    }

    public RepeatMode getRepeatMode() {
        return playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
    }

    public void setRepeatMode(RepeatMode repeatMode) {
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }
    }

    public PlaylistMode getPlaylistMode() {
        return playlist != null ? playlist.getPlaylistMode() : PlaylistMode.SEQUENTIAL;
    }

    /** The screens clear it before each play, pause, stop or seek they ask for. */
    public void setAutoResume(boolean autoResume) {
        this.autoResume = autoResume;
    }

    /** True while the flag set with setAutoResume asks a screen to start playing by itself. */
    public boolean shouldAutoPlay() {
        return autoResume;
    }

    /** Resumes the track at index when it is the one paused, goes on with it when it is already
     * playing or preparing, else plays it from the start, in SHUFFLE mode first in a new order. */
    private void play(int index) {
        if (playlist == null) {
            return;
        }
        // Negative indexes are clamped to 0; if the playlist then has no current item the call
        // ends without touching the player.
        playlist.setCurrentIndex(Math.max(index, 0));
        AudioItem item = playlist.getCurrentItem();
        if (item == null) {
            return;
        }
        // A different item, or any request while Stopped, restarts from the beginning. Example:
        // playing item 2, PLAY with index 5 loads item 5, while PLAY with index 2 in Playing or
        // Preparing matches no branch and changes nothing.
        if (state == PlayerState.Stopped || !AudioItem.isSame(item, currentItem)) {
            if (playlist.getPlaylistMode() == PlaylistMode.SHUFFLE) {
                // playCurrent reads the current item again afterwards, so the item played is
                // whatever the playlist reports after shuffling.
                playlist.shuffle();
            }
            playCurrent();
        } else if (state == PlayerState.Paused && !prepared) {
            // Paused before preparation finished: returning to Preparing lets onPrepared start the
            // track when it is ready.
            setState(PlayerState.Preparing);
        } else if (state == PlayerState.Paused) {
            // Paused and prepared: resumes from the paused position without preparing again.
            player.start();
            setState(PlayerState.Playing);
        }
    }

    private void playCurrent() {
        // The old player is released first, so at most one MediaPlayer exists at a time.
        release();
        currentItem = playlist.getCurrentItem();
        if (currentItem == null) {
            return;
        }
        player = new MediaPlayer();
        // All four callbacks are registered before prepareAsync, so no preparation or error event
        // is missed.
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        player.setOnSeekCompleteListener(this);
        // STATE_CHANGED goes out before TRACK_CHANGED and the new now-playing text.
        setState(PlayerState.Preparing);
        sendBroadcast(broadcast("TRACK_CHANGED"));
        sendBroadcast(broadcast("NOW_PLAYING_TEXT_CHANGED").putExtra(PREFIX + "extra.NOW_PLAYING_TEXT",
                getNowPlayingText()));
        try {
            if (currentItem.isAsset()) {
                // Asset items live under the playlist's folder; e.g. folder "songs" and URI
                // "a.mp3" open "songs/a.mp3" from the assets.
                AssetFileDescriptor file = getAssets().openFd(playlist.getFolder() + "/" + currentItem.getUri());
                // Offset and length are passed because the asset is a section inside the APK, not
                // a file of its own.
                player.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
                // The descriptor may be closed once setDataSource returns; the player keeps its
                // own reference.
                file.close();
            } else {
                player.setDataSource(currentItem.getUri());
            }
            // Preparation continues in the background; onPrepared or onError takes over from here.
            player.prepareAsync();
        } catch (IOException e) {
            // Both failures go through fail, which stops the service and reports the track's
            // title.
            fail(e);
        } catch (IllegalArgumentException e) {
            fail(e);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        prepared = true;
        // A pause requested during preparation keeps the prepared track unstarted; a later PLAY
        // resumes it with player.start.
        if (state == PlayerState.Paused) {
            return;
        }
        mediaPlayer.start();
        setState(PlayerState.Playing);
    }

    /** Moves on as the repeat mode and play order say; with repeat off it stops after the last. */
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // playCurrent releases the finished player before the next item's player is built.
        if (playlist != null && playlist.next(AdvanceReason.COMPLETION)) {
            playCurrent();
        } else {
            stop();
        }
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        fail(new IOException("MediaPlayer error " + what + "/" + extra));
        // Returning true marks the error handled, so MediaPlayer does not also call onCompletion.
        return true;
    }

    @Override
    public void onSeekComplete(MediaPlayer mediaPlayer) {
        sendBroadcast(broadcast("POSITION_CHANGED").putExtra(PREFIX + "extra.SEEK_POSITION", getPosition()));
    }

    private void fail(Exception e) {
        // The title is read before stop clears currentItem; afterwards the message would name an
        // empty track.
        String title = getNowPlayingText();
        stop();
        // ERROR arrives after the Stopped state and the blank now-playing text that stop
        // broadcasts.
        sendBroadcast(broadcast("ERROR").putExtra(PREFIX + "extra.ERROR_MESSAGE",
                getString(R.string.unable_to_play_track, title, e.getMessage())));
    }

    private void stop() {
        // Captured before currentItem is cleared, so the blank text is only broadcast when a track
        // had been loaded.
        boolean hadTrack = currentItem != null;
        release();
        currentItem = null;
        setState(PlayerState.Stopped);
        if (hadTrack) {
            sendBroadcast(broadcast("NOW_PLAYING_TEXT_CHANGED").putExtra(PREFIX + "extra.NOW_PLAYING_TEXT", ""));
        }
        // The service ends itself, but bound screens keep it alive until they unbind.
        stopSelf();
    }

    private void release() {
        if (player != null) {
            player.release();
            player = null;
        }
        // prepared is cleared even with no player, so position and duration reads never reach a
        // released player.
        prepared = false;
    }

    private void setState(PlayerState newState) {
        state = newState;
        // The playlist is updated before the broadcast, so a receiver reading it sees the new
        // state.
        applyPlaylist();
        sendBroadcast(broadcast("STATE_CHANGED").putExtra(PREFIX + "extra.STATE", state.name())
                .putExtra(EXTRA_PLAYER_TYPE, playerType));
    }

    private Intent broadcast(String name) {
        // setPackage limits delivery to receivers inside this app.
        return new Intent(PREFIX + "broadcast." + name).setPackage(getPackageName());
    }
}
