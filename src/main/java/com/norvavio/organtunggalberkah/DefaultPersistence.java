/*
 * Reorders the candidate activity list in place from the history records, ranking by summed
 * weight.
 */
package com.norvavio.organtunggalberkah;

import android.content.ComponentName;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Weighs each activity by the sum of its history records' weights and offers the heaviest
 * first; activities of equal weight keep the order they had (PackageManager's when the intent
 * was set).
 */
final class DefaultPersistence implements HistoryPersistence
{
	private static final Comparator<ActivityRecord> HEAVIEST_FIRST = new Comparator<ActivityRecord>()
	{
		@Override
		public int compare(ActivityRecord a, ActivityRecord b)
		{
			return Float.compare(b.weight, a.weight);
		}
	};

	/**
	 * Both arguments are ignored; the class keeps no state.
	 */
	DefaultPersistence(ShareActivityHistory history, byte unused)
	{
	}

	@Override
	public void applyHistory(List<ActivityRecord> activities, List<HistoryRecord> history)
	{
		Map<ComponentName, ActivityRecord> byName = new HashMap<>();
		for (ActivityRecord activity : activities)
		{
			// Weights are reset first, so applying history again does not double-count. Example:
			// records of 1.0 and 0.5 for one activity leave it at 1.5.
			activity.weight = 0.0f;
			// Keyed by package and class name to match the ComponentName each history record
			// holds.
			byName.put(new ComponentName(activity.info.activityInfo.packageName,
					activity.info.activityInfo.name), activity);
		}
		for (HistoryRecord record : history)
		{
			// Records for activities no longer in the list are skipped.
			ActivityRecord activity = byName.get(record.activity);
			if (activity != null)
			{
				activity.weight += record.weight;
			}
		}
		// Collections.sort is stable, which is why equal weights keep their prior order.
		Collections.sort(activities, HEAVIEST_FIRST);
	}
}
