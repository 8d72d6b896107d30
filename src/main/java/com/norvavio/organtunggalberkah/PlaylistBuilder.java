/*
 * Collects a playlist's parts through chained setters, and build creates the Playlist from them.
 * Adding tracks moves a small state machine from PENDING to RUNNING. The track loops go on only
 * while RUNNING, so cancel, even from another thread, stops them between entries or lines. A list
 * file that cannot be read marks the work FAILED, and build then returns null, as it does after a
 * cancel. The Context constructor stores the application context in a static field that every
 * later expansion of a bundled list file uses.
 */
package com.norvavio.organtunggalberkah;

import android.content.Context;
import android.content.res.Resources;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds a Playlist. A screen builds its own from a path, the four track arrays, its modes and
 * its class name; a playlist manager rebuilds one from its id and name as the expander, adding
 * the tracks of the arrays. A PLAYLIST entry of the arrays names a list file, bundled in the
 * playlist's folder or at a URL, whose lines "file|title|description|type" are added in its
 * place. The expander's work can be cancelled.
 */
public class PlaylistBuilder {

    /**
     * The managers build their expander from id and name alone, so bundled list files are read
     * through the application context of the screen that built the playlist.
     */
    private static Context appContext;

    private String path = "";
    private String name;
    private String description = "";
    private long timestamp;
    private final Map<String, String> properties = new LinkedHashMap<String, String>();
    private final List<AudioItem> tracks = new ArrayList<AudioItem>();
    private PlaylistMode playlistMode = PlaylistMode.SEQUENTIAL;
    private RepeatMode repeatMode = RepeatMode.OFF;
    /**
     * volatile so the loops see, at their next check, a cancel made on another thread.
     */
    private volatile TaskState state = TaskState.PENDING;

    public PlaylistBuilder(Context context) {
        // Overwrites the static shared by all builders; builders made from id and name use
        // whatever the last screen stored here.
        appContext = context.getApplicationContext();
    }

    /**
     * Expanding a bundled list file with this builder relies on appContext having been set earlier
     * by the Context constructor.
     */
    public PlaylistBuilder(String id, String name) {
        this.path = id;
        this.name = name;
    }

    /** The playlist's id; the part before its last '/' is the assets folder of its tracks. */
    public PlaylistBuilder setPath(String path) {
        this.path = path;
        return this;
    }

    public PlaylistBuilder setTrackResources(Context context, int filesRes, int titlesRes,
                                             int descriptionsRes, int typesRes) {
        Resources resources = context.getResources();
        return addTracks(resources.getStringArray(filesRes), resources.getStringArray(titlesRes),
                resources.getStringArray(descriptionsRes), resources.getStringArray(typesRes));
    }

    public PlaylistBuilder setLoadMode(PlaylistLoadMode loadMode) {
        properties.put(Playlist.LOAD_MODE, loadMode.name());
        return this;
    }

    public PlaylistBuilder setPlaylistMode(PlaylistMode playlistMode) {
        this.playlistMode = playlistMode;
        return this;
    }

    public PlaylistBuilder setRepeatMode(RepeatMode repeatMode) {
        this.repeatMode = repeatMode;
        return this;
    }

    public PlaylistBuilder setOwnerClassName(String className) {
        properties.put(Playlist.OWNER_CLASS_NAME, className);
        return this;
    }

    public PlaylistBuilder withDescription(String description) {
        this.description = description;
        return this;
    }

    public PlaylistBuilder withTracks(List<AudioItem> tracks) {
        this.tracks.addAll(tracks);
        return this;
    }

    public PlaylistBuilder withTimestamp(long timestamp) {
        this.timestamp = timestamp;
        return this;
    }

    public PlaylistBuilder withProperties(Map<String, String> properties) {
        this.properties.putAll(properties);
        return this;
    }

