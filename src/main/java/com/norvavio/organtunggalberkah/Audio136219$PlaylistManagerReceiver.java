/*
 * Applies the playlist manager service's answers to an Audio136219 screen. A LOADED or EXPANDED
 * broadcast does the following: take the playlist the manager holds in its static slot, reapply
 * the repeat and shuffle modes from preferences, sync it with the audio service, and redraw the
 * list and mode icons. It also hands the playlist to the service when the service was on the old
 * one. Only LOADED also saves the result and refreshes the playback controls. NOT_LOADED starts an
 * expansion, and the EXPANDED broadcast that follows, or an expansion error, hides the refresh
 * spinner. onStart registers this receiver and onStop unregisters it.
 */
package com.norvavio.organtunggalberkah;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio136219$PlaylistManagerReceiver extends BroadcastReceiver {
        final Audio136219 activity;

        public Audio136219$PlaylistManagerReceiver(Audio136219 activity) {
                this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if ("com.norvavio.organtunggalberkah.Audio136219.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                boolean playlistIsPlaying;
                // Computed before the playlist field is replaced, so the service is compared with
                // the old playlist. A service without a playlist counts as on it, and an unbound
                // service never does.
                playlistIsPlaying = this.activity.service != null
                                && (this.activity.service.getPlaylist() == null
                                || this.activity.service.getPlaylist().isSamePlaylist(this.activity.playlist));
                // Check the repeat and shuffle modes
                RepeatMode repeatMode = this.activity.getRepeatMode();
                PlaylistMode shuffleMode = this.activity
                                .getShuffleMode();

                // The manager passes its result through a static slot, not through the intent. A
                // null result leaves the current playlist and the whole screen untouched.
                Playlist newPlaylist = Audio136219_PlaylistManager.getPlaylist();
                if (newPlaylist != null) {
                this.activity.playlist = newPlaylist;
                // The modes were read from preferences before the swap, so a loaded file cannot
                // override the repeat and shuffle choice the user last made.
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setPlaylistMode(shuffleMode);
                // Sync runs before the list is rebuilt. That way the new playlist already carries
                // the service's current index and player state when the rows are drawn.
                Audio136219.syncServicePlaylist(this.activity, this.activity.playlist);
                Audio136219.refreshActivityList(this.activity, this.activity.getListView());
                Audio136219.updateModeIcons(this.activity);
                // Writes the freshly loaded playlist back to the JSON file through the manager's
                // SAVE action.
                this.activity.savePlaylist();
                if (playlistIsPlaying) {
                        this.activity.service.setPlaylist(this.activity.playlist);
                        this.activity.service.applyPlaylist();
                }
                Audio136219.logPlaybackEnabled();
                this.activity.refreshPlaybackUi();
                Audio136219.logPositionEnabled();
                // A paused service gets its blinking time text back here, because
                // refreshPlaybackUi does not start the blink itself.
                if (this.activity.service != null
                                && this.activity.isServiceOnThisPlaylist()
                                && this.activity.service.getState() == PlayerState.Paused) {
                        Audio136219.startTimeBlinking(this.activity);
                }
                Audio136219.logCacheEnabled();
                }
                } else if ("com.norvavio.organtunggalberkah.Audio136219.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // Nothing could be loaded, so the playlist is built from resources and expanded.
                // The outcome comes back as PLAYLIST_EXPANDED or ERROR.
                this.activity.expandPlaylist();
                } else if ("com.norvavio.organtunggalberkah.Audio136219.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Same steps as the loaded branch, minus the save and the playback refresh. The
                // expand request already asks the manager to save after expanding.
                boolean playlistIsPlaying;
                playlistIsPlaying = this.activity.service != null
                                && (this.activity.service.getPlaylist() == null
                                || this.activity.service.getPlaylist().isSamePlaylist(this.activity.playlist));
                // Check the repeat and shuffle modes
                RepeatMode repeatMode = this.activity.getRepeatMode();
                PlaylistMode shuffleMode = this.activity
                                .getShuffleMode();

                Playlist newPlaylist = Audio136219_PlaylistManager.getPlaylist();
                if (newPlaylist != null) {
                this.activity.playlist = newPlaylist;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setPlaylistMode(shuffleMode);
                Audio136219.syncServicePlaylist(this.activity, this.activity.playlist);
                Audio136219.refreshActivityList(this.activity, this.activity.getListView());
                Audio136219.updateModeIcons(this.activity);
                if (playlistIsPlaying) {
                        this.activity.service.setPlaylist(this.activity.playlist);
                        this.activity.service.applyPlaylist();
                }
                Audio136219.logCacheEnabled();
                }
                // Hidden whether or not a playlist came back, so an empty expansion result does
                // not leave the spinner running.
                this.activity.hideRefreshSpinner();
                } else if (!"com.norvavio.organtunggalberkah.Audio136219.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                                && "com.norvavio.organtunggalberkah.Audio136219.PlaylistManager.broadcast.ERROR".equals(action)) {
                // STATUS must be a PlaylistStatus name. Only ERROR_EXPANDING and
                // CANCELLED_EXPANDING act, by stopping the spinner.
                String playlistStatusName = intent.getStringExtra("com.norvavio.organtunggalberkah.PlaylistManager.extra.STATUS");
                // A missing STATUS extra leaves the spinner as it is.
                if (playlistStatusName != null) {
                PlaylistStatus playlistStatus = PlaylistStatus
                                .valueOf(playlistStatusName);
                switch (playlistStatus) {
                case CANCELLED_EXPANDING:
                case ERROR_EXPANDING:
                        this.activity.hideRefreshSpinner();
                        break;
                default:
                        break;
                }
                }
                }
        }
}
