/*
 * Runs when the playback service binds to Audio136264. It stores the service on the activity,
 * refreshes the seek bar and the paused-time display, then makes the activity and the service
 * share one playlist object. A service with no tracks takes the activity's list. A service already
 * holding the same playlist is adopted by the activity and its list adapter, so both observe the
 * same state. Only after that may a pending first-track start run, and the indicators are redrawn
 * last.
 */
package com.norvavio.organtunggalberkah;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the playback service to Audio136264 and reconciles the activity's playlist with the one
 * the service already holds.
 */
final class AudioPlaybackServiceConnection implements ServiceConnection {
    /**
     * Every callback writes the activity's fields directly through this reference.
     */
    final Audio136264 activity;

    AudioPlaybackServiceConnection(Audio136264 activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        // The binder must be a ServiceBinder or this cast throws.
        activity.audioService = (AudioService) ((ServiceBinder) service).getService();
        activity.serviceBound = true;
        activity.updateSeekBar();

        // The time blinks if the service is Paused when the bind completes.
        if (activity.audioService.getState() == PlayerState.Paused) {
            Audio136264.pauseProgressDisplay(activity);
        }

        if (activity.playlist != null && activity.audioService != null) {
            Playlist playlist = activity.audioService.getPlaylist();
            // An empty or missing service playlist is replaced by the activity's own. A service
            // playlist that is the same playlist is adopted by the activity and its adapter.
            if (playlist == null || playlist.size() == 0) {
                activity.audioService.setPlaylist(activity.playlist);
                // applyPlaylist copies the service's current player state into the newly set
                // playlist.
                activity.audioService.applyPlaylist();
                // With the flag cleared, shouldAutoPlay reports false after this bind.
                activity.audioService.setAutoResume(false);
            } else if (activity.playlist.isSamePlaylist(playlist)) {
                // Only an equal playlist is swapped in; a different service playlist is left alone
                // and the activity keeps its own.
                activity.playlist = playlist;
                activity.audioService.applyPlaylist();
                activity.audioService.setAutoResume(false);

                PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            // The first track starts only when refreshListOnStart asks for it.
            if (activity.refreshListOnStart) {
                activity.refreshListOnStart = false;
                // Cleared before playing so a later rebind does not start the first track again.
                Audio136264.playFirstTrack(activity);
            }
        }

        // Runs on every connect, even when the activity has no playlist.
        Audio136264.updateIndicators(activity);
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        // Only the flag is cleared; audioService keeps its last reference.
        activity.serviceBound = false;
    }
}
