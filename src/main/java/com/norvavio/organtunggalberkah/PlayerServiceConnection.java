/*
 * Links Audio136227 to its player service. On connect it stores the service, refreshes the seek
 * bar, starts blinking when the player is paused, reconciles playlists and updates the mode icons;
 * on disconnect it only clears serviceConnected. Reconciling runs only when the activity has a
 * playlist: an absent or empty service playlist is given the activity's, a matching one replaces
 * the activity's copy, and a differing non-empty one is left alone.
 */
package com.norvavio.organtunggalberkah;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection implements ServiceConnection {
    final Audio136227 activity;

    PlayerServiceConnection(Audio136227 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        this.activity.audioService = (AudioService) ((ServiceBinder) service).getService();
        this.activity.serviceConnected = true;
        this.activity.updateSeekBar();
        Audio136227.logPositionEnabled();
        if (this.activity.audioService.getState() == PlayerState.Paused) {
            Audio136227.startBlinking(this.activity);
        }
        if (this.activity.playlist != null && this.activity.audioService != null) {
            Playlist playlist = this.activity.audioService.getPlaylist();
            if (playlist == null || playlist.size() == 0) {
                this.activity.audioService.setPlaylist(this.activity.playlist);
                this.activity.audioService.applyPlaylist();
                this.activity.audioService.setAutoResume(Audio136227.logCacheEnabled());
            } else if (this.activity.playlist.isSamePlaylist(playlist)) {
                // The activity adopts the service's own playlist object, and the list adapter is
                // pointed at it too.
                this.activity.playlist = playlist;
                this.activity.audioService.applyPlaylist();
                this.activity.audioService.setAutoResume(Audio136227.logCacheEnabled());
                Audio136227.logCacheEnabled();
                PlaylistAdapter adapter = (PlaylistAdapter) this.activity.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            Audio136227.logCacheEnabled();
            // refreshPending defers playFirstTrack until a service connects while the activity has
            // a playlist; the flag is cleared right after.
            if (this.activity.refreshPending) {
                Audio136227.playFirstTrack(this.activity);
                Audio136227.clearRefreshPending(this.activity);
            }
        }
        Audio136227.updateModeIcons(this.activity);
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.activity.serviceConnected = false;
    }
}
