/*
 * Passes the outcome of a metadata load for one playlist item back to the Audio136222 that created
 * it: metadata goes to finishTrackInfoLoadFor together with the stored item, and some error codes
 * record the failing URL on the activity.
 */
package com.norvavio.organtunggalberkah;

final class AudioItemLoadListener implements AudioLoadListener {
    final Audio136222 activity;
    final AudioItem item;

    AudioItemLoadListener(Audio136222 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onMetadata(StreamMetadata metadata) {
        Audio136222.finishTrackInfoLoadFor(this.activity, this.item, metadata);
    }

    @Override
    public final void onError(String url, int errorCode) {
        // Only codes -1 and -3 store the URL in lastBad7Html. Every other error code is ignored.
        switch (errorCode) {
            case -3:
            case -1:
                // The field holds only the most recent failing URL; a later -1 or -3 error
                // overwrites it.
                this.activity.lastBad7Html = url;
                return;
            default:
                return;
        }
    }
}
