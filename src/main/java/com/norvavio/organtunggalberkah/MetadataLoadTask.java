package com.norvavio.organtunggalberkah;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;

/**
 * Reads track metadata from an asset file descriptor on a background thread.
 */
public final class MetadataLoadTask extends AsyncTask implements com.norvavio.organtunggalberkah.TrackInfoTask {
	private TrackInfoListener listener;
	
	/**
	 * Initializes a new instance of the MetadataLoadTask class.
	 * @param listener the track info listener which will be notified when metadata is available
	 */
	public MetadataLoadTask(TrackInfoListener listener) {
		this.listener = listener;
	}
	
    /*
     * Runs on the UI thread after background processing.
     */
    @Override
	protected void onPostExecute(Object result) {
    	TrackMeta trackInfo = (TrackMeta)result; 
		// A cancelled task never notifies. onCancelled also drops the listener.
		if (!isCancelled()) {
			if (listener != null) {
				// Notify our listener that track metadata was loaded
				listener.onTrackInfo(trackInfo);
			}
		}
	}

    @Override
    protected void onCancelled() {
    	listener = null;
	}

    /**
     * Callers must pass at least one descriptor, because index 0 is read before the try. Only the
     * first descriptor is used. Any failure returns TrackMeta.empty() rather than null.
     */
    private static TrackMeta extractMetadata(AssetFileDescriptor... afds) {
		if (afds[0] != null) {
			MediaMetadataRetriever retriever = new MediaMetadataRetriever();
			try {
				AssetFileDescriptor afd = afds[0];
				retriever.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
				return readTags(retriever);
			} catch (IllegalArgumentException ex) {
				ex.printStackTrace();
			} catch (java.lang.RuntimeException ex) {
				ex.printStackTrace();
			} finally {
				// Released on every path, including after the built metadata is returned.
				try {
					retriever.release();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		}
		return TrackMeta.empty();
	}

    /**
     * Builds the metadata from the tags of the retriever's data source; a missing tag stays empty.
     * The remote file task reads its tags the same way.
     */
    static TrackMeta readTags(MediaMetadataRetriever retriever) {
		// Artist falls back to the album artist when the track has no artist tag.
		return new TrackMetadataBuilder()
		.setTitle(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
		.setArtist(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) != null
				? retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST)
				: retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST))
		.setAlbum(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
		.setYear(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
		.setGenres(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE))
		.setOwner(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_AUTHOR))
		.build();
	}

    /*
     * Runs on a worker thread and must not touch UI objects.
     */
	@Override
	protected Object doInBackground(Object[] params) {
		// The task must be executed with AssetFileDescriptor arguments, otherwise this cast throws
		// ClassCastException.
		AssetFileDescriptor[] afds = (AssetFileDescriptor[])params;
		return MetadataLoadTask.extractMetadata(afds);
	}
}
