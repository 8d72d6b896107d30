/*
 * Refreshes Audio136222's seek bar and current-time label from the player position and, while the
 * player is playing, reposts activity.progressUpdater on the seek bar one second later, so updates
 * repeat until playback stops.
 */
package com.norvavio.organtunggalberkah;

final class ProgressTask implements Runnable {
    final Audio136222 activity;

    ProgressTask(Audio136222 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (this.activity.audioService != null) {
            int progress;
            if (this.activity.seekBar != null) {
                progress = this.activity.audioService.getPosition();
                // A position of -1 is still written to the seek bar, but the label shows 0:00
                // instead of a formatted time.
                if (progress != -1) {
                    this.activity.seekBar.setProgress(progress);
                    this.activity.setCurrentTime(Audio136222.formatTime(progress));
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
            Audio136222.logPositionEnabled();
        }
    }
}
