/*
 * Applies the playlist manager's result broadcasts to the owning activity. LOADED and EXPANDED
 * both take the playlist from the manager's static current-playlist slot and put the persisted
 * repeat and playlist modes on it. They then pass it to the service through applyPlaylist and
 * redraw the list and the mode indicators. LOADED also saves the playlist and refreshes the seek
 * bar and the paused display. NOT_LOADED starts an expansion, and a later EXPANDED or ERROR
 * broadcast hides the refresh spinner.
 */
package com.norvavio.organtunggalberkah;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Applies playlist manager results. LOADED and EXPANDED replace the activity's playlist;
 * NOT_LOADED falls back to expanding from resources.
 */
public class Audio136314$PlaylistManagerReceiver extends BroadcastReceiver {
    /**
     * Every branch reads and replaces the activity's playlist and service fields directly, not
     * through the intent.
     */
    final Audio136314 activity;

    public Audio136314$PlaylistManagerReceiver(Audio136314 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if("com.norvavio.organtunggalberkah.Audio136314.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Computed before the playlist field is replaced, so it compares against the old
            // playlist; a service with no playlist also counts.
            boolean playing = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
            // Persisted modes are applied to the loaded playlist, so the file's own modes do not
            // override the user's choice.
            RepeatMode repeatMode = activity.getRepeatMode();
            PlaylistMode playlistMode = activity.getPlaylistMode();
            // The playlist comes from the static slot, not from the intent. A null slot leaves the
            // activity's playlist, list and service untouched.
            Playlist loadedPlaylist = Audio136314_PlaylistManager.getCurrentPlaylist();

            if(loadedPlaylist != null) {
                activity.playlist = loadedPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);
                // applyPlaylist hands the playlist to the service while trying to keep the track
                // the service is on.
                activity.applyPlaylist(activity.playlist);
                activity.updateList(activity.getListView());
                activity.refreshModeIndicators();
                // Only the loaded path saves here; expansion was requested with
                // SAVE_AFTER_EXPANDING.
                activity.savePlaylist();

                // The service is pointed at the new playlist again whenever it had no playlist or
                // followed the old one. This happens even if applyPlaylist let the service keep
                // its own instance.
                if(playing) { // keep playing current audio item
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.applyPlaylist();
                }

                // updateSeekBar disables the bar unless the service now plays this playlist.
                activity.updateSeekBar();

                // updateSeekBar does not start the blinker, so a paused service gets the blinking
                // time display here.
                if(activity.audioService != null && activity.isPlayingThisPlaylist()) {
                    if(activity.audioService.getState() == PlayerState.Paused)
                        activity.pauseControls();
                }
            }
        } else if("com.norvavio.organtunggalberkah.Audio136314.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // Falls back to building the playlist from resources. expandPlaylist shows the
            // spinner, and a later EXPANDED or ERROR_EXPANDING broadcast hides it.
            activity.expandPlaylist();
        } else if("com.norvavio.organtunggalberkah.Audio136314.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // Same steps as the loaded branch, without the save, the seek bar refresh and the
            // paused-state check.
            boolean playing = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
            RepeatMode repeatMode = activity.getRepeatMode();
            PlaylistMode playlistMode = activity.getPlaylistMode();
            Playlist expandedPlaylist = Audio136314_PlaylistManager.getCurrentPlaylist();

            if(expandedPlaylist != null) {
                activity.playlist = expandedPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);
                activity.applyPlaylist(activity.playlist);
                activity.updateList(activity.getListView());
                activity.refreshModeIndicators();

                if(playing) { // keep playing current audio item
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.applyPlaylist();
                }
            }

            // The spinner is hidden even when no playlist came back.
            activity.hideRefreshProgress();
        } else if("com.norvavio.organtunggalberkah.Audio136314.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        } else if("com.norvavio.organtunggalberkah.Audio136314.PlaylistManager.broadcast.ERROR".equals(action)) {
            // Only a STATUS extra that names a PlaylistStatus constant is handled. A missing extra
            // is ignored.
            String status = intent.getStringExtra("com.norvavio.organtunggalberkah.PlaylistManager.extra.STATUS");

            if(status != null) {
                // valueOf throws on an unknown status; only ERROR_EXPANDING and CANCELLED_EXPANDING
                // act.
                PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);

                switch(playlistStatus) {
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
