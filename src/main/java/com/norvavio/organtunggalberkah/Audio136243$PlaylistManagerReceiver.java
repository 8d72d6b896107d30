/*
 * Applies the playlist manager's broadcasts to the activity. When a playlist is loaded or
 * expanded, it takes the playlist the manager holds in its static slot and keeps the user's
 * shuffle and repeat modes. It then moves the service's position onto that playlist and rebinds
 * the list. If the service was on this playlist or had none, it hands the playlist to the service.
 * A failed load starts an expansion, and a failed or cancelled expansion hides the refresh
 * progress indicator.
 */
package com.norvavio.organtunggalberkah;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

    public class Audio136243$PlaylistManagerReceiver extends BroadcastReceiver
    {
        /**
         * Set once in the constructor; each branch acts on the activity's fields and methods
         * through it.
         */
        final Audio136243 activity;

        public Audio136243$PlaylistManagerReceiver(Audio136243 activity)
        {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if ("com.norvavio.organtunggalberkah.Audio136243.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
            {
                // Computed before activity.playlist is replaced, because it compares the service's
                // playlist with the old one. It is also true when the service is bound but holds
                // no playlist yet.
                boolean wasPlaying = (activity.audioService != null) &&
                        (activity.audioService.getPlaylist() == null ||
                         activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
                // The modes come from the preferences file, not from the loaded playlist, so the
                // user's current choices override whatever was stored with it.
                RepeatMode repeatMode = activity.getRepeatMode();
                PlaylistMode playlistMode = activity.getShuffleMode();
                Playlist savedPlaylist = Audio136243_PlaylistManager.getCurrentPlaylist();
                if (savedPlaylist != null)
                {
                    activity.playlist = savedPlaylist;
                    activity.playlist.setRepeatMode(repeatMode);
                    activity.playlist.setPlaylistMode(playlistMode);
                    // Runs after the field is replaced, so the argument and activity.playlist are
                    // the same object here.
                    activity.transferPlaylistState(activity.playlist);
                    activity.bindListAdapter(activity.getListView());
                    activity.updateModeIcons();
                    // Only the loaded case writes the playlist back; expandPlaylist already asks
                    // the manager to save after expanding.
                    activity.savePlaylist();
                    if (wasPlaying)
                    {
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.applyPlaylist();
                    }
                    activity.refreshSeekBar();
                    // A paused service on this playlist keeps the current time blinking after the
                    // list is rebuilt.
                    if (activity.audioService != null && activity.isPlayingThisPlaylist() &&
                            activity.audioService.getState() == PlayerState.Paused)
                    {
                        activity.startBlinking();
                    }
                } //if savedPlaylist is not null
            }
            else if ("com.norvavio.organtunggalberkah.Audio136243.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                    .equals(action))
            {
                // No stored playlist could be loaded, so a new one is requested from the resource
                // arrays.
                activity.expandPlaylist();
            }
            else if ("com.norvavio.organtunggalberkah.Audio136243.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                    .equals(action))
            {
                boolean wasPlaying = (activity.audioService != null) &&
                        (activity.audioService.getPlaylist() == null ||
                                activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
                RepeatMode repeatMode = activity.getRepeatMode();
                PlaylistMode playlistMode = activity.getShuffleMode();
                Playlist savedPlaylist = Audio136243_PlaylistManager.getCurrentPlaylist();
                if (savedPlaylist != null)
                {
                    activity.playlist = savedPlaylist;
                    activity.playlist.setRepeatMode(repeatMode);
                    activity.playlist.setPlaylistMode(playlistMode);
                    activity.transferPlaylistState(activity.playlist);
                    activity.bindListAdapter(activity.getListView());
                    activity.updateModeIcons();
                    if (wasPlaying)
                    {
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.applyPlaylist();
                    }
                }
                // Runs whether or not the manager held a playlist, so the refresh spinner is
                // removed after every expansion broadcast.
                activity.hideProgressIndicator();
            }
            else if ("com.norvavio.organtunggalberkah.Audio136243.PlaylistManager.broadcast.PLAYLIST_SAVED"
                    .equals(action))
            {
                // Nothing to do.
            }
            else if ("com.norvavio.organtunggalberkah.Audio136243.PlaylistManager.broadcast.ERROR".equals(action))
            {
                String statusString = intent.getStringExtra("com.norvavio.organtunggalberkah.PlaylistManager.extra.STATUS");
                if (statusString != null)
                {
                    // The status extra must name a PlaylistStatus constant; valueOf throws for any
                    // other string.
                    PlaylistStatus status = PlaylistStatus.valueOf(statusString);
                    switch (status)
                    {
                        // Only the two expansion failures end the progress that expandPlaylist
                        // showed; any other status changes nothing.
                        case CANCELLED_EXPANDING:
                        case ERROR_EXPANDING:
                            activity.hideProgressIndicator();
                            break;
                        default:
                            break;
                    }
                }
            }
        }//end onReceive

    }//end PlaylistManagerReceiver
