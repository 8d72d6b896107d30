package com.norvavio.organtunggalberkah;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.DataSetObservable;
import android.os.Handler;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Keeps the activities that can handle an intent together with the history
 * of the user's choices among them; the history is read and written on a
 * background executor.
 */
class ShareActivityHistory extends DataSetObservable {

	final static String TAG = ShareActivityHistory.class.getSimpleName();

	/**
	 * Weight added on top of the default activity's weight when the user picks another activity.
	 */
	private static final float ACTIVITY_USE_WEIGHT = 5.0f;

	/**
	 * Default weight of a history record.
	 */
	private static final float ACTIVITY_DEFAULT_WEIGHT = 1.0f;

	// The user intent selection.
	private Intent intent;

	// The store of historical data.
	final List<HistoryRecord> history = new ArrayList<>();

	// The intent activities.
	private final List<ActivityRecord> activities = new ArrayList<>();

	private HistoryPersistence persistence = new DefaultPersistence(this, (byte) 0);

	final Object historyLock = new Object();

	final Context context;

	final String fileName;

	// Whether the history has changes not yet persisted.
	boolean historyDirty = true;

	/**
	 * Most records kept; trimHistory drops the oldest beyond this.
	 */
	private int historySize = 50;

	// The intent choice listener.
	private ChooseListener listener;

	private static final Object LOCK = new Object();

	/**
	 * One instance per raw file name, kept for the life of the process.
	 */
	private static final Map<String, ShareActivityHistory> INSTANCES = new HashMap<>();

	/**
	 * A single thread, so load and persist tasks run one at a time in submission order.
	 */
	private static final Executor EXECUTOR = Executors.newSingleThreadExecutor();

	final Handler handler = new Handler();

	private boolean canRead = true;
	private boolean historyRead = false;

	/**
	 * Locks LOCK, then historyLock; any other path taking both must keep this order.
	 */
	public static ShareActivityHistory getInstance(Context context, String fileName)
	{
		synchronized (LOCK)
		{
			ShareActivityHistory mhi = INSTANCES.get(fileName);
			if (mhi == null)
			{
				mhi = new ShareActivityHistory(context, fileName);
				INSTANCES.put(fileName, mhi);
			}

			synchronized (mhi.historyLock)
			{
				// Both flags start true, so the first call for a name always sets historyRead, and
				// addHistoricalRecord then never throws. An empty name schedules no load.
				if (mhi.canRead && mhi.historyDirty)
				{
					mhi.canRead = false;
					mhi.historyRead = true;

					if(!TextUtils.isEmpty(mhi.fileName))
						EXECUTOR.execute(new LoadHistoryTask(mhi, (byte) 0));
				}
			}

			return mhi;
		}
	}

	/**
	 * Creates a new instance.
	 *
	 * @param context Context for loading resources.
	 * @param fileName The file name.
	 */
	private ShareActivityHistory(Context context, String fileName)
	{
		// Keeps the application context, so the cached instance does not hold the caller's
		// context.
		this.context = context.getApplicationContext();
		// For example, "share" becomes "share.xml", while "share.xml", "" and null are kept as is.
		if (!TextUtils.isEmpty(fileName) && !fileName.endsWith(".xml"))
		{
			this.fileName = fileName + ".xml";
		}
		else
		{
			this.fileName = fileName;
		}
	}

	public void setListener(ChooseListener listener)
	{
		this.listener = listener;
	}

	/**
	 * Sets the intent.
	 * Only one intent can be active at a time.
	 *
	 * @param intent The intent.
	 */
	public void setIntent(Intent intent)
	{
		synchronized (historyLock)
		{
			// Compared by reference: an equal but different Intent object still rebuilds the list.
			if (this.intent == intent)
			{
				return;
			}
			this.intent = intent;
			this.activities.clear();
			if (this.intent != null)
			{
				PackageManager packageManager = context.getPackageManager();
				// The records follow PackageManager's resolve order until the history is applied.
				List<ResolveInfo> resolveInfos =
						packageManager.queryIntentActivities(this.intent, 0);
				final int resolveInfoCount = resolveInfos.size();
				for (int i = 0; i < resolveInfoCount; i++)
				{
					ResolveInfo resolveInfo = resolveInfos.get(i);
					this.activities.add(new ActivityRecord(this, resolveInfo));
				}
				this.updateActivities();
			} else
			{
				// must notify
				this.notifyChanged();
			}
		}
	}

	/**
	 * Gets the number of activities in the active intent.
	 *
	 * @return The number of activities.
	 */
	public int getActivityCount()
	{
		synchronized (historyLock)
		{
			return this.activities.size();
		}
	}

