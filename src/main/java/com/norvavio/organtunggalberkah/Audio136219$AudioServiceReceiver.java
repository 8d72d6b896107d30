/*
 * Updates an Audio136219 screen from the audio service's broadcasts, but only while that service
 * is playing the activity's own playlist. onReceive branches on the action. A state change sets
 * the play and pause buttons, the paused blink, the seek bar and the title, then redraws the list
 * rows. A position change moves the seek bar and the time text, a now-playing change sets the
 * title, and an error shows its message as the title. The receiver works directly on the
 * activity's package-visible fields (service, seekBar, statusText) and static helpers. onStart
 * registers it for the five service actions and onStop unregisters it.
 */
package com.norvavio.organtunggalberkah;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio136219$AudioServiceReceiver extends BroadcastReceiver {
        /**
         * Activity whose views and service this receiver drives. onStop unregisters the receiver
         * before it clears the activity's seekBar and title view.
         */
        final Audio136219 activity;

        public Audio136219$AudioServiceReceiver(Audio136219 activity) {
                this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // Broadcasts about any other playlist are dropped, so another screen's playback
                // cannot move this screen's seek bar or title. isServiceOnThisPlaylist is false
                // while the service or the playlist is null, so nothing here runs before the
                // service connects.
                if (this.activity.isServiceOnThisPlaylist()) {
                        if ("com.norvavio.organtunggalberkah.broadcast.STATE_CHANGED".equals(action)) {
                                String newStateName = intent.getStringExtra("com.norvavio.organtunggalberkah.extra.STATE");
                                int playerType = intent.getIntExtra("com.norvavio.organtunggalberkah.extra.PLAYER_TYPE", 0);
                                // Enum.valueOf throws IllegalArgumentException for a name that is
                                // not a PlayerState constant, and NullPointerException when the
                                // STATE extra is missing. Senders must therefore always include a
                                // valid state name.
                                PlayerState newState = PlayerState.valueOf(newStateName);
                                switch (newState) {
                                // Preparing shows the pause button and stops any paused blink. It
                                // rewinds the seek bar and the time text to zero before the new
                                // track's duration is known, and the title comes from the service
                                // whenever it is bound.
                                case Preparing:
                                        if (this.activity.service != null) {
                                                this.activity.setTrackTitle(this.activity.service.getNowPlayingText());
                                        }
                                        Audio136219.showPlayButtons(this.activity, true);
                                        Audio136219.stopTimeBlinking(this.activity);
                                        if (this.activity.seekBar != null) {
                                                this.activity.seekBar.setProgress(0);
                                        }
                                        this.activity.setCurrentTime("0:00");
                                        break;
                                // Stopped resets progress and shows the play button. It clears the
                                // title unless the title already shows no_track, so a stopped
                                // player leaves an empty title rather than the last track's name.
                                case Stopped:
                                        Audio136219.resetSeekBar(this.activity);
                                        Audio136219.showPlayButtons(this.activity, false);
                                        Audio136219.stopTimeBlinking(this.activity);
                                        if (this.activity.statusText != null && ! this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                                                this.activity.setTrackTitle("");
                                        }
                                        break;
                                // Playing reloads duration, position and title through
                                // refreshPlaybackUi, which also posts the seek updater one second
                                // out while the service plays.
                                case Playing: {
                                        Audio136219.logPlaybackEnabled();
                                        this.activity.refreshPlaybackUi();
                                        Audio136219.showPlayButtons(this.activity, true);
                                        Audio136219.stopTimeBlinking(this.activity);
                                        break;
                                }
                                // Paused is the only state that starts blinking the current-time
                                // text. Every other handled state stops the blink and forces the
                                // text visible again.
                                case Paused:
                                        Audio136219.showPlayButtons(this.activity, false);
                                        Audio136219.startTimeBlinking(this.activity);
                                        break;
                                default:
                                        break;
                                }
                                // Rows are redrawn after every state change so the adapter can
                                // show the current track's new state. A null adapter, before the
                                // list is first filled, is skipped.
                                BaseAdapter listAdapter = (BaseAdapter) this.activity.getListAdapter();
                                if (listAdapter != null) {
                                        listAdapter.notifyDataSetChanged();
                                }
                        } else if ("com.norvavio.organtunggalberkah.broadcast.POSITION_CHANGED".equals(action)) {
                                // Positions are in milliseconds and go straight into the seek bar,
                                // whose maximum refreshPlaybackUi sets to the service duration in
                                // the same unit. For example, 83000 gives progress 83000 and the
                                // text from formatTime(83000).
                                if (this.activity.seekBar != null) {
                                        int seekPosition = intent.getIntExtra("com.norvavio.organtunggalberkah.extra.SEEK_POSITION", 0);
                                        this.activity.seekBar.setProgress(seekPosition);
                                        this.activity.setCurrentTime(Audio136219.formatTime(seekPosition));
                                } else {
                                        Audio136219.logPositionEnabled();
                                }
                        } else if ("com.norvavio.organtunggalberkah.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                                        Audio136219.logNowPlayingEnabled();
                                        String newText = intent.getStringExtra("com.norvavio.organtunggalberkah.extra.NOW_PLAYING_TEXT");
                                        // A missing or empty text shows no_track. A non-empty text
                                        // is blanked while the service is stopped and the title
                                        // shows anything other than no_track. This matches the
                                        // Stopped branch, so a late text broadcast cannot bring
                                        // back an old title after stop.
                                        if (newText == null || newText.length() == 0) {
                                                newText = this.activity.getString(R.string.no_track);
                                        } else if ((this.activity.service != null) &&
                                                (this.activity.service.getState() == PlayerState.Stopped) &&
                                                ((this.activity.statusText != null) &&
                                                (!this.activity.statusText.equals(this.activity.getString(R.string.no_track))))) {
                                                newText = "";
                                                }
                                        this.activity.setTrackTitle(newText);
                        } else if (!"com.norvavio.organtunggalberkah.broadcast.TRACK_CHANGED".equals(action)
                                        && "com.norvavio.organtunggalberkah.broadcast.ERROR".equals(action)) {
                                String statusMessage = intent.getStringExtra("com.norvavio.organtunggalberkah.extra.ERROR_MESSAGE");
                                if (statusMessage != null) {
                                        this.activity.setTrackTitle(statusMessage);
                                }
                        }
                }
        }
}
