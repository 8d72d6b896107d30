/*
 * Copies the player position into Audio136227's seek bar and current-time label, then, only while
 * playing, schedules activity.progressUpdater again on the seek bar after 1000 ms, so the refresh
 * loops until playback ends.
 */
package com.norvavio.organtunggalberkah;

final class ProgressTaskAlt implements Runnable {
    final Audio136227 activity;

    ProgressTaskAlt(Audio136227 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (this.activity.audioService != null) {
            int progress;
            if (this.activity.seekBar != null) {
                progress = this.activity.audioService.getPosition();
                // A -1 position still goes to the seek bar, while the label falls back to 0:00
                // rather than formatting it.
                if (progress != -1) {
                    this.activity.seekBar.setProgress(progress);
                    this.activity.setCurrentTime(Audio136227.formatTime(progress));
                } else {
                    this.activity.seekBar.setProgress(progress);
                    this.activity.setCurrentTime("0:00");
                }
                if (this.activity.audioService.isPlaying()) {
                    this.activity.seekBar.postDelayed(this.activity.progressUpdater, 1000);
                    return;
                }
                return;
            }
            Audio136227.logPositionEnabled();
        }
    }
}
