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
 * The {@code Audio136323_PlaylistManager} is responsible for processing tasks like loading, expanding and saving of
 * {@link Playlist}s in the background.
 * This service is a {@link IntentService} that will be stopped automatically once all the tasks given to it are
 * finished. It is possible to cancel all subsequent tasks by sending an {@code Intent} with the
 * {@code Audio136323_PlaylistManager.action.CANCEL} action.
 *
 * @see IntentService
 */
public class Audio136323_PlaylistManager extends IntentService
{
    /**
     * Name of the private shared-preferences file that holds the persisted status. Each manager
     * class uses its own name, so their stored statuses never overwrite each other.
     */
    private static final String PACKAGE_NAME = "com.norvavio.organtunggalberkah.Audio136323.PlaylistManager";
    private static final String STATUS_KEY = "STATUS";

    private static final String ACTION_LOAD_PLAYLIST =
            "com.norvavio.organtunggalberkah.Audio136323.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND_PLAYLIST =
            "com.norvavio.organtunggalberkah.Audio136323.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE_PLAYLIST =
            "com.norvavio.organtunggalberkah.Audio136323.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL =
            "com.norvavio.organtunggalberkah.Audio136323.PlaylistManager.action.CANCEL";

    private static final String BROADCAST_PLAYLIST_LOADED =
            "com.norvavio.organtunggalberkah.Audio136323.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED =
            "com.norvavio.organtunggalberkah.Audio136323.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED =
            "com.norvavio.organtunggalberkah.Audio136323.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED =
            "com.norvavio.organtunggalberkah.Audio136323.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR =
            "com.norvavio.organtunggalberkah.Audio136323.PlaylistManager.broadcast.ERROR";

    /**
     * The extra keys have no per-class segment, unlike the action and broadcast names. The same
     * extras therefore work with either manager class.
     */
    private static final String EXTRA_FILENAME_KEY =
            "com.norvavio.organtunggalberkah.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_STATUS_KEY =
            "com.norvavio.organtunggalberkah.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID_KEY =
            "com.norvavio.organtunggalberkah.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_MAX_AGE_MILLISECS_KEY =
            "com.norvavio.organtunggalberkah.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_FILES_RES_ID_KEY =
            "com.norvavio.organtunggalberkah.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID_KEY =
            "com.norvavio.organtunggalberkah.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID_KEY =
            "com.norvavio.organtunggalberkah.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID_KEY =
            "com.norvavio.organtunggalberkah.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING_KEY =
            "com.norvavio.organtunggalberkah.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    // Helper variables:
    /**
     * The playlist most recently loaded or expanded by this service.
     */
    private static Playlist currentPlaylist;
    private volatile PlaylistFileStore storage;
    /**
     * The expander that completes the current playlist with data retrieved from the resources of this application,
     * such as the filenames of the media files and the titles and descriptions of those media files.
     */
    private volatile PlaylistBuilder         expander;
    // Status variables:
    private volatile boolean                  cancelled;
    /**
     * Volatile because onHandleIntent writes it on the worker thread, while onDestroy and
     * onStartCommand read or act on it on the main thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Creates a new instance of this service.
     */
    @SuppressWarnings("WeakerAccess")
    public Audio136323_PlaylistManager() { super("Audio136323_PlaylistManager"); }

    /*package-private*/
    static Playlist getCurrentPlaylist() { return currentPlaylist; }

