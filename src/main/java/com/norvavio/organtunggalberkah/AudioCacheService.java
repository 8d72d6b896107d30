/*
 * Keeps a map of audio files keyed by their source URI, answers the AudioCacheRepository calls
 * from it, and drives downloads, deletes, saves and loads by starting helper services and
 * listening for their result broadcasts. Every repository call goes to the cache field, and a
 * neutral value comes back once that field is null after onDestroy. Saving and loading run in
 * AudioCacheSaver and AudioCacheLoader. savingFile and loadingFile name the request in flight, and
 * replies that name any other file are ignored. requestLoad saves the current cacheFile first, and
 * the saver receiver then loads the pending file whether the save succeeds, is cancelled or fails.
 * Clients learn results through the AudioCache broadcast actions declared below.
 */
package com.norvavio.organtunggalberkah;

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

/**
 * Clients reach this service in two ways: by binding, which hands them a ServiceBinder around this
 * object, or by starting it with one of the Actions strings, which onStartCommand dispatches.
 */
public class AudioCacheService extends Service implements AudioCacheRepository {

    /**
     * Name of the file the current map came from. Only a LOADED reply sets it, so it stays empty
     * until the first load finishes, and while it is empty onDestroy saves nothing.
     */
    String cacheFile = "";
    /**
     * File to load once the save of cacheFile replies. It is cleared when a load of that name
     * starts or completes.
     */
    String pendingLoadFile = "";

    /**
     * Replaced by the map parcelled in a LOADED reply and set to null in onDestroy. saveCache
     * casts it to AudioCacheMap, so any value put here must be of that type.
     */
    AudioCacheRepository cache = new AudioCacheMap();
    private final Handler handler = new Handler();

    CacheEventListener listener;

    private FileDownloaderReceiver downloaderReceiver;
    private AudioCacheSaverReceiver saverReceiver;
    private AudioCacheLoaderReceiver loaderReceiver;
    /**
     * savingFile blocks a second save of the same name from starting and is the only filename the
     * saver receiver accepts replies for. It is empty when no save is running.
     */
    boolean saving;
    String savingFile;
    /**
     * loadingFile plays the same role for loads: loadCache skips a name equal to it, and the
     * loader receiver only handles replies naming it.
     */
    boolean loading;
    String loadingFile;

    @Override
    public void setListener(CacheEventListener listener) {
        this.listener = listener;
    }

    /**
     * Each setter forwards to the current map and silently does nothing when cache is null.
     */
    @Override
    public void setProgress(String path, int progress) {
        if (this.cache != null)
            this.cache.setProgress(path, progress);
    }

    @Override
    public void setItem(String path, int progress, DownloadStatus status) {
        if (this.cache != null)
            this.cache.setItem(path, progress, status);
    }

    @Override
    public void setStatus(String path, DownloadStatus status) {
        if (this.cache != null)
            this.cache.setStatus(path, status);
    }

    @Override
    public void setFilePath(String path, String filePath) {
        if (this.cache != null)
            this.cache.setFilePath(path, filePath);
    }

    @Override
    public void setFileExists(String path, boolean exists) {
        if (this.cache != null)
            this.cache.setFileExists(path, exists);
    }

    // AudioCacheRepository methods
    @Override
    public CacheItem getItem(String path) {
        // With no map, callers get CacheItem.empty() instead of null, so they need no null check.
        return this.cache != null ? this.cache.getItem(path) : CacheItem.empty();
    }

    @Override
    public boolean isCached(String path) {
        return this.cache != null && this.cache.isCached(path);
    }

    @Override
    public DownloadStatus getStatus(String path) {
        return this.cache != null ? this.cache.getStatus(path) : DownloadStatus.NONE;
    }

    @Override
    public String getFilePath(String path) {
        return this.cache != null ? this.cache.getFilePath(path) : "";
    }

    @Override
    public boolean containsItem(String path) {
        return this.cache != null && this.cache.containsItem(path);
    }

    @Override
    public String getDisplayName(String path) {
        return this.cache != null ? this.cache.getDisplayName(path) : "";
    }

    @Override
    public String createFilePath(String filePath) {
        return this.cache != null ? this.cache.createFilePath(filePath) : "";
    }

