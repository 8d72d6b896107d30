package com.norvavio.organtunggalberkah;

final class SecondaryTrackInfoCallback implements TrackInfoListener {

    SecondaryTrackInfoCallback(Audio136323 audio136323, AudioItem audioItem) {
        activity = audio136323;
        item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        activity.removeDialog(3);
        Audio136323.access$5000(activity);
        activity.trackInfoTitle = item.getTitle();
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
        activity.trackInfoLocation = item.getLocation();
        Audio136323.access$4600(activity);
        // Set before showDialog; the dialog's cancel and click listeners reset it to false.
        activity.showingTrackInfo = true;
        Audio136323.access$5300(activity);
        activity.showDialog(2);
    }

    final Audio136323 activity;
    final AudioItem item;
}
