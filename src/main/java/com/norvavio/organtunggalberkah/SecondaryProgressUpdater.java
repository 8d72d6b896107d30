/*
 * Copies the playback service position into the seek bar and current-time label of the Audio136323
 * activity. While the service plays it reposts that activity's seekUpdater every 1000 ms, so the
 * updates end when playback ends.
 */
package com.norvavio.organtunggalberkah;

final class SecondaryProgressUpdater implements Runnable {

    SecondaryProgressUpdater(Audio136323 audio136323) {
        activity = audio136323;
    }

    @Override
    public final void run() {
        if (activity.audioService != null) {
            if (activity.seekBar != null) {
                int position = activity.audioService.getPosition();
                // A position of -1 is still handed to the bar but is displayed as 0:00.
                if (position != -1) {
                    activity.seekBar.setProgress(position);
                    activity.setTimeCurrent(TimeFormatter.format(position));
                } else {
                    activity.seekBar.setProgress(position);
                    activity.setTimeCurrent("0:00");
                }
                if (activity.audioService.isPlaying()) {
                    activity.seekBar.postDelayed(activity.seekUpdater, 1000);
                }
            } else {
                Audio136323.logPositionEnabled();
            }
        }
    }

    final Audio136323 activity;
}
