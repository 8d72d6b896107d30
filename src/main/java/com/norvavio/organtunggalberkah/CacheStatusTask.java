package com.norvavio.organtunggalberkah;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Walks the activity's playlist off the UI thread, removing flagged cache entries and syncing each
 * entry's state with playback. activity must be set before execute.
 */
final class CacheStatusTask extends AsyncTask {
    
    Audio136219 activity;

    @Override
    protected void onCancelled() {
        // No-op
    }

    @Override
    protected Object doInBackground(Object[] parameters) {
        // Set on any cache write, so onPostExecute refreshes the adapter only when something
        // changed.
        boolean isDirty = false;
        int index;
        int count;
        // Without a playlist or a cache service, nothing is touched and false is returned.
        if (activity.playlist != null && activity.cacheService != null) {

            boolean onWifi = NetworkUtil.a();
            boolean onMobile = NetworkUtil.b();
            AudioItem currentTrack;
            if (activity.audioService != null) {
                // When the service is on another playlist, no item here is treated as current, and
                // every PLAYING or STREAMING entry gets STOPPED.
                boolean onCurrentPlaylist = activity.playlist.b(activity.audioService.t());
                
                // Pull our current track
                AudioItem trackToPlay = onCurrentPlaylist ? activity.audioService.z() : AudioItem.a();
                
                count = activity.playlist.c();
                for (index = 0;index < count;index++) {
                    // Checked per item, so a cancelled run keeps the changes it already made.
                    if (isCancelled()) {
                        // Stop once the task is cancelled
                        break;
                    }
                    
                    // Pull our item
                    currentTrack = activity.playlist.b(index);
                    if (currentTrack != null) {
                        String itemName = currentTrack.b();
                        boolean isCurrentTrack = currentTrack.a(trackToPlay);
                        
                        // Manage our current cache set
                        if (activity.cacheService.b(itemName)) {
                            CacheItem cacheItem = activity.cacheService.a(itemName);
                            
                            // A flagged entry is removed unless onWifi is true and isKeptByOthers
                            // holds. When onWifi is false it is always removed.
                            if (cacheItem.c()) {
                                boolean remove = true;
                                if (onWifi) {
                                    if (Audio136219.isKeptByOthers(activity, itemName)) {
                                        remove = false;
                                    }
                                }
                                if (remove) {
                                    activity.cacheService.a(itemName, false);
                                    isDirty = true;
                                }
                            }
                            
                            // Manage our existing state
                            CacheState cacheState = cacheItem.b();
                            // A QUEUED entry is touched only when onMobile is true. States other
                            // than QUEUED, PLAYING and STREAMING are left alone.
                            if (onMobile && cacheState == CacheState.QUEUED) {
                                if (currentTrack.l()) {
                                    if (!currentTrack.e().b()) {
                                        activity.cacheService.a(currentTrack.b(), false, false);
                                    }
                                }
                            } else if (cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) {
                                // A playing or streaming entry stops unless it is the current
                                // track of the service's playlist.
                                if (!onCurrentPlaylist || !isCurrentTrack) {
                                    activity.cacheService.a(itemName, CacheState.STOPPED);
                                    isDirty = true;
                                }
                            }
                            
                        }
                        
                        // Manage our current item state
                        if (onCurrentPlaylist && isCurrentTrack) {
                            // Manage our playing/paused state
                            if (activity.audioService.B()) {
                                // F() chooses STREAMING over PLAYING. A current track for which
                                // neither B() nor C() holds keeps its state.
                                if (activity.audioService.F()) {
                                    activity.cacheService.a(itemName, CacheState.STREAMING);
                                    isDirty = true;
                                } else {
                                    activity.cacheService.a(itemName, CacheState.PLAYING);
                                    isDirty = true;
                                }
                            } else if (activity.audioService.C()) {
                                activity.cacheService.a(itemName, CacheState.PAUSED);
                                isDirty = true;
                            }
                        
                        }
                    }

                }
            } else {
                // Without a playback service only the removal pass runs; no entry state changes.
                count = activity.playlist.c();
                for (index = 0;index < count;index++) {
                    if (isCancelled()) {
                        // Stop once the task is cancelled
                        break;
                    }
                    
                    // Pull our item
                    currentTrack = activity.playlist.b(index);
                    if (currentTrack != null) {
                        String itemName = currentTrack.b();
                        
                        // Manage our current cache set
                        if (activity.cacheService.b(itemName)) {
                            CacheItem cacheItem = activity.cacheService.a(itemName);
                            
                            if (cacheItem.c()) {
                                boolean remove = true;
                                if (onWifi) {
                                    if (Audio136219.isKeptByOthers(activity, itemName)) {
                                        remove = false;
                                    }
                                }
                                if (remove) {
                                    activity.cacheService.a(itemName, false);
                                    isDirty = true;
                                }
                            }
                        }
                    }

                }
            }
        }
        return Boolean.valueOf(isDirty);
    }

    @Override
    protected void onPostExecute(Object result) {
        boolean isDirty = ((Boolean)result).booleanValue();
        // A cancelled run skips the refresh even if it changed entries.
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
