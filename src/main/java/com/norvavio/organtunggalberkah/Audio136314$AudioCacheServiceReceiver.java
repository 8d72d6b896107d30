package com.norvavio.organtunggalberkah;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver whose onReceive ignores every intent it gets.
 */
public class Audio136314$AudioCacheServiceReceiver extends BroadcastReceiver {

	Audio136314 activity;
	
	@Override
	public void onReceive(Context context, Intent intent) {
	}

}
