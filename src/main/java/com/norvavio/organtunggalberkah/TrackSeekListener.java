/*
 * Seek bar listener for Audio136264 that turns a user's drag into an AudioService seek and a new
 * time label, using the same progress value for both.
 */
package com.norvavio.organtunggalberkah;

import android.widget.SeekBar;

final class TrackSeekListener implements SeekBar.OnSeekBarChangeListener {
    final Audio136264 activity;

    TrackSeekListener(Audio136264 activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags act. The service seeks only for this playlist, but the time label
        // follows the thumb either way.
        if (fromUser && activity.audioService != null) {
            if (activity.isPlayingPlaylist()) {
                activity.audioService.seekTo(progress);
            }
            activity.setCurrentTime(Audio136264.formatTime(progress));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
