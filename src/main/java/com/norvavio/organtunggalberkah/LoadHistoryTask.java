/*
 * Reads saved history records from the owner's private file with a pull parser, collecting each
 * record element's activity, time and weight in file order. The records go to the front of the
 * owner's history under historyLock, so choices already held in memory stay after them. The list
 * is then trimmed, and updateActivities is posted to the owner's handler. A missing file or a read
 * error leaves the history untouched and posts nothing.
 */
package com.norvavio.organtunggalberkah;

import android.content.ComponentName;
import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the history file from the app's private files, puts its records before those chosen
 * since, and reapplies the history on the main thread.
 */
final class LoadHistoryTask implements Runnable
{
	/**
	 * Tag and attribute names shared with PersistHistoryTask, so the writer and the reader agree
	 * on the file format.
	 */
	static final String TAG_HISTORY = "history";
	static final String TAG_RECORD = "record";
	static final String ATTRIBUTE_ACTIVITY = "activity";
	static final String ATTRIBUTE_TIME = "time";
	static final String ATTRIBUTE_WEIGHT = "weight";

	private final ShareActivityHistory owner;

	LoadHistoryTask(ShareActivityHistory owner, byte unused)
	{
		this.owner = owner;
	}

	@Override
	public void run()
	{
		FileInputStream in;
		try
		{
			in = owner.context.openFileInput(owner.fileName);
		}
		catch (FileNotFoundException e)
		{
			// Nothing chosen yet.
			return;
		}
		// Filled completely before the owner is touched, so a parse error partway through adds
		// none of the records read so far.
		List<HistoryRecord> records = new ArrayList<>();
		try
		{
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, "UTF-8");
			for (int type = parser.next(); type != XmlPullParser.END_DOCUMENT; type = parser.next())
			{
				// Any other element, such as the enclosing history element, is passed over.
				if (type == XmlPullParser.START_TAG && TAG_RECORD.equals(parser.getName()))
				{
					records.add(new HistoryRecord(
							ComponentName.unflattenFromString(parser.getAttributeValue(null, ATTRIBUTE_ACTIVITY)),
							Long.parseLong(parser.getAttributeValue(null, ATTRIBUTE_TIME)),
							Float.parseFloat(parser.getAttributeValue(null, ATTRIBUTE_WEIGHT))));
				}
			}
		}
		catch (XmlPullParserException e)
		{
			Log.e(ShareActivityHistory.TAG, "Error reading share history " + owner.fileName, e);
			return;
		}
		catch (IOException e)
		{
			Log.e(ShareActivityHistory.TAG, "Error reading share history " + owner.fileName, e);
			return;
		}
		finally
		{
			// Runs on every way out of the try, including the returns after errors.
			try
			{
				in.close();
			}
			catch (IOException ignored)
			{
			}
		}
		synchronized (owner.historyLock)
		{
			// Example: history [C] and file records [A, B] give [A, B, C], oldest first, before
			// trimming.
			owner.history.addAll(0, records);
			owner.trimHistory();
		}
		// updateActivities runs on the handler's thread, after the lock is released.
		owner.handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				owner.updateActivities();
			}
		});
	}
}