    /**
     * Loads the playlist stored under the filename {@code aFilename}, returns {@code null} if it could not be found,
     * could not be read, was cancelled or is older than {@code theMaxAgeMillisec}.
     *
     * @param aFilename                 the filename of the playlist to load
     * @param theMaxAgeMillisec         the maximum allowed age of the stored playlist; {@code 0} or less for no limit
     *
     * @return  the loaded playlist, or {@code null} if it could not be loaded or is stale
     */
    private Playlist loadPlaylist(final String aFilename, final long theMaxAgeMillisec) {
        Playlist result = null;
        // Initialize the storage object:
        storage = new PlaylistFileStore();
        if (this.storage != null) {
            // FileNotFoundException has to be caught before IOException because it is a subclass.
            // Otherwise a missing file would be reported as ERROR_LOADING instead of NOT_FOUND.
            try {
                // The time is taken before load(), so the time spent reading the file does not
                // count toward the playlist's age.
                long now = System.currentTimeMillis();
                // Load the storage:
                this.storage.load(this, aFilename);
                // If loading was cancelled or failed, 'result' remains 'null':
                if (!this.storage.isCancelled() && !this.storage.hasFailed()) {
                    // Example: now = 100000000 and timestamp = 10000000 give age = 90000000 ms.
                    // That exceeds the default limit of 86400000 ms, so the playlist is stale.
                    long age = (now - this.storage.timestampMillis);
                    // A limit of 0 or less accepts any age. A negative age, meaning a timestamp
                    // later than now, is treated as stale whenever a limit is set.
                    if (theMaxAgeMillisec > 0L && (age < 0L || age > theMaxAgeMillisec)) {
                        // loaded playlist is stale; do not load it
                        updateStatus(PlaylistStatus.STALE);
                    }
                    else {
                        result = this.storage.getPlaylist(this);
                        updateStatus(PlaylistStatus.FRESH);
                    }
                }
            }
            catch (FileNotFoundException ignored) { updateStatus(PlaylistStatus.NOT_FOUND); }
            catch (IOException ex) {
                ex.printStackTrace();
                updateStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return result;
    }

    /**
     * Returns the most recently stored loading-, expanding-, or saving status of this service, or {@code
     * PlaylistStatus.UNKNOWN} if no such status was ever stored.
     *
     * @param aContext  the context to retrieve the shared preferences from
     *
     * @return the most recently stored loading-, expanding-, or saving status, or {@code PlaylistStatus.UNKNOWN} if no
     *          such status was ever stored
     *
     * @see PlaylistStatus#UNKNOWN
     */
    /*package-private*/
    static PlaylistStatus readStoredStatus(ContextWrapper aContext) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        // Load the shared preferences:
        SharedPreferences prefs = aContext.getSharedPreferences(PACKAGE_NAME, Context.MODE_PRIVATE);
        // The stored string must be the name of an existing PlaylistStatus constant, because
        // Enum.valueOf throws IllegalArgumentException for any other name. Renaming a constant
        // therefore breaks reading statuses that were stored earlier.
        if (prefs != null && prefs.contains(STATUS_KEY))
            // Retrieve the status from the preferences:
            result = PlaylistStatus.valueOf(prefs.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
        return result;
    }

    /*package-private*/
    static void setCurrentPlaylist(Playlist currentPlaylist) { Audio136323_PlaylistManager.currentPlaylist = currentPlaylist; }

    /**
     * Writes the playlist to filename and broadcasts PLAYLIST_SAVED on success. A null playlist, a
     * null or empty filename, or an IOException all end in ERROR_SAVING and an error broadcast.
     */
    private void savePlaylist(final Playlist playlist, final String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            updateStatus(PlaylistStatus.SAVING);
            // Create a new storage object to serialise:
            this.storage = new PlaylistFileStore(playlist);
            if (this.storage != null) {
                try {
                    this.storage.save(this, filename);
                    updateStatus(PlaylistStatus.SAVED);
                    // Notify receiver that the playlist was stored:
                    Intent broadcast = new Intent();
                    broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
                    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcast.putExtra(EXTRA_FILENAME_KEY, filename);
                    sendBroadcast(broadcast);
                    // Returning here keeps a successful save from falling through to the error
                    // path below.
                    return;
                }
                catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
        // Reached for invalid arguments and after an IOException. The status must be stored before
        // broadcastError, because the broadcast copies the current status.
        updateStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Keeps the in-memory status and the persisted copy in step. commit() writes synchronously, so
     * readStoredStatus called from elsewhere sees the new value as soon as this returns.
     */
    private void updateStatus(PlaylistStatus status) {
        this.status = status;
        // Store internal status to persistent storage:
        SharedPreferences prefs = getSharedPreferences(PACKAGE_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(STATUS_KEY, status.name());
                editor.commit();
            }
        }
    }

    /**
     * The STATUS extra is taken from the status field at call time. Callers therefore call
     * updateStatus first, and receivers can tell, for example, CANCELLED_LOADING from
     * ERROR_LOADING.
     */
    private void broadcastError(String filename, String playlistID) {
        // Notify listeners about error:
        Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_ERROR);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_STATUS_KEY, status.name());
        if (filename != null)
            broadcast.putExtra(EXTRA_FILENAME_KEY, filename);
        if (playlistID != null)
            broadcast.putExtra(EXTRA_PLAYLIST_ID_KEY, playlistID);
        sendBroadcast(broadcast);
    }

    /**
     * Returns {@code true} if the most recently stored loading-, expanding-, or saving status is
     * {@link PlaylistStatus#EXPANDING}, {@code false} otherwise.
     *
     * @param aContext  the context to retrieve the shared preferences from
     *
     * @return {@code true} if the most recently stored status is {@link PlaylistStatus#EXPANDING}, {@code false}
     * otherwise
     *
     * @see #readStoredStatus(ContextWrapper)
     */
    /*package-private*/
    static boolean isExpanding(ContextWrapper aContext) {
        return readStoredStatus(aContext) == PlaylistStatus.EXPANDING;
    }

    /**
     * Returns {@code true} if the most recently stored loading-, expanding-, or saving status is
     * {@link PlaylistStatus#LOADING} or {@link PlaylistStatus#EXPANDING}, {@code false} otherwise.
     *
     * @param aContext  the context to retrieve the shared preferences from
     *
     * @return {@code true} if the most recently stored status is {@link PlaylistStatus#LOADING} or
     * {@link PlaylistStatus#EXPANDING}, {@code false} otherwise
     *
     * @see #readStoredStatus(ContextWrapper)
     */
    /*package-private*/
    static boolean isLoadingOrExpanding(ContextWrapper aContext) {
        PlaylistStatus status = readStoredStatus(aContext);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Returns {@code true} if the most recently stored loading-, expanding-, or saving status is
     * {@link PlaylistStatus#SAVING} or {@link PlaylistStatus#EXPANDING}, {@code false} otherwise.
     *
     * @param aContext  the context to retrieve the shared preferences from
     *
     * @return {@code true} if the most recently stored status is {@link PlaylistStatus#SAVING} or
     * {@link PlaylistStatus#EXPANDING}, {@code false} otherwise
     *
     * @see #isLoadingOrExpanding(ContextWrapper)
     * @see #readStoredStatus(ContextWrapper)
     */
    /*package-private*/
    static boolean isSavingOrExpanding(ContextWrapper aContext) {
        PlaylistStatus status = readStoredStatus(aContext);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate() { super.onCreate(); }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDestroy() {
        // A running storage task is not cancelled while SAVING, so a save already under way is
        // allowed to finish rather than being abandoned mid-write.
        if (status != PlaylistStatus.SAVING && storage != null && (storage.isRunning() || storage.isPending()))
            storage.state = TaskState.CANCELLED;
        if (expander != null && (expander.isRunning() || expander.isPending()))
            expander.cancel();
        super.onDestroy();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // IntentService calls this on a single worker thread, one intent at a time and in arrival
        // order. A load, expand or save therefore never overlaps another one in this instance.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD_PLAYLIST.equals(action)) {
                // Determine what to load:
                final String filename = intent.getStringExtra(EXTRA_FILENAME_KEY);
                // Default maximum age: 24 hours
                final long maxAgeMillisec = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS_KEY, 86400000L);
                // LOADING is stored before the filename is checked, so isLoadingOrExpanding
                // reports true while this intent is handled. The default max age of 86400000 ms is
                // 24 × 60 × 60 × 1000.
                updateStatus(PlaylistStatus.LOADING);
                if (filename == null || "".equals(filename)) {
                    updateStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    // Cancellation is checked after loading returns. A cancel from onStartCommand
                    // can arrive during load() and set the flag or the storage state at any point.
                    Playlist result = loadPlaylist(filename, maxAgeMillisec);
                    // Was loading or expanding cancelled?
                    if (cancelled || (storage != null && storage.isCancelled())
                            || (expander != null && expander.isCancelled())) {
                        updateStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (result != null) {
                        if (result!= null) {
                            // Notify receiver that the playlist was loaded:
                            Intent broadcast = new Intent();
                            // The playlist is published with setCurrentPlaylist before
                            // sendBroadcast. A receiver that calls getCurrentPlaylist therefore
                            // already sees the new playlist.
                            broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // Export stored current playlist:
                            setCurrentPlaylist(result);
                            // Pass filename to intent as well:
                            broadcast.putExtra(EXTRA_FILENAME_KEY, filename);
                            // Send broadcast:
                            sendBroadcast(broadcast);
                        }
                    } else {
                        // Notify receiver that the playlist was not loaded:
                        Intent broadcast = new Intent();
                        broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        // The STATUS extra carries why nothing was loaded: STALE, NOT_FOUND or
                        // ERROR_LOADING as set by loadPlaylist.
                        broadcast.putExtra(EXTRA_STATUS_KEY, status.name());
                        broadcast.putExtra(EXTRA_FILENAME_KEY, filename);
                        sendBroadcast(broadcast);
                    }
                }
            }
            else if (ACTION_EXPAND_PLAYLIST.equals(action)) {
                // EXPANDING is stored first, so isExpanding, isLoadingOrExpanding and
                // isSavingOrExpanding report true for the whole expansion.
                updateStatus(PlaylistStatus.EXPANDING);
                // Take the current playlist, as set by the loader:
                final Playlist currentPlaylist = getCurrentPlaylist();
                String playlistID = null;
                Playlist expandedPlaylist = null;
                // Use this playlist instance if it was previously set:
                if (currentPlaylist != null) {
                    playlistID = currentPlaylist.getId();
                    // Resource IDs of the arrays to expand the playlist with:
                    final int
                            filesResID = intent.getIntExtra(EXTRA_FILES_RES_ID_KEY, 0),
                            titlesResID = intent.getIntExtra(EXTRA_TITLES_RES_ID_KEY, 0),
                            descriptionsResID = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID_KEY, 0),
                            trackTypesResID = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID_KEY, 0);
                    // A null filename passes the willSave check below, because "".equals(null) is
                    // false. savePlaylist then rejects it and reports ERROR_SAVING.
                    final String filename = intent.getStringExtra(EXTRA_FILENAME_KEY);
                    // Save to local file?
                    final boolean willSave = !"".equals(filename) &&
                                             intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING_KEY, false);

                    // Get new playlist instance with to-be-expanded data:
                    if (cancelled) {
                        updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, currentPlaylist.getId());
                    } else if (currentPlaylist != null) {
                        // All four resource ids must be supplied. Their default 0 is not a valid
                        // resource id, so getStringArray would throw Resources.NotFoundException.
                        final Resources resources = getResources();
                        if (resources != null) {
                            // The expander is kept in a field so that onStartCommand and onDestroy
                            // can cancel it while build() runs on this thread.
                            this.expander = new PlaylistBuilder(
                                    currentPlaylist.getId(), currentPlaylist.getName()
                            );
                            if (this.expander != null) {
                                // Get filenames, descriptions, titles, etc. from Context resources:
                                final String[]
                                        filenames = resources.getStringArray(filesResID),
                                        titles = resources.getStringArray(titlesResID),
                                        descriptions = resources.getStringArray(descriptionsResID),
                                        trackTypes = resources.getStringArray(trackTypesResID);
                                // Use computed values immediately:
                                expandedPlaylist = this.expander.withDescription(currentPlaylist.getDescription())
                                        .withTracks(currentPlaylist.getTracks())
                                        .withTimestamp(currentPlaylist.getTimestamp())
                                        .withProperties(currentPlaylist.getProperties())
                                        .addTracks(filenames, titles, descriptions, trackTypes)
                                        .build();
                            }
                        }
                    }
                    // Was expanding cancelled?
                    if (status == PlaylistStatus.CANCELLED_EXPANDING) {
                        // Already reported: the cancel came before the expansion.
                    } else if (this.expander != null && (this.expander.isCancelled())) {
                        // Checked after build(), because a cancel may arrive from the main thread
                        // while the track data is being applied.
                        updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistID);
                    } else if (expandedPlaylist != null) {
                        // EXPANDED is stored before any save. When willSave is true, savePlaylist
                        // then replaces it with SAVING, followed by SAVED or ERROR_SAVING.
                        updateStatus(PlaylistStatus.EXPANDED);
                        if (expandedPlaylist != null) {
                            // Notify receiver that the playlist was expanded:
                            Intent broadcast = new Intent();
                            // setCurrentPlaylist runs before sendBroadcast, so receivers reading
                            // getCurrentPlaylist get the expanded playlist, not the loaded one.
                            broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // Export stored expanded playlist:
                            setCurrentPlaylist(expandedPlaylist);
                            // Pass playlist ID to intent as well:
                            broadcast.putExtra(EXTRA_PLAYLIST_ID_KEY, expandedPlaylist.getId());
                            // Send broadcast:
                            sendBroadcast(broadcast);
                        }
                        if (willSave) {
                            savePlaylist(expandedPlaylist, filename);
                        }
                    } else {
                        // Notify receiver that the playlist was not expanded:
                        updateStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistID);
                    }
                } else {
                    // Notify receiver that there was no playlist to expand:
                    updateStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }
            else if (ACTION_SAVE_PLAYLIST.equals(action)) {
                // SAVING is stored even if savePlaylist then rejects the request.
                // isSavingOrExpanding therefore reports true from the moment this intent is
                // handled.
                updateStatus(PlaylistStatus.SAVING);
                // Saves whatever getCurrentPlaylist holds, meaning the last playlist loaded or
                // expanded. If there is none, the result is ERROR_SAVING.
                savePlaylist(getCurrentPlaylist(), intent.getStringExtra(EXTRA_FILENAME_KEY));
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancelling is handled in onStartCommand
            }
        }
    }

    /**
     * Runs on the main thread as soon as the intent arrives, before it is queued. A cancel
     * therefore takes effect while an earlier task is still running on the worker thread.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            // Volatile, so the worker thread sees it. It is never cleared in this instance, so any
            // later load or expand handled by it reports as cancelled.
            this.cancelled = true;
            if (storage != null)
                storage.state = TaskState.CANCELLED;
            if (this.expander != null)
                this.expander.cancel();
            // Stopping the service drops intents that are still queued. Tasks already in progress
            // observe the cancelled state instead.
            stopSelf();
        }
        // The CANCEL intent is still passed on and queued. When it reaches onHandleIntent, nothing
        // is done with it.
        return super.onStartCommand(intent, flags, startId);
    }
}
