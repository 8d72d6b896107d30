/*
 * Shows dialog 2 for an item using only its own title and description. It removes dialog 3, clears
 * the pending item and info task, resets the scroll and sets showingTrackInfo.
 */
package com.norvavio.organtunggalberkah;

final class ShowTrackInfoRunnable implements Runnable {
        final Audio136219 activity;
        final AudioItem item;

        ShowTrackInfoRunnable(Audio136219 activity, AudioItem item) {
            this.activity = activity;
            this.item = item;
        }

        @Override
        public void run() {
            // Dialog 2 opens with only the item's title and description; every other info field is
            // blanked.
            activity.removeDialog(3);
            // Because the info task is cleared here, a later cancel through the progress listener
            // finds no task to cancel.
            Audio136219.clearPendingInfoItem(activity);
            Audio136219.clearInfoTask(activity);
            activity.trackInfoTitle = item.getTitle();
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
            activity.trackInfoShoutcast = "";
            activity.trackInfoDescription = item.getDescription();
            Audio136219.resetTrackInfoScroll(activity);
            activity.showingTrackInfo = true;
            activity.showDialog(2);
        }
    }
