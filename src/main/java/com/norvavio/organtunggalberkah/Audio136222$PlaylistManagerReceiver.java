/*
 * Broadcast receiver that applies Audio136222_PlaylistManager results to its Audio136222 screen.
 * LOADED and EXPANDED take the manager's static current playlist, reapply the stored repeat and
 * shuffle modes, sync the service and refresh the list and icons. NOT_LOADED falls back to
 * expanding the playlist. ERROR hides the progress indicator when expansion failed or was
 * cancelled.
 */
package com.norvavio.organtunggalberkah;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio136222$PlaylistManagerReceiver extends BroadcastReceiver
{
	final Audio136222 activity;

	public Audio136222$PlaylistManagerReceiver(final Audio136222 activity)
	{
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(final Context context, final Intent intent)
	{
		boolean updateService = true;
		String action = intent.getAction();
		Playlist newPlaylist;

		if ("com.norvavio.organtunggalberkah.Audio136222.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
		{
			// Computed before activity.playlist is replaced, so it compares the service with the
			// old list. The service is updated only if it exists and holds no playlist or the same
			// one; a service playing another playlist is left alone.
			if (activity.audioService == null ||
					activity.audioService.getPlaylist() != null &&
							!activity.audioService.getPlaylist().isSamePlaylist(activity.playlist))
			{
				updateService = false;
			}
			// The modes are read from preferences before the swap, so the user's choice overrides
			// whatever modes the loaded playlist carried.
			RepeatMode repeatMode = activity.getRepeatMode();
			PlaylistMode playlistMode = activity.getShuffleMode();
			newPlaylist = Audio136222_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null)
			{
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);

				// syncServicePlaylist already returns early for a service on another playlist. The
				// updateService branch below repeats setPlaylist/applyPlaylist for the matching
				// case.
				Audio136222.syncServicePlaylist(activity, activity.playlist);
				Audio136222.refreshListFor(activity, activity.getListView());
				Audio136222.updateModeIcons(activity);
				// A loaded playlist is saved again right away. An expanded one is not, because the
				// expand request already asks the manager to save after expanding.
				activity.savePlaylist();

				if (updateService)
				{
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.applyPlaylist();
				}

				Audio136222.logPlaybackEnabled();
				activity.updateSeekBar();
				Audio136222.logPositionEnabled();

				// After a reload while paused, blinking restarts, because updateSeekBar does not
				// start it.
				if (activity.audioService != null && activity.isPlayingCurrent()
						&& activity.audioService.getState() == PlayerState.Paused)
				{
					Audio136222.startBlinking(activity);
				}

				Audio136222.logCacheEnabled();
			}
		}
		else if ("com.norvavio.organtunggalberkah.Audio136222.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
				.equals(action))
		{
			// The saved playlist could not be loaded, so expand it
			// from the resource arrays.
			activity.expandPlaylist();
		}
		else if ("com.norvavio.organtunggalberkah.Audio136222.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
				.equals(action))
		{
			// Same check as in the LOADED branch: no service, or a service holding a different
			// playlist, means the service is not touched.
			if (activity.audioService == null ||
					activity.audioService.getPlaylist() != null &&
							!activity.audioService.getPlaylist().isSamePlaylist(activity.playlist))
			{
				updateService = false;
			}
			RepeatMode repeatMode = activity.getRepeatMode();
			PlaylistMode playlistMode = activity.getShuffleMode();
			newPlaylist = Audio136222_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null)
			{
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);

				Audio136222.syncServicePlaylist(activity, activity.playlist);
				Audio136222.refreshListFor(activity, activity.getListView());
				Audio136222.updateModeIcons(activity);

				if (updateService)
				{
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.applyPlaylist();
				}

				Audio136222.logCacheEnabled();
			}

			// Runs even when the manager has no playlist, so the spinner is always cleared once
			// expansion reports back.
			activity.hideProgressIndicator();
		}
		else if (!"com.norvavio.organtunggalberkah.Audio136222.PlaylistManager.broadcast.PLAYLIST_SAVED"
				.equals(action)
				&& "com.norvavio.organtunggalberkah.Audio136222.PlaylistManager.broadcast.ERROR".equals(action))
		{
			String errorMessageType =
					intent.getStringExtra("com.norvavio.organtunggalberkah.PlaylistManager.extra.STATUS");
			if (errorMessageType != null)
			{
				// valueOf throws for a status name that is not a PlaylistStatus constant.
				PlaylistStatus status =
						PlaylistStatus.valueOf(errorMessageType);
				switch (status)
				{
					// Only failed or cancelled expansion ends the progress spinner here. Other
					// error statuses leave it as is.
					case CANCELLED_EXPANDING:
					case ERROR_EXPANDING:
						activity.hideProgressIndicator();
						break;
					default:
						break;
				}
			}
		}
	}
}
