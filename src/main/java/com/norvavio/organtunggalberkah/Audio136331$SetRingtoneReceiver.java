/*
 * Receives SetRingtoneService's success and error broadcasts while Audio136331 is started. The
 * activity registers this receiver in onStart and unregisters it in onStop.
 */
package com.norvavio.organtunggalberkah;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Both ringtone results are received but change nothing, so this activity does not show the
 * service's outcome.
 */
public class Audio136331$SetRingtoneReceiver extends BroadcastReceiver {
    final Audio136331 activity;
    
    public Audio136331$SetRingtoneReceiver (Audio136331 currentActivity) {
        activity = currentActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Each constant is compared with the action, so a null action falls through both checks
        // without throwing.
        String action = intent.getAction();

        if ("com.norvavio.organtunggalberkah.SetRingtoneService.RINGTONE_SET".equals(action)) {
        }
        else if ("com.norvavio.organtunggalberkah.SetRingtoneService.ERROR".equals(action)) {
        }
    }
}
