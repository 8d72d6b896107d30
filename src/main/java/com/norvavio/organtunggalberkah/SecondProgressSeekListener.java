/*
 * Seek bar listener for Audio136222. Only user-initiated changes act, and nothing happens while
 * audioService is null.
 */
package com.norvavio.organtunggalberkah;

import android.widget.SeekBar;

final class SecondProgressSeekListener implements SeekBar.OnSeekBarChangeListener {
        final Audio136222 activity;

        SecondProgressSeekListener(Audio136222 activity) {
            this.activity = activity;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser && activity.audioService != null) {
                // Seeking happens only when isPlayingCurrent() holds, yet the time label follows
                // progress either way, so the label can move while playback does not.
                if (activity.isPlayingCurrent()) {
                    activity.audioService.seekTo(progress);
                }
                activity.setCurrentTime(Audio136222.formatTime(progress));
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // No-op
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // No-op
        }
    }
