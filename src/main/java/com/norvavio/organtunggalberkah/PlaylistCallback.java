package com.norvavio.organtunggalberkah;

// Metadata callback for an item - hands received stream metadata to the
// activity; on errors -1 and -3 records the failed item
final class PlaylistCallback implements AudioLoadListener {

    /**
     * Holds the activity and the item whose metadata is requested.
     */
    PlaylistCallback(Audio136331 activity, AudioItem audioItem)
    {
        this.activity = activity;
        item = audioItem;
    }

    @Override
    public final void onMetadata(StreamMetadata metadata)
    {
        Audio136331.handleStreamMetadata(activity, item, metadata);
    }

    @Override
    public final void onError(String url, int errorCode)
    {
        // Only codes -3 and -1 record the URL as lastBad7Html; any other code leaves it unchanged.
        switch(errorCode)
        {
        case -3: 
        case -1: 
            activity.lastBad7Html = url;
            break;
        }

    }

    private final AudioItem item;
    private final Audio136331 activity;
}
