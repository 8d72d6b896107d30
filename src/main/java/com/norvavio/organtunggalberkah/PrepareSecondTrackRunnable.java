/*
 * Shows dialog 2 for one item on Audio136222. It removes dialog 3, fills the fields through
 * showTrackInfo with the stream metadata, resets the scroll and sets showingTrackInfo, then calls
 * isNewUrlFor with the item's URI.
 */
package com.norvavio.organtunggalberkah;

final class PrepareSecondTrackRunnable implements Runnable {
        final Audio136222 activity;
        final AudioItem item;
        final StreamMetadata metadata;

        PrepareSecondTrackRunnable(Audio136222 activity, AudioItem item, StreamMetadata metadata) {
            this.activity = activity;
            this.item = item;
            this.metadata = metadata;
        }

        @Override
        public void run() {
            activity.removeDialog(3);
            Audio136222.showTrackInfo(activity, item, metadata);
            Audio136222.resetTrackInfoScrollY(activity);
            activity.showingTrackInfo = true;
            activity.showDialog(2);
            Audio136222.isNewUrlFor(activity, item.getUri());
        }
    }
