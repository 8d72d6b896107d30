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
            activity.audioService = (AudioService)((ServiceBinder)service).a();
            activity.serviceBound = true;
            activity.refreshPlaybackUi();

            Audio136219.refreshProgress();

            // Playback resumes if the service is Paused when the bind completes.
            if (activity.audioService.u() == PlayerState.Paused) {
                Audio136219.resumePlayback(activity);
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
                        activity.audioService.c(Audio136219.currentPlaylistMode());

                        Audio136219.currentPlaylistMode();
                        PlaylistAdapter adapter = (PlaylistAdapter)activity.getListAdapter();
                        if (adapter != null) {
                            adapter.a(playlist);
                        }
                    }
                } else {
                    // Hand our playlist to the service
                    activity.audioService.a(activity.playlist);
                    activity.audioService.b();
                    activity.audioService.c(Audio136219.currentPlaylistMode());
                }

                Audio136219.currentPlaylistMode();

                // List offset and scroll are restored only when needsListRefresh is set.
                if (activity.needsListRefresh) {
                    Audio136219.restoreListOffset(activity);
                    Audio136219.restoreScroll(activity);
                }
            }

            Audio136219.updateUiState(activity);
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Only the flag is cleared; audioService keeps its last reference.
            activity.serviceBound = false;
        }
    }
