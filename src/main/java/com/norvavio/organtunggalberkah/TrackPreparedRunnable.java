package com.norvavio.organtunggalberkah;

// Fills the track info from the stream metadata and shows the track info dialog
final class TrackPreparedRunnable implements Runnable {

    /**
     * Holds the activity, item and metadata; the track info is built from them when run.
     */
    TrackPreparedRunnable(Audio136331 activity, AudioItem audioItem, StreamMetadata metadata)
    {
        this.activity = activity;
        item = audioItem;
        this.metadata = metadata;
    }

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        // Fills the track info fields from the metadata; must precede resetTrackInfoScroll so the
        // views get the new values.
        Audio136331.postTrackInfo(activity, item, metadata);
        Audio136331.resetTrackInfoScroll(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
        // Runs after the dialog is shown, keyed by the item's URL.
        activity.isNewTrack(item.getUri());
    }

    private final StreamMetadata metadata;
    private final AudioItem item;
    private final Audio136331 activity;
}
