package com.norvavio.organtunggalberkah;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The activity field is never assigned here, so it stays null.
 */
public class Audio136243$AudioCacheServiceReceiver extends BroadcastReceiver
{
    Audio136243 activity;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Cache broadcasts need no handling here.
    }
} //end AudioCacheServiceReceiver
