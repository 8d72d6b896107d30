package com.norvavio.organtunggalberkah;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives audio cache service broadcasts; they currently need no handling.
 */
public class Audio136264$AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio136264 activity = null;
    
    /**
     * Every broadcast is ignored; the activity field stays null unless set from outside.
     */
    @Override
    public void onReceive (Context context, Intent intent) {
    }
}
