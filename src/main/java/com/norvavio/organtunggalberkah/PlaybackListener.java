/*
 * Listens to one item's audio load: metadata is passed to the activity through postTrackInfo, and
 * some error codes record the failing track.
 */
package com.norvavio.organtunggalberkah;

final class PlaybackListener implements AudioLoadListener {
        final Audio136219 activity;
        final AudioItem item;

        PlaybackListener(Audio136219 activity, AudioItem item) {
            this.activity = activity;
            this.item = item;
        }

        @Override
        public void onMetadata(StreamMetadata metadata) {
            // The item given at construction, not one derived from the metadata, is sent along.
            Audio136219.postTrackInfo(activity, item, metadata);
        }

        @Override
        public void onError(String track, int error) {
            // Only codes -3 and -1 record the track in lastBad7Html; other codes change nothing.
            switch (error) {
                case -3:
                case -1:
                    activity.lastBad7Html = track;
                    break;
            }
        }
    }
