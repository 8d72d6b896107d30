/*
 * An immutable track value. The constructor turns every null string into an empty string and a
 * null type into ASSET, so getters, comparisons and parceling never meet null. The Type decides
 * behaviour: only REMOTE is cacheable, only non-ASSET items show their URI, and only STREAM is
 * live. isSame compares URI, type and title only.
 */
package com.norvavio.organtunggalberkah;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Locale;

/**
 * One track of a playlist: its URI (an asset file name inside the playlist's folder, or an
 * address), its kind and its tags. It travels in Intents and Bundles, so it is Parcelable.
 */
public class AudioItem implements Parcelable {

    /**
     * The kind of a track entry, as the track_types arrays and list files name it (in any case).
     * A PLAYLIST entry is never an item: it names a list file that expands into more tracks.
     */
    public enum Type {
        ASSET,
        REMOTE,
        STREAM,
        PLAYLIST;

        public boolean isLiveStream() {
            return this == STREAM;
        }

        /** Reads a type name; an empty or missing one is a bundled asset. */
        static Type parse(String name) {
            // Trimming and upper-casing with Locale.US make "remote " or "Stream" match. A name
            // that is no constant throws IllegalArgumentException from valueOf.
            return (name == null || name.trim().length() == 0)
                    ? ASSET : valueOf(name.trim().toUpperCase(Locale.US));
        }
    }

    private final String uri;
    private final Type type;
    private final String title;
    private final String artist;
    private final String album;
    private final String genre;
    private final String year;
    private final String description;

    public AudioItem(String uri, Type type, String title, String artist, String album,
                     String genre, String year, String description) {
        this.uri = uri == null ? "" : uri;
        this.type = type == null ? Type.ASSET : type;
        this.title = title == null ? "" : title;
        this.artist = artist == null ? "" : artist;
        this.album = album == null ? "" : album;
        this.genre = genre == null ? "" : genre;
        this.year = year == null ? "" : year;
        this.description = description == null ? "" : description;
    }

    /** An item that is no track, to compare against when there is no current one. */
    public static AudioItem empty() {
        // Every field is empty and the type is ASSET, so isSameAs treats two empty() items as the
        // same track.
        return new AudioItem("", Type.ASSET, "", "", "", "", "", "");
    }

    /** True when both are null, or both are the same track. */
    public static boolean isSame(AudioItem first, AudioItem second) {
        // If first is null, the result is whether second is null too; if only second is null,
        // isSameAs returns false.
        return first == null ? second == null : first.isSameAs(second);
    }

    /** Same URI, kind and title. */
    public boolean isSameAs(AudioItem other) {
        // Artist, album, genre, year and description are ignored, so two entries that differ only
        // in tags count as the same track.
        return other != null && uri.equals(other.uri) && type == other.type
                && title.equals(other.title);
    }

    public String getUri() {
        return uri;
    }

    public Type getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    public String getAlbum() {
        return album;
    }

    public String getGenre() {
        return genre;
    }

    public String getYear() {
        return year;
    }

    public String getDescription() {
        return description;
    }

    /** A track bundled in the playlist's assets folder. */
    public boolean isAsset() {
        return type == Type.ASSET;
    }

    /** Only remote files can be downloaded into the cache; assets and live streams cannot. */
    public boolean isCacheable() {
        return type == Type.REMOTE;
    }

    /** The address of a remote file or stream is shown after its title; an asset's is not. */
    public boolean isUriShown() {
        return type != Type.ASSET;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Fields are written in constructor order, and createFromParcel reads them back in that
        // same order; adding a field means changing both.
        out.writeString(uri);
        out.writeString(type.name());
        out.writeString(title);
        out.writeString(artist);
        out.writeString(album);
        out.writeString(genre);
        out.writeString(year);
        out.writeString(description);
    }

    public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
        @Override
        public AudioItem createFromParcel(Parcel in) {
            // The type travels as its name and is restored with valueOf. The strings read back
            // pass through the constructor's null handling again.
            return new AudioItem(in.readString(), Type.valueOf(in.readString()), in.readString(),
                    in.readString(), in.readString(), in.readString(), in.readString(),
                    in.readString());
        }

        @Override
        public AudioItem[] newArray(int size) {
            return new AudioItem[size];
        }
    };
}
