/*
 * Persists one Playlist as indented UTF-8 JSON in app-private storage and restores it. A state
 * machine runs PENDING to RUNNING to FINISHED, or ends in CANCELLED or FAILED. Both load and save
 * pass through begin, which refuses once state is CANCELLED, and end, which only promotes RUNNING,
 * so a cancel written by another thread mid-run is never overwritten by success. toJson and
 * fromJson are the static mapping between a Playlist, its AudioItem tracks and the JSON keys. The
 * playlist field is what save writes and what a finished load replaces.
 */
package com.norvavio.organtunggalberkah;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Saves a playlist as JSON into a file of the app's private files and loads it back with the time
 * it was saved ("savedAt", in milliseconds). Setting state to CANCELLED stops a load that has not
 * finished, or a save that has not begun; a load or save that throws leaves the store failed.
 */
public class PlaylistFileStore {

    /**
     * Package-visible so the owner can set CANCELLED directly; volatile so a cancel written on
     * another thread is seen by the read loop in load on its next pass.
     */
    volatile TaskState state = TaskState.PENDING;

    /** When the loaded file was saved, in milliseconds since the epoch. */
    volatile long timestampMillis;

    /**
     * Set by the constructor or replaced by a completed load; stays null after the no-argument
     * constructor until a load completes.
     */
    private Playlist playlist;

    public PlaylistFileStore() {
    }

    public PlaylistFileStore(Playlist playlist) {
        this.playlist = playlist;
    }

    /**
     * Reads the playlist saved under fileName; a cancelled store reads nothing.
     * @throws java.io.FileNotFoundException when no such file was saved
     * @throws IOException when the file cannot be read or is no playlist
     */
    public void load(Context context, String fileName) throws IOException {
        // begin returns false only when already cancelled, so a cancelled store returns without
        // opening the file or throwing.
        if (begin()) {
            try {
                InputStream in = context.openFileInput(fileName);
                ByteArrayOutputStream text = new ByteArrayOutputStream();
                try {
                    byte[] buffer = new byte[8192];
                    // The cancel check runs before each further read, so a cancel stops the copy
                    // after at most one more 8192-byte chunk; the stream is closed either way.
                    for (int n = in.read(buffer); n != -1 && !isCancelled(); n = in.read(buffer)) {
                        text.write(buffer, 0, n);
                    }
                } finally {
                    in.close();
                }
                // A cancelled load skips parsing, keeps the old playlist, timestampMillis and the
                // CANCELLED state, and returns normally.
                if (!isCancelled()) {
                    JSONObject json = new JSONObject(text.toString("UTF-8"));
                    // getLong throws JSONException when savedAt is absent, so a file without it
                    // fails the load before playlist is replaced.
                    timestampMillis = json.getLong("savedAt");
                    // Assigned only after fromJson succeeds, so a bad file never leaves a
                    // half-read playlist behind.
                    playlist = fromJson(json);
                    end();
                }
            } catch (JSONException e) {
                state = TaskState.FAILED;
                throw new IOException(e);
            } catch (IllegalArgumentException e) {
                state = TaskState.FAILED;
                throw new IOException(e);
            } catch (IOException e) {
                state = TaskState.FAILED;
                throw e;
            }
        }
    }

    /**
     * Writes the store's playlist under fileName, stamped with the current time.
     * @throws IOException when it cannot be written, or the store was cancelled
     */
    public void save(Context context, String fileName) throws IOException {
        try {
            // Unlike load, a cancelled save throws. InterruptedIOException is an IOException, so
            // the catch below also sets FAILED, replacing CANCELLED.
            if (!begin()) {
                throw new InterruptedIOException("cancelled");
            }
            // The whole text is built before the file is opened, so a JSONException leaves any
            // earlier file untouched; toString(2) indents by two spaces.
            byte[] text = toJson(playlist, System.currentTimeMillis()).toString(2).getBytes("UTF-8");
            OutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            try {
                out.write(text);
            } finally {
                out.close();
            }
            // There is no cancel check during the write; a cancel after begin only shows as end
            // leaving CANCELLED instead of FINISHED.
            end();
        } catch (JSONException e) {
            state = TaskState.FAILED;
            throw new IOException(e);
        } catch (IOException e) {
            state = TaskState.FAILED;
            throw e;
        }
    }

    /** The playlist loaded last, or the one given to be saved. */
    public Playlist getPlaylist(Context context) {
        return playlist;
    }

    public boolean isPending() {
        return state == TaskState.PENDING;
    }