    @Override
    public String getCacheDirectory() {
        return this.cache != null ? this.cache.getCacheDirectory() : "";
    }

    /**
     * A new ServiceBinder wrapping this service is returned on each bind. Clients then call the
     * public methods directly on the service.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return new ServiceBinder<>(this);
    }

    /**
     * Returning true asks Android to call onRebind, rather than onBind, when clients bind again
     * after all of them have unbound.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        return true;
    }

    @Override
    public void onCreate() {

        // The field initializer already makes a map. This also replaces the shared
        // AudioCacheMap.EMPTY_CACHE instance if the field holds it, so changes never go into that
        // shared object.
        if (this.cache == null || this.cache == AudioCacheMap.EMPTY_CACHE)
            this.cache = new AudioCacheMap();

        // NetworkUtil is initialised here because download and deleteItem both depend on
        // NetworkUtil.isConnected.
        this.cache.setListener(new ServiceCacheListener(this));
        NetworkUtil.init(this);

        if (downloaderReceiver == null) {
            // Listens for the four results FileDownloader reports for each URI: DOWNLOADING,
            // DOWNLOADED, CANCELLED and ERROR.
            IntentFilter intentFilter = new IntentFilter("com.norvavio.organtunggalberkah.FileDownloader.broadcast.DOWNLOADED");
            intentFilter.addAction("com.norvavio.organtunggalberkah.FileDownloader.broadcast.DOWNLOADING");
            intentFilter.addAction("com.norvavio.organtunggalberkah.FileDownloader.broadcast.CANCELLED");
            intentFilter.addAction("com.norvavio.organtunggalberkah.FileDownloader.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            downloaderReceiver = new FileDownloaderReceiver();
            if (downloaderReceiver != null)
                registerAppReceiver(downloaderReceiver, intentFilter);
        }

        if (saverReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.norvavio.organtunggalberkah.AudioCacheSaver.broadcast.SAVED");
            intentFilter.addAction("com.norvavio.organtunggalberkah.AudioCacheSaver.broadcast.CANCELLED");
            intentFilter.addAction("com.norvavio.organtunggalberkah.AudioCacheSaver.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            saverReceiver = new AudioCacheSaverReceiver();
            if (saverReceiver != null) {
                registerAppReceiver(saverReceiver, intentFilter);
                // A new registration starts with no save in flight, so the first saveCache call
                // for any name will run.
                this.saving = false;
                this.savingFile = "";
            }
        }

        if (loaderReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.norvavio.organtunggalberkah.AudioCacheLoader.broadcast.LOADED");
            intentFilter.addAction("com.norvavio.organtunggalberkah.AudioCacheLoader.broadcast.CANCELLED");
            intentFilter.addAction("com.norvavio.organtunggalberkah.AudioCacheLoader.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            loaderReceiver = new AudioCacheLoaderReceiver();
            if (loaderReceiver != null) {
                registerAppReceiver(loaderReceiver, intentFilter);
                this.loading = false;
                this.loadingFile = "";
            }
        }
    }

    /**
     * RECEIVER_NOT_EXPORTED keeps other apps' broadcasts from reaching these receivers. The
     * constant exists from API 33 (TIRAMISU), so older versions use the two-argument call.
     */
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            this.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        else
            this.registerReceiver(receiver, filter);
    }

    /**
     * Receivers are unregistered before the final save, so the saver's SAVED reply for that save
     * is not handled here.
     */
    @Override
    public void onDestroy() {

        if (downloaderReceiver != null) {
            this.unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }

        if (saverReceiver != null) {
            this.unregisterReceiver(saverReceiver);
            saverReceiver = null;
            this.saving = false;
            // Clearing savingFile here matters for the save below. If a save of cacheFile were
            // still in flight, saveCache would otherwise see the same name and skip it.
            this.savingFile = "";
        }

        if (loaderReceiver != null) {
            this.unregisterReceiver(loaderReceiver);
            loaderReceiver = null;
            this.loading = false;
            this.loadingFile = "";
        }

        // This must run before cache is nulled. saveCache returns early on a null map and puts
        // this map into the saver's intent.
        saveCache(cacheFile);

        if (this.cache != null)
            this.cache.setListener(null);

        // From here on, every getter returns its neutral value: empty item, false, NONE or "".
        this.cache = null;
    }

    /**
     * START and SET_ITEM have empty branches, so they only get the service started.
     * START_NOT_STICKY means Android does not recreate the service after killing it unless a new
     * start request arrives.
     */
    @Override
    public int onStartCommand(Intent i, int flags, int startId) {

        String actionStr = i.getAction();

        if (actionStr.equals(Actions.START)) {
        }
        else if (actionStr.equals(Actions.SAVE_CACHE)) {

            String file = i.getStringExtra(Extras.FILENAME);
            // When FILENAME is missing or empty, the fixed default cache file name is used. Both
            // SAVE_CACHE and LOAD_CACHE fall back the same way.
            if (file == null || file.length() == 0)
                file = "com.norvavio.organtunggalberkah_cache.dat";
            saveCache(file);
        }
        else if (actionStr.equals(Actions.LOAD_CACHE)) {

            String file = i.getStringExtra(Extras.FILENAME);
            if (file == null || file.length() == 0)
                file = "com.norvavio.organtunggalberkah_cache.dat";

            loadCache(file);
        }
        else if (actionStr.equals(Actions.SET_ITEM)) {
        }
        else if (actionStr.equals(Actions.DOWNLOAD)) {
            // FROM_URI may be absent. download then returns false and does nothing.
            String fromUri = i.getStringExtra(Extras.FROM_URI);
            boolean overwrite = i.getBooleanExtra(Extras.OVERWRITE, false);
            boolean autoPlay = i.getBooleanExtra(Extras.AUTOPLAY, false);
            download(fromUri, overwrite, autoPlay);
        }
        else if (actionStr.equals(Actions.DELETE)) {
            String fromUri = i.getStringExtra(Extras.FROM_URI);
            deleteItem(fromUri);
        }

        return START_NOT_STICKY;
    }

    /**
     * The save is skipped for an empty name, a null map, or a name already being saved. savingFile
     * is set before startService, so a repeat request for the same file is dropped while the saver
     * runs.
     */
    private void saveCache(String file) {

        if (file != null && file.length() > 0 && this.cache != null && !file.equals(savingFile)) {

            Intent i = new Intent(this, AudioCacheSaver.class);

            // The whole map travels to AudioCacheSaver inside the intent. It is not written here.
            i.putExtra(Extras.AUDIO_CACHE, (AudioCacheMap)this.cache);

            i.putExtra(Extras.FILENAME, file);
            saving = true;
            savingFile = file;
            this.startService(i);
        }
    }

    /**
     * Starts AudioCacheLoader for the file. The map and cacheFile stay unchanged until the
     * loader's LOADED reply arrives.
     */
    void loadCache(String file) {

        if (file != null && file.length() > 0 && this.cache != null && !file.equals(loadingFile)) {
            Intent i = new Intent(this, AudioCacheLoader.class);
            i.putExtra(Extras.FILENAME, file);
            loading = true;
            loadingFile = file;
            this.startService(i);
            // Starting the pending file fulfils requestLoad's deferred request, so it is cleared
            // to stop the saver receiver from loading it a second time.
            if (file.equals(pendingLoadFile))
                pendingLoadFile = "";
        }
    }

    // When another cache file is in use, it is saved first and the requested one is loaded after the save finishes.
    public void requestLoad(String file) {

        // Example: with cacheFile "a.dat", requestLoad("b.dat") sets pendingLoadFile to "b.dat"
        // and saves "a.dat", and the saver's reply then loads "b.dat". requestLoad("a.dat") just
        // clears any pending file. With cacheFile empty, the file loads at once without a save.
        if (file != null && file.length() > 0) {
            if (cacheFile == null || cacheFile.length() == 0)
                loadCache(file);
            else {
                if (!file.equals(cacheFile)) {
                    pendingLoadFile = file;
                    saveCache(cacheFile);
                }
                else
                    pendingLoadFile = "";
            }
        }
    }

    /**
     * Returns true when the file is already cached or a FileDownloader job was started. Returns
     * false for a null map, an empty URI or no network. overwrite only decides whether the
     * cached-file shortcut is tried.
     */
    public boolean download(String fromUri, boolean overwrite, boolean autoPlay) {

        boolean result = true;

        if (this.cache != null && fromUri != null && fromUri.length() > 0) {

            if (!overwrite && this.cache.isCached(fromUri)) {
                String toFilePath = this.cache.getFilePath(fromUri);
                File file = new File(toFilePath);
                // If the map says the URI is cached but its file is gone, control falls through
                // and the file is downloaded again.
                if (file.exists()) {
                    this.cache.setStatus(fromUri, DownloadStatus.READY);
                    Intent intent = new Intent();
                    intent.setAction(BROADCAST_ALREADY_IN_CACHE);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.putExtra(Extras.FROM_URI, fromUri);
                    intent.putExtra(Extras.TO_PATH, toFilePath);
                    intent.putExtra(Extras.AUTOPLAY, autoPlay);
                    sendBroadcast(intent);
                    return result = true;
                }
            }

            if (NetworkUtil.isConnected()) {

                // QUEUED is set before the job starts. DOWNLOADING is only set later, when
                // FileDownloader broadcasts it.
                this.cache.setStatus(fromUri, DownloadStatus.QUEUED);

                File cacheFolder = new File(this.cache.getCacheDirectory());
                if (!cacheFolder.exists())
                    cacheFolder.mkdirs();

                // The target path is derived from the URI and stored in the map first, so the
                // TO_PATH sent to the downloader is the value the map now holds.
                String toFilePath = this.cache.createFilePath(fromUri);
                this.cache.setFilePath(fromUri, toFilePath);
                Intent i = new Intent(this, FileDownloader.class);
                i.putExtra(Extras.FROM_URI, fromUri);
                i.putExtra(Extras.TO_PATH, this.cache.getFilePath(fromUri));
                i.putExtra(Extras.ACCEPT_HEADER, "audio/*");
                i.putExtra(Extras.AUTOPLAY, autoPlay);
                // OVERWRITE is always sent as false, whatever the caller passed.
                i.putExtra(Extras.OVERWRITE, false);
                ArrayList<String> unacceptableMimeTypes = new ArrayList<String>();
                unacceptableMimeTypes.add("text/html");
                i.putStringArrayListExtra(Extras.UNACCEPTABLE_MIME_TYPES, unacceptableMimeTypes);
                this.startService(i);
                return result = true;
            }
            else
                return false;
        }

        return false;
    }

    /**
     * Returns false for a null map, an empty URI, no network or an uncached URI; otherwise it
     * returns true, even when the stored path is empty. An existing file is deleted asynchronously
     * by FileDeleteTask, and DeleteCallback gets the URI and path. A missing file is marked at
     * once as not existing with status READY.
     */
    public boolean deleteItem(String fromUri) {

        boolean result = true;

        if (this.cache != null && fromUri != null && fromUri.length() > 0
                && NetworkUtil.isConnected() && this.cache.isCached(fromUri)) {

            String toFilePath = this.cache.getFilePath(fromUri);

            if (toFilePath != null && toFilePath.length() > 0) {
                File existingFile = new File(toFilePath);
                if (existingFile.exists()) {
                    FileDeleteTask deleteTask = new FileDeleteTask(new DeleteCallback(this, fromUri, toFilePath));
                    deleteTask.execute(toFilePath);
                }
                else {
                    this.cache.setFileExists(fromUri, false);
                    this.cache.setStatus(fromUri, DownloadStatus.READY);
                }
            }
        }
        else
            result = false;

        return result;
    }

    /**
     * A cancel is sent only when the status is DOWNLOADING, so a QUEUED item gets no cancel
     * request. FileDownloader's CANCELLED reply is what later sets the status to CANCELLED.
     */
    public void cancelDownload(String fromUri) {

        if (this.cache != null && fromUri != null && fromUri.length() > 0) {
            DownloadStatus status = this.cache.getStatus(fromUri);
            if (status != DownloadStatus.QUEUED && status == DownloadStatus.DOWNLOADING) {
                Intent cancelIntent = new Intent("com.norvavio.organtunggalberkah.FileDownloader.action.CANCEL", null, getApplicationContext(), FileDownloader.class);
                cancelIntent.putExtra(Extras.FROM_URI, fromUri);
                this.startService(cancelIntent);
            }
        }
    }

    /**
     * These helpers send implicit broadcasts with CATEGORY_DEFAULT, using the AudioCache action
     * constants and the Extras keys.
     */
    void broadcastDeleted(String fromUri, String toPath) {

        Intent intent = new Intent();
        intent.setAction(BROADCAST_DELETED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(Extras.FROM_URI, fromUri);
        intent.putExtra(Extras.TO_PATH, toPath);
        sendBroadcast(intent);
    }

    void broadcastDownloading(String fromUri, String toPath) {

        Intent intent = new Intent();
        intent.setAction(BROADCAST_DOWNLOADING);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(Extras.FROM_URI, fromUri);
        intent.putExtra(Extras.TO_PATH, toPath);
        sendBroadcast(intent);
    }

    void broadcastDownloaded(String fromUri, String toPath, boolean autoPlay) {

        Intent intent = new Intent();
        intent.setAction(BROADCAST_DOWNLOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(Extras.FROM_URI, fromUri);
        intent.putExtra(Extras.TO_PATH, toPath);
        intent.putExtra(Extras.AUTOPLAY, autoPlay);
        sendBroadcast(intent);
    }

    /**
     * Three helpers share the BROADCAST_ERROR action. This one sends an empty FILE,
     * broadcastFileError sends a file name, and broadcastDownloadError adds ERROR_MESSAGE, so
     * listeners tell the cases apart by the extras.
     */
    void broadcastError() {

        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(Extras.FILE, "");
        sendBroadcast(intent);
    }

    void broadcastCancelled(String filename) {

        Intent intent = new Intent();
        intent.setAction(BROADCAST_CANCELLED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(Extras.FILENAME, filename);
        sendBroadcast(intent);
    }

    void broadcastSaved(String filename) {

        Intent intent = new Intent();
        intent.setAction(BROADCAST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(Extras.FILENAME, filename);
        sendBroadcast(intent);
    }

    void broadcastFileError(String file) {

        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(Extras.FILE, file);
        sendBroadcast(intent);
    }

    /**
     * The status travels as its enum name string, so status must not be null.
     */
    void broadcastStatusChange(String path, DownloadStatus status) {

        Intent intent = new Intent();
        intent.setAction(BROADCAST_STATUS_CHANGE);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(Extras.STATUS, status.name());
        intent.putExtra(Extras.FILE, path);
        sendBroadcast(intent);
    }

    void broadcastDownloadError(String path, String error) {

        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(Extras.ERROR_MESSAGE, error);
        intent.putExtra(Extras.FILE, path);
        sendBroadcast(intent);
    }

    void broadcastLoaded(String filename) {

        Intent intent = new Intent();
        intent.setAction(BROADCAST_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(Extras.FILENAME, filename);
        sendBroadcast(intent);
    }

    /**
     * Actions this service broadcasts for clients to register for.
     */
    public final static String BROADCAST_DOWNLOADING = "com.norvavio.organtunggalberkah.AudioCache.broadcast.DOWNLOADING";
    public final static String BROADCAST_DOWNLOADED = "com.norvavio.organtunggalberkah.AudioCache.broadcast.DOWNLOADED";
    public final static String BROADCAST_STATUS_CHANGE = "com.norvavio.organtunggalberkah.AudioCache.broadcast.STATUS_CHANGE";
    public final static String BROADCAST_CANCELLED = "com.norvavio.organtunggalberkah.AudioCache.broadcast.CANCELLED";
    public final static String BROADCAST_ERROR = "com.norvavio.organtunggalberkah.AudioCache.broadcast.ERROR";
    public final static String BROADCAST_ALREADY_IN_CACHE = "com.norvavio.organtunggalberkah.AudioCache.broadcast.ALREADY_IN_CACHE";
    public final static String BROADCAST_DELETED = "com.norvavio.organtunggalberkah.AudioCache.broadcast.DELETED";
    public final static String BROADCAST_SAVED = "com.norvavio.organtunggalberkah.AudioCache.broadcast.SAVED";
    public final static String BROADCAST_LOADED = "com.norvavio.organtunggalberkah.AudioCache.broadcast.LOADED";

    /**
     * Actions that onStartCommand accepts. The constants have package access, so only code in this
     * package can read them.
     */
    public class Actions {

        final static String START = "com.norvavio.organtunggalberkah.AudioCache.action.START";
        final static String DOWNLOAD = "com.norvavio.organtunggalberkah.AudioCache.action.DOWNLOAD";
        final static String DELETE = "com.norvavio.organtunggalberkah.AudioCache.action.DELETE";
        final static String SET_ITEM = "com.norvavio.organtunggalberkah.AudioCache.action.SET_ITEM";
        final static String SAVE_CACHE = "com.norvavio.organtunggalberkah.AudioCache.action.SAVE_CACHE";
        final static String LOAD_CACHE = "com.norvavio.organtunggalberkah.AudioCache.action.LOAD_CACHE";
    }

    /**
     * Extra keys shared by this service, its helper services and the broadcasts it sends.
     */
    public class Extras {
        final static String FROM_URI = "com.norvavio.organtunggalberkah.extra.FROM_URI";
        final static String TO_PATH = "com.norvavio.organtunggalberkah.extra.TO_PATH";
        final static String AUDIO_CACHE = "com.norvavio.organtunggalberkah.extra.AUDIO_CACHE";
        final static String FILENAME = "com.norvavio.organtunggalberkah.extra.FILENAME";
        final static String FILE = "com.norvavio.organtunggalberkah.extra.FILE";
        final static String OVERWRITE = "com.norvavio.organtunggalberkah.extra.OVERWRITE";
        final static String AUTOPLAY = "com.norvavio.organtunggalberkah.extra.AUTOPLAY";
        final static String STATUS = "com.norvavio.organtunggalberkah.extra.STATUS";
        final static String ERROR_MESSAGE = "com.norvavio.organtunggalberkah.extra.ERROR_MESSAGE";
        final static String ACCEPT_HEADER = "com.norvavio.organtunggalberkah.extra.ACCEPT_HEADER";
        final static String UNACCEPTABLE_MIME_TYPES = "com.norvavio.organtunggalberkah.extra.UNACCEPTABLE_MIME_TYPES";
    }

    /**
     * Turns FileDownloader replies into status changes and AudioCache broadcasts. A reply is
     * ignored if its URI is missing, empty, or not in the current map, which can happen after a
     * load has replaced the map.
     */
    private class FileDownloaderReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            // This check stands apart from the chain below, but each action string matches one
            // branch at most, so only one branch ever runs per reply.
            if ("com.norvavio.organtunggalberkah.FileDownloader.broadcast.DOWNLOADING".equals(action)) {

                String fromUri = intent.getStringExtra(Extras.FROM_URI);

                if (fromUri != null && fromUri.length() > 0) {

                    if (cache.containsItem(fromUri)) {

                        String toPath = intent.getStringExtra(Extras.TO_PATH);

                        cache.setStatus(fromUri, DownloadStatus.DOWNLOADING);

                        broadcastDownloading(fromUri, toPath);
                    }
                }
            }

            if ("com.norvavio.organtunggalberkah.FileDownloader.broadcast.DOWNLOADED".equals(action)) {

                String fromUri = intent.getStringExtra(Extras.FROM_URI);

                if (fromUri != null && fromUri.length() > 0) {

                    if (cache.containsItem(fromUri)) {

                        String toPath = intent.getStringExtra(Extras.TO_PATH);

                        // The file is marked as existing before the status becomes DOWNLOADED.
                        // autoPlay comes from the reply's extras and is passed on to clients.
                        cache.setFileExists(fromUri, true);
                        cache.setStatus(fromUri, DownloadStatus.DOWNLOADED);

                        boolean autoPlay = intent.getBooleanExtra(Extras.AUTOPLAY, false);

                        broadcastDownloaded(fromUri, toPath, autoPlay);
                    }
                }
            }
            else if ("com.norvavio.organtunggalberkah.FileDownloader.broadcast.CANCELLED".equals(action)) {

                String fromUri = intent.getStringExtra(Extras.FROM_URI);

                if (fromUri != null && fromUri.length() > 0) {

                    if (cache.containsItem(fromUri)) {
                        cache.setStatus(fromUri, DownloadStatus.CANCELLED);
                    }
                }
            }
            else if ("com.norvavio.organtunggalberkah.FileDownloader.broadcast.ERROR".equals(action)) {

                String fromUri = intent.getStringExtra(Extras.FROM_URI);

                if (fromUri != null && fromUri.length() > 0) {

                    if (cache.containsItem(fromUri)) {

                        cache.setStatus(fromUri, DownloadStatus.ERROR);

                        String errorMessage = intent.getStringExtra(Extras.ERROR_MESSAGE);

                        // A non-empty message goes out with the URI as FILE. Otherwise the generic
                        // error is sent with an empty FILE.
                        if (errorMessage != null && errorMessage.length() > 0) {
                            broadcastDownloadError(fromUri, errorMessage);
                        } else {
                            broadcastError();
                        }
                    }
                }
            }
        }
    }

    /**
     * Each saver outcome (SAVED, CANCELLED or ERROR) ends the save, clears savingFile and then
     * starts any pending load, so a requestLoad goes ahead even when saving the old cache failed.
     */
    private class AudioCacheSaverReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            if ("com.norvavio.organtunggalberkah.AudioCacheSaver.broadcast.SAVED".equals(action)) {

                String filename = intent.getStringExtra(Extras.FILENAME);

                if (filename != null && filename.equals(savingFile)) {

                    broadcastSaved(filename);
                    saving = false;
                    savingFile = "";

                    if (pendingLoadFile != null && pendingLoadFile.length() > 0) {
                        loadCache(pendingLoadFile);
                        // This is cleared even when loadCache declined to start the load, for
                        // example because that file is already loading. In that case the request
                        // is dropped, not retried.
                        pendingLoadFile = "";
                    }
                }
            }
            else if ("com.norvavio.organtunggalberkah.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {

                String filename = intent.getStringExtra(Extras.FILENAME);

                if (filename != null && filename.equals(savingFile)) {

                    broadcastCancelled(filename);
                    saving = false;
                    savingFile = "";

                    if (pendingLoadFile != null && pendingLoadFile.length() > 0) {
                        loadCache(pendingLoadFile);
                        pendingLoadFile = "";
                    }
                }
            }
            else if ("com.norvavio.organtunggalberkah.AudioCacheSaver.broadcast.ERROR".equals(action)) {

                String filename = intent.getStringExtra(Extras.FILENAME);

                if (filename != null && filename.equals(savingFile)) {

                    broadcastError();
                    saving = false;
                    savingFile = "";

                    if (pendingLoadFile != null && pendingLoadFile.length() > 0) {
                        loadCache(pendingLoadFile);
                        pendingLoadFile = "";
                    }
                }
            }
        }
    }

    /**
     * Handles loader replies for loadingFile. Only LOADED changes cacheFile and the map, so
     * CANCELLED or ERROR leave the previous cache in use.
     */
    private class AudioCacheLoaderReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            if ("com.norvavio.organtunggalberkah.AudioCacheLoader.broadcast.LOADED".equals(action)) {

                String filename = intent.getStringExtra(Extras.FILENAME);

                if (filename != null && filename.equals(loadingFile)) {

                    // After this, requestLoad and onDestroy save back to the file that was just
                    // loaded.
                    cacheFile = filename;
                    cache = (AudioCacheMap)intent.getParcelableExtra(Extras.AUDIO_CACHE);

                    if (filename.equals(pendingLoadFile))
                        pendingLoadFile = "";

                    // The loaded cache reports to the service like the one made in onCreate. The
                    // listener is set before LOADED is broadcast.
                    cache.setListener(new ServiceCacheListener(AudioCacheService.this));

                    // Clients hear LOADED only after the new map and its listener are in place.
                    broadcastLoaded(filename);

                    // loadingFile is cleared last, so a LOADED reply arriving again before this
                    // point would still match.
                    loading = false;
                    loadingFile = "";
                }
            }
            else if ("com.norvavio.organtunggalberkah.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {

                String filename = intent.getStringExtra(Extras.FILENAME);

                if (filename != null && filename.equals(loadingFile)) {

                    // The current map and cacheFile are left as they were, and clients get the
                    // file name.
                    broadcastCancelled(filename);
                    loading = false;
                    loadingFile = "";
                }
            }
            else if ("com.norvavio.organtunggalberkah.AudioCacheLoader.broadcast.ERROR".equals(action)) {

                String filename = intent.getStringExtra(Extras.FILENAME);

                if (filename != null && filename.equals(loadingFile)) {

                    broadcastError();
                    loading = false;
                    loadingFile = "";
                }
            }
        }
    }
}
