package com.norvavio.organtunggalberkah;

// Updates the seek bar and the elapsed time text from the current playback
// position and re-posts itself after 1 second while still playing
final class ProgressUpdateRunnable implements Runnable {

    /**
     * Holds the activity only; it reads the service and seek bar from it.
     */
    ProgressUpdateRunnable(Audio136331 audio1)
    {
        activity = audio1;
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
                    String formatTime = Audio136331.formatTime(pos);
                    activity.setTimeCurrent(formatTime);
                } else
                {
                    activity.seekBar.setProgress(pos);
                    String formatTime = "0:00";
                    activity.setTimeCurrent(formatTime);
                }
                // Posts activity.seekUpdater again only while playing. Once playback stops,
                // updates end until something posts it again.
                if(activity.audioService.isPlaying())
                {
                    long updateInterval = 1000L;
                    activity.seekBar.postDelayed(activity.seekUpdater, updateInterval);
                }
            } else
            {
                // Without a seek bar, the whole playback UI is refreshed instead.
                Audio136331.logPositionEnabled();
            }
        }
    }

    private final Audio136331 activity;
}
