/*
 * Turns user drags of Audio136227's seek bar into seeks. Only user-initiated changes with a
 * connected audioService count; the player seeks only when isPlayingCurrent is true, while the
 * time label follows the thumb either way.
 */
package com.norvavio.organtunggalberkah;

import android.widget.SeekBar;

final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final Audio136227 activity;

    SeekBarListener(Audio136227 activity) {
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && this.activity.audioService != null) {
            if (this.activity.isPlayingCurrent()) {
                this.activity.audioService.seekTo(progress);
            }
            this.activity.setCurrentTime(Audio136227.formatTime(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
