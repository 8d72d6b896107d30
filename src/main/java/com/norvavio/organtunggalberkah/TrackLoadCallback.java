/*
 * Listener for one Audio136243 item's tag lookup: on a result it closes progress dialog 3, drops
 * the finished loadTask and pendingItem, copies the tags into the screen's track info fields and
 * opens dialog 2.
 */
package com.norvavio.organtunggalberkah;

/**
 * Shows the tags read from an asset or a remote file in the track info dialog, with the item's
 * own title and description.
 */
final class TrackLoadCallback implements TrackInfoListener {

    TrackLoadCallback(Audio136243 audio136243, AudioItem audioItem) {
        activity = audio136243;
        item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackMeta trackInfo) {
        activity.removeDialog(3);
        activity.loadTask = null;
        activity.trackInfoTitle = item.getTitle();
        // On a null result the three tag fields are set to empty strings, so nothing from an
        // earlier track remains.
        if (trackInfo != null) {
            activity.trackInfoArtist = trackInfo.getArtist();
            activity.trackInfoAlbum = trackInfo.getAlbum();
            activity.trackInfoYear = trackInfo.getYear();
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        // This path never has stream stats, so the shoutcast field is always blanked.
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        activity.trackInfoScrollY = 0;
        // Set before showDialog; the dialog's cancel and click listeners reset it to false.
        activity.showingTrackInfo = true;
        activity.pendingItem = null;
        activity.showDialog(2);
    }

    final Audio136243 activity;
    final AudioItem item;
}
