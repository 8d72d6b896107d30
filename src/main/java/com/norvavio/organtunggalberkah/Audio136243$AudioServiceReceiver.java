/*
 * Turns the audio service's playback broadcasts into updates on the activity it was built with:
 * the seek bar, the time fields, the play and pause buttons, the blinking time and the track
 * title. Every action is dropped unless the service's playlist is the one the activity shows. The
 * receiver reads and writes the activity's package-visible fields directly. The activity registers
 * it in onStart and unregisters it in onStop, so it only runs while the activity is started.
 */
package com.norvavio.organtunggalberkah;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

    public class Audio136243$AudioServiceReceiver extends BroadcastReceiver
    {
        /**
         * Set once in the constructor; every handler below reaches the views, the service and the
         * status text through it.
         */
        final Audio136243 activity;

        public Audio136243$AudioServiceReceiver(Audio136243 activity)
        {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            // Only process if showing the same playlist.
            if (activity.isPlayingThisPlaylist())
            {
                // A state change carries the state's name as a string extra.
                if ("com.norvavio.organtunggalberkah.broadcast.STATE_CHANGED".equals(action))
                {
                    String state = intent.getStringExtra("com.norvavio.organtunggalberkah.extra.STATE");
                    intent.getIntExtra("com.norvavio.organtunggalberkah.extra.PLAYER_TYPE", 0);

                    // The extra must hold the exact name of a PlayerState constant. valueOf throws
                    // IllegalArgumentException for any other name and NullPointerException when
                    // the extra is absent.
                    PlayerState playerState = PlayerState.valueOf(state);
                    switch (playerState)
                    {
                        // A new track is being prepared. The title comes from the service, the
                        // pause button is shown ahead of time, and the position and current time
                        // restart at zero.
                        case Preparing:
                            if (activity.audioService != null)
                            {
                                activity.setTrackTitle(activity.audioService.getNowPlayingText());
                            }
                            activity.updatePlayPauseButtons(true);
                            activity.stopBlinking();
                            if (activity.seekBar != null)
                            {
                                activity.seekBar.setProgress(0);
                            }
                            activity.setCurrentTime("0:00");
                            break;
                        case Stopped:
                            // resetSeekBar looks the seek bar up itself when the field is null,
                            // and writes 0:00 even if no seek bar exists.
                            activity.resetSeekBar();
                            activity.updatePlayPauseButtons(false);
                            activity.stopBlinking();
                            // The title is blanked only when statusText holds something other than
                            // the no-track string; a no-track message is left in place.
                            if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
                            {
                                activity.setTrackTitle("");
                            }
                            break;
                        case Playing:
                            // refreshSeekBar re-reads position and duration from the service and,
                            // while it is playing, schedules the progress updater one second
                            // later.
                            activity.refreshSeekBar();
                            activity.updatePlayPauseButtons(true);
                            activity.stopBlinking();
                            break;
                        case Paused:
                            // Pause shows the play button and starts blinking the current time;
                            // Preparing, Stopped and Playing each stop the blinking.
                            activity.updatePlayPauseButtons(false);
                            activity.startBlinking();
                            break;
                        default:
                            break;
                    }
                    // Runs after every state change, whichever case matched, so the list rows are
                    // redrawn against the new state.
                    BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                    if (adapter != null)
                    {
                        adapter.notifyDataSetChanged();
                    }
                }
                else if ("com.norvavio.organtunggalberkah.broadcast.POSITION_CHANGED".equals(action))
                {
                    if (activity.seekBar != null)
                    {
                        // The position is in the same unit as the seek bar maximum that
                        // refreshSeekBar takes from the service duration; an absent extra gives 0.
                        int position = intent.getIntExtra("com.norvavio.organtunggalberkah.extra.SEEK_POSITION", 0);
                        activity.seekBar.setProgress(position);
                        activity.setCurrentTime(TimeFormatter.format(position));
                    }
                }
                else if ("com.norvavio.organtunggalberkah.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
                {
                    String nowPlayingText = intent.getStringExtra("com.norvavio.organtunggalberkah.extra.NOW_PLAYING_TEXT");
                    // Empty or absent text becomes the no-track string. Non-empty text is blanked
                    // when the service is Stopped and the title shows something other than that
                    // string.
                    if (nowPlayingText != null && nowPlayingText.length() != 0)
                    {
                        // A stopped player keeps showing its own status text.
                        if (activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped
                                && activity.statusText != null
                                && !activity.statusText.equals(activity.getString(R.string.no_track)))
                        {
                            nowPlayingText = "";
                        }
                    }
                    else
                    {
                        nowPlayingText = activity.getString(R.string.no_track);
                    }
                    activity.setTrackTitle(nowPlayingText);
                }
                else if ("com.norvavio.organtunggalberkah.broadcast.TRACK_CHANGED".equals(action))
                {
                    // Nothing to do.
                }
                else if ("com.norvavio.organtunggalberkah.broadcast.ERROR".equals(action))
                {
                    String errorMessage = intent.getStringExtra("com.norvavio.organtunggalberkah.extra.ERROR_MESSAGE");
                    // Without a message the title keeps its current text.
                    if (errorMessage != null)
                    {
                        activity.setTrackTitle(errorMessage);
                    }
                }
            } // end if this playlist
        }//end onReceive

    }//end AudioServiceReceiver
