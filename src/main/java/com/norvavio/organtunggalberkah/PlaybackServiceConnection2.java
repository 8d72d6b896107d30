/*
 * On connecting to the playback service, stores it, syncs the seek bar and the paused controls,
 * and reconciles the activity's playlist with the service's before refreshing the mode indicators.
 * A missing or empty service playlist is filled from the activity, an equivalent one replaces the
 * activity's copy, and a different non-empty one is left alone. A pending refresh request then
 * starts track 0.
 */
package com.norvavio.organtunggalberkah;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection2 implements ServiceConnection {

    PlaybackServiceConnection2(Audio136314 audio136314) {
        activity = audio136314;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder iBinder) {
        // Assumes the binder is a ServiceBinder wrapping an AudioService.
        activity.audioService = (AudioService) ((ServiceBinder) iBinder).getService();
        activity.serviceBound = true;
        activity.updateSeekBar();
        Audio136314.logPositionEnabled();
        if (activity.audioService.getState() == PlayerState.Paused) {
            activity.pauseControls();
        }
        if (activity.playlist != null && activity.audioService != null) {
            Playlist loadPlaylist = activity.audioService.getPlaylist();
            if (loadPlaylist == null || loadPlaylist.size() == 0) {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.applyPlaylist();
                activity.audioService.setAutoResume(Audio136314.logCacheEnabled());
            } else if (activity.playlist.isSamePlaylist(loadPlaylist)) {
                // From here on the activity, the service and the adapter all hold the service's
                // playlist object.
                activity.playlist = loadPlaylist;
                activity.audioService.applyPlaylist();
                activity.audioService.setAutoResume(Audio136314.logCacheEnabled());
                Audio136314.logCacheEnabled();
                PlaylistAdapter playlistAdapter = (PlaylistAdapter) activity.getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(loadPlaylist);
                }
            }
            Audio136314.logCacheEnabled();
            // The flag is cleared after playTrack(0), so only one connection acts on it.
            if (activity.needsPlaylistRefresh) {
                activity.playTrack(0);
                activity.needsPlaylistRefresh = false;
            }
        }
        activity.refreshModeIndicators();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        // Only the flag is reset; audioService keeps its old reference.
        activity.serviceBound = false;
    }

    final Audio136314 activity;
}
