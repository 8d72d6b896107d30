package com.norvavio.organtunggalberkah;

/**
 * Shows dialog 2 for an item without a lookup. Only title and description are filled; artist, album,
 * year and the Shoutcast field are cleared.
 */
final class ShowDialogRunnable implements Runnable {

    ShowDialogRunnable(Audio136314 audio136314, AudioItem audioItem) {
        activity = audio136314;
        item = audioItem;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        activity.pendingTrackInfoItem = null;
        activity.trackInfoTask = null;
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }

    final Audio136314 activity;
    final AudioItem item;
}
