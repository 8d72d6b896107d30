package com.norvavio.organtunggalberkah;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives audio cache service broadcasts; they currently need no handling.
 */
public class Audio136331$AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio136331 activity = null;
    
    /**
     * Every broadcast is ignored; the activity field stays null unless set from outside.
     */
    @Override
    public void onReceive (Context context, Intent intent) {
    }
}
