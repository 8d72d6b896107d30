/*
 * Handles finished metadata loading for one Audio136227 item, filling the activity's trackInfo
 * fields and replacing dialog 3 with dialog 2. The item supplies title and description, the
 * metadata supplies artist, album and year, and shoutcast is blanked; scroll is reset and
 * showingTrackInfo set before showing the dialog.
 */
package com.norvavio.organtunggalberkah;

final class TrackInfoLoadedListenerAlt implements TrackInfoListener {
    final Audio136227 activity;
    final AudioItem item;

    TrackInfoLoadedListenerAlt(Audio136227 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackMeta info) {
        this.activity.removeDialog(3);
        Audio136227.clearPendingItem(this.activity);
        this.activity.trackInfoTitle = this.item.getTitle();
        // When info is null, artist, album and year become empty strings rather than failing.
        if (info != null) {
            this.activity.trackInfoArtist = info.getArtist();
            this.activity.trackInfoAlbum = info.getAlbum();
            this.activity.trackInfoYear = info.getYear();
        } else {
            this.activity.trackInfoArtist = "";
            this.activity.trackInfoAlbum = "";
            this.activity.trackInfoYear = "";
        }
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.getDescription();
        Audio136227.resetTrackInfoScrollY(this.activity);
        this.activity.showingTrackInfo = true;
        Audio136227.clearLoadTask(this.activity);
        this.activity.showDialog(2);
    }
}