	/**
	 * Gets the index which holds a given activity info.
	 *
	 * @param info The activity info.
	 * @return The index if found, -1 otherwise.
	 */
	public int getActivityIndex(ResolveInfo info)
	{
		// Compares ResolveInfo by reference and reads the list without holding historyLock.
		final List<ActivityRecord> activities = this.activities;
		final int activityCount = activities.size();
		for (int i = 0; i < activityCount; i++)
		{
			ActivityRecord activity = activities.get(i);
			if (activity.info == info)
			{
				return i;
			}
		}
		return -1;
	}

	/**
	 * Returns the activity at a given index.
	 *
	 * @param index The index for which to get the activity.
	 * @return The activity.
	 * @throws IndexOutOfBoundsException is no activity exists at the given index
	 */
	public ResolveInfo getActivity(int index)
	{
		synchronized (historyLock)
		{
			return activities.get(index).info;
		}
	}

	/**
	 * Gets the default activity for a intent.
	 *
	 * @return The default activity, <code>null</code> if not available.
	 */
	public ResolveInfo getDefaultActivity()
	{
		synchronized (historyLock)
		{
			if (!activities.isEmpty())
			{
				return activities.get(0).info;
			}
		}
		return null;
	}

	/**
	 * Chooses a activity to handle the current intent and records the choice.
	 *
	 * @param index The index of the activity.
	 * @return An <code>Intent</code> for launching the activity or null if the listener has consumed the choice.
	 */
	public Intent chooseActivity(int index)
	{
		// An index out of range throws IndexOutOfBoundsException from the list.
		final ActivityRecord chosenActivity = activities.get(index);
		final ComponentName chosenName = new ComponentName(
				chosenActivity.info.activityInfo.packageName,
				chosenActivity.info.activityInfo.name);
		final Intent choiceIntent = new Intent(intent);
		choiceIntent.setComponent(chosenName);

		if (listener != null)
		{
			final boolean handled = listener.onChooseActivity();
			// When the listener handles the choice, null is returned and nothing is recorded.
			if (handled)
			{
				return null;
			}
		}

		// Records the choice with the default weight 1.0.
		addHistoricalRecord(
				new HistoryRecord(chosenName, System.currentTimeMillis(), ACTIVITY_DEFAULT_WEIGHT));
		return choiceIntent;
	}

	/**
	 * Notify the source that user made an activity choice.
	 *
	 * @param index The index of the activity.
	 */
	public void recordChoice(int index)
	{
		ActivityRecord chosenActivity = activities.get(index);
		// Throws IndexOutOfBoundsException when there are no activities.
		ActivityRecord defaultActivity = activities.get(0);

		float weight = ACTIVITY_DEFAULT_WEIGHT;
		if (defaultActivity != null)
		{
			// Boost the chosen activity above the current default one.
			weight = defaultActivity.weight - chosenActivity.weight + ACTIVITY_USE_WEIGHT;
		}

		ComponentName chosenName = new ComponentName(chosenActivity.info.activityInfo.packageName,
				chosenActivity.info.activityInfo.name);
		addHistoricalRecord(new HistoryRecord(chosenName, System.currentTimeMillis(), weight));
	}

	/**
	 * Updates the activity weights from the history and notifies observers.
	 */
	final void updateActivities()
	{
		synchronized (historyLock)
		{
			// Returns without notifying observers when there is no persistence or no activity.
			if (persistence == null || activities.isEmpty())
			{
				return;
			}
			persistence.applyHistory(activities, Collections.unmodifiableList(history));
			this.notifyChanged();
		}
	}

	/**
	 * Adds a historical record and schedules persisting the history.
	 *
	 * @param historyRecord The record to add.
	 * @return True if the record was added.
	 */
	private boolean addHistoricalRecord(HistoryRecord historyRecord)
	{
		synchronized (historyLock)
		{
			// ArrayList.add always returns true, so every record is trimmed, persisted and
			// applied.
			final boolean added = history.add(historyRecord);
			if (added)
			{
				historyDirty = true;
				trimHistory();
				synchronized (historyLock)
				{
					if (!historyRead)
					{
						throw new IllegalStateException("No preceding call to #readHistoricalData");
					}
					if (historyDirty)
					{
						// historyDirty is cleared and canRead set, so getInstance reloads only
						// after the history is marked dirty again. An empty file name schedules no
						// write.
						historyDirty = false;
						canRead = true;
						if (!TextUtils.isEmpty(fileName))
						{
							EXECUTOR.execute(new PersistHistoryTask(this, (byte) 0));
						}
					}
				}
				updateActivities();
			}
			return added;
		}
	}

	/**
	 * Tries to trim history to history size.
	 */
	final void trimHistory()
	{
		final List<HistoryRecord> history = this.history;
		final int recordCount = history.size();
		// For example, 53 records with a limit of 50 give trimCount 3.
		final int trimCount = recordCount - historySize;
		if (trimCount <= 0)
		{
			return;
		}
		historyDirty = true;
		for (int i = 0; i < trimCount; i++)
		{
			// Removes from the front, where the oldest records were appended, and runs under
			// historyLock when called from addHistoricalRecord.
			history.remove(0);
		}
	}
}
