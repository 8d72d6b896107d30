/*
 * Pairs a resolved share target with a float weight that callers add to from history records.
 */
package com.norvavio.organtunggalberkah;

import android.content.pm.ResolveInfo;

/**
 * An activity that handles the share intent, with the weight its history records give it.
 */
final class ActivityRecord
{
	final ResolveInfo info;

	// The sum of the weights of this activity's history records.
	float weight;

	ActivityRecord(ShareActivityHistory history, ResolveInfo info)
	{
		this.info = info;
	}
}
