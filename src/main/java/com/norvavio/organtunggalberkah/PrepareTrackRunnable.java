/*
 * Shows dialog 2 for one item on Audio136219. It removes dialog 3, fills the fields through
 * setTrackInfo with the stream metadata, resets the scroll and sets showingTrackInfo, then calls
 * checkNewHtml with the item's URI.
 */
package com.norvavio.organtunggalberkah;

final class PrepareTrackRunnable implements Runnable {
        final Audio136219 activity;
        final AudioItem item;
        final StreamMetadata metadata;

        PrepareTrackRunnable(Audio136219 activity, AudioItem item, StreamMetadata metadata) {
            this.activity = activity;
            this.item = item;
            this.metadata = metadata;
        }

        @Override
        public void run() {
            activity.removeDialog(3);
            Audio136219.setTrackInfo(activity, item, metadata);
            Audio136219.resetTrackInfoScroll(activity);
            activity.showingTrackInfo = true;
            activity.showDialog(2);
            Audio136219.checkNewHtml(activity, item.getUri());
        }
    }
