/*
 * Adapts a Playlist to a list view. The count and the items come straight from the playlist, row
 * ids are the positions, and each row shows a track's title and description and whether it is
 * current. setPlaylist swaps the list and tells the view to redraw; a null playlist shows no rows.
 */
package com.norvavio.organtunggalberkah;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * The rows of a screen's track list, one per track of its playlist, from the screen's row layout:
 * the title in android:id/text1, the description in android:id/text2 and the current track's
 * mark in R.id.current_track_mark.
 */
public class PlaylistAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final int rowLayout;
    private Playlist playlist;

    public PlaylistAdapter(Context context, Playlist playlist, int rowLayout) {
        this.inflater = LayoutInflater.from(context);
        this.playlist = playlist;
        this.rowLayout = rowLayout;
    }

    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return playlist == null ? 0 : playlist.size();
    }

    @Override
    public Object getItem(int position) {
        return playlist == null ? null : playlist.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, so an id follows the row's place, not the track.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when one is offered; otherwise it inflates a new one without
        // attaching it to the parent.
        View row = convertView != null ? convertView : inflater.inflate(rowLayout, parent, false);
        AudioItem item = playlist.getItem(position);
        // An empty title falls back to the track's URI, so the first line is never blank.
        String title = item.getTitle();
        ((TextView) row.findViewById(android.R.id.text1)).setText(title.length() > 0 ? title : item.getUri());
        TextView description = (TextView) row.findViewById(android.R.id.text2);
        description.setText(item.getDescription());
        // GONE frees the empty description's space, so the row shrinks to the title alone.
        description.setVisibility(item.getDescription().length() > 0 ? View.VISIBLE : View.GONE);
        // INVISIBLE keeps the mark's space, so the text does not shift when the current track
        // changes.
        row.findViewById(R.id.current_track_mark)
                .setVisibility(playlist.isCurrentIndex(position) ? View.VISIBLE : View.INVISIBLE);
        return row;
    }
}
