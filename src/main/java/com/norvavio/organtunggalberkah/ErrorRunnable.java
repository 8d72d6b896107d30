/*
 * Clears the activity's pending load, fills the track info fields from the item's own title and
 * description, and shows the info dialog.
 */
package com.norvavio.organtunggalberkah;

/**
 * Shows the track info dialog with only the item's own title and description, when its tags
 * could not be read. Every other field is blanked.
 */
final class ErrorRunnable implements Runnable {

    ErrorRunnable(Audio136243 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        // Clearing the task and pending item lets the next info request start fresh.
        activity.loadTask = null;
        activity.pendingItem = null;
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        // The dialog opens scrolled to its top.
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }

    final Audio136243 activity;
    final AudioItem item;
}
