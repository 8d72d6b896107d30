package com.norvavio.organtunggalberkah;

import java.util.List;

/**
 * Applies the history of choices to the activities that handle an intent.
 */
interface HistoryPersistence
{
	/**
	 * Sets the activities' weights from the history and puts them in the order to offer them.
	 *
	 * @param activities The activities, reordered in place.
	 * @param history The history records, oldest first.
	 */
	void applyHistory(List<ActivityRecord> activities, List<HistoryRecord> history);
}
