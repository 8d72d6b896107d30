/*
 * Background pass that brings the activity's cache service entries in line with file state and
 * with the playback service. doInBackground walks the playlist until cancelled. Stored entries are
 * cleared when isConnected() is false or isCached fails, and queued cacheable items start
 * downloading on Wi-Fi. PLAYING, STREAMING and PAUSED follow the service's current track. It
 * returns whether any entry changed, and onPostExecute refreshes the list adapter only then.
 */
package com.norvavio.organtunggalberkah;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheStatusTask extends AsyncTask {
    
    /**
     * Set by the creator before execute; both doInBackground and onPostExecute dereference it
     * without a null check.
     */
    Audio136219 activity;

    @Override
    protected void onCancelled() {
        // No-op
    }

    @Override
    protected Object doInBackground(Object[] parameters) {
        // Set by any setFileExists or setStatus call below and returned to onPostExecute. With a
        // null playlist or cacheService it stays false.
        boolean isDirty = false;
        int index;
        int count;
        if (activity.playlist != null && activity.cacheService != null) {

            // Connectivity is sampled once per run, so a network change during the loop is seen
            // only on the next execution.
            boolean online = NetworkUtil.isConnected();
            boolean onWifi = NetworkUtil.isWifiConnected();
            AudioItem currentTrack;
            if (activity.service != null) {
                // Decides both the current-track lookup and whether PLAYING or STREAMING entries
                // are kept below.
                boolean onCurrentPlaylist = activity.playlist.isSamePlaylist(activity.service.getPlaylist());
                
                // Pull our current track
                AudioItem trackToPlay = onCurrentPlaylist ? activity.service.getCurrentItem() : AudioItem.empty();
                
                count = activity.playlist.size();
                for (index = 0;index < count;index++) {
                    if (isCancelled()) {
                        // Stop once the task is cancelled
                        break;
                    }
                    
                    // Pull our item
                    currentTrack = activity.playlist.getItem(index);
                    if (currentTrack != null) {
                        String itemName = currentTrack.getUri();
                        // When onCurrentPlaylist is false, trackToPlay is AudioItem.empty(). Every
                        // later use of isCurrentTrack also requires onCurrentPlaylist, so it only
                        // matters on the service's playlist.
                        boolean isCurrentTrack = currentTrack.isSameAs(trackToPlay);
                        
                        // Manage our current cache set
                        if (activity.cacheService.containsItem(itemName)) {
                            // getItem runs only after containsItem succeeds, and its result is
                            // dereferenced without a null check.
                            CacheItem cacheItem = activity.cacheService.getItem(itemName);
                            
                            // A flagged entry is removed unless online is true and isCached
                            // holds. When online is false it is always removed.
                            if (cacheItem.isStored()) {
                                boolean remove = true;
                                if (online) {
                                    if (Audio136219.isCached(activity, itemName)) {
                                        remove = false;
                                    }
                                }
                                if (remove) {
                                    activity.cacheService.setFileExists(itemName, false);
                                    isDirty = true;
                                }
                            }
                            
                            // Manage our existing state
                            DownloadStatus cacheState = cacheItem.getStatus();
                            // A QUEUED entry is touched only when onWifi is true. States other
                            // than QUEUED, PLAYING and STREAMING are left alone.
                            if (onWifi && cacheState == DownloadStatus.QUEUED) {
                                // Only cacheable, non-live-stream items start downloading; others
                                // stay QUEUED. Starting a download does not set isDirty.
                                if (currentTrack.isCacheable()) {
                                    if (!currentTrack.getType().isLiveStream()) {
                                        activity.cacheService.download(currentTrack.getUri(), false, false);
                                    }
                                }
                            } else if (cacheState == DownloadStatus.PLAYING || cacheState == DownloadStatus.STREAMING) {
                                // Example: item B shows PLAYING while the service has moved on to
                                // item C. B is set to STOPPED here, and C is marked in the block
                                // below when the loop reaches it.
                                if (!onCurrentPlaylist || !isCurrentTrack) {
                                    activity.cacheService.setStatus(itemName, DownloadStatus.STOPPED);
                                    isDirty = true;
                                }
                            }
                            
                        }
                        
                        // Manage our current item state
                        if (onCurrentPlaylist && isCurrentTrack) {
                            // Manage our playing/paused state
                            if (activity.service.isPlaying()) {
                                // isStreaming() chooses STREAMING over PLAYING. A current track for which
                                // neither isPlaying() nor isPaused() holds keeps its state.
                                if (activity.service.isStreaming()) {
                                    activity.cacheService.setStatus(itemName, DownloadStatus.STREAMING);
                                    isDirty = true;
                                } else {
                                    activity.cacheService.setStatus(itemName, DownloadStatus.PLAYING);
                                    isDirty = true;
                                }
                            } else if (activity.service.isPaused()) {
                                activity.cacheService.setStatus(itemName, DownloadStatus.PAUSED);
                                isDirty = true;
                            }
                        
                        }
                    }

                }
            } else {
                // Without a playback service only the stored-file check runs; queued downloads and
                // play states stay as they are.
                count = activity.playlist.size();
                for (index = 0;index < count;index++) {
                    if (isCancelled()) {
                        // Stop once the task is cancelled
                        break;
                    }
                    
                    // Pull our item
                    currentTrack = activity.playlist.getItem(index);
                    if (currentTrack != null) {
                        String itemName = currentTrack.getUri();
                        
                        // Manage our current cache set
                        if (activity.cacheService.containsItem(itemName)) {
                            CacheItem cacheItem = activity.cacheService.getItem(itemName);
                            
                            if (cacheItem.isStored()) {
                                boolean remove = true;
                                if (online) {
                                    if (Audio136219.isCached(activity, itemName)) {
                                        remove = false;
                                    }
                                }
                                if (remove) {
                                    activity.cacheService.setFileExists(itemName, false);
                                    isDirty = true;
                                }
                            }
                        }
                    }

                }
            }
        }
        // Boxed because the raw AsyncTask returns Object; onPostExecute unboxes it.
        return Boolean.valueOf(isDirty);
    }

    @Override
    protected void onPostExecute(Object result) {
        boolean isDirty = ((Boolean)result).booleanValue();
        // Cache entries may already have changed, but a cancelled task does not refresh the list.
        if (!isCancelled()) {
            if (isDirty) {
                // Refresh our playlist
                BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

}
