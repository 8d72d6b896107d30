/*
 * Keeps the seek bar and current-time label of Audio136264 in step with AudioService's position,
 * one update per run. Once the loop stops, something must post it again to resume updates.
 */
package com.norvavio.organtunggalberkah;

final class SeekBarUpdater implements Runnable {
    final Audio136264 activity;

    SeekBarUpdater(Audio136264 activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.audioService != null && activity.seekBar != null) {
            int position = activity.audioService.getPosition();
            // A position of -1 still goes to the seek bar, but the label shows 0:00.
            if (position != -1) {
                activity.seekBar.setProgress(position);
                activity.setCurrentTime(Audio136264.formatTime(position));
            } else {
                activity.seekBar.setProgress(position);
                activity.setCurrentTime("0:00");
            }

            // Reposted every 1000 ms only while playing, so a pause or stop ends the loop.
            if (activity.audioService.isPlaying()) {
                // Reposts the runnable held in activity.seekBarUpdater through the seek bar's
                // handler, which need not be this instance.
                activity.seekBar.postDelayed(activity.seekBarUpdater, 1000);
            }
        }
    }
}
