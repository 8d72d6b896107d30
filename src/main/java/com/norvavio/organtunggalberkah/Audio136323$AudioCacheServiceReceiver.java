/*
 * Broadcast receiver that keeps an Audio136323 reference; its onReceive ignores every intent it
 * gets.
 */
package com.norvavio.organtunggalberkah;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio136323$AudioCacheServiceReceiver extends BroadcastReceiver {

	Audio136323 activity;
	
	@Override
	public void onReceive(Context context, Intent intent) {
	}

}
