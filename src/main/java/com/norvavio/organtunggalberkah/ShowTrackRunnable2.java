/*
 * The Audio136314 form of the stream info step. Zeroing trackInfoScrollY makes the dialog for a
 * new item open at its top rather than at the last stored offset.
 */
package com.norvavio.organtunggalberkah;

/**
 * For Audio136314: removes dialog 3, applies the metadata and shows dialog 2, setting
 * showingTrackInfo before showDialog.
 */
final class ShowTrackRunnable2 implements Runnable {

    ShowTrackRunnable2(Audio136314 audio136314, AudioItem audioItem, StreamMetadata streammetadata) {
        activity = audio136314;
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
        // Receives the item's URL only after the dialog has been requested.
        activity.hasNewStatus(item.getUri());
    }

    final Audio136314 activity;
    final AudioItem item;
    final StreamMetadata result;
}
