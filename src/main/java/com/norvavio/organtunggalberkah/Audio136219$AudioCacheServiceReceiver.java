/*
 * Broadcast receiver that, on each broadcast, reads its activity field and calls the static
 * Audio136219.logCacheEnabled check, discarding the result.
 */
package com.norvavio.organtunggalberkah;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio136219$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio136219 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		Audio136219 activity = this.activity;
		Audio136219.logCacheEnabled();
	}
}
