package com.norvavio.organtunggalberkah;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

// ServiceConnection for the playback AudioService
// - stores the service, refreshes the playback UI, syncs the local playlist
// with the service's playlist (adopting the service's one if it has tracks
// and matches, handing the local one over if the service's is empty)
// - on disconnect clears the serviceBound flag
final class PlaybackServiceConnection3 implements ServiceConnection {

    PlaybackServiceConnection3(Audio136331 activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        // The binder must be a ServiceBinder, or this cast throws ClassCastException.
        ServiceBinder servicebinder = (ServiceBinder)ibinder;
        // The service is stored before updateSeekBar and the UI refresh, which read it.
        activity.audioService = (AudioService)servicebinder.getService();
        activity.serviceBound = true;
        activity.updateSeekBar();
        Audio136331.logPositionEnabled();
        if(activity.audioService.getState() == PlayerState.Paused)
        {
            Audio136331.showPausedState(activity);
        }
        if(activity.playlist != null && activity.audioService != null)
        {
            Playlist servicePlaylist = activity.audioService.getPlaylist();
            // An empty or missing service playlist is replaced by the local one, which is then
            // brought in step with the player's state; the screen's flag is handed to setAutoResume.
            if(servicePlaylist == null || servicePlaylist.size() == 0){
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.applyPlaylist();
                activity.audioService.setAutoResume(Audio136331.logCacheEnabled());
            } else if(activity.playlist.isSamePlaylist(servicePlaylist))
            {
                activity.playlist = servicePlaylist;
                activity.audioService.applyPlaylist();
                activity.audioService.setAutoResume(Audio136331.logCacheEnabled());
                Audio136331.logCacheEnabled();
                PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
                if(adapter != null)
                {
                    adapter.setPlaylist(servicePlaylist);
                }
            }
            Audio136331.logCacheEnabled();
            // The pending start of track 0 runs after the sync so it plays the synced playlist.
            if(activity.needsPlaylistRefresh)
            {
                Audio136331.clearNeedsPlaylistRefresh(activity);
                Audio136331.playFirstTrack(activity);
            }
        }
        // Runs whether or not a local playlist exists.
        Audio136331.finishServiceSetup(activity);
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        activity.serviceBound = false;
    }

    private final Audio136331 activity;
}
