/*
 * Receives the ringtone service's success and error broadcasts, registered by Audio136323.onStart.
 * Both branches are empty, so onReceive only reads the action and changes nothing.
 */
package com.norvavio.organtunggalberkah;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio136323$SetRingtoneReceiver extends BroadcastReceiver {
    final Audio136323 activity;

    public Audio136323$SetRingtoneReceiver(Audio136323 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if("com.norvavio.organtunggalberkah.SetRingtoneService.RINGTONE_SET".equals(action)) {
        } else if("com.norvavio.organtunggalberkah.SetRingtoneService.ERROR".equals(action)) {
        }
    }
}
