package com.norvavio.organtunggalberkah;

import android.view.View;

// Toggles the visibility of the blinkView on each run, creating a blinking effect
final class ProgressBlinkRunnable implements Runnable {

    /**
     * Holds the activity only; the blink view and flag live on it.
     */
    ProgressBlinkRunnable(Audio136331 activity)
    {
        this.activity = activity;
    }

    @Override
    public final void run()
    {
        // Without a view, the flag is not flipped either.
        if(activity.blinkView != null)
        {
            if(activity.blinkVisible)
            {
                // INVISIBLE keeps the layout space, so nothing shifts while blinking.
                activity.blinkView.setVisibility(View.VISIBLE);
            } else
            {
                activity.blinkView.setVisibility(View.INVISIBLE);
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
