/*
 * Replaces dialog 3 with dialog 2 once metadata for one Audio136227 item is ready: showTrackInfo
 * receives the item and metadata, the saved scroll is reset, showingTrackInfo is set, and finally
 * isNewUrlFor is called with the item's URI.
 */
package com.norvavio.organtunggalberkah;

final class TrackReadyRunnable implements Runnable {
    final Audio136227 activity;
    final AudioItem item;
    final StreamMetadata metadata;

    TrackReadyRunnable(Audio136227 activity, AudioItem item, StreamMetadata metadata) {
        this.activity = activity;
        this.item = item;
        this.metadata = metadata;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Audio136227.showTrackInfo(this.activity, this.item, this.metadata);
        Audio136227.resetTrackInfoScrollY(this.activity);
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
        Audio136227.isNewUrlFor(this.activity, this.item.getUri());
    }
}
