package com.norvavio.organtunggalberkah;

final class ProgressUpdater implements Runnable {
        final Audio136219 activity;

        ProgressUpdater(Audio136219 activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            if (activity.service != null) {
                // Update our seek bar and then append ourselves again
                if (activity.seekBar != null) {
                    int position = activity.service.getPosition();
                    // A position of -1 sets the bar to -1 and shows 0:00 instead of a formatted
                    // time.
                    if (position != -1) {
                        activity.seekBar.setProgress(position);
                        activity.setCurrentTime(Audio136219.formatTime(position));
                    } else {
                        activity.seekBar.setProgress(position);
                        activity.setCurrentTime("0:00");
                    }

                    // seekUpdater is reposted every 1000 ms only while isPlaying() holds. Once it is
                    // false, the loop stops until something posts it again.
                    if (activity.service.isPlaying()) {
                        // Update the seek bar again in one second
                        activity.seekBar.postDelayed(activity.seekUpdater, 1000);
                    }
                } else {
                    // With no seek bar, logPositionEnabled is called and nothing is rescheduled.
                    Audio136219.logPositionEnabled();
                }
            }
        }
    }
