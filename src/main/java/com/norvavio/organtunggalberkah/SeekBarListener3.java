/*
 * Seek-bar listener that reacts only to user drags: the time label always follows the thumb, but
 * the service seeks only when this activity's playlist is the one playing.
 */
package com.norvavio.organtunggalberkah;

import android.widget.SeekBar;

final class SeekBarListener3 implements android.widget.SeekBar.OnSeekBarChangeListener {

    SeekBarListener3(Audio136323 audio136323) {
        activity = audio136323;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Calls with fromUser false, such as setProgress from the progress updater, are ignored,
        // so those updates never trigger a seek.
        if (fromUser && activity.audioService != null) {
            if (activity.isPlayingThisPlaylist())
                activity.audioService.seekTo(progress);
            activity.setTimeCurrent(TimeFormatter.format(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekbar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekbar) {
    }

    final Audio136323 activity;
}
