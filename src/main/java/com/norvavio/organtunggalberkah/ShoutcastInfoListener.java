/*
 * Receives stream stats loaded for one item of Audio136264. Metadata goes to showTrackInfo with
 * the item fixed at construction, while errors record the failing URL only for some codes.
 */
package com.norvavio.organtunggalberkah;

final class ShoutcastInfoListener implements AudioLoadListener {
    final Audio136264 activity;
    final AudioItem item;

    ShoutcastInfoListener(Audio136264 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void onMetadata(StreamMetadata metadata) {
        activity.showTrackInfo(item, metadata);
    }

    @Override
    public void onError(String url, int errorCode) {
        // Only codes -3 and -1 record the URL in lastBad7Html; other codes change nothing.
        switch (errorCode) {
            case -3:
            case -1:
                activity.lastBad7Html = url;
                break;
        }
    }
}
