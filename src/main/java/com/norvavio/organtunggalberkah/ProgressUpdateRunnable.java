package com.norvavio.organtunggalberkah;

// Updates the seek bar and the elapsed time text from the current playback
// position and re-posts itself after 1 second while still playing
final class ProgressUpdateRunnable implements Runnable {

    /**
     * Holds the activity only; it reads the service and seek bar from it.
     */
    ProgressUpdateRunnable(Audio136331 activity)
    {
        this.activity = activity;
    }

    @Override
    public final void run()
    {
        if(activity.audioService != null)
        {
            if(activity.seekBar != null)
            {
                int pos = activity.audioService.getPosition();
                // -1 means no position is known: the bar still receives -1 and the text shows
                // "0:00".
                if(pos != -1)
                {
                    activity.seekBar.setProgress(pos);
                    activity.setTimeCurrent(Audio136331.formatTime(pos));
                } else
                {
                    activity.seekBar.setProgress(pos);
                    activity.setTimeCurrent("0:00");
                }
                // Posts activity.seekUpdater again only while playing. Once playback stops,
                // updates end until something posts it again.
                if(activity.audioService.isPlaying())
                {
                    activity.seekBar.postDelayed(activity.seekUpdater, 1000L);
                }
            } else
            {
                // Without a seek bar, nothing is rescheduled.
                Audio136331.logPositionEnabled();
            }
        }
    }

    private final Audio136331 activity;
}
