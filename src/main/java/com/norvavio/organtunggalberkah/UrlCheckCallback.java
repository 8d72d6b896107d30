/*
 * Stream stats listener for one Audio136243 item: a result goes to fetchTrackInfo with the
 * remembered item, while an error never starts that path.
 */
package com.norvavio.organtunggalberkah;

/**
 * Receives the live stream stats for one AudioItem and hands them to Audio136243 together with
 * that item.
 */
final class UrlCheckCallback implements AudioLoadListener {

    UrlCheckCallback(Audio136243 audio136243, AudioItem audioItem) {
        activity = audio136243;
        item = audioItem;
    }

    @Override
    public final void onMetadata(StreamMetadata result) {
        // The item is the one fixed at construction, so each lookup needs its own callback.
        activity.fetchTrackInfo(item, result);
    }

    @Override
    public final void onError(String url, int errorCode) {
        // Only codes -3 and -1 record the failing URL in lastBad7Html; every other code is
        // ignored.
        switch (errorCode) {
            case -3:
            case -1:
                activity.lastBad7Html = url;
                break;
            default:
                break;
        }
    }

    final Audio136243 activity;
    final AudioItem item;
}
