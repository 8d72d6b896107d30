/*
 * Runs playlist jobs in order on a background worker thread. LOAD reads a playlist file and
 * accepts it only when it is young enough. EXPAND adds the tracks named by four string-array
 * resources to the current playlist and can save the result. SAVE writes the current playlist to a
 * named file. Progress goes through setStatus into a field and into private shared preferences
 * read by the static getStatus helpers. Results are kept in a static field that callers share and
 * are announced by broadcast, while a CANCEL intent is caught on the main thread by
 * onStartCommand, so the fields it touches are volatile.
 */
package com.norvavio.organtunggalberkah;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link android.app.IntentService} that loads, expands and saves playlists
 * in the background. Its progress is kept as a status in shared preferences and
 * results are reported by broadcast.
 */
public class Audio136264_PlaylistManager extends IntentService {

    /**
     * A static field, so all instances of this service and every caller of getCurrentPlaylist see
     * the same playlist. Only a successful LOAD or EXPAND writes it here; SAVE reads it.
     */
    private static Playlist currentPlaylist;
    /**
     * Set on the main thread by onStartCommand and read on the worker thread. Since nothing here
     * resets it, any later LOAD or EXPAND in the same instance ends as cancelled.
     */
    private volatile boolean cancelRequested;
    /**
     * The latest expansion's builder, held so a cancel or onDestroy can stop it from another
     * thread.
     */
    private volatile PlaylistBuilder expander;
    /**
     * The latest load or save task; each loadPlaylist and savePlaylist call replaces it, so a
     * cancel acts on the current one.
     */
    private volatile PlaylistFileStore fileStore;
    /**
     * Holds the same value setStatus writes to preferences; broadcastError and the NOT_LOADED
     * broadcast read it from here.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    public Audio136264_PlaylistManager() {
        super("Audio136264_PlaylistManager");
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Maps the stored name back to its constant with valueOf. When no status was ever written, or
     * the preferences are null, it returns UNKNOWN.
     */
    static PlaylistStatus getStatus(final ContextWrapper contextWrapper) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        final SharedPreferences prefs = contextWrapper.getSharedPreferences("com.norvavio.organtunggalberkah.Audio136264.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains("STATUS")) {
            String valueName = prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
            result = PlaylistStatus.valueOf(valueName);
        }
        return result;
    }

    static boolean isExpanding(final ContextWrapper contextWrapper) {
        return (getStatus(contextWrapper) == PlaylistStatus.EXPANDING);
    }

    /**
     * EXPANDING also counts here, so the answer is true for LOADING or EXPANDING.
     */
    static boolean isLoading(final ContextWrapper contextWrapper) {
        final PlaylistStatus status = getStatus(contextWrapper);
        return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
    }

    /**
     * The answer is true for SAVING and also for EXPANDING.
     */
    static boolean isSaving(final ContextWrapper contextWrapper) {
        final PlaylistStatus status = getStatus(contextWrapper);
        return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
    }

    static void setCurrentPlaylist(Playlist p) {
        currentPlaylist = p;
    }

    /**
     * The ERROR broadcast takes its status from the field, so callers set the status first to name
     * the cause. A null filename or null id is simply left out.
     */
    private void broadcastError(final String filename,
                                final String playlistId) {
        final Intent intent = new Intent();
        intent.setAction("com.norvavio.organtunggalberkah.Audio136264.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.norvavio.organtunggalberkah.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            intent.putExtra("com.norvavio.organtunggalberkah.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            intent.putExtra("com.norvavio.organtunggalberkah.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        sendBroadcast(intent);
    }

    private Playlist loadPlaylist(final String filename,
                                  final long maxAge) {
        // Gives back a playlist only when the load finished without cancel or failure and the file
        // is fresh. Otherwise the result is null: STALE, NOT_FOUND and ERROR_LOADING are set here,
        // while a cancel or a silent failure keeps the caller's status.
        Playlist p = null;
        fileStore = new PlaylistFileStore();
        if (fileStore != null) {
            try {
                // The clock is read before loading, so the reading time is not counted in the
                // file's age.
                final long now = System.currentTimeMillis();
                fileStore.load(this, filename);
                if (!fileStore.isCancelled() && !fileStore.hasFailed()) {
                    long fileAge = now - fileStore.timestampMillis;
                    // A maxAge of zero or below accepts any age. With the 24-hour default, a file
                    // 7200000 ms old is FRESH and one 100000000 ms old is STALE; a stamp in the
                    // future makes the age negative, which is STALE.
                    if ((maxAge <= 0) || (fileAge >= 0 && fileAge <= maxAge)) {
                        p = fileStore.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return p;
    }

    private void savePlaylist(final Playlist playlist, final String filename) {
        // Writes only when the playlist is non-null and the filename non-empty. Bad arguments or
        // an IOException lead to ERROR_SAVING and an ERROR broadcast with the filename.
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            fileStore = new PlaylistFileStore(playlist);
            if (fileStore == null) {
                return;
            }
            try {
                fileStore.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                final Intent intent = new Intent();
                intent.setAction("com.norvavio.organtunggalberkah.Audio136264.PlaylistManager.broadcast.PLAYLIST_SAVED");
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.putExtra("com.norvavio.organtunggalberkah.PlaylistManager.extra.FILENAME", filename);
                sendBroadcast(intent);

                // Returns so that a good save never reaches the error lines below.
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    private void setStatus(final PlaylistStatus aStatus) {
        // Updating the field first lets later broadcasts on this thread carry the new value;
        // commit is synchronous, so a following getStatus already sees it.
        status = aStatus;
        final SharedPreferences prefs = getSharedPreferences("com.norvavio.organtunggalberkah.Audio136264.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("STATUS", aStatus.name());
                editor.commit();
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // A load that is running or pending is marked cancelled, but not while SAVING, so an
        // ongoing save is allowed to complete.
        if (status != PlaylistStatus.SAVING && fileStore != null &&
                (fileStore.isRunning() || fileStore.isPending())) {
            fileStore.state = TaskState.CANCELLED;
        }
        // A running or pending builder is cancelled, which makes its job end as
        // CANCELLED_EXPANDING.
        if (expander != null && (expander.isRunning() || expander.isPending())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Playlist p;
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.norvavio.organtunggalberkah.Audio136264.PlaylistManager.action.LOAD".equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra("com.norvavio.organtunggalberkah.PlaylistManager.extra.FILENAME");
                // If the extra is absent, the age limit is 86400000 ms, one day.
                long maxAge = intent.getLongExtra("com.norvavio.organtunggalberkah.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
                if (filename != null && !"".equals(filename)) {
                    p = loadPlaylist(filename, maxAge);
                    // Checked before the result, so a playlist loaded just ahead of a cancel is
                    // discarded without being stored or announced.
                    if (cancelRequested ||
                            (fileStore != null && fileStore.isCancelled()) ||
                            (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (p != null) {
                        // Broadcast a notice to whoever that the playlist has successfully loaded
                        if (p != null) {
                            final Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("com.norvavio.organtunggalberkah.Audio136264.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Set before sending, so a receiver reading getCurrentPlaylist gets
                            // the playlist just loaded.
                            setCurrentPlaylist(p);
                            broadcastIntent.putExtra("com.norvavio.organtunggalberkah.PlaylistManager.extra.FILENAME", filename);

                            sendBroadcast(broadcastIntent);
                        }
                    } else {
                        // Notify the UI that playlist op failed.
                        final Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction("com.norvavio.organtunggalberkah.Audio136264.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The status is what loadPlaylist left: STALE, NOT_FOUND, ERROR_LOADING,
                        // or LOADING when the store failed without an exception.
                        broadcastIntent.putExtra("com.norvavio.organtunggalberkah.PlaylistManager.extra.STATUS", status.name());
                        broadcastIntent.putExtra("com.norvavio.organtunggalberkah.PlaylistManager.extra.FILENAME", filename);
                        sendBroadcast(broadcastIntent);
                    }
                } else {
                    // A null or empty filename ends here without any load.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if ("com.norvavio.organtunggalberkah.Audio136264.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                p = getCurrentPlaylist();
                String playlistId = null;
                if (p != null) {
                    playlistId = p.getId();
                    // A missing extra gives resource id 0.
                    int fileResId = intent.getIntExtra("com.norvavio.organtunggalberkah.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titleResId = intent.getIntExtra("com.norvavio.organtunggalberkah.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionResId = intent.getIntExtra("com.norvavio.organtunggalberkah.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypeResId = intent.getIntExtra("com.norvavio.organtunggalberkah.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    final String filename = intent.getStringExtra("com.norvavio.organtunggalberkah.PlaylistManager.extra.FILENAME");
                    // Because "".equals(null) is false, willSave can be true with no filename;
                    // savePlaylist then rejects it and reports ERROR_SAVING.
                    boolean willSave = (!"".equals(filename) &&
                            intent.getBooleanExtra("com.norvavio.organtunggalberkah.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));
                    // An early cancel is reported at once and p is cleared, so no build runs and
                    // the CANCELLED_EXPANDING status sends the checks below into their empty first
                    // branch.
                    if (cancelRequested) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, p.getId());
                        p = null;
                    } else if (p != null) {
                        Resources res = getResources();
                        if (res != null) {
                            expander = new PlaylistBuilder(p.getId(), p.getName());
                            if (expander != null) {
                                String[] fileItems = res.getStringArray(fileResId);
                                String[] titleItems = res.getStringArray(titleResId);
                                String[] descriptionItems = res.getStringArray(descriptionResId);
                                String[] trackTypeItems = res.getStringArray(trackTypeResId);
                                // The rebuilt playlist keeps the id, name, description, items,
                                // last-updated time and properties of the current one. It adds the
                                // tracks from the four arrays.
                                p = expander.withDescription(p.getDescription())
                                        .withTracks(p.getTracks())
                                        .withTimestamp(p.getTimestamp())
                                        .withProperties(p.getProperties())
                                        .addTracks(fileItems, titleItems, descriptionItems, trackTypeItems).build();
                            } else {
                                p = null;
                            }
                        } else {
                            p = null;
                        }
                    }
                    if (status == PlaylistStatus.CANCELLED_EXPANDING) {
                        // Already reported: the cancel came before the expansion.
                    } else if (expander != null && expander.isCancelled()) {
                        // Covers a cancel that came in from onStartCommand or onDestroy while the
                        // build was running.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (p != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // Broadcast a notice to whoever that the playlist has successfully been expanded.
                        if (p != null) {
                            final Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("com.norvavio.organtunggalberkah.Audio136264.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Set before the broadcast as in LOAD; this notice names the playlist
                            // id, not a file.
                            setCurrentPlaylist(p);
                            broadcastIntent.putExtra("com.norvavio.organtunggalberkah.PlaylistManager.extra.PLAYLIST_ID", p.getId());

                            sendBroadcast(broadcastIntent);
                        }
                        // The save follows the PLAYLIST_EXPANDED broadcast, so receivers get that
                        // first and then PLAYLIST_SAVED or an ERROR.
                        if (willSave) {
                            savePlaylist(p, filename);
                        }
                    } else {
                        // p is null here because getResources or the builder gave nothing.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    // No current playlist exists, so the error carries no filename and no id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ("com.norvavio.organtunggalberkah.Audio136264.PlaylistManager.action.SAVE".equals(action)) {
                // savePlaylist sets SAVING again; while SAVING holds, onDestroy does not cancel
                // the file store.
                setStatus(PlaylistStatus.SAVING);
                String filename = intent.getStringExtra("com.norvavio.organtunggalberkah.PlaylistManager.extra.FILENAME");
                // Writes the shared current playlist; with none set, the result is ERROR_SAVING.
                savePlaylist(getCurrentPlaylist(), filename);
            } else if ("com.norvavio.organtunggalberkah.Audio136264.PlaylistManager.action.CANCEL".equals(action)) {
                // Cancellation is handled in onStartCommand.
            }
        }
    }

    /**
     * Handle commands to cancel tasks or quit service.
     *
     * @param intent The intent that delivered the command message.
     * @return the value returned by the superclass.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Called on the main thread as the intent arrives, before it is queued, so it can stop the
        // job the worker is on. The intent still goes to super and later reaches onHandleIntent,
        // which ignores it.
        if (intent != null && "com.norvavio.organtunggalberkah.Audio136264.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
            cancelRequested = true;
            if (fileStore != null) {
                fileStore.state = TaskState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            // Requests that the service stop; onDestroy then re-checks the file store and builder.
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
