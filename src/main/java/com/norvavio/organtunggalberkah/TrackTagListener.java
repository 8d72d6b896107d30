/*
 * Listener for one Audio136264 item's tag lookup: on a result it fills the track info fields,
 * drops infoTask and pendingItem, and opens the track info dialog.
 */
package com.norvavio.organtunggalberkah;

final class TrackTagListener implements TrackInfoListener {
    final Audio136264 activity;
    final AudioItem item;

    TrackTagListener(Audio136264 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void onTrackInfo(TrackMeta trackInfo) {
        // Dialog 3 is removed first. A null result still opens dialog 2.
        activity.removeDialog(3);
        activity.infoTask = null;
        activity.trackInfoTitle = item.getTitle();
        // On a null result the three tag fields become empty strings, so nothing from an earlier
        // track remains.
        if (trackInfo != null) {
            activity.trackInfoArtist = trackInfo.getArtist();
            activity.trackInfoAlbum = trackInfo.getAlbum();
            activity.trackInfoYear = trackInfo.getYear();
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        // Shoutcast is always blanked; title and description come from the item.
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        activity.trackInfoScrollY = 0;
        // Set before showDialog; TrackInfoOkListener and TrackInfoCancelListener reset it when the
        // dialog closes.
        activity.showingTrackInfo = true;
        activity.pendingItem = null;
        activity.showDialog(2);
    }
}
