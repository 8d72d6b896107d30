/*
 * Keeps an ordered list of tracks and a current index, which next and previous move either in list
 * order or, in SHUFFLE mode, through a drawn permutation of indexes held in order. positionOf and
 * trackAt translate between a track index and its place in play order. playOrder draws the
 * permutation lazily whenever it is missing or of the wrong length. The playlist mode, repeat mode
 * and player state are plain fields that screens set and read. The tracks and properties are
 * copied on construction and handed out read-only.
 */
package com.norvavio.organtunggalberkah;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The tracks of one screen with the current track, the play modes and the player state. Its id is
 * the path the screen builds it from (e.g. "Audio136219/playlist_..."), whose folder holds the
 * bundled tracks. PlaylistBuilder makes one, PlaylistFileStore saves and loads it.
 */
public class Playlist {

    /** Property keys under which the builder keeps the owner screen and the load mode. */
    static final String OWNER_CLASS_NAME = "ownerClassName";
    static final String LOAD_MODE = "loadMode";

    private final String id;
    private final String name;
    private final String description;
    private final long timestamp;
    private final Map<String, String> properties;
    private final List<AudioItem> items;
    /**
     * -1 means no current track; setCurrentIndex keeps this either -1 or a valid index.
     */
    private int currentIndex = -1;
    /** The shuffled play order (track indexes), or null until shuffled. */
    int[] order;
    private PlaylistMode playlistMode = PlaylistMode.SEQUENTIAL;
    private RepeatMode repeatMode = RepeatMode.OFF;
    private PlayerState playerState = PlayerState.Stopped;

    /**
     * Null strings become empty. The map and the list are copied, so a builder can keep changing
     * its own without affecting this playlist.
     */
    Playlist(String id, String name, String description, long timestamp,
             Map<String, String> properties, List<AudioItem> items) {
        this.id = id == null ? "" : id;
        this.name = name == null ? "" : name;
        this.description = description == null ? "" : description;
        this.timestamp = timestamp;
        this.properties = new LinkedHashMap<String, String>(properties);
        this.items = new ArrayList<AudioItem>(items);
    }

