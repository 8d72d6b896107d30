/*
 * Replaces dialog 3 with the filled track info dialog 2 in Audio136264.
 */
package com.norvavio.organtunggalberkah;

/**
 * Shows the track info dialog of Audio136264 for an item and its stream metadata.
 */
final class ShowStreamInfoRunnable implements Runnable {
    final Audio136264 activity;
    final AudioItem item;
    final StreamMetadata metadata;

    ShowStreamInfoRunnable(Audio136264 activity, AudioItem item, StreamMetadata metadata) {
        this.activity = activity;
        this.item = item;
        this.metadata = metadata;
    }

    @Override
    public void run() {
        // Dialog 3 is removed and the info fields are filled before dialog 2 is shown, so it
        // opens filled.
        activity.removeDialog(3);
        Audio136264.setTrackInfo(activity, item, metadata);
        // Zeroed so the scroll restore brings the dialog for a new item to its top rather than to
        // an earlier item's offset.
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
