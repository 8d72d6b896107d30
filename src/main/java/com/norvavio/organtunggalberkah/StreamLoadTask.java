/*
 * Used as a TrackInfoTask. execute runs doInBackground with the URL on a worker thread, where
 * MediaMetadataRetriever reads tags through MetadataLoadTask.readTags, and onPostExecute hands the
 * TrackMeta to the listener on the main thread. onCancelled drops the listener, so a cancelled
 * task reports nothing.
 */
package com.norvavio.organtunggalberkah;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.HashMap;

/**
 * Reads the tags of a remote track, given by its URL, on a background thread.
 */
public final class StreamLoadTask extends AsyncTask implements TrackInfoTask {
	private TrackInfoListener listener;

	/**
	 * @param listener told the tags once they are read, unless the task is cancelled
	 */
	public StreamLoadTask(TrackInfoListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onPostExecute(Object result) {
		if (!isCancelled() && listener != null) {
			listener.onTrackInfo((TrackMeta) result);
		}
	}

	@Override
	protected void onCancelled() {
		listener = null;
	}

	/**
	 * Executed with the track's URL. A URL that cannot be reached or read gives TrackMeta.empty().
	 */
	@Override
	protected Object doInBackground(Object[] params) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			// The header-map overload takes a network URL. An invalid one throws
			// IllegalArgumentException, a RuntimeException caught below.
			retriever.setDataSource((String) params[0], new HashMap<String, String>());
			return MetadataLoadTask.readTags(retriever);
		} catch (RuntimeException ex) {
			ex.printStackTrace();
		} finally {
			try {
				// Released in every case, including after a successful read, before the result is
				// returned.
				retriever.release();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		return TrackMeta.empty();
	}
}
