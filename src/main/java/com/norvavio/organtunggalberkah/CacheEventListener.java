/*
 * One callback that receives an entry's path and its new status.
 */
package com.norvavio.organtunggalberkah;

/**
 * Told by an AudioCacheRepository whenever an entry's status changes.
 */
public interface CacheEventListener {
    void onStatusChange(String path, DownloadStatus status);
}
