package com.norvavio.organtunggalberkah;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handles any broadcast by calling only the cache log switch.
 */
public class Audio136227$AudioCacheServiceReceiver extends BroadcastReceiver
{
	Audio136227 activity;

	@Override
	public void onReceive(final Context context, final Intent intent)
	{
		Audio136227.logCacheEnabled();
	}
}
