package com.norvavio.organtunggalberkah;

// Track info callback - fills the track info fields (artist, album, year) from
// the received TrackMeta, or empty strings if there is none, and shows the dialog
// with the item's title and description
final class TrackInfoCallbackImpl implements TrackInfoListener {

    /**
     * Holds the activity and the item that supplies title and description.
     */
    TrackInfoCallbackImpl(final Audio136331 activity, final AudioItem audioItem)
    {
        this.activity = activity;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackMeta metadata)
    {
        // The loading dialog is removed and the fields reset before new values are written.
        activity.removeDialog(3);
        Audio136331.resetTrackInfo(activity);
        activity.trackInfoTitle = item.getTitle();
        // A null TrackMeta still shows the dialog, with empty artist, album and year.
        if(metadata != null)
        {
            activity.trackInfoArtist = metadata.getArtist();
            activity.trackInfoAlbum = metadata.getAlbum();
            activity.trackInfoYear = metadata.getYear();
        } else
        {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        // The Shoutcast field is always empty for this path.
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        // Fields must be set first so the views show them; the flag is set before dialog 2 is
        // shown.
        Audio136331.resetTrackInfoScroll(activity);
        activity.showingTrackInfo = true;
        Audio136331.clearPendingTrackInfo(activity);
        activity.showDialog(2);
    }

    private final Audio136331 activity;
	private final AudioItem item;
}
