/*
 * Walks the activity's playlist on a background thread and reconciles each track's cache entry in
 * audioCacheService with the network state and the playback service, then reports whether any
 * entry changed. doInBackground clears the stored-file flag for tracks that may not stay cached,
 * starts queued downloads on Wi-Fi, moves stale PLAYING or STREAMING entries to STOPPED and stamps
 * the current track with its live state. onPostExecute refreshes the list adapter only when
 * something changed and the task was not cancelled. The activity field must be assigned before
 * execute, because the constructor leaves it unset.
 */
package com.norvavio.organtunggalberkah;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask extends AsyncTask {

    // Constructor
    CacheRefreshTask() {
            // nothing to initialize
    }

    // Run in background thread
    @Override
    protected final Object doInBackground(Object params[])
    {
        Audio136323 activity = this.activity;
        boolean changed;
        if(activity.playlist != null && activity.audioCacheService != null)
        {
            // Connectivity is sampled once per run, so every track in the loop is judged against
            // the same online and Wi-Fi state.
            boolean online = NetworkUtil.isConnected();
            boolean onWifi = NetworkUtil.isWifiConnected();
            if(activity.audioService != null)
            {
                boolean samePlaylist = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
                AudioItem streamItem;
                if(samePlaylist)
                {
                    streamItem = activity.audioService.getCurrentItem();
                } else
                {
                    // This value does not decide the outcome: each use of isCurrentItem is paired
                    // with samePlaylist, so with a different playlist every PLAYING or STREAMING
                    // entry is stopped and none is restamped.
                    streamItem = AudioItem.empty();
                }
                int totalTracks = activity.playlist.size();
                changed = false;
                // isCancelled is checked on each pass, so a cancel stops work between tracks while
                // the changes made so far stay in place.
                for(int i = 0; i < totalTracks && !isCancelled(); i++)
                {
                    AudioItem audioItem = activity.playlist.getItem(i);
                    // Null playlist entries are skipped rather than ending the loop.
                    if(audioItem != null)
                    {
                        final String href = audioItem.getUri();
                        boolean isCurrentItem = audioItem.isSameAs(streamItem);
                        if(activity.audioCacheService.containsItem(href))
                        {
                            CacheItem cacheItem = activity.audioCacheService.getItem(href);
                            // Drop stored items unless caching is allowed and the item is kept
                            if(cacheItem.isStored() && !(online && activity.isCached(href)))
                            {
                                activity.audioCacheService.setFileExists(href, false);
                                changed = true;
                            }
                            // Start queued downloads; mark items that are no longer played as stopped
                            DownloadStatus downState = cacheItem.getStatus();
                            // Queued entries start only on Wi-Fi and only for cacheable, non-live
                            // items; on mobile data a QUEUED entry is left as it is, and starting
                            // a download does not set changed.
                            if(onWifi && downState == DownloadStatus.QUEUED)
                            {
                                if(audioItem.isCacheable() && !audioItem.getType().isLiveStream())
                                {
                                    activity.audioCacheService.download(audioItem.getUri(), false, false);
                                }
                            } else if((downState == DownloadStatus.PLAYING || downState == DownloadStatus.STREAMING) && (!samePlaylist || !isCurrentItem))
                            {
                                activity.audioCacheService.setStatus(href, DownloadStatus.STOPPED);
                                changed = true;
                            }
                        }
                        // This check runs even when containsItem was false; if the service is
                        // neither playing nor paused, the status is left unchanged.
                        if(samePlaylist && isCurrentItem)
                        {
                            if(activity.audioService.isPlaying())
                            {
                                if(activity.audioService.isStreaming())
                                {
                                    activity.audioCacheService.setStatus(href, DownloadStatus.STREAMING);
                                } else
                                {
                                    activity.audioCacheService.setStatus(href, DownloadStatus.PLAYING);
                                }
                                changed = true;
                            } else if(activity.audioService.isPaused())
                            {
                                activity.audioCacheService.setStatus(href, DownloadStatus.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            } else
            {
                // Without a playback service only the stored-file check runs; no statuses change
                // and no downloads start.
                int totalTracks = activity.playlist.size();
                changed = false;
                for(int i = 0; i < totalTracks && !isCancelled(); i++)
                {
                    AudioItem audioItem = activity.playlist.getItem(i);
                    if(audioItem != null)
                    {
                        final String href = audioItem.getUri();
                        if(activity.audioCacheService.containsItem(href) && activity.audioCacheService.getItem(href).isStored()
                                && !(online && activity.isCached(href)))
                        {
                            activity.audioCacheService.setFileExists(href, false);
                            changed = true;
                        }
                    }
                }
            }
        } else
        {
            if(activity.playlist != null)
            {
                AudioCacheService audioCacheService = activity.audioCacheService;
            }
            changed = false;
        }
        // The flag is passed to onPostExecute on the UI thread.
        return (new Boolean(changed));
    }

    // Run on UI thread after "doInBackground()"
    @Override
    protected final void onPostExecute(Object result)
    {
        Boolean changed = (Boolean)result;
        // A cancelled task or an unchanged cache leaves the list untouched, so no redraw is
        // triggered.
        if(!isCancelled() && changed.booleanValue())
        {
            BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
            if(adapter != null)
            {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected final void onCancelled() {
            // nothing to do
    }

    /**
     * This is the target activity; the creator assigns it before execute, and it is read on both
     * the background and the UI thread.
     */
    Audio136323 activity;
}
