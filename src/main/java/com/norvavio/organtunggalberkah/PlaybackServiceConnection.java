package com.norvavio.organtunggalberkah;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection implements ServiceConnection {
        final Audio136219 activity;

        PlaybackServiceConnection(Audio136219 activity) {
            this.activity = activity;
        }

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The binder must be a ServiceBinder or this cast throws.
            activity.service = (AudioService)((ServiceBinder)service).getService();
            activity.serviceBound = true;
            activity.refreshPlaybackUi();

            Audio136219.logPositionEnabled();

            // The time blinks if the service is Paused when the bind completes.
            if (activity.service.getState() == PlayerState.Paused) {
                Audio136219.startTimeBlinking(activity);
            }

            if (activity.playlist != null && activity.service != null) {
                Playlist playlist = activity.service.getPlaylist();
                // When the service already holds a non-empty playlist and
                // activity.playlist.isSamePlaylist(playlist) is true, the activity adopts the service's
                // playlist and repoints the adapter. An empty or missing service playlist is
                // replaced by the activity's own.
                if (playlist != null && playlist.size() != 0) {
                    if (activity.playlist.isSamePlaylist(playlist)) {
                        activity.playlist = playlist;
                        activity.service.applyPlaylist();
                        activity.service.setAutoResume(Audio136219.logCacheEnabled());

                        Audio136219.logCacheEnabled();
                        PlaylistAdapter adapter = (PlaylistAdapter)activity.getListAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(playlist);
                        }
                    }
                } else {
                    // Hand our playlist to the service
                    activity.service.setPlaylist(activity.playlist);
                    activity.service.applyPlaylist();
                    activity.service.setAutoResume(Audio136219.logCacheEnabled());
                }

                Audio136219.logCacheEnabled();

                // Track 0 is played and the flag cleared only when needsListRefresh is set.
                if (activity.needsListRefresh) {
                    Audio136219.playFirstTrack(activity);
                    Audio136219.clearNeedsListRefresh(activity);
                }
            }

            Audio136219.updateModeIcons(activity);
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Only the flag is cleared; service keeps its last reference.
            activity.serviceBound = false;
        }
    }
