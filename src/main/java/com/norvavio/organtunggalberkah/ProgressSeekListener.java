/*
 * Seek bar listener for Audio136219. Only user drags act, and only while a service is bound;
 * programmatic progress changes are ignored.
 */
package com.norvavio.organtunggalberkah;

import android.widget.SeekBar;

final class ProgressSeekListener implements SeekBar.OnSeekBarChangeListener {
        final Audio136219 activity;

        ProgressSeekListener(Audio136219 activity) {
            this.activity = activity;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser && activity.service != null) {
                // Seeking happens only when the service is on this activity's playlist, but the
                // time label follows the thumb either way.
                if (activity.isServiceOnThisPlaylist()) {
                    activity.service.seekTo(progress);
                }
                activity.setCurrentTime(Audio136219.formatTime(progress));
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
