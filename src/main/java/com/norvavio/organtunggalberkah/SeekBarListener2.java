/*
 * Lets the user seek in Audio136243: a drag moves playback through AudioService and updates the
 * time label. Touch start and stop need no handling.
 */
package com.norvavio.organtunggalberkah;

import android.widget.SeekBar;

final class SeekBarListener2 implements SeekBar.OnSeekBarChangeListener {

    SeekBarListener2(Audio136243 audio136243) {
        activity = audio136243;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags act, so setProgress calls from the progress updater do not seek. The
        // service seeks only for this playlist, but the label always follows the thumb.
        if (fromUser && activity.audioService != null) {
            if (activity.isPlayingThisPlaylist()) {
                // The updater sets progress from getPosition, so progress and seekTo share units
                // and need no conversion.
                activity.audioService.seekTo(progress);
            }
            activity.setCurrentTime(TimeFormatter.format(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }

    final Audio136243 activity;
}
