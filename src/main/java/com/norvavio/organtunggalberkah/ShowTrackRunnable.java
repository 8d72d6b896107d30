/*
 * Shows the track-info dialog from loaded stream metadata. It closes dialog 3, fills the fields
 * through fillTrackInfo, resets the scroll offset, opens dialog 2 and then calls hasNewStatus with
 * the item's URI.
 */
package com.norvavio.organtunggalberkah;

final class ShowTrackRunnable implements Runnable {

    ShowTrackRunnable(Audio136323 audio136323, AudioItem audioItem, StreamMetadata streammetadata) {
        activity = audio136323;
        item = audioItem;
        result = streammetadata;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        activity.fillTrackInfo(item, result);
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(2);
        activity.hasNewStatus(item.getUri());
    }

    final Audio136323 activity;
    final AudioItem item;
    final StreamMetadata result;
}
