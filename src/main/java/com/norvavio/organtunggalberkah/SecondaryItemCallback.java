/*
 * Load listener for one item of the Audio136323 activity: metadata goes with the item to
 * postTrackInfo, and error codes -1 and -3 store the failing URL in lastBad7Html.
 */
package com.norvavio.organtunggalberkah;

final class SecondaryItemCallback implements AudioLoadListener {

    SecondaryItemCallback(Audio136323 audio136323, AudioItem audioItem) {
        activity = audio136323;
        item = audioItem;
    }

    @Override
    public final void onMetadata(StreamMetadata result) {
        activity.postTrackInfo(item, result);
    }

    @Override
    public final void onError(String url, int errorCode) {
        // All other error codes are ignored.
        switch (errorCode) {
            default:
                break;

            case -3:
            case -1:
                activity.lastBad7Html = url;
                break;
        }
    }

    final Audio136323 activity;
    final AudioItem item;
}
