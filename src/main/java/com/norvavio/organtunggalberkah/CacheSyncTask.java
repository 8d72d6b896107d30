package com.norvavio.organtunggalberkah;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background pass over the activity's playlist that aligns cache entries with network state and
 * with what the playback service is playing. Returns true when any entry changed.
 */
final class CacheSyncTask extends AsyncTask {

    CacheSyncTask() {
    }

    @Override
    protected final Object doInBackground(Object aobj[]) {
        boolean changed = false;
        // Until both the playlist and the cache service exist, the task does nothing and returns
        // false.
        if (activity.playlist != null && activity.audioCacheService != null) {
            boolean online = NetworkUtil.isOnline();
            boolean canDownload = NetworkUtil.canDownload();
            if (activity.audioService != null) {
                // The service's current item counts only when the service is playing this same
                // playlist.
                boolean samePlaylist = activity.playlist.isSame(activity.audioService.getPlaylist());
                AudioItem currentItem;
                if (samePlaylist) {
                    currentItem = activity.audioService.getCurrentItem();
                } else {
                    currentItem = AudioItem.empty();
                }
                int count = activity.playlist.size();
                // isCancelled is checked before each item, so a cancel stops the pass between
                // entries.
                for (int index = 0; index < count && !isCancelled(); index++) {
                    AudioItem audioItem = activity.playlist.get(index);
                    if (audioItem != null) {
                        String s = audioItem.getUrl();
                        boolean isCurrent = audioItem.matches(currentItem);
                        if (activity.audioCacheService.contains(s)) {
                            CacheItem cacheItem = activity.audioCacheService.get(s);
                            // A mark is dropped when offline or when access$3400 returns false for
                            // the URL.
                            if (cacheItem.isMarked() && (!online || !Audio136314.access$3400(activity, s))) {
                                activity.audioCacheService.setMarked(s, false);
                                changed = true;
                            }
                            DownloadStatus downloadStatus = cacheItem.getStatus();
                            // Queued entries start downloading only when downloads are allowed and
                            // the item is cacheable and not yet complete.
                            if (canDownload && downloadStatus == DownloadStatus.QUEUED) {
                                if (audioItem.isCacheable() && !audioItem.getDownload().isComplete())
                                    activity.audioCacheService.startDownload(audioItem.getUrl(), false, false);
                            } else
                            if (downloadStatus == DownloadStatus.PLAYING || downloadStatus == DownloadStatus.STREAMING) {
                                // A PLAYING or STREAMING entry that is no longer this playlist's
                                // current item becomes STOPPED.
                                if (!samePlaylist || !isCurrent) {
                                    activity.audioCacheService.setStatus(s, DownloadStatus.STOPPED);
                                    changed = true;
                                }
                            }
                        }
                        // The current item's status is then taken from the live player, overriding
                        // the checks above, even when the cache did not contain the URL. Neither
                        // playing nor paused leaves it unchanged.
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
                // Without the playback service only marks are checked; download and playback
                // states stay as they are.
                int count = activity.playlist.size();
                for (int index = 0; index < count && !isCancelled(); index++) {
                    AudioItem audioItem = activity.playlist.get(index);
                    if (audioItem != null) {
                        String s = audioItem.getUrl();
                        if (activity.audioCacheService.contains(s) && activity.audioCacheService.get(s).isMarked()) {
                            boolean keep;
                            if (online && Audio136314.access$3400(activity, s))
                                keep = true;
                            else
                                keep = false;
                            if (!keep) {
                                activity.audioCacheService.setMarked(s, false);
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
    protected final void onPostExecute(Object obj) {
        Boolean result = (Boolean)obj;
        // A cancelled task or an unchanged cache skips the list refresh.
        if (!isCancelled() && result.booleanValue()) {
            BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
    }

    /**
     * Not set by the constructor; it must be assigned before the task runs, since doInBackground
     * reads it.
     */
    Audio136314 activity;
}