    /**
     * Adds one track per entry of the arrays (missing titles, descriptions or types count as
     * empty, an empty type as ASSET); a PLAYLIST entry adds the tracks of its list file instead.
     */
    public PlaylistBuilder addTracks(String[] files, String[] titles, String[] descriptions,
                                     String[] types) {
        // Only the first call starts the work. After a cancel, a failure or a build the state is
        // no longer RUNNING, and the loop below adds nothing.
        if (state == TaskState.PENDING) {
            state = TaskState.RUNNING;
        }
        for (int i = 0; i < files.length && isRunning(); i++) {
            AudioItem.Type type = AudioItem.Type.parse(entry(types, i));
            if (type == AudioItem.Type.PLAYLIST) {
                // The entry itself adds no track; the lines of its file are added at this point,
                // which keeps the array order.
                expand(files[i]);
            } else {
                tracks.add(new AudioItem(files[i], type, entry(titles, i), "", "", "", "",
                        entry(descriptions, i)));
            }
        }
        return this;
    }

    /** The playlist, or null when the work was cancelled or a list file could not be read. */
    public Playlist build() {
        // FINISHED after a build also stops later addTracks calls from adding tracks.
        if (isCancelled() || state == TaskState.FAILED) {
            return null;
        }
        state = TaskState.FINISHED;
        // Without a name, the last path segment is used: "Audio136219/playlist_x" gives
        // "playlist_x". With no '/', lastIndexOf gives -1 and the whole path is used. A timestamp
        // of 0 becomes the current time.
        Playlist playlist = new Playlist(path, name != null ? name : path.substring(path.lastIndexOf('/') + 1),
                description, timestamp != 0 ? timestamp : System.currentTimeMillis(), properties, tracks);
        playlist.setPlaylistMode(playlistMode);
        playlist.setRepeatMode(repeatMode);
        // Drawn at build while there is no current track yet, so the whole order is random.
        if (playlistMode == PlaylistMode.SHUFFLE) {
            playlist.shuffle();
        }
        return playlist;
    }

    public void cancel() {
        state = TaskState.CANCELLED;
    }

    public boolean isCancelled() {
        return state == TaskState.CANCELLED;
    }

    public boolean isPending() {
        return state == TaskState.PENDING;
    }

    public boolean isRunning() {
        return state == TaskState.RUNNING;
    }

    private void expand(String file) {
        try {
            // A name holding "://" is read from that URL; any other name is an asset in the
            // playlist's folder. Example: path "Audio136219/playlist_x" with file "list.txt" opens
            // "Audio136219/list.txt".
            InputStream in = file.contains("://") ? new URL(file).openStream()
                    : appContext.getAssets().open(path.substring(0, path.lastIndexOf('/') + 1) + file);
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            try {
                // isRunning is checked before each line, so a cancel stops reading a long or
                // remote file early.
                for (String line = reader.readLine(); line != null && isRunning(); line = reader.readLine()) {
                    // Blank lines, "#" comments and nested list entries add nothing.
                    String[] fields = line.split("\\|", -1);
                    // A split limit of -1 keeps trailing empty fields, and entry reads any missing
                    // field as "". The first field always exists, even for an empty line.
                    AudioItem.Type type = line.trim().length() == 0 || line.startsWith("#")
                            ? AudioItem.Type.PLAYLIST : AudioItem.Type.parse(entry(fields, 3));
                    if (type != AudioItem.Type.PLAYLIST) {
                        // Example: "a.mp3 | Intro | First" adds a track with file "a.mp3", title
                        // "Intro" and description "First", all trimmed. Its type comes from the
                        // missing fourth field, read as "".
                        tracks.add(new AudioItem(fields[0].trim(), type, entry(fields, 1), "", "", "", "",
                                entry(fields, 2)));
                    }
                }
            } finally {
                // Closing the reader also closes the underlying asset or URL stream.
                reader.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Only running work turns FAILED, so a cancel that came first stays CANCELLED.
            if (isRunning()) {
                state = TaskState.FAILED;
            }
        }
    }

    /**
     * Guards both a null array and an index past its end, so the title, description and type
     * arrays may be shorter than the files array.
     */
    private static String entry(String[] values, int index) {
        return values != null && index < values.length ? values[index].trim() : "";
    }
}
