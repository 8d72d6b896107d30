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
 * Manages playlists of Audio136227s.  This is intended to be used
 * as an Android Service intent.
 */
@SuppressWarnings("WeakerAccess")
public class Audio136227_PlaylistManager extends IntentService {

    /**
     * Used by some of its clients to get the playlist they've requested
     * through one or more Intents.
     */
    static private Playlist currentPlaylist;

    /**
     * Used to store playlist files, and to load playlists
     * from playlist files.
     */
    private volatile PlaylistFileStore fileStore;

    /**
     * Used to build a play list if the app requests it
     * via an Android Intent.  Also allows the app to cancel the
     * job an Android Intent kicked off.
     */
    private volatile PlaylistBuilder expander;

    /**
     * Used to indicate if a particular Android Intent has
     * requested we "cancel that".  It is only intended to
     * cancel current operations.
     */
    private volatile boolean cancelled;

    /**
     * Indicates the current operation performed by this "IntentService".  It is
     * volatile because, while it is only updated by one thread, that value must
     * be readable by multiple threads.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Creates an IntentService.  Invoked by your subclass's constructor.
     */
    @SuppressWarnings("unused")
    public Audio136227_PlaylistManager() {
        // The name is handed to IntentService, which uses it for its single worker thread, so
        // every intent below is handled one at a time on that thread.
        super("Audio136227_PlaylistManager");
    }

    /**
     * Allows other components of this app to access the current playlist.
     * Note that anybody who wants the current playlist must load it first
     * ... say through an Android Intent.
     */
    @SuppressWarnings("unused")
    static Playlist getCurrentPlaylist() {
        // Null until a LOAD or EXPAND succeeds or setCurrentPlaylist is called. The field is
        // static, so all instances of this service and all callers in the process share one
        // playlist.
        return currentPlaylist;
    }

    /**
     * Loads a playlist from a file and returns the new Playlist if no errors
     * occurred getting the Playlist.
     * @param fileId String identifying the file in which the desired playlist resides
     * @param maxAgeMillis maximum tolerated age of the playlist file; zero or less means any age
     * @return a Playlist object if load successful; otherwise, null
     */
    private Playlist loadPlaylist(String fileId, long maxAgeMillis) {
        Playlist playlist = null;                               // Initializes the results
        fileStore = new PlaylistFileStore();                    // Instantiates a load manager
        if (fileStore != null) {                                //  Valid load manager instantiated?
            try {
                // The clock is read before the load starts, so age is measured from the request
                // rather than from when reading ends. Example: a start of 1,000,000 and a file
                // timestamp of 900,000 give an age of 100,000 ms.
                long startLoad = System.currentTimeMillis();    // For load age calculation
                fileStore.load(this, fileId);                   // Arms the load manager to load the specified file
                // On a cancelled or failed load the playlist stays null and no status is set here,
                // so the caller's LOADING remains.
                if (!fileStore.isCancelled() && !fileStore.hasFailed()) { // Load successful?
                    long loadAge = startLoad - fileStore.timestampMillis; // How long has that file been in the tooth?
                    // A limit of zero or less turns the age check off. With a limit, a file
                    // stamped later than the start time (negative age) counts as stale just like
                    // an over-age one, and an age equal to the limit still passes.
                    if ((maxAgeMillis > 0)                      // Does this user really care how old the playlist is?
                        && ((loadAge < 0)                       //  Negative age ... {Time to get a new watch}
                            || (loadAge > maxAgeMillis))) {     // Or, playlist still too old to be useful?
                        // Returns null with STALE; the caller then reports that status in a
                        // PLAYLIST_NOT_LOADED broadcast.
                        setStatus(PlaylistStatus.STALE);        // Nothing to load... playlist too old threshold reached
                    } else {                                    // User is OK with a possibly stale playlist
                        playlist = fileStore.getPlaylist(this); // Reads the current play list
                        setStatus(PlaylistStatus.FRESH);        // Fresh Playlist load signals success
                    }
                }
            } catch (FileNotFoundException e) {                 // Get a more specific error message in this case
                // FileNotFoundException is a subclass of IOException, so this catch must stay
                // before the general one or the code will not compile.
                setStatus(PlaylistStatus.NOT_FOUND);            // Indicates file not found
            } catch (IOException e) {                           //  Load attempt failed
                e.printStackTrace();                            // Tell developer
                setStatus(PlaylistStatus.ERROR_LOADING);        // Sets an error status
            }
        }
        return (playlist);
    }

