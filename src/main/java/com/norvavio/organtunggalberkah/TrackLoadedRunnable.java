package com.norvavio.organtunggalberkah;

// Shows the track info dialog with the item's own title and description and
// empty metadata fields.
final class TrackLoadedRunnable implements Runnable {
    /**
     * Holds the activity and item only; every field is read when run() executes, not at
     * construction.
     */
    TrackLoadedRunnable(Audio136323 activity, AudioItem audioItem)
    {
        this.activity = activity;
        item = audioItem;
    }

    @Override
    public final void run()
    {
        // Dialog 3 is removed before dialog 2 is shown, so both are never up together.
        activity.removeDialog(3);
        activity.trackInfoTask = null;
        activity.pendingTrackInfoItem = null;
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        // The dialog opens scrolled to the top; onPrepareDialog fills it from the fields above.
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }

    private final AudioItem item;
    private final Audio136323 activity;
}