    /**
     * True when an entry of the track_types array is a PLAYLIST entry with a file, i.e. the
     * playlist is loaded or expanded by its manager rather than built from the arrays alone.
     */
    public static boolean isExpandable(Context context, int typesRes, int filesRes) {
        Resources resources = context.getResources();
        String[] types = resources.getStringArray(typesRes);
        String[] files = resources.getStringArray(filesRes);
        // Walks only as far as the shorter array. A PLAYLIST entry whose file name is empty does
        // not count.
        for (int i = 0; i < types.length && i < files.length; i++) {
            if (AudioItem.Type.parse(types[i]) == AudioItem.Type.PLAYLIST && files[i].length() > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Called by the screens before they compare their playlist with the service's. Playlists are
     * only changed on the main thread, so there is nothing to bring in step.
     */
    public static void sync() {
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public Map<String, String> getProperties() {
        // Writes through the returned view throw UnsupportedOperationException.
        return Collections.unmodifiableMap(properties);
    }

    /** The assets folder of the bundled tracks: the id's part before its last '/'. */
    public String getFolder() {
        int slash = id.lastIndexOf('/');
        // Example: "Audio136219/playlist_x" gives "Audio136219". An id with no '/', or only a
        // leading one, gives "".
        return slash > 0 ? id.substring(0, slash) : "";
    }

    public List<AudioItem> getTracks() {
        return Collections.unmodifiableList(items);
    }

    public int size() {
        return items.size();
    }

    public boolean isValidIndex(int index) {
        return index >= 0 && index < items.size();
    }

    /** The track at index, or null outside the list. */
    public AudioItem getItem(int index) {
        return isValidIndex(index) ? items.get(index) : null;
    }

    /** The URI of the track at index, or null outside the list. */
    public String getItemUri(int index) {
        return isValidIndex(index) ? items.get(index).getUri() : null;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    /** Sets the current track; -1 means none, any other index outside the list is ignored. */
    public void setCurrentIndex(int index) {
        if (index == -1 || isValidIndex(index)) {
            currentIndex = index;
        }
    }

    public boolean isCurrentIndex(int index) {
        // The -1 check stops the "no current track" value from matching index -1.
        return index != -1 && index == currentIndex;
    }

    public AudioItem getCurrentItem() {
        return getItem(currentIndex);
    }

    /** The index of the first track that is the same as item, or -1. */
    public int indexOf(AudioItem item) {
        for (int i = 0; i < items.size(); i++) {
            // Matching uses isSameAs rather than identity, so an equal track from another playlist
            // object is found.
            if (items.get(i).isSameAs(item)) {
                return i;
            }
        }
        return -1;
    }

    /** The index of the first track with this URI, or -1. */
    public int indexOfUri(String uri) {
        for (int i = 0; i < items.size(); i++) {
            // Exact string match of the URI; when a URI repeats, the first match wins.
            if (items.get(i).getUri().equals(uri)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Moves to the next track in play order (the shuffled order in SHUFFLE mode). A MANUAL move
     * wraps around at the end. On COMPLETION, ONE_TRACK stays on the current track, ALL_TRACKS
     * wraps around and OFF stops at the end.
     * @return false when there is no next track to play
     */
    public boolean next(AdvanceReason reason) {
        int count = items.size();
        if (count == 0) {
            return false;
        }
        boolean completion = reason == AdvanceReason.COMPLETION;
        // ONE_TRACK holds only a valid current track; with none, the move goes on as below.
        if (completion && repeatMode == RepeatMode.ONE_TRACK && isValidIndex(currentIndex)) {
            return true;
        }
        // With no current track, or one missing from the shuffled order, positionOf gives -1, so
        // the move lands on position 0, the first track to play.
        int position = positionOf(currentIndex) + 1;
        // Example: with 3 tracks in list order and current 2, position 3 wraps to 0 for MANUAL or
        // ALL_TRACKS. For COMPLETION with OFF it returns false and the index does not move.
        if (position >= count) {
            if (completion && repeatMode == RepeatMode.OFF) {
                return false;
            }
            position = 0;
        }
        currentIndex = trackAt(position);
        return true;
    }

    /**
     * Moves to the previous track in play order, wrapping around to the last one.
     * @return false for an empty playlist
     */
    public boolean previous() {
        int count = items.size();
        if (count == 0) {
            return false;
        }
        // Example: current 0 in list order gives -1, which wraps to the last track, count - 1. No
        // current track (-1) gives -2 and also lands on the last.
        int position = positionOf(currentIndex) - 1;
        currentIndex = trackAt(position < 0 ? count - 1 : position);
        return true;
    }

    /**
     * Draws a new play order that starts with the current track, so every other track follows it
     * once; the list itself and the current track stay as they are.
     */
    public void shuffle() {
        List<Integer> tracks = new ArrayList<Integer>();
        for (int i = 0; i < items.size(); i++) {
            tracks.add(i);
        }
        // Shuffles first, then moves the current track to the front, so play continues from it and
        // the other tracks follow in random order.
        Collections.shuffle(tracks);
        if (isValidIndex(currentIndex)) {
            tracks.remove(Integer.valueOf(currentIndex));
            tracks.add(0, currentIndex);
        }
        order = new int[tracks.size()];
        for (int i = 0; i < order.length; i++) {
            order[i] = tracks.get(i);
        }
    }

    /** True when other holds the same tracks in the same play order. */
    public boolean hasSameOrder(Playlist other) {
        if (other == this) {
            return true;
        }
        // Arrays.equals treats two null orders as equal. So two unshuffled playlists with the same
        // tracks match, while a shuffled one never matches an unshuffled one.
        if (other == null || other.items.size() != items.size()
                || !Arrays.equals(order, other.order)) {
            return false;
        }
        for (int i = 0; i < items.size(); i++) {
            if (!items.get(i).isSameAs(other.items.get(i))) {
                return false;
            }
        }
        return true;
    }

    /** True when other is this very playlist object. */
    public boolean isSameInstance(Object other) {
        return other == this;
    }

    /** True when other is the same screen's playlist (same id), whatever its tracks. */
    public boolean isSamePlaylist(Playlist other) {
        // Compares ids only; the tracks, current index and modes may differ.
        return other != null && id.equals(other.id);
    }

    public PlaylistMode getPlaylistMode() {
        return playlistMode;
    }

    public void setPlaylistMode(PlaylistMode playlistMode) {
        // Switching to SHUFFLE draws an order on the next move if none fits; switching away keeps
        // order but no longer uses it.
        this.playlistMode = playlistMode;
    }

    public RepeatMode getRepeatMode() {
        return repeatMode;
    }

    public void setRepeatMode(RepeatMode repeatMode) {
        this.repeatMode = repeatMode;
    }

    public PlayerState getPlayerState() {
        return playerState;
    }

    public void setPlayerState(PlayerState playerState) {
        this.playerState = playerState;
    }

    /** The play order in SHUFFLE mode (drawn on first use), or null for list order. */
    private int[] playOrder() {
        if (playlistMode != PlaylistMode.SHUFFLE) {
            return null;
        }
        // An order whose length differs from the track count is replaced by a fresh draw, so
        // trackAt never reads past it.
        if (order == null || order.length != items.size()) {
            shuffle();
        }
        return order;
    }

    private int positionOf(int index) {
        int[] playOrder = playOrder();
        if (playOrder == null) {
            return index;
        }
        for (int position = 0; position < playOrder.length; position++) {
            if (playOrder[position] == index) {
                return position;
            }
        }
        return -1;
    }

    private int trackAt(int position) {
        int[] playOrder = playOrder();
        // In list order a position is the index itself; in SHUFFLE mode it is looked up in the
        // drawn order.
        return playOrder == null ? position : playOrder[position];
    }
}
