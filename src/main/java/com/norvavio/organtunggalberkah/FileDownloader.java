/*
 * Each request runs on the IntentService's single worker thread: it checks for an existing file,
 * opens the HTTP connection, checks the status code and content type, then copies the body in
 * 8192-byte chunks. The cancelled set is the only state shared between onStartCommand on the main
 * thread and the worker. Every outcome is a broadcast repeating the request's FROM_URI, TO_PATH
 * and AUTOPLAY, so receivers can match it to their entry.
 */
package com.norvavio.organtunggalberkah;

import android.app.IntentService;
import android.content.Intent;

import com.norvavio.organtunggalberkah.AudioCacheService.Extras;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Downloads FROM_URI over HTTP into TO_PATH, one request at a time. It sends the ACCEPT_HEADER,
 * refuses answers of the UNACCEPTABLE_MIME_TYPES, and broadcasts DOWNLOADING when the transfer
 * starts, then DOWNLOADED, CANCELLED or ERROR. A CANCEL for a URI stops its transfer at the next
 * chunk; a stopped or failed transfer leaves no file behind.
 */
public class FileDownloader extends IntentService {

    static final String ACTION_CANCEL = "com.norvavio.organtunggalberkah.FileDownloader.action.CANCEL";

    /**
     * Added on the main thread when a CANCEL arrives, read by the worker thread between chunks,
     * and cleared when the CANCEL itself comes up in the queue.
     */
    private final Set<String> cancelled = Collections.synchronizedSet(new HashSet<String>());

    public FileDownloader() {
        super("FileDownloader");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Recorded before queuing, so a CANCEL reaches a transfer already running instead of
        // waiting behind it.
        if (intent != null && ACTION_CANCEL.equals(intent.getAction()))
            cancelled.add(intent.getStringExtra(Extras.FROM_URI));
        // The CANCEL is still queued as well; when its turn comes it only clears the mark.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String fromUri = intent.getStringExtra(Extras.FROM_URI);
        if (ACTION_CANCEL.equals(intent.getAction())) {
            // Clearing here means the mark does not stop a later download of the same URI queued
            // after the CANCEL. Example: A downloading, CANCEL A marks it, the loop stops, then
            // the queued CANCEL clears the mark and a new request for A runs normally.
            cancelled.remove(fromUri);
            return;
        }
        File file = new File(intent.getStringExtra(Extras.TO_PATH));
        // Without OVERWRITE an existing file counts as done and no request is made.
        if (!intent.getBooleanExtra(Extras.OVERWRITE, false) && file.exists()) {
            broadcast("DOWNLOADED", intent, null);
            return;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(fromUri).openConnection();
            String accept = intent.getStringExtra(Extras.ACCEPT_HEADER);
            if (accept != null)
                connection.setRequestProperty("Accept", accept);
            int code = connection.getResponseCode();
            // Any status other than 200, even another 2xx, is an ERROR carrying the code.
            if (code != HttpURLConnection.HTTP_OK) {
                broadcast("ERROR", intent, "HTTP " + code);
                return;
            }
            String type = connection.getContentType();
            ArrayList<String> refused = intent.getStringArrayListExtra(Extras.UNACCEPTABLE_MIME_TYPES);
            if (type != null && refused != null) {
                // Parameters are dropped before matching; e.g. "Text/HTML; charset=utf-8" becomes
                // "text/html".
                String mimeType = type.split(";")[0].trim().toLowerCase(Locale.US);
                if (refused.contains(mimeType)) {
                    broadcast("ERROR", intent, "Refused MIME type " + mimeType);
                    return;
                }
            }
            // Sent only after the checks pass, so a refused answer never shows as started.
            broadcast("DOWNLOADING", intent, null);
            boolean cancel = false;
            InputStream in = connection.getInputStream();
            // Opening the output creates or truncates the file at TO_PATH.
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int count;
                // The cancel mark is checked before every read, so a cancel stops within one
                // chunk; cancel ends true only when the loop left because of it.
                while (!(cancel = cancelled.contains(fromUri)) && (count = in.read(buffer)) != -1)
                    out.write(buffer, 0, count);
            } finally {
                // Closed in finally, so a read or write error still closes the streams.
                out.close();
                in.close();
            }
            if (cancel) {
                // The partial file is removed so a cancelled download leaves nothing at TO_PATH.
                file.delete();
                broadcast("CANCELLED", intent, null);
            }
            else
                broadcast("DOWNLOADED", intent, null);
        } catch (IOException e) {
            // Any I/O failure, while connecting, reading or writing, deletes the file at TO_PATH
            // before the ERROR is sent.
            file.delete();
            broadcast("ERROR", intent, e.toString());
        } finally {
            // Runs on every path, including the early returns for a bad status or type.
            if (connection != null)
                connection.disconnect();
        }
    }

    private void broadcast(String result, Intent request, String errorMessage) {
        Intent intent = new Intent("com.norvavio.organtunggalberkah.FileDownloader.broadcast." + result);
        // A receiver's filter must include CATEGORY_DEFAULT to match this intent.
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(Extras.FROM_URI, request.getStringExtra(Extras.FROM_URI));
        intent.putExtra(Extras.TO_PATH, request.getStringExtra(Extras.TO_PATH));
        // AUTOPLAY is passed through unchanged so the receiver decides whether to play the file.
        intent.putExtra(Extras.AUTOPLAY, request.getBooleanExtra(Extras.AUTOPLAY, false));
        if (errorMessage != null)
            intent.putExtra(Extras.ERROR_MESSAGE, errorMessage);
        sendBroadcast(intent);
    }
}
