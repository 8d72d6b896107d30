package com.norvavio.organtunggalberkah;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the playback service to Audio136323 and reconciles the activity's playlist with the one
 * the service already holds.
 */
final class SecondaryPlaybackServiceConnection implements ServiceConnection {

    SecondaryPlaybackServiceConnection(Audio136323 audio136323) {
        activity = audio136323;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder iBinder) {
        // The binder must be a ServiceBinder; any other binder type throws ClassCastException
        // here.
        activity.audioService = (AudioService) ((ServiceBinder) iBinder).getService();
        activity.serviceBound = true;
        activity.updateSeekBar();
        Audio136323.access$4000();
        if (activity.audioService.getState() == PlayerState.Paused) {
            Audio136323.access$6800(activity);
        }
        if (activity.playlist != null && activity.audioService != null) {
            Playlist loadPlaylist = activity.audioService.getPlaylist();
            // An absent or empty service playlist is replaced by the activity's playlist.
            if (loadPlaylist == null || loadPlaylist.size() == 0) {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.refreshPlaylist();
                activity.audioService.setSource(Audio136323.access$4800());
            } else if (activity.playlist.matches(loadPlaylist)) {
                activity.playlist = loadPlaylist;
                activity.audioService.refreshPlaylist();
                activity.audioService.setSource(Audio136323.access$4800());
                Audio136323.access$4800();
                PlaylistAdapter playlistAdapter = (PlaylistAdapter) activity.getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(loadPlaylist);
                }
            }
            Audio136323.access$4800();
            if (activity.pendingScrollToCurrent) {
                Audio136323.access$7600(activity);
                Audio136323.access$7700(activity);
            }
        }
        Audio136323.access$7100(activity);
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        // Only the flag is cleared; audioService keeps its last reference.
        activity.serviceBound = false;
    }

    final Audio136323 activity;
}
