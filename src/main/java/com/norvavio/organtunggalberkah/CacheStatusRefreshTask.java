/*
 * Reconciles the cache service's per-URL records with the Audio136222 playlist and player off the
 * UI thread, then refreshes the list when anything changed. For each playlist item with a cache
 * entry it may mark the stored file as missing, start a queued download, or stop an entry left in
 * PLAYING or STREAMING; the item the player is on is then stamped PLAYING, STREAMING or PAUSED.
 * Without a player service only the stored-file check runs, and without a playlist or cache
 * service the task reports no change.
 */
package com.norvavio.organtunggalberkah;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheStatusRefreshTask extends AsyncTask {
    /**
     * Assigned by the caller before execute; no constructor sets it and doInBackground
     * dereferences it without a null check.
     */
    Audio136222 activity;

    @Override
    protected final Object doInBackground(Object[] params) {
        boolean modified;
        if (this.activity.playlist != null && this.activity.cacheService != null) {
            boolean dataConnected = NetworkUtil.isConnected();
            boolean wifiAllowed = NetworkUtil.isWifiConnected();
            if (this.activity.audioService != null) {
                boolean playingCurrent = this.activity.playlist.isSamePlaylist(this.activity.audioService.getPlaylist());
                // Items count as current only when playingCurrent is also true, so a different
                // service playlist leaves every item non-current.
                AudioItem currentItem = playingCurrent ? this.activity.audioService.getCurrentItem() : AudioItem.empty();
                int size = this.activity.playlist.size();
                modified = false;
                for (int i = 0; i < size && !isCancelled(); i++) {
                    AudioItem item = this.activity.playlist.getItem(i);
                    if (item != null) {
                        String url = item.getUri();
                        boolean isCurrent = item.isSameAs(currentItem);
                        if (this.activity.cacheService.containsItem(url)) {
                            CacheItem cacheItem = this.activity.cacheService.getItem(url);
                            // A stored entry is marked as no longer existing unless isConnected
                            // and isCached both return true; for example, with no data connection
                            // every stored entry is marked.
                            if (cacheItem.isStored() && !(dataConnected && Audio136222.isCached(this.activity, url))) {
                                this.activity.cacheService.setFileExists(url, false);
                                modified = true;
                            }
                            DownloadStatus state = cacheItem.getStatus();
                            // A queued entry is downloaded only when isWifiConnected is true and
                            // the item is cacheable and not a live stream; starting the download
                            // does not set modified.
                            if (wifiAllowed && state == DownloadStatus.QUEUED) {
                                if (item.isCacheable() && !item.getType().isLiveStream()) {
                                    this.activity.cacheService.download(item.getUri(), false, false);
                                }
                            } else if ((state == DownloadStatus.PLAYING || state == DownloadStatus.STREAMING) && (!playingCurrent || !isCurrent)) {
                                this.activity.cacheService.setStatus(url, DownloadStatus.STOPPED);
                                modified = true;
                            }
                        }
                        // The current item's status is rewritten on every run while playing or
                        // paused, so modified is true then and the list refreshes each time.
                        if (playingCurrent && isCurrent) {
                            if (this.activity.audioService.isPlaying()) {
                                if (this.activity.audioService.isStreaming()) {
                                    this.activity.cacheService.setStatus(url, DownloadStatus.STREAMING);
                                    modified = true;
                                } else {
                                    this.activity.cacheService.setStatus(url, DownloadStatus.PLAYING);
                                    modified = true;
                                }
                            } else if (this.activity.audioService.isPaused()) {
                                this.activity.cacheService.setStatus(url, DownloadStatus.PAUSED);
                                modified = true;
                            }
                        }
                    }
                }
            } else {
                int size = this.activity.playlist.size();
                modified = false;
                for (int i = 0; i < size && !isCancelled(); i++) {
                    AudioItem item = this.activity.playlist.getItem(i);
                    if (item != null) {
                        String url = item.getUri();
                        if (this.activity.cacheService.containsItem(url) && this.activity.cacheService.getItem(url).isStored()
                                && !(dataConnected && Audio136222.isCached(this.activity, url))) {
                            this.activity.cacheService.setFileExists(url, false);
                            modified = true;
                        }
                    }
                }
            }
        } else {
            if (this.activity.playlist != null) {
                AudioCacheService service = this.activity.cacheService;
            }
            modified = false;
        }
        return Boolean.valueOf(modified);
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean boolValue = (Boolean) result;
        // The adapter is refreshed only after an uncancelled run that changed something.
        if (!isCancelled() && boolValue.booleanValue()) {
            BaseAdapter listAdapter = (BaseAdapter) this.activity.getListAdapter();
            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected final void onCancelled() {
    }
}
