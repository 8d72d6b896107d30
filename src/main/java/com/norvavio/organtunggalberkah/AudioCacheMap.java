/*
 * Holds one CacheItem per URI in a concurrent map and serves as the AudioCacheRepository. Setters
 * go through item(), which creates an entry on first use, while getters fall back to
 * CacheItem.empty() and never add entries. setStatus is the only path to the listener. writeTo and
 * readFrom define one binary format that both the file services and the Parcelable form use, so
 * the two must change together.
 */
package com.norvavio.organtunggalberkah;

import android.net.Uri;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The cache entries by URI. It travels to the saver and back from the loader as an intent extra,
 * and AudioCacheSaver and AudioCacheLoader keep it in a file in the same form.
 */
public class AudioCacheMap implements AudioCacheRepository, Parcelable {

    public static final AudioCacheMap EMPTY_CACHE = new AudioCacheMap();

    // Written from the main thread and read by the cache tasks on their worker threads.
    private final Map<String, CacheItem> items = new ConcurrentHashMap<String, CacheItem>();
    private CacheEventListener listener;

    @Override
    public void setListener(CacheEventListener listener) {
        this.listener = listener;
    }

    /**
     * Creates and stores an empty CacheItem for a URI seen for the first time, so every setter has
     * a field to write to.
     */
    private CacheItem item(String path) {
        CacheItem item = items.get(path);
        if (item == null) {
            item = new CacheItem();
            items.put(path, item);
        }
        return item;
    }

    @Override
    public void setProgress(String path, int progress) {
        item(path).progress = progress;
    }

    @Override
    public void setItem(String path, int progress, DownloadStatus status) {
        item(path).progress = progress;
        // Progress is stored before the status, so when setStatus calls the listener the item
        // already holds the new progress.
        setStatus(path, status);
    }

    @Override
    public void setStatus(String path, DownloadStatus status) {
        CacheItem item = item(path);
        // Setting the status the item already has does nothing, so repeated reports of the same
        // status notify the listener only once.
        if (item.status != status) {
            item.status = status;
            if (listener != null)
                listener.onStatusChange(path, status);
        }
    }

    @Override
    public void setFilePath(String path, String filePath) {
        item(path).filePath = filePath;
    }

    @Override
    public void setFileExists(String path, boolean exists) {
        item(path).stored = exists;
    }

    @Override
    public CacheItem getItem(String path) {
        CacheItem item = items.get(path);
        // A missing URI gives CacheItem.empty(), which is not added to the map; containsItem is
        // how to tell it apart from a real entry.
        return item != null ? item : CacheItem.empty();
    }

    @Override
    public boolean isCached(String path) {
        return getItem(path).stored;
    }

    @Override
    public DownloadStatus getStatus(String path) {
        return getItem(path).status;
    }

    @Override
    public String getFilePath(String path) {
        return getItem(path).filePath;
    }

    @Override
    public boolean containsItem(String path) {
        return items.containsKey(path);
    }

    /**
     * The last segment of the URI's path, or "" when it has none.
     */
    @Override
    public String getDisplayName(String path) {
        String name = Uri.parse(path).getLastPathSegment();
        return name != null ? name : "";
    }

    /**
     * A file in the cache directory named after the URI's hash and display name, so two URIs
     * ending in the same name get different files.
     */
    @Override
    public String createFilePath(String filePath) {
        // Integer.toHexString prints the hash as unsigned, so a negative hashCode gives eight hex
        // digits and no minus sign. A URI ending in song.mp3 becomes the hex hash, an underscore
        // and song.mp3.
        String name = Integer.toHexString(filePath.hashCode()) + "_" + getDisplayName(filePath);
        return new File(getCacheDirectory(), name).getPath();
    }

    @Override
    public String getCacheDirectory() {
        return new File(Environment.getExternalStorageDirectory(),
                "Android/data/com.norvavio.organtunggalberkah/cache").getPath();
    }

    /**
     * Each entry is preceded by true, and the list ends with false.
     */
    void writeTo(DataOutputStream out) throws IOException {
        // Each entry is written as key, file path, stored flag, progress and status name, which is
        // the order readFrom reads them back in.
        for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
            CacheItem item = entry.getValue();
            out.writeBoolean(true);
            out.writeUTF(entry.getKey());
            out.writeUTF(item.filePath);
            out.writeBoolean(item.stored);
            out.writeInt(item.progress);
            out.writeUTF(item.status.name());
        }
        out.writeBoolean(false);
        out.flush();
    }

    static AudioCacheMap readFrom(DataInputStream in) throws IOException {
        AudioCacheMap map = new AudioCacheMap();
        // A stream that ends before the closing false throws EOFException, so a cut-off file
        // yields no map at all rather than a partial one.
        while (in.readBoolean()) {
            String path = in.readUTF();
            CacheItem item = new CacheItem();
            item.filePath = in.readUTF();
            item.stored = in.readBoolean();
            item.progress = in.readInt();
            // The status is stored by enum name, so renaming a DownloadStatus constant makes older
            // data fail in valueOf with IllegalArgumentException.
            item.status = DownloadStatus.valueOf(in.readUTF());
            map.items.put(path, item);
        }
        return map;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel carries the map as one byte array in the same format as the file, so
        // createFromParcel can decode it with readFrom.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            writeTo(new DataOutputStream(bytes));
        } catch (IOException e) {
            // writeToParcel cannot declare IOException, so it is rethrown unchecked.
            throw new IllegalStateException(e);
        }
        dest.writeByteArray(bytes.toByteArray());
    }

    public static final Parcelable.Creator<AudioCacheMap> CREATOR = new Parcelable.Creator<AudioCacheMap>() {

        @Override
        public AudioCacheMap createFromParcel(Parcel source) {
            try {
                return readFrom(new DataInputStream(new ByteArrayInputStream(source.createByteArray())));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public AudioCacheMap[] newArray(int size) {
            return new AudioCacheMap[size];
        }
    };
}
