/*
 * Turns broadcasts from the audio service into updates of one Audio136331 screen. State changes
 * switch the play and pause buttons, reset or refresh the seek bar and time text, and start or
 * stop the time blinking. Position ticks move the bar, and now-playing text or an error message
 * replaces the track title. The receiver reads and writes the activity's fields and package-level
 * helpers directly. The activity registers it in onStart and unregisters it in onStop, so it only
 * runs while the activity is started. Every action first passes the isPlayingThisPlaylist filter.
 */
package com.norvavio.organtunggalberkah;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * This class receives audio service state changes and sends them to the
 * adapter.
 */
public class Audio136331$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * The activity whose views, fields and helpers every branch changes; it is fixed at
     * construction and never replaced.
     */
    final Audio136331 activity;
    
    /**
     * onStart creates one receiver per start, passing the activity itself, and registers it with a
     * filter for the five audio service actions handled below.
     */
    public Audio136331$AudioServiceReceiver (Audio136331 currentActivity) {
        activity = currentActivity;
    }

    @Override
    public void onReceive (Context context, Intent intent) {
        // Each branch compares a constant with the action, so a null action matches none of them
        // and the intent is ignored without throwing.
        String action = intent.getAction();

        // Broadcasts are ignored unless the service plays this activity's playlist, so another
        // list's playback never changes this screen.
        if (activity.isPlayingThisPlaylist()) {
            if ("com.norvavio.organtunggalberkah.broadcast.STATE_CHANGED".equals(action)) {
                String stateValue = intent.getStringExtra("com.norvavio.organtunggalberkah.extra.STATE");
                PlayerState state;

                intent.getIntExtra("com.norvavio.organtunggalberkah.extra.PLAYER_TYPE", 0);
                // valueOf throws on a null or unknown state name.
                state = PlayerState.valueOf(stateValue);

                // Preparing and Playing pass true to updatePlayPauseButtons, so pause shows when
                // this playlist plays. Stopped and Paused pass false, so play always shows. Only
                // Paused starts the time blinking; the other three stop it through
                // showCurrentTime.
                switch (state) {
                case Preparing:
                    if (activity.audioService != null) {
                        // Preparing takes the title straight from the service. Without a bound
                        // service the previous title stays until a later text broadcast.
                        activity.setTrackTitle(activity.audioService.getNowPlayingText());
                    }

                    activity.updatePlayPauseButtons(true);
                    Audio136331.showCurrentTime(activity);

                    // seekBar is dropped in onStop and found again by updateSeekBar or
                    // resetSeekBar, so it can be null here.
                    if (activity.seekBar != null) {
                        activity.seekBar.setProgress(0);
                    }

                    activity.setTimeCurrent("0:00");
                    break;

                case Stopped:
                    // resetSeekBar looks the bar up again if the reference was dropped, so the
                    // reset to 0 and "0:00" still happens after a restart.
                    Audio136331.resetSeekBar(activity);
                    activity.updatePlayPauseButtons(false);
                    Audio136331.showCurrentTime(activity);

                    // Stopping clears the title unless it already shows the no_track text.
                    if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                        activity.setTrackTitle("");
                    }
                    break;

                case Playing:
                    // updateSeekBar reads position and duration from the service and, while it
                    // plays, starts the one-second repost of seekUpdater that keeps the bar
                    // moving.
                    activity.updateSeekBar();
                    activity.updatePlayPauseButtons(true);
                    Audio136331.showCurrentTime(activity);
                    break;

                case Paused:
                    activity.updatePlayPauseButtons(false);
                    Audio136331.showPausedState(activity);
                    break;

                default:
                    break;
                }

                // Something changed, so invalidate views.

                BaseAdapter listAdapter = (BaseAdapter) activity.getListAdapter();

                // getListAdapter is null until refreshListAdapter first sets it, so a state change
                // that arrives before the playlist is shown only skips the redraw.
                if (listAdapter != null) {
                    listAdapter.notifyDataSetChanged();
                }
            }
            else if ("com.norvavio.organtunggalberkah.broadcast.POSITION_CHANGED".equals(action)) {
                // Position ticks are dropped while the bar reference is null, for example between
                // onStop and the next updateSeekBar.
                if (activity.seekBar != null) {
                    // The same value drives both the seek bar and the time text; a missing extra
                    // gives 0.
                    int currentSeconds = intent.getIntExtra("com.norvavio.organtunggalberkah.extra.SEEK_POSITION", 0);

                    activity.seekBar.setProgress(currentSeconds);
                    activity.setTimeCurrent(Audio136331.formatTime(currentSeconds));
                }
            }
            else if ("com.norvavio.organtunggalberkah.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingText = intent.getStringExtra("com.norvavio.organtunggalberkah.extra.NOW_PLAYING_TEXT");

                // Empty text becomes the no_track placeholder. While stopped, other text is
                // blanked when the title shows anything but the placeholder.
                if (nowPlayingText == null || nowPlayingText.length() == 0) {
                    nowPlayingText = activity.getString(R.string.no_track);
                }
                else if (activity.audioService != null 
                        && activity.audioService.getState() == PlayerState.Stopped
                        && activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                    nowPlayingText = "";
                }

                // The title is always written here, and setTrackTitle also stores it in
                // statusText. The Stopped case and the next text broadcast compare that value with
                // no_track.
                activity.setTrackTitle(nowPlayingText);
            }
            else if ("com.norvavio.organtunggalberkah.broadcast.TRACK_CHANGED".equals(action)) {
                // Track changes need no handling here.
            }
            else if ("com.norvavio.organtunggalberkah.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.norvavio.organtunggalberkah.extra.ERROR_MESSAGE");

                // A missing message leaves the title as it is.
                if (errorMessage != null) {
                    // The message is stored in statusText like any other title. A later Stopped
                    // state therefore blanks it, because it differs from the no_track text.
                    activity.setTrackTitle(errorMessage);
                }
            }
        }
    }
}
