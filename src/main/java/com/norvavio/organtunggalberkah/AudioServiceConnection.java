/*
 * Runs when the playback service binds to Audio136243. It stores the service on the activity,
 * refreshes the seek bar, starts the time blinking when the service is paused, then reconciles
 * playlists. A service with no tracks takes the activity's playlist, while a service already
 * holding the same playlist is adopted by the activity and its adapter, so both share one object.
 * In both cases auto-resume is set from Audio136243.verbose. A pending list refresh then plays
 * track 0, and the mode icons are redrawn last.
 */
package com.norvavio.organtunggalberkah;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the playback service to Audio136243 and reconciles the activity's playlist with the one
 * the service already holds.
 */
final class AudioServiceConnection implements ServiceConnection {

    AudioServiceConnection(Audio136243 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // The binder must be a ServiceBinder; any other binder type throws ClassCastException
        // here.
        activity.audioService = (AudioService) ((ServiceBinder) service).getService();
        activity.bound = true;
        activity.refreshSeekBar();
        if (activity.audioService.getState() == PlayerState.Paused) {
            activity.startBlinking();
        }
        if (activity.playlist != null && activity.audioService != null) {
            Playlist servicePlaylist = activity.audioService.getPlaylist();
            // An absent or empty service playlist is replaced by the activity's playlist.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.applyPlaylist();
                // The flag takes whatever Audio136243.verbose holds at bind time.
                activity.audioService.setAutoResume(Audio136243.verbose);
            } else if (activity.playlist.isSamePlaylist(servicePlaylist)) {
                // Only an equal playlist is adopted; a different service playlist is left as it is
                // and the activity keeps its own.
                activity.playlist = servicePlaylist;
                activity.audioService.applyPlaylist();
                activity.audioService.setAutoResume(Audio136243.verbose);
                PlaylistAdapter playlistAdapter = (PlaylistAdapter) activity.getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(servicePlaylist);
                }
            }
            if (activity.pendingListRefresh) {
                // Cleared before playTrack so a later rebind cannot play track 0 again.
                activity.pendingListRefresh = false;
                activity.playTrack(0);
            }
        }
        // Runs on every connect, even when the activity has no playlist.
        activity.updateModeIcons();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        // Only the flag is cleared; audioService keeps its last reference.
        activity.bound = false;
    }

    final Audio136243 activity;
}
