package com.norvavio.organtunggalberkah;

// Shows the track info dialog with the item's own title and description and
// empty metadata fields.
final class TrackInfoRunnable2 implements Runnable {

    /**
     * Holds the activity and the item whose title and description are shown.
     */
    TrackInfoRunnable2(Audio136331 activity, AudioItem audioItem)
    {
        this.activity = activity;
        item = audioItem;
    }

    @Override
    public final void run()
    {
        // Dialog 3 is removed before dialog 2 is shown.
        activity.removeDialog(3);
        Audio136331.resetTrackInfo(activity);
        Audio136331.clearPendingTrackInfo(activity);
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        // The fields must be assigned first, or the views would show the previous track's values.
        Audio136331.resetTrackInfoScroll(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }

    private final AudioItem item;
    private final Audio136331 activity;
}
