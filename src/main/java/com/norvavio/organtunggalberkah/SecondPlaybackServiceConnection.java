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
            activity.audioService = (AudioService)((ServiceBinder)service).a();
            activity.serviceConnected = true;
            activity.updateSeekBar();

            Audio136222.refreshProgress();

            // Playback resumes if the service is Paused when the bind completes.
            if (activity.audioService.u() == PlayerState.Paused) {
                Audio136222.resumePlayback(activity);
            }

            if (activity.playlist != null && activity.audioService != null) {
                Playlist playlist = activity.audioService.t();
                // When the service already holds a non-empty playlist and
                // activity.playlist.a(playlist) is true, the activity adopts the service's
                // playlist and repoints the adapter. An empty or missing service playlist is
                // replaced by the activity's own.
                if (playlist != null && playlist.c() != 0) {
                    if (activity.playlist.a(playlist)) {
                        activity.playlist = playlist;
                        activity.audioService.b();
                        activity.audioService.c(Audio136222.currentPlaylistMode());

                        Audio136222.currentPlaylistMode();
                        PlaylistAdapter adapter = (PlaylistAdapter)activity.getListAdapter();
                        if (adapter != null) {
                            adapter.a(playlist);
                        }
                    }
                } else {
                    // Hand our playlist to the service
                    activity.audioService.a(activity.playlist);
                    activity.audioService.b();
                    activity.audioService.c(Audio136222.currentPlaylistMode());
                }

                Audio136222.currentPlaylistMode();

                // List offset and scroll are restored only when refreshPending is set.
                if (activity.refreshPending) {
                    Audio136222.restoreListOffset(activity);
                    Audio136222.restoreScroll(activity);
                }
            }

            Audio136222.updateUiState(activity);
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Only the flag is cleared; audioService keeps its last reference.
            activity.serviceConnected = false;
        }
    }
