/*
 * Runs playlist load, expand, save and cancel requests on a background worker and reports each
 * outcome as a broadcast. Every step first writes a PlaylistStatus to private preferences, so
 * other components can poll it through the static read helpers. A successful load or expand stores
 * its result in the static currentPlaylist. Expand and save then work on that shared playlist, so
 * a load has to succeed before either one has anything to act on. Cancel requests bypass the
 * serial queue: onStartCommand flags the running store or builder directly.
 */
package com.norvavio.organtunggalberkah;

import android.app.AlarmManager;
import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Because IntentService handles one queued intent at a time on its worker thread, a load, expand
 * and save sent in that order run strictly one after another.
 */
public class Audio136331_PlaylistManager extends IntentService {

    /**
     * Request actions that onHandleIntent dispatches on. ACTION_CANCEL is acted on earlier, in
     * onStartCommand.
     */
    private static final String ACTION_LOAD = "com.norvavio.organtunggalberkah.Audio136331.PlaylistManager.action.LOAD";

    private static final String ACTION_EXPAND = "com.norvavio.organtunggalberkah.Audio136331.PlaylistManager.action.EXPAND";

    private static final String ACTION_SAVE = "com.norvavio.organtunggalberkah.Audio136331.PlaylistManager.action.SAVE";

    private static final String ACTION_CANCEL = "com.norvavio.organtunggalberkah.Audio136331.PlaylistManager.action.CANCEL";

    /**
     * Outgoing broadcasts, each sent with CATEGORY_DEFAULT. The error broadcast carries
     * EXTRA_STATUS, plus a filename or playlist id when one is known.
     */
    public static final String ACTION_PLAYLIST_LOADED = "com.norvavio.organtunggalberkah.Audio136331.PlaylistManager.broadcast.PLAYLIST_LOADED";

    public static final String ACTION_PLAYLIST_NOT_LOADED = "com.norvavio.organtunggalberkah.Audio136331.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";

    public static final String ACTION_PLAYLIST_SAVED = "com.norvavio.organtunggalberkah.Audio136331.PlaylistManager.broadcast.PLAYLIST_SAVED";

    public static final String ACTION_PLAYLIST_EXPANDED = "com.norvavio.organtunggalberkah.Audio136331.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

    public static final String ACTION_ERROR = "com.norvavio.organtunggalberkah.Audio136331.PlaylistManager.broadcast.ERROR";

    public static final String EXTRA_FILES_RES_ID = "com.norvavio.organtunggalberkah.PlaylistManager.extra.FILES_RES_ID";

    public static final String EXTRA_TITLES_RES_ID = "com.norvavio.organtunggalberkah.PlaylistManager.extra.TITLES_RES_ID";

    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.norvavio.organtunggalberkah.PlaylistManager.extra.TRACK_TYPES_RES_ID";

    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.norvavio.organtunggalberkah.PlaylistManager.extra.DESCRIPTIONS_RES_ID";

    public static final String EXTRA_FILENAME = "com.norvavio.organtunggalberkah.PlaylistManager.extra.FILENAME";

    public static final String EXTRA_STATUS = "com.norvavio.organtunggalberkah.PlaylistManager.extra.STATUS";

    /**
     * Absent means AlarmManager.INTERVAL_DAY. A value of zero or less turns the age check in
     * loadPlaylist off.
     */
    public static final String EXTRA_MAX_AGE_MILLISECS = "com.norvavio.organtunggalberkah.PlaylistManager.extra.MAX_AGE_MILLISECS";

    /**
     * Only honoured when EXTRA_FILENAME is not the empty string.
     */
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.norvavio.organtunggalberkah.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    public static final String EXTRA_PLAYLIST_ID = "com.norvavio.organtunggalberkah.PlaylistManager.extra.PLAYLIST_ID";

    /**
     * Preferences file name. Its STATUS key holds the name() of a PlaylistStatus constant.
     */
    public static final String PLAYLIST_MANAGER_PREFERENCES = "com.norvavio.organtunggalberkah.Audio136331.PlaylistManager";

    public static final String KEY_PLAYLIST_MANAGER_STATUS = "STATUS";

    /**
     * Static, so it outlives each service instance and is shared with callers of getPlaylist and
     * setPlaylist. Only a successful load or expand overwrites it.
     */
    private static Playlist currentPlaylist;

    /**
     * Volatile because the worker thread writes it while onDestroy and onStartCommand read it on
     * the main thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Replaced by each load or save, and kept in this field so a cancel or onDestroy can mark it
     * CANCELLED.
     */
    private volatile PlaylistFileStore store;

    private volatile PlaylistBuilder expander;

    /**
     * Once set, it stays true for this instance, so any later load or expand in the same instance
     * reports cancellation.
     */
    private volatile boolean cancelled;

    static Playlist getPlaylist() {
        return currentPlaylist;
    }

