/*
 * Drives the playback progress of Audio136243 from AudioService's position. Once the loop ends,
 * the activity must post the runnable again to restart updates.
 */
package com.norvavio.organtunggalberkah;

/**
 * Updates the seek bar and time label of Audio136243 once, then reposts itself after 1000 ms only
 * while playing, so the loop ends on pause or stop.
 */
final class ProgressUpdater3 implements Runnable {

    ProgressUpdater3(Audio136243 audio136243) {
        activity = audio136243;
    }

    @Override
    public final void run() {
        if (activity.audioService != null && activity.seekBar != null) {
            int position = activity.audioService.getPosition();
            // A position of -1 still goes to the seek bar, but the label shows 0:00.
            activity.seekBar.setProgress(position);
            activity.setCurrentTime(position != -1 ? TimeFormatter.format(position) : "0:00");
            if (activity.audioService.isPlaying()) {
                // Posts activity.progressUpdater rather than this, so the loop continues with
                // whatever runnable the field holds; nothing is posted while the service or seek
                // bar is null.
                activity.seekBar.postDelayed(activity.progressUpdater, 1000);
            }
        }
    }

    final Audio136243 activity;
}
