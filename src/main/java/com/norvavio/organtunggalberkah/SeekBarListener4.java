package com.norvavio.organtunggalberkah;

import android.widget.SeekBar;

// SeekBar change listener - on a change made by the user, seeks the player
// (if this playlist is playing) and updates the elapsed time text
final class SeekBarListener4 implements android.widget.SeekBar.OnSeekBarChangeListener {

    /**
     * Holds the activity only; seeks and time text go through it.
     */
    SeekBarListener4(Audio136331 activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        // Only user drags act here. ProgressUpdateRunnable's setProgress calls arrive with
        // fromUser false, so they never seek the player back.
        if(fromUser && activity.audioService != null)
        {
            if(activity.isPlayingThisPlaylist())
            {
                activity.audioService.seekTo(progress);
            }
            // The time text follows the drag even when another playlist is playing and no seek
            // happens.
            activity.setTimeCurrent(Audio136331.formatTime(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekbar)
    {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekbar)
    {
    }

    private final Audio136331 activity;
}