    static void setPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Returns UNKNOWN when the key is absent. PlaylistStatus.valueOf throws
     * IllegalArgumentException if the stored string matches no constant.
     */
    static PlaylistStatus readStatus(ContextWrapper wrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = wrapper.getSharedPreferences(PLAYLIST_MANAGER_PREFERENCES, Context.MODE_PRIVATE);
        if (prefs != null) {
            if (prefs.contains(KEY_PLAYLIST_MANAGER_STATUS))
                status = PlaylistStatus.valueOf(prefs.getString(KEY_PLAYLIST_MANAGER_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    /**
     * Reads the persisted status, not the instance field, so it works from any component without a
     * reference to the service.
     */
    static boolean isLoadingOrExpanding(ContextWrapper wrapper) {
        PlaylistStatus status = readStatus(wrapper);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isExpanding(ContextWrapper wrapper) {
        PlaylistStatus status = readStatus(wrapper);
        return (status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper wrapper) {
        PlaylistStatus status = readStatus(wrapper);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    public Audio136331_PlaylistManager() {
        super("Audio136331_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * A store is left alone while SAVING, so shutdown does not mark an in-progress write
     * cancelled. A running expansion is always cancelled.
     */
    @Override
    public void onDestroy() {
        // Cancel the task if saving is not in progress and the store is working
        if (status != PlaylistStatus.SAVING
                && store != null
                && (store.isPending() || store.isRunning()))
            store.state = TaskState.CANCELLED;

        // Cancel the task if the expander is working
        if (expander != null && (expander.isPending() || expander.isRunning()))
            expander.cancel();

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Falls back to one day when the caller gives no max age.
                final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, AlarmManager.INTERVAL_DAY);

                // A null or empty filename goes straight to ERROR_LOADING and an error broadcast
                // without touching the store.
                if (filename != null && !"".equals(filename)) {
                    Playlist playlist = loadPlaylist(filename, maxAge);
                    // Checked after loadPlaylist returns because a cancel can arrive mid-load. The
                    // expander check also catches a builder cancelled during an earlier expand in
                    // this instance.
                    if (cancelled || (store != null && store.isCancelled()) || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {
                        if (playlist != null) {
                            Intent broadcastLoaded = new Intent();
                            broadcastLoaded.setAction(ACTION_PLAYLIST_LOADED);
                            broadcastLoaded.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = playlist;
                            broadcastLoaded.putExtra(EXTRA_FILENAME, filename);
                            sendBroadcast(broadcastLoaded);
                        }
                    } else {
                        // Reached when no playlist came back but nothing was cancelled.
                        // EXTRA_STATUS then says why: STALE, NOT_FOUND or ERROR_LOADING, or still
                        // LOADING when the store failed without an exception.
                        Intent broadcastNotLoaded = new Intent();
                        broadcastNotLoaded.setAction(ACTION_PLAYLIST_NOT_LOADED);
                        broadcastNotLoaded.addCategory(Intent.CATEGORY_DEFAULT);
                        broadcastNotLoaded.putExtra(EXTRA_STATUS, status.name());
                        broadcastNotLoaded.putExtra(EXTRA_FILENAME, filename);
                        sendBroadcast(broadcastNotLoaded);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                // The status is written before anything else, so isExpanding reports true for the
                // whole expansion.
                setStatus(PlaylistStatus.EXPANDING);

                // Get the current playlist
                Playlist playlist = currentPlaylist;

                // Id of the current playlist, or null if there is none
                String id = (playlist != null ? playlist.getId() : null);

                // If the current playlist is not null, expand it
                if (playlist != null) {
                    // All four ids must be supplied. The default 0 is not a valid resource id, so
                    // getStringArray would throw Resources.NotFoundException.
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A missing (null) filename passes this test. savePlaylist then rejects it and
                    // reports ERROR_SAVING.
                    final boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    // A cancel that came before this request started is reported here, with the
                    // playlist id, and the build is skipped.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.getId());
                        playlist = null;
                    } else {
                        if (playlist != null) {
                            Resources resources = getResources();
                            if (resources != null) {
                                // The builder is seeded with the current playlist's id, name,
                                // tracks, description, timestamp and properties. The four resource
                                // arrays are then appended as new tracks.
                                expander = new PlaylistBuilder(playlist.getId(), playlist.getName());
                                if (expander != null) {
                                    String[] filenames = resources.getStringArray(filesResId);
                                    String[] titles = resources.getStringArray(titlesResId);
                                    String[] descriptions = resources.getStringArray(descriptionsResId);
                                    String[] trackTypes = resources.getStringArray(trackTypesResId);
                                    playlist = expander
                                            .withTracks(playlist.getTracks())
                                            .withDescription(playlist.getDescription())
                                            .withTimestamp(playlist.getTimestamp())
                                            .withProperties(playlist.getProperties())
                                            .addTracks(
                                                    filenames,
                                                    titles,
                                                    descriptions,
                                                    trackTypes
                                            )
                                            .build();
                                } else {
                                    playlist = null;
                                }
                            } else {
                                playlist = null;
                            }
                        }
                    }
                    // Tested first because the early-cancel path already broadcast its error and
                    // must not send a second one.
                    if (status == PlaylistStatus.CANCELLED_EXPANDING) {
                        // Already reported: the cancel came before the expansion.
                    } else if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, id);
                    } else if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (playlist != null) {
                            Intent broadcastExpanded = new Intent();
                            broadcastExpanded.setAction(ACTION_PLAYLIST_EXPANDED);
                            broadcastExpanded.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = playlist;
                            broadcastExpanded.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
                            sendBroadcast(broadcastExpanded);
                        }
                        // Runs after the expanded broadcast, so receivers see EXPANDED before any
                        // SAVED or ERROR_SAVING.
                        if (saveAfterExpanding) {
                            savePlaylist(playlist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, id);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // Saves whatever currentPlaylist holds. If nothing was ever loaded, savePlaylist
                // ends in ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(currentPlaylist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // onStartCommand takes care of this
            }
        }
    }

    /**
     * This runs on the main thread before the intent is queued, which lets a cancel reach a worker
     * that is busy with another request.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                // The store and builder are marked directly so a running load or build can notice
                // and stop. stopSelf then ends the service once queued work is done.
                cancelled = true;

                // If the store is not null, cancel the ongoing task, if any
                if (store != null) store.state = TaskState.CANCELLED;

                // If the expander is not null, cancel the ongoing task, if any
                if (expander != null) expander.cancel();

                // Stop the service
                stopSelf();
            }
        }

        // The cancel intent is still queued here, and onHandleIntent ignores it when it comes up.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Returns the playlist only when the file loaded and is fresh enough. Otherwise it returns
     * null and leaves a status saying why.
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        Playlist playlist = null;
        store = new PlaylistFileStore();
        if (store != null) {
            try {
                // The time is captured before loading, so the age is measured from the moment of
                // the request, not after a slow read.
                long now = System.currentTimeMillis();
                store.load(this, filename);
                // When the store was cancelled or failed, null is returned and the status stays
                // LOADING.
                if (!(store.isCancelled() || store.hasFailed())) {
                    // Example: with maxAge 86400000 and a file stamped 90000000 ms before now, age
                    // 90000000 exceeds maxAge and the status becomes STALE. A negative age,
                    // meaning a timestamp in the future, is also treated as stale.
                    long age = now - store.timestampMillis;
                    if (maxAge > 0 && (age < 0 || age > maxAge))
                        setStatus(PlaylistStatus.STALE);
                    else {
                        playlist = store.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            } catch (FileNotFoundException fne) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ie) {
                ie.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * A null playlist, or a null or empty filename, skips the write and falls through to
     * ERROR_SAVING with an error broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist == null || filename == null || "".equals(filename))
            ; // Do nothing
        else {
            // Save the playlist
            setStatus(PlaylistStatus.SAVING);
            store = new PlaylistFileStore(playlist);
            if (store == null) {
                return;
            }
            try {
                // Status and broadcast only change after save returns. An IOException skips them
                // and ends in ERROR_SAVING.
                store.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                Intent broadcastSaved = new Intent();
                broadcastSaved.setAction(ACTION_PLAYLIST_SAVED);
                broadcastSaved.addCategory(Intent.CATEGORY_DEFAULT);
                broadcastSaved.putExtra(EXTRA_FILENAME, filename);
                sendBroadcast(broadcastSaved);
                // Returns early so the success path never reaches the error reporting below.
                return;
            } catch (IOException ie) {
                ie.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * The field and the preferences are updated together. commit writes synchronously on the
     * worker thread, so readStatus sees the new value as soon as this returns.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        SharedPreferences sp = getSharedPreferences(PLAYLIST_MANAGER_PREFERENCES, Context.MODE_PRIVATE);
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            if (editor != null) {
                editor.putString(KEY_PLAYLIST_MANAGER_STATUS, status.name());
                editor.commit();
            }
        }
    }

    /**
     * EXTRA_STATUS is taken from the current status field, so callers set the failure status
     * before calling this.
     */
    private void broadcastError(String filename, String id) {
        Intent broadcastError = new Intent();
        broadcastError.setAction(ACTION_ERROR);
        broadcastError.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastError.putExtra(EXTRA_STATUS, status.name());
        if (filename != null)
            broadcastError.putExtra(EXTRA_FILENAME, filename);
        if (id != null)
            broadcastError.putExtra(EXTRA_PLAYLIST_ID, id);
        sendBroadcast(broadcastError);
    }
}
