/*
 * Handles the playlist manager's replies to the activity's load, expand and save requests. A
 * loaded or expanded playlist replaces the activity's playlist and takes the modes stored in
 * preferences. It is then synced with the audio service and shown, and handed to the service again
 * when the service was already on this playlist. A failed load starts an expansion. The end of an
 * expansion, or an expansion error or cancellation, hides the refresh spinner.
 */
package com.norvavio.organtunggalberkah;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio136264$PlaylistManagerReceiver extends BroadcastReceiver {
    final Audio136264 activity;
    
    public Audio136264$PlaylistManagerReceiver (Audio136264 currentActivity) {
        activity = currentActivity;
    }

    @Override
    public void onReceive (Context context, Intent intent) {
        // Stays true only when a service exists and holds this playlist or no playlist at all, so
        // the service calls further down never meet a null service.
        boolean wasPlayingPlaylist = true;
        String action = intent.getAction();

        if ("com.norvavio.organtunggalberkah.Audio136264.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // && binds tighter than ||, so the flag drops when there is no service, or when the
            // service holds a playlist that differs from the activity's current one.
            if (activity.audioService == null || activity.audioService.getPlaylist() != null
                    && !activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)) {
                wasPlayingPlaylist = false;
            }

            // The modes are read before the playlist is replaced, so the loaded list takes the
            // user's current modes rather than those saved with it.
            RepeatMode currentRepeatMode = activity.getRepeatMode();
            PlaylistMode currentShuffleMode = activity.getShuffleMode();
            Playlist loadedPlaylist = Audio136264_PlaylistManager.getCurrentPlaylist();

            if (loadedPlaylist != null) {
                activity.playlist = loadedPlaylist;
                activity.playlist.setRepeatMode(currentRepeatMode);
                activity.playlist.setPlaylistMode(currentShuffleMode);

                Audio136264.syncPlaylistWithService(activity, activity.playlist);
                activity.refreshListAdapter(activity.getListView());
                Audio136264.updateIndicators(activity);
                // Only a loaded playlist is saved back here; an expansion was already asked to
                // save itself through SAVE_AFTER_EXPANDING.
                activity.savePlaylist();
                
                if (wasPlayingPlaylist) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.applyPlaylist();
                }

                // With the new playlist in place the seek bar is enabled or disabled to match, and
                // a paused service gets the blinking time label.
                activity.updateSeekBar();

                if (activity.audioService != null && activity.isPlayingPlaylist()
                        && activity.audioService.getState() == PlayerState.Paused) {
                    Audio136264.pauseProgressDisplay(activity);
                }
            }
        }
        else if ("com.norvavio.organtunggalberkah.Audio136264.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // Try to load it by expanding from the resources.

            activity.expandPlaylist();
        }
        else if ("com.norvavio.organtunggalberkah.Audio136264.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // Same steps as PLAYLIST_LOADED except the save, followed by hiding the spinner.
            if (activity.audioService == null || activity.audioService.getPlaylist() != null
                    && !activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)) {
                wasPlayingPlaylist = false;
            }

            RepeatMode currentRepeatMode = activity.getRepeatMode();
            PlaylistMode currentShuffleMode = activity.getShuffleMode();
            Playlist loadedPlaylist = Audio136264_PlaylistManager.getCurrentPlaylist();

            if (loadedPlaylist != null) {
                activity.playlist = loadedPlaylist;
                activity.playlist.setRepeatMode(currentRepeatMode);
                activity.playlist.setPlaylistMode(currentShuffleMode);

                Audio136264.syncPlaylistWithService(activity, activity.playlist);
                activity.refreshListAdapter(activity.getListView());
                Audio136264.updateIndicators(activity);
                
                if (wasPlayingPlaylist) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.applyPlaylist();
                }
            }

            // The spinner is hidden even when no playlist came back.
            activity.hideRefreshProgress();
        }
        else if ("com.norvavio.organtunggalberkah.Audio136264.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            // Do nothing.
        }
        else if ("com.norvavio.organtunggalberkah.Audio136264.PlaylistManager.broadcast.ERROR".equals(action)) {
            String status = intent.getStringExtra("com.norvavio.organtunggalberkah.PlaylistManager.extra.STATUS");

            if (status != null) {
                // valueOf throws on an unknown status name; only ERROR_EXPANDING and
                // CANCELLED_EXPANDING stop the spinner.
                switch (PlaylistStatus.valueOf(status)) {
                case CANCELLED_EXPANDING:
                case ERROR_EXPANDING:
                    activity.hideRefreshProgress();
                    break;

                default:
                    break;
                }
            }
        }
    }
}
