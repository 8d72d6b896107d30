/*
 * Completion listener for a track-info lookup on the Audio136314 activity. It closes dialog 3,
 * copies the item's title and description and the lookup's artist, album and year into the
 * activity, clears the pending item and the task, then opens dialog 2.
 */
package com.norvavio.organtunggalberkah;

final class TrackInfoCallback implements TrackInfoListener {

    TrackInfoCallback(Audio136314 audio136314, AudioItem audioItem) {
        activity = audio136314;
        item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackMeta trackInfo) {
        activity.removeDialog(3);
        activity.pendingTrackInfoItem = null;
        activity.trackInfoTitle = item.getTitle();
        // With a null result, artist, album and year become empty strings rather than keeping
        // values from an earlier lookup.
        if (trackInfo != null) {
            activity.trackInfoArtist = trackInfo.getArtist();
            activity.trackInfoAlbum = trackInfo.getAlbum();
            activity.trackInfoYear = trackInfo.getYear();
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        // Resetting the offset to 0 lets the scroll restore start the new dialog at the top.
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.trackInfoTask = null;
        activity.showDialog(2);
    }

    final Audio136314 activity;
    final AudioItem item;
}
