/*
 * Stand-in, not part of the app: a small Shoutcast-style server for runs and tests, in place of a
 * real internet radio server. It streams one audio file, over and over, to every listener that
 * connects, and serves the Shoutcast status page /7.html with the listeners it really has
 * (current, unique addresses among them, peak) and its status, max listeners, bitrate and song
 * title.
 *
 * Run: java stubs/shoutcast/ShoutcastServer.java <audio file> [port] [song title]
 */
package shoutcast;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ShoutcastServer {
	private final HttpServer server;
	private final ExecutorService executor = Executors.newCachedThreadPool();
	private final byte[] audio;
	private final String contentType;
	private final String songTitle;
	private final int maxListeners;
	private final int bitrate;
	private final List<String> listeners = new ArrayList<String>();
	private int peakListeners;

	/**
	 * Starts serving at once.
	 * @param bitrate in kbit/s; the file is sent at this rate
	 */
	public ShoutcastServer(File audioFile, InetSocketAddress address, String songTitle,
			int maxListeners, int bitrate) throws IOException {
		this.audio = Files.readAllBytes(audioFile.toPath());
		String type = URLConnection.guessContentTypeFromName(audioFile.getName());
		this.contentType = type != null ? type : "audio/mpeg";
		this.songTitle = songTitle;
		this.maxListeners = maxListeners;
		this.bitrate = bitrate;
		server = HttpServer.create(address, 0);
		server.createContext("/7.html", this::status);
		server.createContext("/", this::stream);
		server.setExecutor(executor);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	private void status(HttpExchange exchange) throws IOException {
		String stats;
		synchronized (listeners) {
			// The second field is always 1 here, whereas a real Shoutcast server reports 0 there
			// while no source is connected.
			stats = listeners.size() + ",1," + peakListeners + "," + maxListeners + ","
					+ new HashSet<String>(listeners).size() + "," + bitrate + "," + songTitle;
		}
		byte[] page = ("<html><meta http-equiv=\"Pragma\" content=\"no-cache\"></head><body>" + stats
				+ "</body></html>").getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
		exchange.sendResponseHeaders(200, page.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(page);
		}
	}

	private void stream(HttpExchange exchange) throws IOException {
		String address = exchange.getRemoteAddress().getAddress().getHostAddress();
		synchronized (listeners) {
			if (listeners.size() >= maxListeners) {
				exchange.sendResponseHeaders(503, -1);
				exchange.close();
				return;
			}
			listeners.add(address);
			peakListeners = Math.max(peakListeners, listeners.size());
		}
		try {
			exchange.getResponseHeaders().set("Content-Type", contentType);
			exchange.getResponseHeaders().set("icy-br", String.valueOf(bitrate));
			exchange.sendResponseHeaders(200, 0);
			OutputStream out = exchange.getResponseBody();
			// A quarter of a second of audio at a time, until the listener goes away.
			int chunk = Math.max(1, bitrate * 1000 / 8 / 4);
			for (int position = 0;; position = (position + chunk) % audio.length) {
				out.write(audio, position, Math.min(chunk, audio.length - position));
				out.flush();
				Thread.sleep(250);
			}
		} catch (IOException | InterruptedException e) {
			// The listener disconnected, or the server stops.
		} finally {
			synchronized (listeners) {
				listeners.remove(address);
			}
			exchange.close();
		}
	}

	public static void main(String[] args) throws IOException {
		File file = new File(args[0]);
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 8000;
		String title = args.length > 2 ? args[2] : file.getName();
		ShoutcastServer server = new ShoutcastServer(file,
				new InetSocketAddress(InetAddress.getLoopbackAddress(), port), title, 32, 128);
		System.out.println("Streaming " + file + " at http://127.0.0.1:" + server.getPort()
				+ "/ (stats at /7.html)");
	}
}
