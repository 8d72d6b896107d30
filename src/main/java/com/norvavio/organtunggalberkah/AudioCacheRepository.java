/*
 * Declares the per-URI cache operations that AudioCacheMap implements: status, progress, target
 * file and stored flag. It also declares helpers that derive a display name, a cache file path and
 * the cache directory from a URI.
 */
package com.norvavio.organtunggalberkah;

/**
 * The cache entries, one per URI. Setters create the entry when it is missing; getters of a
 * missing entry return empty values.
 */
public interface AudioCacheRepository {

    void setListener(CacheEventListener listener);

    void setProgress(String path, int progress);

    void setItem(String path, int progress, DownloadStatus status);

    void setStatus(String path, DownloadStatus status);

    void setFilePath(String path, String filePath);

    void setFileExists(String path, boolean exists);

    CacheItem getItem(String path);

    boolean isCached(String path);

    DownloadStatus getStatus(String path);

    String getFilePath(String path);

    boolean containsItem(String path);

    String getDisplayName(String path);

    String createFilePath(String filePath);

    String getCacheDirectory();
}
