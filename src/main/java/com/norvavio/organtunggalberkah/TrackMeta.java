package com.norvavio.organtunggalberkah;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the metadata attributes for a specific track.
 *
 */
final class TrackMeta {
    String title;
    String artist;
    String album;
    String year;
    List<String> genres;
    String owner;

    /**
     * Every field starts empty rather than null, so readers need no null checks.
     */
    TrackMeta() {
        title = "";
        artist = "";
        album = "";
        year = "";
        this.genres = new ArrayList<String>();
        owner = "";
    }

    /**
     * The result when a track's tags cannot be read: every field empty.
     */
    static TrackMeta empty() {
        return new TrackMeta();
    }

    String getArtist() {
        return artist;
    }

    String getAlbum() {
        return album;
    }

    String getYear() {
        return year;
    }

}
