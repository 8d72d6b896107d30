package com.norvavio.organtunggalberkah;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class SecondPlaybackServiceConnection implements ServiceConnection {
        final Audio136222 activity;

        SecondPlaybackServiceConnection(Audio136222 activity) {
            this.activity = activity;
        }

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The binder must be a ServiceBinder or this cast throws.
            activity.audioService = (AudioService)((ServiceBinder)service).getService();
            activity.serviceConnected = true;
            activity.updateSeekBar();

            Audio136222.logPositionEnabled();

            // The time blinks if the service is Paused when the bind completes.
            if (activity.audioService.getState() == PlayerState.Paused) {
                Audio136222.startBlinking(activity);
            }

            if (activity.playlist != null && activity.audioService != null) {
                Playlist playlist = activity.audioService.getPlaylist();
                // When the service already holds a non-empty playlist and
                // activity.playlist.isSamePlaylist(playlist) is true, the activity adopts the service's
                // playlist and repoints the adapter. An empty or missing service playlist is
                // replaced by the activity's own.
                if (playlist != null && playlist.size() != 0) {
                    if (activity.playlist.isSamePlaylist(playlist)) {
                        activity.playlist = playlist;
                        activity.audioService.applyPlaylist();
                        activity.audioService.setAutoResume(Audio136222.logCacheEnabled());

                        Audio136222.logCacheEnabled();
                        PlaylistAdapter adapter = (PlaylistAdapter)activity.getListAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(playlist);
                        }
                    }
                } else {
                    // Hand our playlist to the service
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.applyPlaylist();
                    activity.audioService.setAutoResume(Audio136222.logCacheEnabled());
                }

                Audio136222.logCacheEnabled();

                // Track 0 is played and the flag cleared only when refreshPending is set.
                if (activity.refreshPending) {
                    Audio136222.playFirstTrack(activity);
                    Audio136222.clearRefreshPending(activity);
                }
            }

            Audio136222.updateModeIcons(activity);
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Only the flag is cleared; audioService keeps its last reference.
            activity.serviceConnected = false;
        }
    }
