/*
 * Fluent builder around one TrackMeta: each setter copies a non-null value in and returns this for
 * chaining.
 */
package com.norvavio.organtunggalberkah;

/**
 * Builds a TrackMeta from the tags a MediaMetadataRetriever returns. A null tag leaves its field
 * empty.
 */
final class TrackMetadataBuilder {
	/**
	 * build() returns this same object, so a setter called after build still changes the result.
	 */
	private final TrackMeta meta = new TrackMeta();

	TrackMetadataBuilder setTitle(String title) {
		if (title != null) {
			meta.title = title;
		}
		return this;
	}

	TrackMetadataBuilder setArtist(String artist) {
		if (artist != null) {
			meta.artist = artist;
		}
		return this;
	}

	TrackMetadataBuilder setAlbum(String album) {
		if (album != null) {
			meta.album = album;
		}
		return this;
	}

	TrackMetadataBuilder setYear(String year) {
		if (year != null) {
			meta.year = year;
		}
		return this;
	}

	TrackMetadataBuilder setGenres(String genres) {
		if (genres != null) {
			// Genres are appended, not replaced: two setGenres calls keep both strings.
			meta.genres.add(genres);
		}
		return this;
	}

	TrackMetadataBuilder setOwner(String owner) {
		if (owner != null) {
			meta.owner = owner;
		}
		return this;
	}

	TrackMeta build() {
		return meta;
	}
}
