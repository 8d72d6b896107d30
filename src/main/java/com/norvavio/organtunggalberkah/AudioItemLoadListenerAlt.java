/*
 * Passes the outcome of a metadata load for one playlist item back to the Audio136227 that created
 * it: metadata goes to finishTrackInfoLoadFor with the stored item, and certain error codes save
 * the failing URL on the activity.
 */
package com.norvavio.organtunggalberkah;

final class AudioItemLoadListenerAlt implements AudioLoadListener {
    final Audio136227 activity;
    final AudioItem item;

    AudioItemLoadListenerAlt(Audio136227 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onMetadata(StreamMetadata metadata) {
        Audio136227.finishTrackInfoLoadFor(this.activity, this.item, metadata);
    }

    @Override
    public final void onError(String url, int errorCode) {
        // Only codes -3 and -1 store the URL in lastBad7Html. All other codes are dropped.
        switch (errorCode) {
            case -3:
            case -1:
                // Only the latest failing URL is kept; each later -3 or -1 error replaces it.
                this.activity.lastBad7Html = url;
                return;
            default:
                return;
        }
    }
}
