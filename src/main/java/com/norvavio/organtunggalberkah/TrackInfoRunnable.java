/*
 * Runnable that keeps an item and its stream metadata until it runs.
 */
package com.norvavio.organtunggalberkah;

/**
 * Removes dialog 3, fills the track info from the item and the stream metadata and shows dialog 2,
 * setting showingTrackInfo before showDialog.
 */
final class TrackInfoRunnable implements Runnable {

    TrackInfoRunnable(Audio136243 audio136243, AudioItem audioItem, StreamMetadata streamMetadata) {
        activity = audio136243;
        item = audioItem;
        metadata = streamMetadata;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        // The fields are filled and the scroll reset before showDialog(2), so the dialog opens
        // with this item's values, scrolled to the top.
        activity.setTrackInfo(item, metadata);
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }

    final Audio136243 activity;
    final AudioItem item;
    final StreamMetadata metadata;
}
