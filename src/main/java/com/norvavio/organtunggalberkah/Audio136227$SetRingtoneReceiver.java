/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts for an Audio136227 screen;
 * onReceive compares the action names and changes no state or view for either.
 */
package com.norvavio.organtunggalberkah;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered in onStart for the ringtone service's result and error broadcasts. onStop unregisters
 * it.
 */
public class Audio136227$SetRingtoneReceiver extends BroadcastReceiver
{
	final Audio136227 activity;

	public Audio136227$SetRingtoneReceiver(Audio136227 activity)
	{
		super();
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
	}
}