    /**
     * Reads the last status of this service stored in shared preferences.
     */
    static PlaylistStatus readStatus(ContextWrapper appContext) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        // The preference file name must match the one in setStatus. It carries this class's own
        // prefix, so its status never mixes with another manager's.
        SharedPreferences prefs = appContext.getSharedPreferences(
                "com.norvavio.organtunggalberkah.Audio136227.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains("STATUS")) {
            // valueOf throws IllegalArgumentException for a name that is not a constant, so the
            // stored strings rely on the PlaylistStatus names staying as they are.
            status = PlaylistStatus.valueOf(prefs.getString("STATUS",
                    PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    /**
     * Allows other components of this app to replace the value returned in the
     * service if somebody asks for the current play list.
     */
    static void setCurrentPlaylist(Playlist playList) {
        // Replaces the shared base that EXPAND builds on and SAVE writes; no broadcast is sent for
        // this change.
        currentPlaylist = playList;
    }

    /**
     * Attempts to save a Playlist to a file;  this is intended to be invoked
     * by the Android handler thread associated with this service.
     * @param playlist Playlist to be written
     * @param fileId String identifying the file to which the list will be written
     */
    private void savePlaylist(Playlist playlist, String fileId) {
        // Null or empty file IDs are rejected before the file store is touched; a null ID is
        // simply left out of the error broadcast.
        if ((playlist == null)                          // Valid playlist present?
            || (fileId == null)                         //  Valid file ID present?
            || "".equals(fileId)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(fileId, null);
        } else {
            // Set again here because the EXPAND path calls this while the status is EXPANDED; from
            // SAVE it repeats the value already written.
            setStatus(PlaylistStatus.SAVING);                   // Indicates work is in progress
            fileStore = new PlaylistFileStore(playlist);        // Puts the given playlist in the "file store"
            if (fileStore != null) {                            //  File store instantiated with play list data?
                try {
                    //noinspection ConstantConditions
                    if (false) {
                        throw new IOException();
                    }
                    fileStore.save(this, fileId);               // Saves the file
                    setStatus(PlaylistStatus.SAVED);            // Indicates save worked
                    Intent broadcast = new Intent();            //  Broadcasts indication that play list was written
                    // Action names carry this manager's class prefix, but the extra keys are
                    // shared by all managers, so receivers must tell managers apart by action.
                    broadcast.setAction("com.norvavio.organtunggalberkah.Audio136227.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcast.putExtra("com.norvavio.organtunggalberkah.PlaylistManager.extra.FILENAME", fileId);
                    sendBroadcast(broadcast);                   // Sends to the world
                } catch (IOException e) {                       // Tell developer, save failed
                    e.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(fileId, null);
                }
            }                                           // FileStore instantiated with given Playlist data?
        }                                               // Playlist OK to write?  File name OK to use for writing?
    }                                                   // savePlaylist( Playlist, String )

    /**
     * Stores the current status of this service in shared preferences so other services can
     * read it.
     * @param newStatus PlaylistStatus object representing what we're currently doing
     */
    private void setStatus(PlaylistStatus newStatus) {
        // The field is written first because broadcastError reads it for the STATUS extra.
        status = newStatus;                                             // Sets new status
        SharedPreferences prefs = getSharedPreferences(                 //  Gets the preferences for writing
                "com.norvavio.organtunggalberkah.Audio136227.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null) {                                            //   Got them?
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {                                       //  Got the editor?
                editor.putString(                                       // Sets the new status string
                        "STATUS",
                        newStatus.name());
                // commit writes synchronously, so once setStatus returns, readStatus on any thread
                // sees the new value. It blocks, which this worker thread can afford.
                editor.commit();                                        //  Writes to disk
            }                                                           // Editor instantiated?
        }                                                               // Got preferences?
    }                                                                   // setStatus( PlaylistStatus newStatus )

    /**
     * Sends out a broadcast with error status information in it.
     * @param fileId String or null identifying the file name involved in the error.  May be
     *               null if file name not specifically being hit (say on expand list).
     * @param playlistId String or null identifying the playlist id involved (from the playlist)
     */
    private void broadcastError(String fileId, String playlistId) {
        Intent broadcastIntent = new Intent();                      // Reports what happened
        broadcastIntent.setAction(                                  //  Sets broadcast action
                "com.norvavio.organtunggalberkah.Audio136227.PlaylistManager.broadcast.ERROR");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);       //  Ensures broadcast will be noticed
        // Reads the status field, so every caller sets the status before broadcasting the error.
        broadcastIntent.putExtra(                                   // Error status property
                "com.norvavio.organtunggalberkah.PlaylistManager.extra.STATUS",
                status.name());
        if (fileId != null) {                                       // Filename present in broadcast?
            broadcastIntent.putExtra(                               //  Identifies file in which error occurred
                    "com.norvavio.organtunggalberkah.PlaylistManager.extra.FILENAME",
                    fileId);
        }                                                           // Filename present in broadcast?
        if (playlistId != null) {                                   // Playlist name present in broadcast?
            broadcastIntent.putExtra(                               //  Identifies playlist in which error occurred
                    "com.norvavio.organtunggalberkah.PlaylistManager.extra.PLAYLIST_ID",
                    playlistId);
        }                                                           // Playlist name present in broadcast?
        sendBroadcast(broadcastIntent);
    }                                                               // broadcastError( ... )

    /**
     * Allows the caller to check if this playlist manager is currently expanding a playlist.
     * @param appContext context used to read the stored status
     * @return true if playlist expanding in progress (including possibly on another thread);
     *         false if not
     */
    static boolean isExpanding(ContextWrapper appContext) { return readStatus(appContext) == PlaylistStatus.EXPANDING; }

    /**
     * Allows the caller to check if this playlist manager is currently loading or expanding
     * a playlist.  This allows the caller to decide whether or not to launch another
     * {@code Intent} &mdash; say to pick a new file &mdash; while another is already in progress.
     * @param appContext context used to read the stored status
     * @return true if playlist loading or expanding in progress (including possibly on another
     *         thread); false if not
     */
    static boolean isLoadingOrExpanding(ContextWrapper appContext) {
        // Reads the persisted value rather than the field, so it works from other components
        // without a service instance. It reports the last status written, even one written before
        // the process last ended.
        PlaylistStatus status = readStatus(appContext);
        return (status == PlaylistStatus.LOADING)
               || (status == PlaylistStatus.EXPANDING);
    }

    /**
     * Allows the caller to check if this playlist manager is currently saving or expanding
     * a play list.  This allows the caller to decide whether or not to launch another
     * {@code Intent} &mdash; say to <u>force</u> a save &mdash; while another is already
     * in progress.
     * @param appContext context used to read the stored status
     * @return true if playlist saving or expanding in progress (including possibly on another
     *         thread); false if not
     */
    static boolean isSavingOrExpanding(ContextWrapper appContext) {
        PlaylistStatus status = readStatus(appContext);
        return (status == PlaylistStatus.SAVING)
                || (status == PlaylistStatus.EXPANDING);
    }

    /**
     * Called by the system when the service is first created.  Do not call this method directly.
     */
    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Called by the system when the service is being removed.  Cancels a pending or running
     * load (but not a save) and a pending or running expansion.
     */
    @Override
    public void onDestroy() {
        // A save in progress is left to finish; only loads and expansions are cancelled when the
        // service goes away.
        if ((status != PlaylistStatus.SAVING)
            && (fileStore != null)
            && (fileStore.isPending()
                || fileStore.isRunning())) {
            // Cancellation is done by setting the state directly; the load code checks isCancelled
            // after load returns.
            fileStore.state = TaskState.CANCELLED;
        }
        if ((expander != null)
            && (expander.isPending()
                || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * This method is invoked on the worker thread with a request to process.
     * Only one Intent is processed at a time.
     *
     * @param workIntent Intent with one of the LOAD, EXPAND, SAVE or CANCEL actions
     *                   of this playlist manager.
     */
    @Override
    protected void onHandleIntent(Intent workIntent) {
        if (workIntent != null) {                               // Valid Intent object present?
            String action = workIntent.getAction();             // Current intent action
            if ("com.norvavio.organtunggalberkah.Audio136227.PlaylistManager.action.LOAD" // Request to load a playlist?
                    .equals(action)) {
                // Set before the file ID is checked, so isLoadingOrExpanding turns true as soon as
                // the request is picked up.
                setStatus(PlaylistStatus.LOADING);              // Tells readers we're loading
                String fileId =                                 // Gets ID of file to load from
                        workIntent.getStringExtra(
                                "com.norvavio.organtunggalberkah.PlaylistManager.extra.FILENAME");
                // The default of 86,400,000 ms is 24 × 60 × 60 × 1000, one day. A sender can pass
                // zero or a negative value to accept a file of any age.
                long maxAgeLimit = workIntent.getLongExtra(
                        "com.norvavio.organtunggalberkah.PlaylistManager.extra.MAX_AGE_MILLISECS",
                        86400000L);                             // Defaults to one day
                if ((fileId == null)
                        || "".equals(fileId)) {                 // No valid file ID present?
                    setStatus(PlaylistStatus.ERROR_LOADING);    // Updates status
                    broadcastError(fileId, null);               // Tells app about the error
                } else {
                    Playlist newPlaylist = loadPlaylist(        // Fetch the playlist
                            fileId,                                 // Name of file to retrieve playlist from
                            maxAgeLimit);                           // Max age old playlist user will tolerate
                    // Checked after the load returns, since cancel requests arrive on the main
                    // thread while this runs. The cancelled flag is never cleared in this class,
                    // so it holds for the rest of this service instance. An expander left
                    // cancelled by an earlier EXPAND also counts.
                    if ((cancelled)                                 // User force load to cool it, then?
                            || ((fileStore != null)                 // Cancelled "at" FileStore?
                                && fileStore.isCancelled())
                            || ((expander != null)                  //  .. or cancelled at the expander?
                                && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);// Sets status
                        broadcastError(fileId, null);               //  Notifies services and UI
                    } else {                                        // Not cancelled
                        if (newPlaylist != null) {                  // New play list read from disk?
                            Intent broadcast = new Intent();        //  Broadcasts indication that play list load was OK
                            broadcast.setAction("com.norvavio.organtunggalberkah.Audio136227.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // The shared playlist is replaced before the broadcast is sent, so a
                            // receiver that calls getCurrentPlaylist sees the new list.
                            currentPlaylist = newPlaylist;          // Signals loaded
                            broadcast.putExtra("com.norvavio.organtunggalberkah.PlaylistManager.extra.FILENAME", fileId);
                            sendBroadcast(broadcast);               // Sends to the world
                        } else {
                            Intent broadcast = new Intent();
                            broadcast.setAction("com.norvavio.organtunggalberkah.Audio136227.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // The STATUS extra tells why nothing was loaded: STALE, NOT_FOUND,
                            // ERROR_LOADING, or LOADING when the store reported failure without
                            // throwing.
                            broadcast.putExtra("com.norvavio.organtunggalberkah.PlaylistManager.extra.STATUS", status.name());
                            broadcast.putExtra("com.norvavio.organtunggalberkah.PlaylistManager.extra.FILENAME", fileId);
                            sendBroadcast(broadcast);
                        }                                       // New play list read from disk?
                    }                                           // Cancelled or not?
                }                                               // Valid file ID present?
            } else                                              // Else if request to expand the list?
            if ("com.norvavio.organtunggalberkah.Audio136227.PlaylistManager.action.EXPAND"
                    .equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);            // Tells readers we're expanding
                // Copied into a local so that a setCurrentPlaylist call from another thread cannot
                // swap the base during the expansion.
                Playlist basePlaylist = currentPlaylist;        // Playlist base to build out the new one
                if (basePlaylist != null) {                     // Current playlist present?
                    String                                      // The base playlist requested to be expanded
                            origPlaylistId = basePlaylist.getId();
                    // All four IDs default to 0, which names no resource. getStringArray throws
                    // Resources.NotFoundException for an ID that does not exist, and nothing here
                    // catches it.
                    int resIdFiles = workIntent.getIntExtra(    // Resource ID of the file names
                            "com.norvavio.organtunggalberkah.PlaylistManager.extra.FILES_RES_ID",
                            0);
                    int resIdTitles = workIntent.getIntExtra(   // Resource ID of the titles
                            "com.norvavio.organtunggalberkah.PlaylistManager.extra.TITLES_RES_ID",
                            0);
                    int resIdDescriptions = workIntent.getIntExtra(     // Resource ID of the descriptions
                            "com.norvavio.organtunggalberkah.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                            0);
                    int resIdTrackTypes = workIntent.getIntExtra(       // Resource ID of the track types
                            "com.norvavio.organtunggalberkah.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                            0);
                    String fileId = workIntent.getStringExtra(  // Gets the file name associated with this list
                            "com.norvavio.organtunggalberkah.PlaylistManager.extra.FILENAME");
                    // An empty file ID turns saving off. A null ID still lets the flag through,
                    // and savePlaylist then rejects it with ERROR_SAVING.
                    boolean saveWhenExpanded = ("".equals(fileId) ? false :
                            workIntent.getBooleanExtra("com.norvavio.organtunggalberkah.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));
                    Playlist newPlaylist = null;
                    if (cancelled) {                            // Cancelled before expansion?
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);          // Sets status
                        broadcastError(null, basePlaylist.getId());
                    } else if (basePlaylist != null) {          // There is an existing playlist in use?
                        Resources rsrcs = getResources();       // Gets app resources
                        if (rsrcs != null) {                    //  Resources found?
                            // Stored in the field before building, so a CANCEL handled in
                            // onStartCommand can reach this builder while it works.
                            expander = new PlaylistBuilder(     //   Puts base into the new playlist builder
                                    basePlaylist.getId(),
                                    basePlaylist.getName());
                            if (expander != null) {
                                String[] fileIds = rsrcs.getStringArray(resIdFiles);
                                String[] titles = rsrcs.getStringArray(resIdTitles);
                                String[] descriptions = rsrcs.getStringArray(resIdDescriptions);
                                String[] trackTypes = rsrcs.getStringArray(resIdTrackTypes);
                                // The base ID, name, description, tracks, timestamp and properties
                                // go into the builder before the resource tracks are added.
                                newPlaylist = expander
                                        .withDescription(basePlaylist.getDescription())
                                        .withTracks(basePlaylist.getTracks())
                                        .withTimestamp(basePlaylist.getTimestamp())
                                        .withProperties(basePlaylist.getProperties())
                                        .addTracks(fileIds, titles, descriptions, trackTypes)
                                        .build();
                            }                                   // Expander instantiated?
                        }                                       // Got resources?
                    }                                           // Playlist basis for expansion found?
                    if (status == PlaylistStatus.CANCELLED_EXPANDING) {
                        // Already reported: the cancel came before the expansion.
                    } else if ((expander != null)
                            && expander.isCancelled()) {        // Want to cancel?
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);          // Sets status
                        broadcastError(null, origPlaylistId);
                    } else if (newPlaylist != null) {           // New play list available?
                        setStatus(PlaylistStatus.EXPANDED);     // Sets status
                        if (newPlaylist != null) {              // New play list present?
                            Intent broadcast = new Intent();    //  Broadcasts indication that play list expansion was OK
                            broadcast.setAction("com.norvavio.organtunggalberkah.Audio136227.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // Replaced before broadcasting, for the same reason as after a load.
                            currentPlaylist = newPlaylist;      //  Signals expanded
                            broadcast.putExtra("com.norvavio.organtunggalberkah.PlaylistManager.extra.PLAYLIST_ID", newPlaylist.getId());
                            sendBroadcast(broadcast);           //   Sends to the world
                        }                                   // New play list present?
                        // The save runs only after the EXPANDED broadcast, so the status moves on
                        // to SAVING and then to SAVED or ERROR_SAVING.
                        if (saveWhenExpanded) {             //  Requested to also save?
                            savePlaylist(                   //   Saves "same" new playlist
                                    newPlaylist,
                                    fileId);
                        }                                   // Save after expanding?
                    } else {                                // Expansion failed
                        setStatus(PlaylistStatus.ERROR_EXPANDING);              // Sets status
                        broadcastError(null, origPlaylistId);
                    }
                } else {                                        // Else there's no current playlist to expand?
                    setStatus(PlaylistStatus.ERROR_EXPANDING);  // Sets status
                    // With no base playlist there is neither a file ID nor a playlist ID, so the
                    // broadcast holds only the STATUS extra.
                    broadcastError(null, null);
                }                                               // Current playlist present?
            } else                                              // Else if needs to save playlist
            if ("com.norvavio.organtunggalberkah.Audio136227.PlaylistManager.action.SAVE"
                    .equals(action)) {
                // A null current playlist or a missing file ID makes savePlaylist end in
                // ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);               // Tells others we're saving
                savePlaylist(                                   // Saves the playlist
                        currentPlaylist,
                        workIntent.getStringExtra(
                                "com.norvavio.organtunggalberkah.PlaylistManager.extra.FILENAME"));
            } else                                              // Else if request to cancel
            if ("com.norvavio.organtunggalberkah.Audio136227.PlaylistManager.action.CANCEL"
                    .equals(action)) {
                // Nothing to do here; cancelling is handled in onStartCommand.
            }                                                   // Request to cancel current task
        }                                                       // Valid Intent present?
    }                                                           // onHandleIntent( Intent )

    /**
     * Handles cancel requests at once, before queued intents reach
     * {@link #onHandleIntent(Intent)}, then passes the intent on to the IntentService.
     *
     * @param intent The Intent supplied to {@link Context#startService}; may be null
     * @param flags Additional data about this start request
     * @param startId A unique integer representing this specific request to start
     * @return the value returned by the IntentService
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {                                   // Valid intent object present?
            String action = intent.getAction();                 // Current intent action
            if ("com.norvavio.organtunggalberkah.Audio136227.PlaylistManager.action.CANCEL" // Someone asked us to chill?
                    .equals(action)) {
                // onStartCommand runs on the main thread while onHandleIntent may be busy on the
                // worker thread. The volatile fields make these writes visible there.
                cancelled = true;                               //  Flags for overall object
                if (fileStore != null) {                        // File store busy?  Cool it down.
                    fileStore.state = TaskState.CANCELLED;
                }
                if (expander != null) {                         // We're trying to expand a list?
                    expander.cancel();                          //  Cancels the expansion
                }
                // When an IntentService is destroyed its worker looper quits, so intents still
                // queued are dropped rather than handled.
                stopSelf();                                     //  Stops the service
            }                                                   // Try to cancel a task?
        }                                                       // Valid intent present?
        // Still passed on so IntentService queues it like any other intent. If it is handled, the
        // CANCEL branch in onHandleIntent does nothing.
        return(super.onStartCommand(intent, flags, startId));
    }                                                           // onStartCommand( Intent )
}
