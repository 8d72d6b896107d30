/*
 * Mutable holder for one cached URI, with package-visible fields and two public getters.
 */
package com.norvavio.organtunggalberkah;

/**
 * One cache entry: where the file of a URI is kept, whether it is stored there, its status and
 * the saved playback position.
 */
public class CacheItem {

    /**
     * Empty until a location is assigned; empty() keeps it empty.
     */
    String filePath = "";
    boolean stored;
    /**
     * The saved playback position; starts at 0.
     */
    int progress;
    DownloadStatus status = DownloadStatus.NONE;

    static CacheItem empty() {
        return new CacheItem();
    }

    public DownloadStatus getStatus() {
        return status;
    }

    /**
     * True once the file was downloaded and until it is deleted.
     */
    public boolean isStored() {
        return stored;
    }
}
