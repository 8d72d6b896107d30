/*
 * Does the fetch in doInBackground, which returns either a StreamMetadata or a negative error code
 * boxed as an Integer. onPostExecute then runs on the UI thread and tells the listener which one
 * came back. A cancelled task drops its result. The URL passed to execute is kept in a field so
 * the error report can name it.
 */
package com.norvavio.organtunggalberkah;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches a live stream's server stats on a background thread, from the Shoutcast status page
 * 7.html on the stream's host and port. The page's body reads
 * "current listeners,status,peak listeners,max listeners,unique listeners,bitrate,song title".
 */
public final class MetadataFetchTask extends AsyncTask implements TrackInfoTask {
	/** The server cannot be reached or the page cannot be read. */
	static final int ERROR_CONNECTION = -1;
	/** The server answers with another HTTP status than 200, for example while it is full. */
	static final int ERROR_HTTP_STATUS = -2;
	/** The page is not a Shoutcast status page. */
	static final int ERROR_FORMAT = -3;

	/**
	 * Set to null by onCancelled, so no callback follows a cancel.
	 */
	private AudioLoadListener listener;
	/**
	 * Written on the background thread and read in onPostExecute to name the failing stream.
	 */
	private String url;

	/**
	 * @param listener told the stats, or the error and then StreamMetadata.empty(), unless the
	 * task is cancelled
	 */
	public MetadataFetchTask(AudioLoadListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onPostExecute(Object result) {
		if (isCancelled() || listener == null) {
			return;
		}
		// On error the listener gets onError and then empty metadata, so it can clear what it
		// shows.
		if (result instanceof Integer) {
			listener.onError(url, ((Integer) result).intValue());
			listener.onMetadata(StreamMetadata.empty());
		} else {
			listener.onMetadata((StreamMetadata) result);
		}
	}

	@Override
	protected void onCancelled() {
		listener = null;
	}

	/**
	 * Executed with the stream's URL. Returns the StreamMetadata, or the error code as an Integer.
	 */
	@Override
	protected Object doInBackground(Object[] params) {
		url = (String) params[0];
		String page;
		try {
			URL stream = new URL(url);
			// Only the stream's protocol, host and port are kept. When the URL names no port,
			// getPort gives -1, and URL then uses the protocol's default port.
			HttpURLConnection connection = (HttpURLConnection) new URL(stream.getProtocol(),
					stream.getHost(), stream.getPort(), "/7.html").openConnection();
			// Shoutcast servers send the status page only to browsers.
			connection.setRequestProperty("User-Agent", "Mozilla/5.0");
			// Connecting and reading each give up after 15 seconds with an IOException, which is
			// reported as ERROR_CONNECTION.
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			try {
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return Integer.valueOf(ERROR_HTTP_STATUS);
				}
				page = read(connection.getInputStream());
			} finally {
				// Also runs on the early ERROR_HTTP_STATUS return.
				connection.disconnect();
			}
		} catch (IOException ex) {
			ex.printStackTrace();
			return Integer.valueOf(ERROR_CONNECTION);
		}
		// The song title is last and may itself hold commas.
		String[] fields = page.replaceAll("<[^>]*>", "").trim().split(",", 7);
		// Example: "<body>3,1,10,100,5,128,A, B</body>" loses its tags and splits into seven
		// fields, with "A, B" last. A page with fewer than six commas gives ERROR_FORMAT.
		if (fields.length < 7) {
			return Integer.valueOf(ERROR_FORMAT);
		}
		try {
			// Fields go by position: the title (only the whole page was trimmed), then status,
			// current, unique, peak and max listeners and bitrate. Any field that is not a number
			// gives ERROR_FORMAT.
			return new StreamMetadata(fields[6], Integer.parseInt(fields[1].trim()),
					Integer.parseInt(fields[0].trim()), Integer.parseInt(fields[4].trim()),
					Integer.parseInt(fields[2].trim()), Integer.parseInt(fields[3].trim()),
					Integer.parseInt(fields[5].trim()));
		} catch (NumberFormatException ex) {
			return Integer.valueOf(ERROR_FORMAT);
		}
	}

	/**
	 * Reads the stream to its end in 4096-byte chunks and decodes all of it as UTF-8. The stream
	 * is closed even when reading fails.
	 */
	private static String read(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int count; (count = in.read(buffer)) != -1;) {
				out.write(buffer, 0, count);
			}
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}
