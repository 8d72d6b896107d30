/*
 * Updates an Audio136227 screen from the audio service's broadcasts, and only while
 * isPlayingCurrent says the service holds that screen's playlist. STATE_CHANGED maps the new
 * PlayerState onto the play and pause buttons, the blinking current time, the seek bar and the
 * title, then redraws the rows; POSITION_CHANGED moves the seek bar and time;
 * NOW_PLAYING_TEXT_CHANGED and ERROR set the title. It works directly on the activity's
 * package-private fields and static helpers, and registerReceiver without a handler delivers on
 * the main thread, where those views may be touched.
 */
package com.norvavio.organtunggalberkah;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Applies AudioService broadcasts to the activity's controls. onStart registers it and onStop
 * unregisters it.
 */
public class Audio136227$AudioServiceReceiver extends BroadcastReceiver
{
	/**
	 * The screen this receiver updates; the screen registers it in onStart and unregisters it in
	 * onStop.
	 */
	final Audio136227 activity;

	public Audio136227$AudioServiceReceiver(final Audio136227 activity)
	{
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(final Context context, final Intent intent)
	{
		String action = intent.getAction();

		// Ignore broadcasts unless this activity's playlist is the one playing.
		if (activity.isPlayingCurrent())
		{
			if ("com.norvavio.organtunggalberkah.broadcast.STATE_CHANGED".equals(action))
			{
				String stateName =
						intent.getStringExtra("com.norvavio.organtunggalberkah.extra.STATE");
				intent.getIntExtra("com.norvavio.organtunggalberkah.extra.PLAYER_TYPE", 0);
				// The STATE extra must name a PlayerState constant, or valueOf throws.
				switch (PlayerState.valueOf(stateName))
				{
					case Preparing:
						// Display the name of the track we are preparing to
						// play in the status text.
						if (activity.audioService != null)
						{
							activity.setTrackTitle(
									activity.audioService
									.getNowPlayingText());
						}
						// true lets pause show as soon as the service holds this list, before
						// playback has started.
						Audio136227.updatePlayButtonsFor(activity, true);
						Audio136227.stopBlinking(activity);

						if (activity.seekBar != null)
						{
							activity.seekBar.setProgress(0);
						}
						// Each new track starts from 0:00, so the old position is cleared at once.
						activity.setCurrentTime("0:00");
						break;

					case Stopped:
						// resetSeekBar finds the seek bar again if onStop cleared it, and sets the
						// time to 0:00 either way.
						Audio136227.resetSeekBar(activity);
						Audio136227.updatePlayButtonsFor(activity, false);
						Audio136227.stopBlinking(activity);

						// A stop clears the title unless it already shows the no-track text.
						if (activity.statusText != null &&
								activity.statusText.equals(activity
								.getString(R.string.no_track)) == false)
						{
							activity.setTrackTitle("");
						}
						break;

					case Playing:
					{
						// Update everything if playing
						Audio136227.logPlaybackEnabled();
						// updateSeekBar reads duration, position and title from the service and,
						// while playing, posts the next progress tick.
						activity.updateSeekBar();
						Audio136227.updatePlayButtonsFor(activity, true);
						Audio136227.stopBlinking(activity);
						break;
					}

					case Paused:
						// false makes play visible while paused, so a tap on it resumes.
						Audio136227.updatePlayButtonsFor(activity, false);
						// While paused, the current time blinks.
						Audio136227.startBlinking(activity);
						break;

					default:
						break;
				}

				// Update the playlist indicator.
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null)
				{
					adapter.notifyDataSetChanged();
				}
			}
			else if ("com.norvavio.organtunggalberkah.broadcast.POSITION_CHANGED".equals(action))
			{
				if (activity.seekBar != null)
				{
					// A missing extra reads as 0; the value uses the seek bar's scale, whose max
					// updateSeekBar sets from getDuration.
					int position = intent.getIntExtra("com.norvavio.organtunggalberkah.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(position);
					activity.setCurrentTime(Audio136227.formatTime(position));
				}
				else
				{
					Audio136227.logPositionEnabled();
				}
			}
			else if ("com.norvavio.organtunggalberkah.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
			{
				Audio136227.logNowPlayingEnabled();
				String nowPlayingText =
						intent.getStringExtra("com.norvavio.organtunggalberkah.extra.NOW_PLAYING_TEXT");

				// Empty text shows no-track. Once stopped, other text is blanked unless no-track
				// is already shown.
				if (nowPlayingText == null || nowPlayingText.length() == 0)
				{
					// The no-track text is shown whenever the service sends empty text, whatever
					// its state.
					nowPlayingText = activity.getString(R.string.no_track);
				}
				else if (activity.audioService != null &&
						activity.audioService.getState() == PlayerState.Stopped &&
						activity.statusText != null &&
						activity.statusText.equals(activity.getString(R.string.no_track)) == false)
				{
					nowPlayingText = "";
				}

				activity.setTrackTitle(nowPlayingText);
			}
			else if (!"com.norvavio.organtunggalberkah.broadcast.TRACK_CHANGED".equals(action)
					&& "com.norvavio.organtunggalberkah.broadcast.ERROR".equals(action))
			{
				// Show the error message as the track title.
				String errorMessage =
						intent.getStringExtra("com.norvavio.organtunggalberkah.extra.ERROR_MESSAGE");
				// Only ERROR reaches this branch, since the TRACK_CHANGED test is true for every
				// other action; TRACK_CHANGED matches no branch. A missing message leaves the
				// title as it was.
				if (errorMessage != null)
				{
					activity.setTrackTitle(errorMessage);
				}
			}
		}
	}
}
