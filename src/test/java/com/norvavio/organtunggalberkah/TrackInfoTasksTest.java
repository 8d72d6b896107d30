/*
 * Runs the three background tasks behind the track info dialog against controlled sources and
 * checks what reaches their listeners. The tag tasks read from Robolectric's shadow
 * MediaMetadataRetriever, which returns values registered for each data source. The stats task
 * fetches over real loopback HTTP, from ShoutcastServer or a plain JDK HttpServer. Both listeners
 * append to one results list, and each test runs its tasks strictly one after another through
 * finish, so the list's order is the order of the callbacks and the assertions read it by index.
 */
package com.norvavio.organtunggalberkah;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.ParcelFileDescriptor;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import shoutcast.ShoutcastServer;

/**
 * The track info dialog's tasks: asset tags, a remote file's tags and a live stream's stats.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackInfoTasksTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Holds tags, stats and error strings in arrival order. JUnit builds a new instance for each
	 * test, so the list starts empty every time.
	 */
	private final List<Object> results = new ArrayList<Object>();

	private final TrackInfoListener tagListener = new TrackInfoListener() {
		@Override
		public void onTrackInfo(TrackMeta trackInfo) {
			results.add(trackInfo);
		}
	};

	private final AudioLoadListener statsListener = new AudioLoadListener() {
		@Override
		public void onMetadata(StreamMetadata metadata) {
			results.add(metadata);
		}

		@Override
		public void onError(String url, int errorCode) {
			// An error is kept as one "url code" string so that a test can compare it with a
			// single equals.
			results.add(url + " " + errorCode);
		}
	};

	/** Waits for the task, then runs its onPostExecute on the main looper. */
	private void finish(AsyncTask task) throws Exception {
		// Blocks on doInBackground, with a timeout. onPostExecute is posted to the main looper,
		// which Robolectric runs only when idled, so the listener fires only after the second
		// step.
		task.get(20, TimeUnit.SECONDS);
		ShadowLooper.idleMainLooper();
	}

	private AssetFileDescriptor asset(String name, int key, String value, int key2, String value2)
			throws Exception {
		File file = folder.newFile(name);
		// The file only has to exist and be 64 bytes long. The shadow retriever looks tags up by
		// data source and never reads the audio.
		Files.write(file.toPath(), new byte[64]);
		AssetFileDescriptor afd = new AssetFileDescriptor(
				ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY), 0, 64);
		// The shadow matches on descriptor, offset and length, so these must equal what the task
		// gives the retriever; otherwise the registered tags are not found.
		DataSource source = DataSource.toDataSource(afd.getFileDescriptor(), 0, 64);
		ShadowMediaMetadataRetriever.addMetadata(source, key, value);
		ShadowMediaMetadataRetriever.addMetadata(source, key2, value2);
		return afd;
	}

	@Test
	public void assetTagsReachTheListenerAndArtistFallsBackToAlbumArtist() throws Exception {
		AssetFileDescriptor tagged = asset("a.mp3", MediaMetadataRetriever.METADATA_KEY_ARTIST, "Berkah",
				MediaMetadataRetriever.METADATA_KEY_ALBUM, "Organ Tunggal");
		AssetFileDescriptor albumArtistOnly = asset("b.mp3", MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST,
				"Band", MediaMetadataRetriever.METADATA_KEY_YEAR, "2013");
		MetadataLoadTask task = new MetadataLoadTask(tagListener);
		task.execute(new AssetFileDescriptor[] { tagged });
		finish(task);
		task = new MetadataLoadTask(tagListener);
		task.execute(new AssetFileDescriptor[] { albumArtistOnly });
		finish(task);

		TrackMeta first = (TrackMeta) results.get(0);
		// The first file has an artist and an album but no year, so the year part of the joined
		// string is empty.
		assertEquals("Berkah|Organ Tunggal|", first.getArtist() + "|" + first.getAlbum() + "|" + first.getYear());
		TrackMeta second = (TrackMeta) results.get(1);
		// The second file has only an album artist and a year, so the artist falls back to Band
		// and the album is empty.
		assertEquals("Band||2013", second.getArtist() + "|" + second.getAlbum() + "|" + second.getYear());
	}

	@Test
	public void remoteFileTagsReachTheListenerAndAnUnreachableUrlGivesEmptyTags() throws Exception {
		// Nothing listens on this port. The shadow answers by URL string, so no connection is ever
		// made.
		String url = "http://127.0.0.1:8080/track.mp3";
		ShadowMediaMetadataRetriever.addMetadata(url, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Berkah");
		ShadowMediaMetadataRetriever.addMetadata(url, MediaMetadataRetriever.METADATA_KEY_YEAR, "2012");
		ShadowMediaMetadataRetriever.addMetadata(url, MediaMetadataRetriever.METADATA_KEY_GENRE, "Dangdut");
		String unreachable = "http://127.0.0.1:9/track.mp3";
		// What a device's retriever does when it cannot open the URL.
		ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(unreachable),
				new IllegalArgumentException("setDataSource failed"));
		for (String each : new String[] { url, unreachable }) {
			StreamLoadTask task = new StreamLoadTask(tagListener);
			task.execute(new String[] { each });
			finish(task);
		}

		TrackMeta tags = (TrackMeta) results.get(0);
		assertEquals("Berkah||2012", tags.getArtist() + "|" + tags.getAlbum() + "|" + tags.getYear());
		assertEquals("[Dangdut]", tags.genres.toString());
		TrackMeta empty = (TrackMeta) results.get(1);
		// A failed read still reaches the listener, with empty strings rather than nulls, which
		// would print as "null" here.
		assertEquals("||", empty.getArtist() + "|" + empty.getAlbum() + "|" + empty.getYear());
	}

	@Test
	public void liveStreamStatsCountTheServersRealListeners() throws Exception {
		File audio = folder.newFile("stream.mp3");
		Files.write(audio.toPath(), new byte[4096]);
		ShoutcastServer server = new ShoutcastServer(audio,
				new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), "Organ, live", 5, 64);
		try {
			String stream = "http://127.0.0.1:" + server.getPort() + "/;stream.mp3";
			List<InputStream> listeners = new ArrayList<InputStream>();
			for (int i = 0; i < 3; i++) {
				listeners.add(new URL(stream).openStream());
				// Reading one byte waits until the server has sent audio, and by then it has
				// counted this listener.
				listeners.get(i).read();
			}
			// The server notices a closed listener only when its next write fails, up to a quarter
			// second later, hence the polling below.
			listeners.remove(0).close();
			// Waits until the server has seen that listener go.
			URL page = new URL("http://127.0.0.1:" + server.getPort() + "/7.html");
			// The status line starts with the current listener count, so ">2," matches once that
			// count drops to two. After about ten seconds the loop gives up and the assertions
			// fail instead.
			for (int i = 0; i < 100 && !new String(page.openStream().readAllBytes()).contains(">2,"); i++) {
				Thread.sleep(100);
			}
			MetadataFetchTask task = new MetadataFetchTask(statsListener);
			task.execute(new String[] { stream });
			finish(task);
			for (InputStream listener : listeners) {
				listener.close();
			}
		} finally {
			server.stop();
		}

		// A single entry shows that the fetch reported no error.
		assertEquals(1, results.size());
		StreamMetadata stats = (StreamMetadata) results.get(0);
		// The title's comma sits inside the comma-separated status line, so this checks that the
		// title is read whole.
		assertEquals("Organ, live", stats.getSongTitle());
		assertEquals("status 1, current 2, unique 1, peak 3, max 5, 64 kbit/s",
				"status " + stats.getStatus() + ", current " + stats.getCurrentListeners() + ", unique "
						+ stats.getUniqueListeners() + ", peak " + stats.getPeakListeners() + ", max "
						+ stats.getMaxListeners() + ", " + stats.getBitrate() + " kbit/s");
	}

	@Test
	public void anUnreachableOrNonShoutcastServerReportsItsErrorThenEmptyStats() throws Exception {
		int closedPort;
		// Binding and then closing a socket leaves a loopback port that nothing listens on, so the
		// connection is refused.
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			closedPort = socket.getLocalPort();
		}
		HttpServer web = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		// Answers every path with an HTML page that has no stats line, for the format-error case.
		web.createContext("/", exchange -> {
			byte[] page = "<html><body>It works</body></html>".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, page.length);
			exchange.getResponseBody().write(page);
			exchange.close();
		});
		web.start();
		String unreachable = "http://127.0.0.1:" + closedPort + "/";
		String notShoutcast = "http://127.0.0.1:" + web.getAddress().getPort() + "/live";
		try {
			for (String each : new String[] { unreachable, notShoutcast }) {
				MetadataFetchTask task = new MetadataFetchTask(statsListener);
				task.execute(new String[] { each });
				finish(task);
			}
		} finally {
			web.stop(0);
		}

		// Each failing fetch reports its error and then delivers the shared empty stats, so the
		// results alternate error, empty, error, empty.
		assertEquals(unreachable + " " + MetadataFetchTask.ERROR_CONNECTION, results.get(0));
		assertSame(StreamMetadata.empty(), results.get(1));
		assertEquals(notShoutcast + " " + MetadataFetchTask.ERROR_FORMAT, results.get(2));
		assertSame(StreamMetadata.empty(), results.get(3));
	}
}
