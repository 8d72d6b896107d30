/*
 * Robolectric tests for AudioCacheService that serve real bytes over a local HTTP server. Each
 * test starts the cache service and sends it a command intent. It then runs by hand the worker
 * services that service started and idles the main looper so their results land. The checks read
 * the service's own lookup methods, the file on disk and the recorded broadcasts. The save and
 * load test uses two service instances, so the entries can only come back through the file.
 */
package com.norvavio.organtunggalberkah;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * DOWNLOAD, DELETE, SAVE_CACHE and LOAD_CACHE sent to AudioCacheService, with its files served
 * on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {

    /**
     * Eight arbitrary bytes; the test compares the cached file to them byte for byte.
     */
    private static final byte[] TRACK = {1, 2, 3, 4, 5, 6, 7, 8};
    private HttpServer server;
    private String base;

    @Before
    public void serve() throws IOException {
        // Port 0 lets the system pick a free port, which is read back into base below.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/track.mp3", exchange -> answer(exchange, "audio/mpeg", TRACK));
        // An HTML content type, which the download is expected to refuse.
        server.createContext("/page.html", exchange -> answer(exchange, "text/html; charset=utf-8", "<html/>".getBytes()));
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private static void answer(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        // The length is sent up front, so the response is not chunked.
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private static Intent command(String action, String extra, String value) {
        return new Intent(action).putExtra(extra, value);
    }

    /** Runs the services the cache service started, as the system would, and delivers their broadcasts. */
    private static void runStartedServices() {
        Intent intent;
        // Drains every started service intent, including any queued while a worker runs, and calls
        // onHandleIntent directly so the work finishes synchronously.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            // Any component other than FileDownloader and AudioCacheSaver is taken to be
            // AudioCacheLoader.
            if (name.equals(FileDownloader.class.getName()))
                Robolectric.buildService(FileDownloader.class, intent).create().get().onHandleIntent(intent);
            else if (name.equals(AudioCacheSaver.class.getName()))
                Robolectric.buildService(AudioCacheSaver.class, intent).create().get().onHandleIntent(intent);
            else
                Robolectric.buildService(AudioCacheLoader.class, intent).create().get().onHandleIntent(intent);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AudioCacheService download(String uri) {
        AudioCacheService service = Robolectric.buildService(AudioCacheService.class).create().get();
        // startId 1; the intent carries only the source URI.
        service.onStartCommand(command(AudioCacheService.Actions.DOWNLOAD, AudioCacheService.Extras.FROM_URI, uri), 0, 1);
        runStartedServices();
        return service;
    }

    @Test
    public void downloadPutsTheServedFileInTheCache() throws IOException {
        String uri = base + "/track.mp3";
        AudioCacheService service = download(uri);

        assertTrue(service.isCached(uri));
        assertEquals(DownloadStatus.DOWNLOADED, service.getStatus(uri));
        File file = new File(service.getFilePath(uri));
        // The downloaded file sits directly in the cache directory.
        assertEquals(service.getCacheDirectory(), file.getParent());
        assertArrayEquals(TRACK, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void downloadRefusesAnHtmlAnswer() {
        String uri = base + "/page.html";
        AudioCacheService service = download(uri);

        assertFalse(service.isCached(uri));
        assertEquals(DownloadStatus.ERROR, service.getStatus(uri));
        // The refused body must not be left on disk under the expected path.
        assertFalse(new File(service.getFilePath(uri)).exists());
        Intent error = null;
        // If several error broadcasts were sent, the last one is checked.
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
            if (AudioCacheService.BROADCAST_ERROR.equals(sent.getAction()))
                error = sent;
        assertEquals(uri, error.getStringExtra(AudioCacheService.Extras.FILE));
        assertTrue(error.getStringExtra(AudioCacheService.Extras.ERROR_MESSAGE).length() > 0);
    }

    @Test
    public void deleteRemovesTheCachedFile() {
        String uri = base + "/track.mp3";
        AudioCacheService service = download(uri);
        File file = new File(service.getFilePath(uri));
        // Makes AsyncTask background work run inline; idling the main looper then runs anything
        // posted back.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

        service.onStartCommand(command(AudioCacheService.Actions.DELETE, AudioCacheService.Extras.FROM_URI, uri), 0, 2);
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(file.exists());
        assertFalse(service.isCached(uri));
    }

    @Test
    public void saveThenLoadInANewServiceBringsTheEntriesBack() {
        String uri = base + "/track.mp3";
        AudioCacheService first = Robolectric.buildService(AudioCacheService.class).create().get();
        // Entries are set directly, with no download, so only the save and load path is exercised.
        first.setFilePath(uri, "/cache/track.mp3");
        first.setFileExists(uri, true);
        first.setProgress(uri, 4200);
        first.onStartCommand(command(AudioCacheService.Actions.SAVE_CACHE, AudioCacheService.Extras.FILENAME, "test_cache.dat"), 0, 1);
        runStartedServices();
        // The second instance reads test_cache.dat written by the first, which is destroyed in
        // between.
        first.onDestroy();

        AudioCacheService second = Robolectric.buildService(AudioCacheService.class).create().get();
        second.onStartCommand(command(AudioCacheService.Actions.LOAD_CACHE, AudioCacheService.Extras.FILENAME, "test_cache.dat"), 0, 1);
        runStartedServices();

        assertTrue(second.isCached(uri));
        assertEquals("/cache/track.mp3", second.getFilePath(uri));
        // The progress value set above comes back unchanged.
        assertEquals(4200, second.getItem(uri).progress);
    }
}