    public boolean isRunning() {
        return state == TaskState.RUNNING;
    }

    public boolean isCancelled() {
        return state == TaskState.CANCELLED;
    }

    public boolean hasFailed() {
        return state == TaskState.FAILED;
    }

    /**
     * The only way into RUNNING. Any state except CANCELLED, including FINISHED or FAILED, may
     * start a new run.
     */
    private boolean begin() {
        if (isCancelled()) {
            return false;
        }
        state = TaskState.RUNNING;
        return true;
    }

    private void end() {
        if (isRunning()) {
            state = TaskState.FINISHED;
        }
    }

    /**
     * Enums are written with name() so fromJson can read them back with valueOf; for example,
     * SHUFFLE round-trips as the string SHUFFLE.
     */
    static JSONObject toJson(Playlist playlist, long savedAt) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("savedAt", savedAt);
        json.put("id", playlist.getId());
        json.put("name", playlist.getName());
        json.put("description", playlist.getDescription());
        json.put("timestamp", playlist.getTimestamp());
        json.put("properties", new JSONObject(playlist.getProperties()));
        json.put("currentIndex", playlist.getCurrentIndex());
        json.put("playlistMode", playlist.getPlaylistMode().name());
        json.put("repeatMode", playlist.getRepeatMode().name());
        json.put("playerState", playlist.getPlayerState().name());
        // order is written only when set; fromJson keeps it only if its length matches the item
        // count.
        if (playlist.order != null) {
            JSONArray order = new JSONArray();
            for (int track : playlist.order) {
                order.put(track);
            }
            json.put("order", order);
        }
        JSONArray items = new JSONArray();
        for (AudioItem item : playlist.getTracks()) {
            JSONObject entry = new JSONObject();
            entry.put("uri", item.getUri());
            entry.put("type", item.getType().name());
            entry.put("title", item.getTitle());
            entry.put("artist", item.getArtist());
            entry.put("album", item.getAlbum());
            entry.put("genre", item.getGenre());
            entry.put("year", item.getYear());
            entry.put("description", item.getDescription());
            items.put(entry);
        }
        json.put("items", items);
        return json;
    }

    /** Reads a playlist; only "savedAt", "id" and each item's "uri" are required. */
    static Playlist fromJson(JSONObject json) throws JSONException {
        List<AudioItem> items = new ArrayList<AudioItem>();
        JSONArray entries = json.optJSONArray("items");
        // A missing items array gives an empty track list. An entry that is not an object, or that
        // lacks uri, throws JSONException.
        for (int i = 0; entries != null && i < entries.length(); i++) {
            JSONObject entry = entries.getJSONObject(i);
            items.add(new AudioItem(entry.getString("uri"), AudioItem.Type.parse(entry.optString("type")),
                    entry.optString("title"), entry.optString("artist"), entry.optString("album"),
                    entry.optString("genre"), entry.optString("year"), entry.optString("description")));
        }
        Map<String, String> properties = new LinkedHashMap<String, String>();
        JSONObject props = json.optJSONObject("properties");
        // Walks the keys only when a properties object is present; a missing one gives an empty
        // map.
        for (Iterator<String> keys = props != null ? props.keys() : null; keys != null && keys.hasNext(); ) {
            String key = keys.next();
            properties.put(key, props.getString(key));
        }
        Playlist playlist = new Playlist(json.getString("id"), json.optString("name"),
                json.optString("description"), json.optLong("timestamp"), properties, items);
        // Absent modes fall back to the given names. A name valueOf does not know throws
        // IllegalArgumentException, which load turns into an IOException.
        playlist.setPlaylistMode(PlaylistMode.valueOf(json.optString("playlistMode", "SEQUENTIAL")));
        playlist.setRepeatMode(RepeatMode.valueOf(json.optString("repeatMode", "OFF")));
        playlist.setPlayerState(PlayerState.valueOf(json.optString("playerState", "Stopped")));
        JSONArray order = json.optJSONArray("order");
        // A saved order whose length differs from the item count is ignored; for example, 3
        // entries for 4 items leave playlist.order as the constructor set it.
        if (order != null && order.length() == items.size()) {
            playlist.order = new int[order.length()];
            for (int i = 0; i < order.length(); i++) {
                playlist.order[i] = order.getInt(i);
            }
        }
        // Applied after the order, with -1 when currentIndex is absent.
        playlist.setCurrentIndex(json.optInt("currentIndex", -1));
        return playlist;
    }
}
