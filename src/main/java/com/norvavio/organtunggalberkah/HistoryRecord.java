/*
 * Holds one choice as fixed data: PersistHistoryTask writes each field as an attribute, and
 * LoadHistoryTask parses them back.
 */
package com.norvavio.organtunggalberkah;

import android.content.ComponentName;

/**
 * One choice of the user: which activity, when, and the weight it adds to that activity.
 */
final class HistoryRecord
{
	final ComponentName activity;
	final long time;
	final float weight;

	HistoryRecord(ComponentName activity, long time, float weight)
	{
		this.activity = activity;
		this.time = time;
		this.weight = weight;
	}
}
