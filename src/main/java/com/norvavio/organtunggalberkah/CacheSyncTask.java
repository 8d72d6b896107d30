/*
 * Reconciles the cache service's per-URL records with the activity's playlist off the UI thread.
 * doInBackground walks each playlist item: a stored mark is cleared when the device is offline or
 * isCached rejects the URL, queued items are downloaded on Wi-Fi, and playing, streaming and
 * paused statuses are moved to match the playback service. It returns a Boolean change flag, which
 * onPostExecute turns into a list refresh on the UI thread; both loops stop early once the task is
 * cancelled.
 */
package com.norvavio.organtunggalberkah;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask extends AsyncTask {

    CacheSyncTask() {
    }

    @Override
    protected final Object doInBackground(Object params[]) {
        // Set by any record change; only a true result leads to a list refresh.
        boolean changed = false;
        if (activity.playlist != null && activity.audioCacheService != null) {
            boolean online = NetworkUtil.isConnected();
            // canDownload only gates starting queued downloads, while online decides whether
            // stored marks survive.
            boolean canDownload = NetworkUtil.isWifiConnected();
            if (activity.audioService != null) {
                boolean samePlaylist = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
                AudioItem currentItem;
                // If the service holds another playlist, currentItem is an empty item, so no entry
                // counts as current and every PLAYING or STREAMING record below becomes STOPPED.
                if (samePlaylist) {
                    currentItem = activity.audioService.getCurrentItem();
                } else {
                    currentItem = AudioItem.empty();
                }
                int count = activity.playlist.size();
                for (int index = 0; index < count && !isCancelled(); index++) {
                    AudioItem audioItem = activity.playlist.getItem(index);
                    if (audioItem != null) {
                        String s = audioItem.getUri();
                        boolean isCurrent = audioItem.isSameAs(currentItem);
                        // Items without a cache record skip the mark and download checks but can
                        // still get a status from the current-item block below.
                        if (activity.audioCacheService.containsItem(s)) {
                            CacheItem cacheItem = activity.audioCacheService.getItem(s);
                            // A mark is dropped when offline or when isCached returns false for
                            // the URL.
                            if (cacheItem.isStored() && (!online || !activity.isCached(s))) {
                                activity.audioCacheService.setFileExists(s, false);
                                changed = true;
                            }
                            DownloadStatus downloadStatus = cacheItem.getStatus();
                            // A queued item is downloaded only on Wi-Fi, and only if it is
                            // cacheable and not a live stream.
                            if (canDownload && downloadStatus == DownloadStatus.QUEUED) {
                                if (audioItem.isCacheable() && !audioItem.getType().isLiveStream())
                                    activity.audioCacheService.download(audioItem.getUri(), false, false);
                            } else
                            if (downloadStatus == DownloadStatus.PLAYING || downloadStatus == DownloadStatus.STREAMING) {
                                if (!samePlaylist || !isCurrent) {
                                    activity.audioCacheService.setStatus(s, DownloadStatus.STOPPED);
                                    changed = true;
                                }
                            }
                        }
                        // For the current item the status mirrors the service: STREAMING or
                        // PLAYING while playing, PAUSED while paused, unchanged otherwise.
                        if (samePlaylist && isCurrent)
                            if (activity.audioService.isPlaying()) {
                                if (activity.audioService.isStreaming()) {
                                    activity.audioCacheService.setStatus(s, DownloadStatus.STREAMING);
                                    changed = true;
                                } else {
                                    activity.audioCacheService.setStatus(s, DownloadStatus.PLAYING);
                                    changed = true;
                                }
                            } else
                            if (activity.audioService.isPaused()) {
                                activity.audioCacheService.setStatus(s, DownloadStatus.PAUSED);
                                changed = true;
                            }
                    }
                }
            } else {
                // With no playback service only the stored-mark rule runs; statuses and downloads
                // are not touched.
                int count = activity.playlist.size();
                for (int index = 0; index < count && !isCancelled(); index++) {
                    AudioItem audioItem = activity.playlist.getItem(index);
                    if (audioItem != null) {
                        String s = audioItem.getUri();
                        if (activity.audioCacheService.containsItem(s) && activity.audioCacheService.getItem(s).isStored()) {
                            boolean keep;
                            if (online && activity.isCached(s))
                                keep = true;
                            else
                                keep = false;
                            if (!keep) {
                                activity.audioCacheService.setFileExists(s, false);
                                changed = true;
                            }
                        }
                    }
                }
            }
        }
        return Boolean.valueOf(changed);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean changed = (Boolean)result;
        // There is no refresh after cancellation or when nothing changed.
        if (!isCancelled() && changed.booleanValue()) {
            // Assumes the list adapter is a BaseAdapter; a missing adapter is skipped.
            BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
    }

    /**
     * The constructor does not set this; doInBackground reads it without a null check, so it must
     * be assigned before execute.
     */
    Audio136314 activity;
}
