/*
 * Load listener for one item: metadata is forwarded with that item to postTrackInfo, and error
 * codes -1 and -3 record the failing URL in lastBad7Html.
 */
package com.norvavio.organtunggalberkah;

final class ItemCallback implements AudioLoadListener {

    ItemCallback(Audio136314 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onMetadata(StreamMetadata result) {
        activity.postTrackInfo(item, result);
    }

    @Override
    public final void onError(String url, int errorCode) {
        // Every other error code is ignored.
        switch (errorCode) {
            default:
                break;

            case -3:
            case -1:
                activity.lastBad7Html = url;
                break;
        }
    }

    final Audio136314 activity;
    final AudioItem item;
}
