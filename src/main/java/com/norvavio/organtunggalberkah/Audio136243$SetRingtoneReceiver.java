/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts for the activity passed to its
 * constructor. The activity registers it in onStart and unregisters it in onStop, and keeps the
 * reference for the receiver's lifetime.
 */
package com.norvavio.organtunggalberkah;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

    public class Audio136243$SetRingtoneReceiver extends BroadcastReceiver
    {
        final Audio136243 activity;

        public Audio136243$SetRingtoneReceiver(Audio136243 activity)
        {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if (!"com.norvavio.organtunggalberkah.SetRingtoneService.RINGTONE_SET".equals(action))
            {
                "com.norvavio.organtunggalberkah.SetRingtoneService.ERROR".equals(action);
            }
        }//end onReceive

    }//end SetRingtoneReceiver
