/*
 * Turns loaded track metadata into the activity's info fields. It removes dialog 3, clears the
 * pending item and copies artist, album and year, using empty strings when the result is null. It
 * then resets the scroll, sets showingTrackInfo, clears the info task and shows dialog 2.
 */
package com.norvavio.organtunggalberkah;

final class MetadataResultHandler implements TrackInfoListener {
        final Audio136219 activity;
        final AudioItem item;

        MetadataResultHandler(Audio136219 activity, AudioItem item) {
            this.activity = activity;
            this.item = item;
        }

        @Override
        public void onTrackInfo(TrackMeta track) {
            // Dialog 3 is removed before dialog 2 is shown, so only dialog 2 remains after this
            // callback.
            activity.removeDialog(3);
            Audio136219.clearPendingInfoItem(activity);
            activity.trackInfoTitle = item.getTitle();
            if (track != null) {
                activity.trackInfoArtist = track.getArtist();
                activity.trackInfoAlbum = track.getAlbum();
                activity.trackInfoYear = track.getYear();
            } else {
                activity.trackInfoArtist = "";
                activity.trackInfoAlbum = "";
                activity.trackInfoYear = "";
            }
            // Shoutcast is always blanked. Title and description come from the item, not from the
            // loaded metadata.
            activity.trackInfoShoutcast = "";
            activity.trackInfoDescription = item.getDescription();
            Audio136219.resetTrackInfoScroll(activity);
            activity.showingTrackInfo = true;
            Audio136219.clearInfoTask(activity);
            activity.showDialog(2);
        }
    }
