/*
 * Handles finished metadata loading for one Audio136222 item by filling the activity's trackInfo
 * fields and swapping dialog 3 for dialog 2. Title and description come from the item, artist,
 * album and year from the metadata, and the shoutcast field is blanked; the scroll position is
 * reset and showingTrackInfo is set before the dialog is shown.
 */
package com.norvavio.organtunggalberkah;

final class TrackInfoLoadedListener implements TrackInfoListener {
    final Audio136222 activity;
    final AudioItem item;

    TrackInfoLoadedListener(Audio136222 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackMeta info) {
        this.activity.removeDialog(3);
        Audio136222.clearPendingItem(this.activity);
        this.activity.trackInfoTitle = this.item.getTitle();
        // A null info blanks artist, album and year instead of failing.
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
        Audio136222.resetTrackInfoScrollY(this.activity);
        this.activity.showingTrackInfo = true;
        Audio136222.clearLoadTask(this.activity);
        this.activity.showDialog(2);
    }
}
