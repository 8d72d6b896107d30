package com.norvavio.organtunggalberkah;

// Toggles the visibility of the blinkView on each run, creating a blinking effect
final class ProgressBlinkRunnable implements Runnable {

    /**
     * Holds the activity only; the blink view and flag live on it.
     */
    ProgressBlinkRunnable(Audio136331 audio1)
    {
        activity = audio1;
    }

    @Override
    public final void run()
    {
        // Without a view, the flag is not flipped either.
        if(activity.blinkView != null)
        {
            if(activity.blinkVisible)
            {
                // 0 is View.VISIBLE and 4 is View.INVISIBLE; INVISIBLE keeps the layout space, so
                // nothing shifts while blinking.
                activity.blinkView.setVisibility(0);
            } else
            {
                activity.blinkView.setVisibility(4);
            }
            boolean toggled;
            if(!activity.blinkVisible)
            {
                toggled = true;
            } else
            {
                toggled = false;
            }
            // Flips the flag, so the next run applies the opposite state. This class does not post
            // itself again.
            activity.blinkVisible = toggled;
        }
    }

    private final Audio136331 activity;
}
