/*
 * Copies the owner's history under historyLock, then writes that snapshot without holding the
 * lock, so other threads can keep adding choices during the write. The file is replaced as a
 * whole: a history element holds one record element per choice, in list order, with the activity
 * flattened to a string. Write errors are logged and otherwise ignored.
 */
package com.norvavio.organtunggalberkah;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlSerializer;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes the history to its file in the app's private files, in the form LoadHistoryTask reads.
 */
final class PersistHistoryTask implements Runnable
{
	private final ShareActivityHistory owner;

	PersistHistoryTask(ShareActivityHistory owner, byte unused)
	{
		this.owner = owner;
	}

	@Override
	public void run()
	{
		List<HistoryRecord> records;
		synchronized (owner.historyLock)
		{
			// Choices added after this copy reach the file only on a later run.
			records = new ArrayList<>(owner.history);
		}
		FileOutputStream out = null;
		try
		{
			// MODE_PRIVATE replaces any earlier content of the file.
			out = owner.context.openFileOutput(owner.fileName, Context.MODE_PRIVATE);
			XmlSerializer serializer = Xml.newSerializer();
			serializer.setOutput(out, "UTF-8");
			serializer.startDocument("UTF-8", true);
			serializer.startTag(null, LoadHistoryTask.TAG_HISTORY);
			for (HistoryRecord record : records)
			{
				serializer.startTag(null, LoadHistoryTask.TAG_RECORD);
				serializer.attribute(null, LoadHistoryTask.ATTRIBUTE_ACTIVITY, record.activity.flattenToString());
				serializer.attribute(null, LoadHistoryTask.ATTRIBUTE_TIME, String.valueOf(record.time));
				// String.valueOf gives text that Long.parseLong and Float.parseFloat in
				// LoadHistoryTask read back to the same values.
				serializer.attribute(null, LoadHistoryTask.ATTRIBUTE_WEIGHT, String.valueOf(record.weight));
				serializer.endTag(null, LoadHistoryTask.TAG_RECORD);
			}
			serializer.endTag(null, LoadHistoryTask.TAG_HISTORY);
			serializer.endDocument();
		}
		catch (IOException e)
		{
			Log.e(ShareActivityHistory.TAG, "Error writing share history " + owner.fileName, e);
		}
		finally
		{
			// out stays null when opening the file fails, so there is nothing to close.
			if (out != null)
			{
				try
				{
					out.close();
				}
				catch (IOException ignored)
				{
				}
			}
		}
	}
}
