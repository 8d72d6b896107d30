/*
 * Runnable that swaps Audio136264's progress dialog for the track info dialog, filling it with
 * blank tag fields.
 */
package com.norvavio.organtunggalberkah;

/**
 * Shows the track info dialog of Audio136264 with only the item's own title and description,
 * when its tags cannot be read.
 */
final class TrackInfoFallbackRunnable implements Runnable {
    final Audio136264 activity;
    final AudioItem item;

    TrackInfoFallbackRunnable(Audio136264 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void run() {
        // Dialog 3 is removed before dialog 2 is shown, so both are never up together.
        activity.removeDialog(3);
        // The lookup and its item are forgotten before the dialog opens, since neither is needed
        // once this runs.
        activity.infoTask = null;
        activity.pendingItem = null;
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        // Each opening starts scrolled to the top, not where a previous track's dialog was left.
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
