/*
 * Receives SetRingtoneService's RINGTONE_SET and ERROR broadcasts for Audio136219. onStart
 * registers it and onStop unregisters it. It keeps the activity passed to its constructor, and
 * onReceive only compares the action with those two names.
 */
package com.norvavio.organtunggalberkah;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio136219$SetRingtoneReceiver extends BroadcastReceiver {
        final Audio136219 activity;

        public Audio136219$SetRingtoneReceiver(Audio136219 activity) {
                this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (!"com.norvavio.organtunggalberkah.SetRingtoneService.RINGTONE_SET".equals(action)) {
                        "com.norvavio.organtunggalberkah.SetRingtoneService.ERROR".equals(action);
                }
        }
}
