/*
 * Passes playback-service broadcasts on to the activity's player controls. onReceive drops every
 * broadcast while the activity is not showing the playlist the service plays, then branches on the
 * action. State changes reset or refresh the play and pause buttons, the seek bar and the time
 * text, then redraw the list. Position changes move the seek bar and the current time; now-playing
 * text and error broadcasts set the title line. It reads and writes the activity's package-visible
 * fields (audioService, seekBar, statusText) directly.
 */
package com.norvavio.organtunggalberkah;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio136323$AudioServiceReceiver extends BroadcastReceiver {
    final Audio136323 activity;

    public Audio136323$AudioServiceReceiver(Audio136323 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // isPlayingThisPlaylist needs both a bound service and a playlist, so broadcasts that
        // arrive before binding are dropped as well.
        if(!activity.isPlayingThisPlaylist())
            return;

        if("com.norvavio.organtunggalberkah.broadcast.STATE_CHANGED".equals(action)) {
            String state = intent.getStringExtra("com.norvavio.organtunggalberkah.extra.STATE");
            intent.getIntExtra("com.norvavio.organtunggalberkah.extra.PLAYER_TYPE", 0);

            // valueOf throws IllegalArgumentException for a name that is not a PlayerState
            // constant, and NullPointerException when the STATE extra is missing.
            PlayerState playerState = PlayerState.valueOf(state);

            switch(playerState) {
            case Preparing:
                if(activity.audioService != null)
                    activity.setTrackTitle(activity.audioService.getNowPlayingText());

                activity.updatePlayPauseButtons(true);
                activity.updateControlsVisibility();

                if(activity.seekBar != null)
                    activity.seekBar.setProgress(0);

                activity.setTimeCurrent("0:00");
                break;

            case Stopped:
                activity.resetSeekBar();
                activity.updatePlayPauseButtons(false);
                activity.updateControlsVisibility();

                // Clears the title on stop unless it already shows the no_track text, which is
                // left in place.
                if(activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
                    activity.setTrackTitle("");
                break;

            case Paused:
                activity.updatePlayPauseButtons(false);
                activity.pauseControls();
                break;

            case Playing:
                activity.updateSeekBar();
                activity.updatePlayPauseButtons(true);
                activity.updateControlsVisibility();
                break;

            default:
                // do nothing
                break;
            }

            // Runs after every state change, whichever case matched, so the rows are redrawn
            // against the new state.
            BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();

            if(adapter != null)
                adapter.notifyDataSetChanged();
        } else if("com.norvavio.organtunggalberkah.broadcast.POSITION_CHANGED".equals(action)) {
            if(activity.seekBar != null) {
                int seekPosition = intent.getIntExtra("com.norvavio.organtunggalberkah.extra.SEEK_POSITION", 0);

                activity.seekBar.setProgress(seekPosition);
                // The same value drives the bar and the label; updateSeekBar sets the bar's max to
                // the service's duration, so both use the service's position units.
                activity.setTimeCurrent(TimeFormatter.format(seekPosition));
            }
        } else if("com.norvavio.organtunggalberkah.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            String trackString = intent.getStringExtra("com.norvavio.organtunggalberkah.extra.NOW_PLAYING_TEXT");

            // Missing or empty text shows no_track. Non-empty text is blanked while the service is
            // stopped and the title is not no_track, which matches what the Stopped case does.
            if(trackString != null && trackString.length() != 0) {
                if(activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped && activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
                    trackString = ""; // keep the title cleared while stopped
            } else
                trackString = activity.getString(R.string.no_track);

            activity.setTrackTitle(trackString);
        } else if("com.norvavio.organtunggalberkah.broadcast.TRACK_CHANGED".equals(action)) {
        } else if("com.norvavio.organtunggalberkah.broadcast.ERROR".equals(action)) {
            String message = intent.getStringExtra("com.norvavio.organtunggalberkah.extra.ERROR_MESSAGE");

            // A missing message leaves the current title unchanged.
            if(message != null)
                activity.setTrackTitle(message);
        }
    }
}
