package com.norvavio.organtunggalberkah;

final class MetadataResultHandler implements TrackInfoListener {
        final Audio136219 activity;
        final AudioItem item;

        MetadataResultHandler(Audio136219 activity, AudioItem item) {
            this.activity = activity;
            this.item = item;
        }

        @Override
        public void onMetadataLoaded(TrackInfo track) {
            // Dialog 3 is removed first. A null result still opens dialog 2.
            activity.removeDialog(3);
            Audio136219.resetTrackInfo(activity);
            activity.trackInfoTitle = item.c();
            // A null result leaves artist, album and year blank.
            if (track != null) {
                activity.trackInfoArtist = track.c();
                activity.trackInfoAlbum = track.d();
                activity.trackInfoYear = track.e();
            } else {
                activity.trackInfoArtist = "";
                activity.trackInfoAlbum = "";
                activity.trackInfoYear = "";
            }
            // Shoutcast is always blanked. Title and duration come from the item, not from the
            // loaded metadata.
            activity.trackInfoShoutcast = "";
            activity.trackInfoDuration = item.d();
            Audio136219.updateTrackInfoViews(activity);
            activity.showingTrackInfo = true;
            Audio136219.clearTrackInfo(activity);
            activity.showDialog(2);
        }
    }
