/*
 * Completes a track info request for one Audio136222 item without consulting any metadata: it
 * removes dialog 3, clears the pending item and load task, fills the trackInfo fields from the
 * item alone, resets the saved scroll position, sets showingTrackInfo and then shows dialog 2.
 */
package com.norvavio.organtunggalberkah;

/**
 * Shows track info with only the title and description. Every other field is blanked.
 */
final class TrackLoadRunnable implements Runnable {
    final Audio136222 activity;
    final AudioItem item;

    TrackLoadRunnable(Audio136222 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Audio136222.clearPendingItem(this.activity);
        Audio136222.clearLoadTask(this.activity);
        this.activity.trackInfoTitle = this.item.getTitle();
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.getDescription();
        Audio136222.resetTrackInfoScrollY(this.activity);
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
