/*
 * Screen that lists one playlist and drives playback through a bound AudioService. onCreate either
 * builds the list straight from resource arrays or, for an expandable list, asks
 * Audio136227_PlaylistManager to load a saved copy; the manager's broadcasts then reach the
 * playlist receiver, which installs the list, syncs it to the service or starts an expansion.
 * While started, the screen binds the service and registers three receivers, and onStop undoes
 * both, so view updates driven by broadcasts happen only between onStart and onStop. Buttons, list
 * taps and context-menu entries send intents to AudioService, AudioCacheService and
 * SetRingtoneService. Shuffle and repeat modes live in a named preferences file and are read back
 * on every query, while the list position goes to the activity's own preferences.
 */
package com.norvavio.organtunggalberkah;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;

import java.io.IOException;

/**
 * List activity for this playlist with transport controls. While started it binds to AudioService
 * and listens for service, ringtone and playlist manager broadcasts. Shuffle mode, repeat mode and
 * the list scroll position are kept in shared preferences.
 */
public class Audio136227 extends SherlockListActivity implements View.OnClickListener
{
	/**
	 * Static, so all instances of this activity share one helper.
	 */
	private static HomeAsUpHelper viewHelper = new HomeAsUpHelper();

	private static boolean enabled = true;

	private final static String TIME_ZERO = "0:00";

	/**
	 * -1 until onCreate asks ThemeUtils for the theme; the resolved index is later passed to
	 * ThemeUtils for the action bar and for the app name used in share text.
	 */
	private int themeIndex = -1;

	/**
	 * Preference file that holds the shuffle and repeat modes. The list position and current track
	 * go to getPreferences instead; see savePlaybackState.
	 */
	private final static String PREFS_ACTIVITY_NAME = "com.norvavio.organtunggalberkah.AudioActivity";
	private final static String PREF_CURRENT_TRACK = "currentTrack";
	private final static String PREF_PLAYLIST_MODE = "PLAYLIST_MODE";
	private final static String PREF_REPEAT_MODE = "REPEAT_MODE";
	/**
	 * Written together with the list position by savePlaybackState.
	 */
	private final static String PREF_PLAYER_STATE = "playerState";

	/**
	 * Written by savePlaybackState and read back by refreshList, both through getPreferences.
	 */
	private final static String PREF_LIST_INDEX = "listIndex";
	private final static String PREF_LIST_TOP = "listTop";

	/**
	 * The same path is given to PlaylistBuilder.setPath by the direct build in onCreate and by
	 * expandPlaylist, so both produce lists of the same location.
	 */
	private final static String ASSET_PLAYLIST_PATH = "Audio136227/playlist_597308_495624_136227";
	/**
	 * LOAD, SAVE and EXPAND all send this one name, so they read and write a single saved copy of
	 * the list.
	 */
	private final static String PLAYLIST_FILENAME = "Audio136227_playlist.json";

	/**
	 * Actions sent to Audio136227_PlaylistManager. Its answers come back as broadcasts handled by
	 * PlaylistManagerReceiver.
	 */
	private final static String ACTION_LOAD_PLAYLIST = "com.norvavio.organtunggalberkah.Audio136227.PlaylistManager.action.LOAD";
	private final static String ACTION_SAVE_PLAYLIST = "com.norvavio.organtunggalberkah.Audio136227.PlaylistManager.action.SAVE";
	private final static String ACTION_EXPAND_PLAYLIST = "com.norvavio.organtunggalberkah.Audio136227.PlaylistManager.action.EXPAND";

	private PlayerType playerType = PlayerType.STREAM;

	/**
	 * The list this screen shows. The playlist receiver replaces it after a load or expansion, and
	 * it may be a separate object from the one the service plays; isSamePlaylist and
	 * isSameInstance tell those cases apart.
	 */
	Playlist playlist;

	/**
	 * Held from onRestoreInstanceState or onSaveInstanceState until onResume applies it to the
	 * list view and clears it.
	 */
	private Parcelable listState;
	private View trackInfoView;
	/**
	 * Vertical scroll of the track info dialog; it is saved with the instance state while the
	 * dialog shows and reset to 0 by resetTrackInfoScrollY.
	 */
	int trackInfoScrollY;

	private TextView trackTitleView;
	private ImageView backgroundImage;

	TextView currentTimeView;
	private TextView totalTimeView;
	private ImageButton playButton;
	private ImageButton pauseButton;

	private Toast toast = null;

	/**
	 * Package-private so the receivers and listener classes can move it; onStop drops it and
	 * updateSeekBar looks it up again.
	 */
	SeekBar seekBar;
	/**
	 * Null before the service is bound and again after onDestroy, so the code here checks it
	 * before each use.
	 */
	AudioService audioService;
	/**
	 * When null, downloads and deletes go to AudioCacheService by intent instead of being called
	 * directly.
	 */
	AudioCacheService cacheService;
	boolean serviceBound;

	/**
	 * Each receiver field is non-null exactly while its receiver is registered: onStart creates
	 * and registers it, and onStop unregisters and clears it.
	 */
	private Audio136227$AudioServiceReceiver audioServiceReceiver;
	private Audio136227$SetRingtoneReceiver ringtoneReceiver;
	private Audio136227$PlaylistManagerReceiver playlistReceiver;

	/**
	 * onStart binds only when both flags are false, so a bind already requested is not repeated.
	 * onStop clears both after unbinding.
	 */
	boolean serviceConnected = false;
	private boolean bindRequested = false;
	/**
	 * Set in onRetainNonConfigurationInstance and cleared again in onPause.
	 */
	private boolean configChanging;

	/**
	 * These flags gate both the context menu entries and their handlers in onContextItemSelected.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareActionEnabled = true;
	/**
	 * Set from Playlist.isExpandable over the track type and file arrays; it chooses between
	 * loading through the manager and building the list directly, and gates the save in onStop and
	 * the reload in onRestart.
	 */
	private boolean playlistExpandable;

	/**
	 * True while the track info dialog (id 2) is meant to show; onPrepareDialog fills the dialog
	 * only then, and onCreate treats it as a reason to ask for a fresh list.
	 */
	boolean showingTrackInfo;
	boolean blinkVisible = false;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Last text given to setTrackTitle, kept even when no title view is found; it is saved with
	 * the instance state and compared with the no-track text by the audio receiver.
	 */
	String statusText;

	android.os.AsyncTask playlistLoadTask;

	/**
	 * Non-null only while the options menu holds the refresh item; the progress spinner is shown
	 * as that item's action view.
	 */
	private MenuItem refreshMenuItem;
	private android.os.AsyncTask infoTask;
	/**
	 * When true, refreshList may start track 0 once. onCreate resets it, and so does refreshList
	 * after checking it.
	 */
	boolean refreshPending;
	/**
	 * Set when a progress indicator is asked for before the refresh menu item exists.
	 * onCreateOptionsMenu shows the indicator once the item is found.
	 */
	private boolean progressWhenReady;
	/**
	 * Whether onCreateOptionsMenu keeps the refresh item; it is set for expandable lists and saved
	 * with the instance state.
	 */
	private boolean needRefreshAction;

	/**
	 * Created with the activity on the main thread, so runnables posted to it run there.
	 */
	private final Handler handler = new Handler();

	/**
	 * The same connection object must be given to unbindService as to bindService; onStop passes
	 * playerConnection back.
	 */
	private ServiceConnection playerConnection = new PlayerServiceConnection(this);
	private ServiceConnection cacheConnection = new CacheServiceConnection2(this);

	/**
	 * Blinks the current time while paused. See startBlinking and stopBlinking.
	 */
	BlinkController timeBlinker = new BlinkController(new BlinkTaskAlt(this));

	static String formatTime(final int time)
	{
		return TimeFormatter.format(time);
	}

	/**
	 * Static wrappers such as this one let the receiver and callback classes in this package reach
	 * private instance methods and fields.
	 */
	static void refreshListFor(final Audio136227 activity, final ListView listView)
	{
		activity.refreshList(listView);
	}

	static boolean logPlaybackEnabled()
	{
		return true;
	}

	static void finishTrackInfoLoadFor(final Audio136227 activity, final AudioItem item,
			final StreamMetadata metadata)
	{
		activity.finishTrackInfoLoad(item, metadata);
	}

	// Points the service at the new playlist, keeping its current track where possible.
	static void syncServicePlaylist(final Audio136227 activity, final Playlist newPlaylist)
	{
		if (activity.audioService != null && newPlaylist != null)
		{
			Playlist servicePlaylist = activity.audioService.getPlaylist();
			if (servicePlaylist != null)
			{
				Playlist.sync();
				// When the service still holds this activity's previous list, the new list simply
				// replaces it. Otherwise the new list is adopted only if it is the same list the
				// service plays, and the current track is carried over.
				if (!servicePlaylist.isSameInstance(activity.playlist))
				{
					// A service playing some other list is left untouched.
					if (!servicePlaylist.isSamePlaylist(newPlaylist))
					{
						return;
					}

					// Example: the service reports index 3 and its item 3 is the one playing, so 3
					// is copied to the new list; if item 3 were some other track, the playing item
					// is searched for instead, and finding it at 5 makes 5 the new list's current
					// index.
					int currentTrackIndex = servicePlaylist.getCurrentIndex();
					// The service's index is trusted only while it still points at the item being
					// played. Otherwise the new list is searched by item, then by URI.
					if (currentTrackIndex == -1 ||
							!AudioItem.isSame(servicePlaylist.getItem(currentTrackIndex),
									activity.audioService.getCurrentItem()))
					{
						AudioItem audioItem = activity.audioService.getCurrentItem();
						if (audioItem != null)
						{
							currentTrackIndex = newPlaylist.indexOf(audioItem);
							if (currentTrackIndex == -1)
							{
								// The URI search is a second try when indexOf finds no matching
								// item in the new list.
								currentTrackIndex = newPlaylist.indexOfUri(audioItem.getUri());
							}
						}
						else
						{
							currentTrackIndex = -1;
						}
					}

					// An index of -1 or out of range leaves the new list's own current index.
					if (newPlaylist.isValidIndex(currentTrackIndex))
					{
						newPlaylist.setCurrentIndex(currentTrackIndex);
					}
				}
				// The player state is copied whenever the service already had a playlist.
				newPlaylist.setPlayerState(activity.audioService.getState());
			}

			// Also reached when the service had no playlist yet.
			activity.audioService.setPlaylist(newPlaylist);
			activity.audioService.applyPlaylist();
		}
	}

	/**
	 * Static so the receiver classes can reach the private updatePlayButtons.
	 */
	static void updatePlayButtonsFor(final Audio136227 activity, final boolean resumeUpdates)
	{
		activity.updatePlayButtons(resumeUpdates);
	}

	static boolean logPositionEnabled()
	{
		return false;
	}

	static boolean isNewUrlFor(final Audio136227 activity, final String url)
	{
		return activity.isNewUrl(url);
	}

	static boolean logNowPlayingEnabled()
	{
		return true;
	}

	static int resetTrackInfoScrollY(final Audio136227 activity)
	{
		activity.trackInfoScrollY = 0;
		return 0;
	}

	static boolean logCacheEnabled()
	{
		return false;
	}

	/**
	 * Always returns null.
	 */
	static AudioItem clearPendingItem(final Audio136227 activity)
	{
		activity.pendingItem = null;
		return null;
	}

	/**
	 * Always returns null.
	 */
	static TrackInfoTask clearLoadTask(final Audio136227 activity)
	{
		activity.loadTask = null;
		return null;
	}

	/**
	 * Making the view visible after stopping ends a blink that may have left the time hidden.
	 */
	static void stopBlinking(final Audio136227 activity)
	{
		if (activity.timeBlinker != null && activity.currentTimeView != null)
		{
			activity.timeBlinker.stopBlinking();
			activity.currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	static void resetSeekBar(final Audio136227 activity)
	{
		// onStop nulls seekBar, so it is looked up again here.
		if (activity.seekBar == null)
		{
			activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
		}
		if (activity.seekBar != null)
		{
			activity.seekBar.setProgress(0);
		}
		// The time text is reset even when no seek bar is found.
		activity.setCurrentTime(TIME_ZERO);
	}

	/**
	 * The paused state starts the blinker; the other states handled by the audio receiver call
	 * stopBlinking.
	 */
	static void startBlinking(final Audio136227 activity)
	{
		if (activity.timeBlinker != null)
		{
			activity.timeBlinker.startBlinking();
		}
	}

	/**
	 * The icons follow the stored preferences rather than the playlist's own fields.
	 */
	static void updateModeIcons(final Audio136227 activity)
	{
		activity.updateShuffleIcon(activity.getShuffleMode());
		activity.updateRepeatIcon(activity.getRepeatMode());
	}

	static void playFirstTrack(final Audio136227 activity)
	{
		activity.playTrack(0);
	}

	static boolean clearRefreshPending(final Audio136227 activity)
	{
		activity.refreshPending = false;
		return false;
	}

	/**
	 * Always returns null.
	 */
	static android.os.AsyncTask clearPlaylistLoadTask(final Audio136227 activity)
	{
		activity.playlistLoadTask = null;
		return null;
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed()
	{
		// The hook runs before super, whose default action finishes the activity.
		ActivityLifecycle.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(final View view)
	{
		if (view == null)
		{
			return;
		}

		int viewId = view.getId();

		if (viewId == R.id.play)
		{
			// Without a bound service the play button does nothing.
			if (audioService != null)
			{
				// The service is handed this activity's playlist before every play, so play here
				// takes over from any other list.
				audioService.setPlaylist(playlist);
				// applyPlaylist follows setPlaylist everywhere in this class, so the service acts
				// on the list it was just given.
				audioService.applyPlaylist();

				// The action comes from the service object, and naming its class makes the intent
				// explicit, so it reaches that service only.
				Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				intent.putExtra("com.norvavio.organtunggalberkah.extra.TRACK_INDEX",
						playlist != null ? playlist.getCurrentIndex() : 0);
				intent.putExtra("com.norvavio.organtunggalberkah.extra.PLAYER_TYPE", 0);
				startService(intent);
			}
		}
		else if (viewId == R.id.pause)
		{
			Intent intent;

			if (audioService != null)
			{
				// Pause and stop go to the service whatever list it holds.
				intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
				startService(intent);
			}
		}
		else if (viewId == R.id.stop)
		{
			Intent intent;

			if (audioService != null)
			{
				intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(intent);
			}
		}
		else if (viewId == R.id.prev)
		{
			// Prev and next go through the service only when it holds this list. Otherwise they
			// just move the list's current index and redraw the rows.
			if (isPlayingCurrent())
			{
				Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
				startService(intent);
			}
			else if (playlist != null)
			{
				playlist.previous();
				BaseAdapter adapter = (BaseAdapter) getListAdapter();
				// The rows are redrawn so the marker of the current index moves with it.
				if (adapter != null)
				{
					adapter.notifyDataSetChanged();
				}
			}
			else
			{
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else if (viewId == R.id.next)
		{
			if (isPlayingCurrent())
			{
				Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
				startService(intent);
			}
			else if (playlist != null)
			{
				// MANUAL, unlike COMPLETION, does not follow the repeat mode.
				playlist.next(AdvanceReason.MANUAL);
				BaseAdapter adapter = (BaseAdapter) getListAdapter();
				if (adapter != null)
				{
					adapter.notifyDataSetChanged();
				}
			}
			else
			{
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else if (viewId == R.id.indicator_shuffle_box)
		{
			// Shuffle toggles between two modes. Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back
			// to OFF.
			if (getShuffleMode() == PlaylistMode.SEQUENTIAL)
			{
				// setShuffleMode also reshuffles the lists, saves the mode and shows the message
				// as a toast.
				setShuffleMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
			}
			else
			{
				setShuffleMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
			}
		}
		else if (viewId == R.id.indicator_repeat_box)
		{
			RepeatMode mode = getRepeatMode();
			switch (mode)
			{
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
					break;
				default:
					break;
			}
		}
	}

	@Override
	public boolean onContextItemSelected(final android.view.MenuItem item)
	{
		boolean result;

		// The item id carries the adapter position; see onCreateContextMenu.
		int selectedIndex = item.getItemId();
		// An id of -1 marks an item with no row, which goes to super unchanged.
		if (selectedIndex != -1)
		{
			AudioItem audioItem;
			// listOffset maps the adapter position to a playlist index, as in onCreateContextMenu
			// and onListItemClick.
			int playlistIndex = listOffset + selectedIndex;

			// Example: with a listOffset of 1, the entry added for adapter row 2 acts on playlist
			// index 3.
			switch (item.getGroupId())
			{
				// Set as ringtone.
				case 1:
					if (ringtoneEnabled)
					{
						// setAsRingtone checks storage, the index, live streams and telephony
						// before it starts SetRingtoneService.
						setAsRingtone(playlistIndex, RingtoneManager.TYPE_RINGTONE);
					}
					break;

				// Set as notification sound.
				case 2:
					if (notificationEnabled)
					{
						setAsRingtone(playlistIndex, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;

				// Set as alarm sound.
				case 3:
					if (alarmEnabled)
					{
						setAsRingtone(playlistIndex, RingtoneManager.TYPE_ALARM);
					}
					break;

				// Share the track.
				case 4:
					if (shareEnabled)
					{
						Intent shareIntent;
						String message;

						if (playlist != null)
						{
							audioItem = playlist.getItem(playlistIndex);
							if (audioItem != null)
							{
								message = getTrackLabel(audioItem);
								// An item with neither title nor URI gives an empty label, so the
								// share falls back to the app name.
								if (message.length() == 0)
								{
									String appName = ThemeUtils.getAppName(this, themeIndex);
									message = getString(R.string.listening_to, appName);
								}

								shareIntent = new Intent(Intent.ACTION_SEND);
								shareIntent.setType("text/plain");
								shareIntent.putExtra(Intent.EXTRA_TEXT, message);
							}
							else
							{
								Toast.makeText(
										this,
										R.string.error_could_not_get_selected_item,
										Toast.LENGTH_LONG).show();
								shareIntent = null;
							}
						}
						else
						{
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
									.show();
							shareIntent = null;
						}

						if (shareIntent != null)
						{
							startActivity(shareIntent);
						}
					}
					break;

				// Track info.
				case 6:
					if (playlist != null)
					{
						audioItem = playlist.getItem(playlistIndex);
						if (audioItem != null)
						{
							audioItem.getType().isLiveStream();
							// pendingItem tells onPrepareDialog which item to fetch; showDialog(3)
							// shows the progress dialog, whose preparation starts the fetch.
							pendingItem = audioItem;
							showDialog(3);
						}
					}
					break;

				// Download and play.
				case 11:
					if (playlist != null)
					{
						audioItem = playlist.getItem(playlistIndex);
						// Live streams and items that are not cacheable are never downloaded.
						if (audioItem != null && audioItem.isCacheable() && !audioItem.getType().isLiveStream())
						{
							// With a bound cache service the download is called directly.
							// Otherwise the same request goes by intent, with AUTOPLAY true for
							// download and play.
							if (cacheService != null)
							{
								// The last argument is true here and false for download only,
								// matching the AUTOPLAY extra of the intent path.
								cacheService.download(audioItem.getUri(),
										false, true);
							}
							else
							{
								Intent intent = new Intent(
										"com.norvavio.organtunggalberkah.AudioCache.action.DOWNLOAD", null,
										getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.norvavio.organtunggalberkah.extra.FROM_URI",
										audioItem.getUri());
								intent.putExtra("com.norvavio.organtunggalberkah.extra.AUTOPLAY",
										true);
								startService(intent);
							}
						}
					}
					break;

				// Download only.
				case 12:
					if (playlist != null)
					{
						audioItem = playlist.getItem(playlistIndex);
						if (audioItem != null && audioItem.isCacheable() && !audioItem.getType().isLiveStream())
						{
							if (cacheService != null)
							{
								cacheService.download(audioItem.getUri(),
										false, false);
							}
							else
							{
								Intent intent = new Intent(
										"com.norvavio.organtunggalberkah.AudioCache.action.DOWNLOAD", null,
										getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.norvavio.organtunggalberkah.extra.FROM_URI",
										audioItem.getUri());
								intent.putExtra("com.norvavio.organtunggalberkah.extra.AUTOPLAY",
										false);
								startService(intent);
							}
						}
					}
					break;

				case 13:
					// Cancelling needs a bound cache service; unlike download and delete, there is
					// no intent path.
					if (playlist != null && cacheService != null)
					{
						audioItem = playlist.getItem(playlistIndex);
						if (audioItem != null)
						{
							cacheService.cancelDownload(audioItem.getUri());
						}
					}
					break;

				case 14:
					playTrack(playlistIndex);
					break;

				case 15:
					playTrack(playlistIndex);
					break;

				// Pause the current track.
				case 16:
					// Pause and stop act only when the service holds this list and the row is its
					// current track.
					if (audioService != null && playlist != null
							&& playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(playlistIndex))
					{
						// applyPlaylist and setAutoResume(false) run before the pause intent is
						// sent, as they do in playTrack.
						audioService.applyPlaylist();
						audioService.setAutoResume(false);
						Intent intent = new Intent(audioService.getPauseAction(), null, this,
								audioService.getClass());
						startService(intent);
					}
					break;

				// Stop the current track.
				case 17:
					if (audioService != null && playlist != null
							&& playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(playlistIndex))
					{
						audioService.applyPlaylist();
						audioService.setAutoResume(false);
						Intent intent = new Intent(audioService.getStopAction(), null, this,
								audioService.getClass());
						startService(intent);
					}
					break;

				// Reset the saved position.
				case 18:
					// Nothing happens without a bound audio service, even when only the cached
					// position would change.
					if (audioService != null && playlist != null)
					{
						boolean changed;
						// For the current track of the list in the service, playback also seeks to
						// 0. For any other row only the saved position is cleared, and that needs
						// the cache service.
						if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(playlistIndex))
						{
							audioService.applyPlaylist();
							audioService.setAutoResume(false);
							// Example: a track paused at 2:10 goes back to 0:00, and its cached
							// progress is also set to 0 when the cache service is bound.
							audioService.seekTo(0);
							if (cacheService != null)
							{
								cacheService.setProgress(
										playlist.getItemUri(playlistIndex), 0);
							}
							changed = true;
						}
						else if (cacheService != null)
						{
							cacheService.setProgress(playlist.getItemUri(playlistIndex),
									0);
							changed = true;
						}
						else
						{
							changed = false;
						}

						// Rows are redrawn only when a position was actually reset.
						if (changed)
						{
							BaseAdapter adapter = (BaseAdapter) getListAdapter();
							if (adapter != null)
							{
								adapter.notifyDataSetChanged();
							}
						}
					}
					break;

				// Delete the cached file.
				case 19:
					if (playlist != null)
					{
						audioItem = playlist.getItem(playlistIndex);
						if (audioItem != null)
						{
							if (cacheService != null)
							{
								cacheService.deleteItem(audioItem.getUri());
							}
							else
							{
								// Without a bound cache service the delete goes by intent,
								// carrying the item's URI as a download does.
								Intent intent = new Intent(
										"com.norvavio.organtunggalberkah.AudioCache.action.DELETE", null,
										getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.norvavio.organtunggalberkah.extra.FROM_URI",
										audioItem.getUri());
								startService(intent);
							}
						}
					}
					break;

				default:
					// Unknown groups are left to super and do not reach the true result below.
					return super.onContextItemSelected(item);
			}

			// Every known group counts as handled, even when its checks kept it from acting.
			result = true;
		}
		else
		{
			result = super.onContextItemSelected(item);
		}

		return result;
	}

	/*
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Set the Content View.
		{
			setContentView(R.layout.audio_list);

			// The controls are inflated before the buttons are looked up below, since findViewById
			// finds nothing inside a stub that is not inflated yet.
			ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
			if (stub != null)
			{
				stub.setLayoutResource(R.layout.music_controls);
				// With NO_ID the inflated controls keep the id from their own layout.
				stub.setInflatedId(View.NO_ID);
				// inflate swaps the stub for the music_controls layout in the view tree and
				// returns the new view.
				final View controlsView = stub.inflate();

				if (controlsView == null)
				{
					stub.setVisibility(View.GONE);
				}
				else
				{
					int color;
					TextView textView;

					textView = (TextView) controlsView.findViewById(R.id.track_title);
					if (textView != null)
					{
						try
						{
							// A parse failure leaves the default title colour.
							color = ColorParser.parseColor("#bebebe");
							textView.setTextColor(color);
						}
						catch (IllegalArgumentException e)
						{
						}
					}
				}
			}
		}

		// Play button.
		if (playButton == null)
		{
			// Play and pause are kept in fields because updatePlayButtons toggles their
			// visibility; prev and next only need the click listener.
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null)
		{
			playButton.setOnClickListener(this);
		}

		// Pause button.
		if (pauseButton == null)
		{
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null)
		{
			pauseButton.setOnClickListener(this);
		}

		// Prev button.
		ImageButton button;
		button = (ImageButton) findViewById(R.id.prev);
		if (button != null)
		{
			button.setOnClickListener(this);
		}

		// Next button.
		button = (ImageButton) findViewById(R.id.next);
		if (button != null)
		{
			button.setOnClickListener(this);
		}

		View v;

		// Tapping on shuffle indicator also changes shuffle mode.
		v = findViewById(R.id.indicator_shuffle_box);
		if (v != null)
		{
			v.setOnClickListener(this);
		}

		// Tapping on repeat indicator also changes repeat mode.
		v = findViewById(R.id.indicator_repeat_box);
		if (v != null)
		{
			v.setOnClickListener(this);
		}

		// -1 means the theme has not been resolved yet.
		if (themeIndex == -1)
		{
			themeIndex = ThemeUtils.getThemeId(this);
		}

		// Set theme-specific UI options.
		{
			final ActionBar actionBar = getSupportActionBar();
			if (actionBar != null)
			{
				ThemeUtils.configureActionBar(actionBar, false, viewHelper.shouldUseHomeAsUp(this, "list"));
				ThemeUtils.applyTheme(this, actionBar, themeIndex);
			}
		}

		final ListView listView = getListView();
		// Long presses on rows then open the menu built in onCreateContextMenu.
		registerForContextMenu(listView);

		// Set the background image.
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null)
		{
			ImageLoader.load(backgroundImage, getResources(), R.drawable.audio136227_background_image);
		}

		// Set the frosting over the background image.
		View view = findViewById(R.id.background_frosting);
		if (view != null)
		{
			view.setBackgroundColor(0x7F333333);
		}

		boolean trackInfoPending;

		if (savedInstanceState != null)
		{
			// Track info fields, the title and the menu flags are restored so onPrepareDialog and
			// the options menu can rebuild their state after recreation.
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastBad7Html = savedInstanceState.getString("LastBad7Html");

			pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			// Track info must be fetched again when a lookup was running or the dialog was
			// showing.
			trackInfoPending = pendingItem != null ? true : showingTrackInfo;

			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null)
			{
				// The saved title shows at once, before the service is bound and sends its own
				// text.
				setTrackTitle(statusText);
			}

			// Restores a spinner request made before the menu existed; onCreateOptionsMenu acts on
			// it once the refresh item is found.
			progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		else
		{
			trackInfoPending = false;
		}

		// Reset here, so a list created during onCreate does not start playing by itself through
		// refreshList.
		refreshPending = false;
		// While the manager is loading or expanding, its broadcast delivers the playlist, so none
		// is built here. Expandability is recomputed only on a fresh start, because the saved
		// state already holds it.
		if (Audio136227_PlaylistManager.isLoadingOrExpanding(this))
		{
			if (savedInstanceState == null)
			{
				playlistExpandable = Playlist.isExpandable(this,
						R.array.Audio136227_track_types,
						R.array.Audio136227_track_files);
				needRefreshAction = playlistExpandable;
			}

			if (Audio136227_PlaylistManager.isExpanding(this))
			{
				// A running expansion gets its spinner back; with no menu yet, progressWhenReady
				// keeps the request.
				showProgressIndicator();
			}
		}
		else
		{
			playlistExpandable = Playlist.isExpandable(this,
					R.array.Audio136227_track_types,
					R.array.Audio136227_track_files);
			if (playlistExpandable)
			{
				needRefreshAction = true;
				long maxAgeMillisecs;
				// A max age of 0 forces a fresh load when track info is needed. Otherwise a saved
				// list up to 24 h old is accepted (24 * 60 * 60 * 1000 = 86,400,000 ms).
				if (showingTrackInfo || trackInfoPending)
				{
					maxAgeMillisecs = 0L;
				}
				else
				{
					maxAgeMillisecs = 24 * 60 * 60 * 1000L;
				}
				// The manager answers by broadcast: the playlist receiver installs a loaded list,
				// or starts an expansion when none loads.
				loadPlaylist(maxAgeMillisecs);
			}
			else
			{
				// A playlist that cannot expand is built from the resource arrays right away and
				// shown at once.
				playlist = new PlaylistBuilder(this)
						.setPath(ASSET_PLAYLIST_PATH)
						.setTrackResources(this,
								R.array.Audio136227_track_files,
								R.array.Audio136227_track_titles,
								R.array.Audio136227_track_descriptions,
								R.array.Audio136227_track_types)
						.setLoadMode(PlaylistLoadMode.AUTOMATIC)
						.setPlaylistMode(getShuffleMode())
						.setRepeatMode(getRepeatMode())
						.setOwnerClassName(this.getClass().getName())
						.build();
				// The built list carries the stored modes and this class name as owner;
				// refreshList then sets the adapter and restores the saved scroll position.
				refreshList(listView);
			}
		}

		// Tell Android to map the volume controls to the music channel.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActivityLifecycle.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));

		BannerHelper.init(this);

		{
			Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			if (display != null)
			{
				displayRotation = display.getRotation();
			}
		}
	}

	@Override
	public void onCreateContextMenu(final ContextMenu menu, final View view,
			final ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, view, menuInfo);

		// Every entry uses order 0, so entries appear in the order they are added.
		int order = 0;
		int groupId;

		// The cast holds because only the list view is registered for context menus, in onCreate.
		AdapterView.AdapterContextMenuInfo adapterInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;

		// Adapter rows are offset by listOffset. An index outside the playlist gets no menu.
		int position = adapterInfo.position + listOffset;
		// Example: with listOffset 0 and a ten-track list, rows 0 to 9 get a menu and any other
		// position gets none.
		if (playlist == null || !playlist.isValidIndex(position))
		{
			return;
		}
		AudioItem audioItem;
		audioItem = playlist.getItem(position);

		if (audioItem != null)
		{
			menu.setHeaderTitle(audioItem.getTitle());

			// Track info.
			groupId = 6;
			// The item id is the adapter position, not the playlist index. onContextItemSelected
			// adds listOffset back.
			menu.add(groupId, adapterInfo.position, order,
					R.string.audio_context_menu_track_info);
		}
		else
		{
			menu.setHeaderTitle(R.string.audio_context_menu_title);
		}

		// Add a menu item to set this track as the ringtone.
		if (ringtoneEnabled && hasTelephony())
		{
			// The ringtone entry also needs a phone; on devices that report PHONE_TYPE_NONE it is
			// left out.
			groupId = 1;
			menu.add(groupId, adapterInfo.position, order,
					R.string.audio_context_menu_ringtone);
		}
		if (notificationEnabled)
		{
			groupId = 2;
			menu.add(groupId, adapterInfo.position, order,
					R.string.audio_context_menu_notification_sound);
		}
		if (alarmEnabled)
		{
			groupId = 3;
			menu.add(groupId, adapterInfo.position, order,
					R.string.audio_context_menu_alarm_sound);
		}
		if (shareEnabled)
		{
			groupId = 4;
			menu.add(groupId, adapterInfo.position, order,
					R.string.audio_context_menu_share);
		}
	}

	@Override
	protected Dialog onCreateDialog(final int id)
	{
		Dialog dialog;

		// Dialog ids: 0 is about, 2 is track info, 3 is the progress shown while fetching.
		// onPrepareDialog fills 2 and starts the fetch for 3.
		switch (id)
		{
			// About dialog.
			case 0:
				dialog = AboutDialogHelper.createAboutDialog(this);
				break;

			// Getting track info.
			case 3:
				ProgressDialog progress = new ProgressDialog(this);
				dialog = progress;
				progress.setMessage(getString(R.string.getting_track_info));
				progress.setIndeterminate(true); // Undetermined duration
				progress.setOnCancelListener(new LoadCancelListenerAlt(this));
				break;

			// Track info.
			case 2:
				LayoutInflater factory = LayoutInflater.from(this);
				// Kept in a field so onPrepareDialog and onSaveInstanceState can reach its views.
				trackInfoView = factory.inflate(R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this)
						.setTitle(R.string.track_info_dialog_title)
						.setView(trackInfoView)
						.setPositiveButton(android.R.string.ok,
								new DialogClickListenerAlt(this))
						.setOnCancelListener(new DialogCancelListenerAlt(this))
						.create();
				break;

			default:
				dialog = super.onCreateDialog(id);
				break;
		}

		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu)
	{
		MenuInflater inflater = getSupportMenuInflater();
		// The share item comes from this menu; the refresh item is looked up only after the
		// default menu below is inflated.
		inflater.inflate(R.menu.audio_list_options_menu, menu);

		if (shareActionEnabled)
		{
			// The provider gets a history file name and a share intent built from the track
			// current at menu creation.
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null)
			{
				ShareActionProvider shareActionProvider =
						(ShareActionProvider) shareItem.getActionProvider();
				if (shareActionProvider != null)
				{
					shareActionProvider.setShareHistoryFileName("share_history.xml");
					shareActionProvider.setShareIntent(createShareIntent());
				}
			}
		}
		else
		{
			// With sharing off the item is removed, so onOptionsItemSelected never gets R.id.share
			// from this menu.
			menu.removeItem(R.id.share);
		}

		inflater.inflate(R.menu.default_options_menu, menu);

		// The refresh item exists only for an expandable playlist. A progress request made before
		// the menu existed is shown now.
		if (needRefreshAction)
		{
			refreshMenuItem = menu.findItem(R.id.refresh);

			if (progressWhenReady)
			{
				showProgressIndicator();
			}
		}
		else
		{
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy()
	{
		ActivityLifecycle.onDestroy(this);

		super.onDestroy();

		// Any running track info load is cancelled and the pending item dropped.
		if (loadTask != null)
		{
			loadTask.cancel(true);
			loadTask = null;
		}
		pendingItem = null;

		// Callbacks that check audioService after this treat the service as gone.
		audioService = null;

		// Release the background image.
		if (backgroundImage != null)
		{
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(final ListView l, final View v, final int position, final long id)
	{
		// Example: with listOffset 0, a tap on row 4 plays playlist index 4.
		int offset = listOffset + position;
		// A negative index is ignored, but the click still goes to super.
		if (offset >= 0)
		{
			playTrack(offset);
		}

		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item)
	{
		boolean result = false;

		switch (item.getItemId())
		{
			case R.id.stop:
			{
				if (audioService != null)
				{
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
				result = true;
				break;
			}

			case R.id.refresh:
				// The scroll position and current track are saved before expansion replaces the
				// list.
				savePlaybackState();
				expandPlaylist();
				result = true;
				break;

			case R.id.share:
				// A fresh share intent is built on each tap, so it names the current track.
				startActivity(createShareIntent());
				result = true;
				break;

			// The shuffle items leave result false, so the item still reaches ThemeUtils and
			// super.
			case R.id.shuffle_mode_on:
				setShuffleMode(PlaylistMode.SHUFFLE, null);
				break;

			case R.id.shuffle_mode_off:
				setShuffleMode(PlaylistMode.SEQUENTIAL, null);
				break;

			case R.id.repeat_mode_off:
				if (playlist != null)
				{
					// Repeat items act only with a playlist and leave result false otherwise; the
					// indicator tap in onClick sets the mode either way.
					setRepeatMode(RepeatMode.OFF, null);
					result = true;
				}
				break;

			case R.id.repeat_mode_single:
				if (playlist != null)
				{
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					result = true;
				}
				break;

			case R.id.repeat_mode_all:
				if (playlist != null)
				{
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					result = true;
				}
				break;

			case R.id.goto_current_track:
				// Moves the list to the track the service plays from this playlist; else the toast.
				if (playlist != null)
				{
					AudioService service = audioService;
					if (service != null && playlist.isSamePlaylist(service.getPlaylist())
							&& playlist.isValidIndex(playlist.getCurrentIndex()))
					{
						// Example: current index 7 with listOffset 0 scrolls the list so row 7 is
						// selected.
						getListView().setSelection(playlist.getCurrentIndex() - listOffset);
						result = true;
						break;
					}
				}

				// Reached with no playlist, no service, a service holding another list, or an
				// invalid current index.
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				result = true;
				break;

			default:
				break;
		}

		// Items not handled here go first to ThemeUtils, then to super.
		return result || ThemeUtils.handleOptionsItem(this, item) ||
				super.onOptionsItemSelected(item);
	}

	/*
	 * Called when any other activity is started.
	 */
	@Override
	protected void onPause()
	{
		ActivityLifecycle.onPause(this);

		super.onPause();

		// Runs on every pause, so the list position survives leaving the activity.
		savePlaybackState();

		configChanging = false;
	}

	@Override
	protected void onPrepareDialog(final int id, final Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);

		// Track info.
		if (id == 2)
		{
			// Each optional field hides its heading, divider line and text together when empty, so
			// the dialog shows no empty rows.
			if (showingTrackInfo && trackInfoView != null)
			{
				TextView textView;
				View heading;
				View line;

				textView = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (textView != null)
				{
					// A missing title is replaced by the no-title text rather than hidden like the
					// other fields.
					if (trackInfoTitle != null && trackInfoTitle.length() > 0)
					{
						textView.setText(trackInfoTitle);
					}
					else
					{
						textView.setText(getString(R.string.track_has_no_title));
					}
				}

				heading = trackInfoView.findViewById(R.id.artist_heading);
				line = trackInfoView.findViewById(R.id.artist_line);
				textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0)
				{
					if (heading != null)
					{
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null)
					{
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null)
					{
						textView.setText(trackInfoArtist);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (heading != null)
					{
						heading.setVisibility(View.GONE);
					}
					if (line != null)
					{
						line.setVisibility(View.GONE);
					}
					if (textView != null)
					{
						textView.setVisibility(View.GONE);
					}
				}

				heading = trackInfoView.findViewById(R.id.album_heading);
				line = trackInfoView.findViewById(R.id.album_line);
				textView = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
				{
					if (heading != null)
					{
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null)
					{
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null)
					{
						textView.setText(trackInfoAlbum);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (heading != null)
					{
						heading.setVisibility(View.GONE);
					}
					if (line != null)
					{
						line.setVisibility(View.GONE);
					}
					if (textView != null)
					{
						textView.setVisibility(View.GONE);
					}
				}

				heading = trackInfoView.findViewById(R.id.year_heading);
				line = trackInfoView.findViewById(R.id.year_line);
				textView = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0)
				{
					if (heading != null)
					{
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null)
					{
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null)
					{
						textView.setText(trackInfoYear);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (heading != null)
					{
						heading.setVisibility(View.GONE);
					}
					if (line != null)
					{
						line.setVisibility(View.GONE);
					}
					if (textView != null)
					{
						textView.setVisibility(View.GONE);
					}
				}

				heading = trackInfoView.findViewById(R.id.shoutcast_heading);
				line = trackInfoView.findViewById(R.id.shoutcast_line);
				textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
				{
					if (heading != null)
					{
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null)
					{
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null)
					{
						textView.setText(trackInfoShoutcast);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (heading != null)
					{
						heading.setVisibility(View.GONE);
					}
					if (line != null)
					{
						line.setVisibility(View.GONE);
					}
					if (textView != null)
					{
						textView.setVisibility(View.GONE);
					}
				}

				heading = trackInfoView.findViewById(R.id.description_heading);
				line = trackInfoView.findViewById(R.id.description_line);
				textView = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0)
				{
					if (heading != null)
					{
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null)
					{
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null)
					{
						textView.setText(trackInfoDescription);
						textView.setVisibility(View.VISIBLE);

						final ScrollView scrollView =
								(ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null)
						{
							// Posted so it runs after the current layout pass, once the
							// description text is in place.
							scrollView.post(new ScrollToPositionRunnableAlt(this, scrollView));
						}
					}
				}
				else
				{
					if (heading != null)
					{
						heading.setVisibility(View.GONE);
					}
					if (line != null)
					{
						line.setVisibility(View.GONE);
					}
					if (textView != null)
					{
						textView.setVisibility(View.GONE);
					}
				}
			}
		}
		// Getting track info.
		else if (id == 3)
		{
			AudioItem item = pendingItem;
			if (item != null)
			{
				// A live stream is queried only when its URL differs from lastBad7Html. An unchanged
				// stream finishes at once with empty metadata.
				if (item.getType().isLiveStream())
				{
					if (isNewUrl(item.getUri()))
					{
						// Kept set while the fetch runs, so onSaveInstanceState stores the item
						// and a recreated screen fetches it again.
						pendingItem = item;
						AudioItemLoadListenerAlt listener = new AudioItemLoadListenerAlt(this, item);
						MetadataFetchTask task = new MetadataFetchTask(listener);
						// Stored so onDestroy can cancel the running fetch.
						loadTask = task;
						task.execute(new String[] { item.getUri() });
					}
					else
					{
						// The same URL was already queried, so no fetch runs; finishTrackInfoLoad
						// clears the fetch state and posts the result with empty metadata.
						finishTrackInfoLoad(item, StreamMetadata.empty());
					}
				}
				else
				{
					pendingItem = item;
					TrackInfoLoadedListenerAlt listener = new TrackInfoLoadedListenerAlt(this, item);
					// Asset items are read through an AssetFileDescriptor; other items go to
					// StreamLoadTask by URI.
					if (item.isAsset())
					{
						MetadataLoadTask task = new MetadataLoadTask(listener);
						loadTask = task;

						try
						{
							String itemPath = item.getUri();
							String folder = playlist != null ? playlist.getFolder() : null;
							// Asset tracks are opened relative to the playlist folder when the
							// folder is non-empty.
							String path = folder != null && !"".equals(folder)
									? folder + "/" + itemPath : itemPath;

							// Example: folder "music" and item "a.mp3" open "music/a.mp3"; an
							// empty or missing folder opens "a.mp3".
							task.execute(new AssetFileDescriptor[] { getAssets().openFd(path) });
						}
						catch (IOException e)
						{
							// A failed open clears the fetch state and posts TrackLoadRunnableAlt
							// with the item to the main thread.
							e.printStackTrace();
							loadTask = null;
							pendingItem = null;
							if (handler != null)
							{
								handler.post(new TrackLoadRunnableAlt(
										this, item));
							}
						}
					}
					else
					{
						StreamLoadTask task = new StreamLoadTask(listener);
						loadTask = task;
						task.execute(new String[] { item.getUri() });
					}
				}
			}
			else if (handler != null)
			{
				// Without a pending item, a runnable is posted to the handler.
				handler.post(new UnableToLoadRunnableAlt(
						this));
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(final Menu menu)
	{
		MenuItem menuItem;

		// The checked entries are set from stored preferences each time the menu is about to show.
		menuItem = menu.findItem(R.id.shuffle_mode);
		if (menuItem != null)
		{
			SubMenu subMenu = menuItem.getSubMenu();
			if (subMenu != null)
			{
				PlaylistMode playlistMode = getShuffleMode();
				// Checks the submenu entry that matches the stored mode.
				menuItem = subMenu.findItem(playlistMode == PlaylistMode.SEQUENTIAL ?
						R.id.shuffle_mode_off :
								R.id.shuffle_mode_on);
				if (menuItem != null)
				{
					menuItem.setChecked(true);
				}
			}
		}

		menuItem = menu.findItem(R.id.repeat_mode);
		if (menuItem != null)
		{
			SubMenu subMenu = menuItem.getSubMenu();
			if (subMenu != null)
			{
				int which;
				RepeatMode repeatMode = getRepeatMode();
				switch (repeatMode)
				{
					case OFF:
						which = R.id.repeat_mode_off;
						break;
					case ONE_TRACK:
						which = R.id.repeat_mode_single;
						break;
					case ALL_TRACKS:
						which = R.id.repeat_mode_all;
						break;
					default:
						// An unexpected mode checks the off entry.
						which = R.id.repeat_mode_off;
						break;
				}
				menuItem = subMenu.findItem(which);
				if (menuItem != null)
				{
					menuItem.setChecked(true);
				}
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();

		// Only an expandable playlist is reloaded. EXPANDED expands it again, SAVED loads a saved
		// copy up to 24 h old, and any other status does nothing.
		if (playlistExpandable)
		{
			ActivityLifecycle.onRestart();

			// readStatus gives the status the manager last stored, which may come from a job that
			// ran while this screen was stopped.
			PlaylistStatus status = Audio136227_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED)
			{
				expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED)
			{
				long maxAgeMillis = 24 * 60 * 60 * 1000L;
				loadPlaylist(maxAgeMillis);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(final Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);

		// Applied in onResume, once the list view is available, then cleared.
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		if (listState != null)
		{
			ListView listView = getListView();
			listView.onRestoreInstanceState(listState);
			listState = null;
		}

		ActivityLifecycle.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance()
	{
		configChanging = true;

		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(final Bundle outState)
	{
		super.onSaveInstanceState(outState);

		ListView listView = getListView();
		// Kept in the field as well, so an onResume without recreation applies it again.
		listState = listView.onSaveInstanceState();
		outState.putParcelable("listState", listState);

		// Stored only when present, so onCreate reads null otherwise.
		if (pendingItem != null)
		{
			outState.putParcelable("GettingTrackInfo", pendingItem);
		}

		// Remember the last stream URL so an unchanged stream is not queried again.
		outState.putString("LastBad7Html", lastBad7Html);

		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is stored only while the dialog shows. Otherwise onCreate falls back
		// to 0.
		if (showingTrackInfo && trackInfoView != null)
		{
			final View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null)
			{
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);

		outState.putBoolean("StartProgressWhenActionReady", progressWhenReady);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

		// onCreate shows this text again as the title.
		outState.putString("StatusText", statusText);
	}

	/*
	 * Called when the activity is visible and running.
	 */
	@Override
	protected void onStart()
	{
		super.onStart();

		ActivityLifecycle.onStart(this);

		{
			final ActionBar actionBar = getSupportActionBar();
			ThemeUtils.updateActionBar(actionBar, themeIndex);
		}

		// Find out which player type to use.
		playerType = PodcastPreferences.getPlayerType(this);

		// Binds only once per start. onStop clears both flags after unbinding.
		if (serviceConnected == false && bindRequested == false)
		{
			// Set before bindService, so an onStop that comes before the connection still unbinds.
			bindRequested = true;

			// Bind to the audio service if it is not already bound. The OS
			// will create a new service object for us if it does not
			// already exist.
			Intent intent = new Intent("com.norvavio.organtunggalberkah.audio.action.START", null, this,
					AudioService.class);
			intent.putExtra("com.norvavio.organtunggalberkah.extra.PLAYER_TYPE", 0);
			bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
		}

		// Register for intents.
		if (audioServiceReceiver == null)
		{
			// Filter for package intents.
			IntentFilter serviceFilter = new IntentFilter("com.norvavio.organtunggalberkah.broadcast.STATE_CHANGED");
			serviceFilter.addAction("com.norvavio.organtunggalberkah.broadcast.NOW_PLAYING_TEXT_CHANGED");
			serviceFilter.addAction("com.norvavio.organtunggalberkah.broadcast.POSITION_CHANGED");
			serviceFilter.addAction("com.norvavio.organtunggalberkah.broadcast.TRACK_CHANGED");
			serviceFilter.addAction("com.norvavio.organtunggalberkah.broadcast.ERROR");
			serviceFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio136227$AudioServiceReceiver(this);
			// Each receiver is created and registered only while its field is null, so it is never
			// registered twice.
			if (audioServiceReceiver != null)
			{
				registerReceiver(audioServiceReceiver, serviceFilter);
			}
		}

		if (ringtoneReceiver == null)
		{
			// Filter for package intents.
			IntentFilter filter = new IntentFilter("com.norvavio.organtunggalberkah.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.norvavio.organtunggalberkah.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Audio136227$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null)
			{
				registerReceiver(ringtoneReceiver, filter);
			}
		}

		if (playlistReceiver == null)
		{
			// Filter for package intents.
			IntentFilter filter = new IntentFilter(
					"com.norvavio.organtunggalberkah.Audio136227.PlaylistManager.broadcast.PLAYLIST_LOADED");
			// PLAYLIST_SAVED is listed, but its handler changes nothing.
			filter.addAction("com.norvavio.organtunggalberkah.Audio136227.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.norvavio.organtunggalberkah.Audio136227.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.norvavio.organtunggalberkah.Audio136227.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.norvavio.organtunggalberkah.Audio136227.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Audio136227$PlaylistManagerReceiver(this);
			if (playlistReceiver != null)
			{
				registerReceiver(playlistReceiver, filter);
			}
		}

		// Brings the seek bar, times and buttons up to date with the service.
		updateSeekBar();
	}

	@Override
	protected void onStop()
	{
		super.onStop();

		// Saving here leaves a current copy for the next start to load instead of expanding.
		if (playlistExpandable)
		{
			// Saves only when the manager is not already saving or expanding.
			if (!Audio136227_PlaylistManager
					.isSavingOrExpanding(this))
			{
				savePlaylist();
			}
		}

		if (infoTask != null)
		{
			infoTask.cancel(true);
			infoTask = null;
		}

		// Unbinds a made or a pending connection. The flags are reset so the next onStart binds
		// again.
		if (serviceConnected || bindRequested)
		{
			// The bind is undone even when the connection has not arrived yet, since bindRequested
			// alone is enough to get here.
			unbindService(playerConnection);
			serviceConnected = false;
			bindRequested = false;
		}

		if (audioServiceReceiver != null)
		{
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}

		if (ringtoneReceiver != null)
		{
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}

		if (playlistReceiver != null)
		{
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}

		// Clear references to the views to avoid memory leaks.
		trackTitleView = null;
		// updateSeekBar and resetSeekBar look the seek bar up again, and setTrackTitle finds the
		// title view again.
		seekBar = null;

		// The refresh item's progress view is dropped, and progressWhenReady is cleared.
		hideProgressIndicator();

		// The hook runs last, after every receiver is gone and the spinner is cleared.
		ActivityLifecycle.onStop(this);
	}

	@Override
	protected void onUserLeaveHint()
	{
	}

	/**
	 * Last stream URL queried. It survives recreation through the saved state.
	 */
	volatile String lastBad7Html;
	AudioItem pendingItem;
	TrackInfoTask loadTask;

	private int displayRotation = -1;

	/**
	 * Marks index as current, hands the list to the service and asks it to play that index; with
	 * no adapter item or no service, only the current index changes. The first play also binds the
	 * service when it is not connected.
	 */
	private void playTrack(final int index)
	{
		if (playlist != null)
		{
			// The current index is set before the service is handed the list.
			playlist.setCurrentIndex(index);
		}

		// Get the item from the list.
		AudioItem audioItem = (AudioItem) getListAdapter().getItem(index);
		if (audioItem != null && audioService != null)
		{
			audioService.setPlaylist(playlist);
			audioService.applyPlaylist();
			audioService.setAutoResume(false);

			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.norvavio.organtunggalberkah.extra.TRACK_INDEX", index);
			startService(intent);

			// Cleared so updateSeekBar reads the now-playing text into the title again.
			trackTitleView = null;

			// When not connected yet, the play intent is also used to bind. Otherwise the seek bar
			// is refreshed at once.
			if (serviceConnected == false)
			{
				// bindRequested lets onStop unbind this connection even before it is made.
				bindRequested = true;

				// Bind to Service if it is not already bound. The OS will
				// create a new Service object for us if it does not
				// already exist.
				bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
			}
			else
			{
				updateSeekBar();
			}
		}
	}

	/**
	 * Telephony is assumed unless the manager reports PHONE_TYPE_NONE. A missing manager counts as
	 * having telephony.
	 */
	private boolean hasTelephony()
	{
		boolean result = true;

		TelephonyManager telMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (telMgr != null)
		{
			int type = telMgr.getPhoneType();
			if (type == TelephonyManager.PHONE_TYPE_NONE)
			{
				result = false;
			}
		}

		return result;
	}

	// Builds the "listening to" text for an item: title, details in parentheses and optionally its URI.
	private String getTrackLabel(final AudioItem item)
	{
		String label;

		if (item != null)
		{
			label = item.getTitle();
			if (label != null && label.length() > 0)
			{
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();

				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear = year != null && year.length() > 0;

				if (hasArtist || hasAlbum || hasYear)
				{
					// Example: title "Song", artist "A", no album and year "1999" give "Song (A,
					// 1999)".
					String details = label + " (";
					if (hasArtist)
					{
						details = details + artist;
						if (hasAlbum)
						{
							details = details + ", " + album;
						}
						if (hasYear)
						{
							details = details + ", " + year;
						}
					}
					else if (hasAlbum)
					{
						details = details + album;
						if (hasYear)
						{
							details = details + ", " + year;
						}
					}
					else if (hasYear)
					{
						details = details + year;
					}
					label = details + ")";
				}

				if (item.isUriShown())
				{
					if (label.length() > 0)
					{
						label = label + " ";
					}
					// With the URI shown, it follows after a space, as in "Song (A, 1999)" then a
					// space and the URI.
					label = label + item.getUri();
				}
			}
			else
			{
				// Without a title the URI alone is used, whether or not isUriShown is set.
				String uri = item.getUri();
				if (uri != null && uri.length() > 0)
				{
					label = item.getUri();
				}
				else
				{
					label = "";
				}
			}
		}
		else
		{
			label = "";
		}

		// An empty label stays empty so callers can fall back to the app name.
		return label.length() > 0 ? getString(R.string.listening_to, label) : "";
	}

	/**
	 * Text is taken first from the service's now-playing text (unless it is the no-track text)
	 * plus the URI when shown. If the service is not prepared, it comes from the list's current
	 * item. If all of that is empty, the app name is used.
	 */
	private Intent createShareIntent()
	{
		String message = "";

		if (audioService != null && audioService.isPrepared())
		{
			String nowPlaying = audioService.getNowPlayingText();
			if (nowPlaying != null && nowPlaying.length() > 0
					&& !nowPlaying.equals(getString(R.string.no_track)))
			{
				message = getString(R.string.listening_to, nowPlaying);
			}

			AudioItem audioItem = audioService.getCurrentItem();
			if (audioItem != null && audioItem.isUriShown())
			{
				if (message.length() > 0)
				{
					message = message + " ";
				}
				message = message + audioItem.getUri();
			}
		}
		else if (playlist != null && playlist.getCurrentIndex() != -1)
		{
			// An index of -1 means no current track; the message then stays empty and the app name
			// is used.
			message = getTrackLabel(playlist.getCurrentItem());
		}

		String text = message.length() == 0
				? getString(R.string.listening_to, ThemeUtils.getAppName(this, themeIndex))
				: message;

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		return intent;
	}

	// Even if we cannot load the metadata for the item, would prefer to
	// show whatever we can rather than issuing an error.
	private void finishTrackInfoLoad(final AudioItem item, final StreamMetadata metadata)
	{
		// Cleared before posting so a new fetch can start at once; TrackReadyRunnable applies the
		// result later.
		loadTask = null;
		pendingItem = null;
		if (handler != null)
		{
			// Posted to the handler, so the result is applied later on the UI thread.
			handler.post(new TrackReadyRunnable(this, item, metadata));
		}
	}

	private void updateShuffleIcon(final PlaylistMode playlistMode)
	{
		final ImageView shuffleIndicator =
				(ImageView) findViewById(R.id.indicator_shuffle);
		if (shuffleIndicator != null)
		{
			switch (playlistMode)
			{
				case SEQUENTIAL:
					shuffleIndicator.setImageDrawable(
							getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
				case SHUFFLE:
					shuffleIndicator.setImageDrawable(
							getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
					break;
				// Any mode other than SHUFFLE shows the off icon.
				default:
					shuffleIndicator.setImageDrawable(
							getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
			}
		}
	}

	/**
	 * The mode goes to both lists. The service list is reshuffled only when its tracks differ from
	 * this list, which has just been shuffled. The mode is persisted to PREFS_ACTIVITY_NAME.
	 */
	private void setShuffleMode(final PlaylistMode playlistMode, final String message)
	{
		if (playlist != null)
		{
			playlist.setPlaylistMode(playlistMode);
			if (playlistMode == PlaylistMode.SHUFFLE)
			{
				// The activity's list is shuffled first, so hasSameOrder below compares the
				// service list with the new order.
				playlist.shuffle();
			}
		}

		// Without a service, only the activity's list changes.
		Playlist servicePlaylist = null;
		if (audioService != null)
		{
			servicePlaylist = audioService.getPlaylist();
		}
		if (servicePlaylist != null)
		{
			servicePlaylist.setPlaylistMode(playlistMode);
			if (playlistMode == PlaylistMode.SHUFFLE)
			{
				boolean playlistSame;
				if (playlist == null)
				{
					playlistSame = false;
				}
				else
				{
					playlistSame = servicePlaylist.hasSameOrder(playlist);
				}
				if (!playlistSame)
				{
					servicePlaylist.shuffle();
				}
			}
		}

		updateShuffleIcon(playlistMode);

		SharedPreferences settings =
				getSharedPreferences(PREFS_ACTIVITY_NAME, Context.MODE_PRIVATE);
		if (settings != null)
		{
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null)
			{
				editor.putString(PREF_PLAYLIST_MODE, playlistMode.name());
				// commit writes synchronously, so the next getShuffleMode reads the new mode.
				editor.commit();
			}
		}

		if (message != null && message.length() > 0)
		{
			showToast(message);
		}
	}

	private void updateRepeatIcon(final RepeatMode repeatMode)
	{
		final ImageView repeatIndicator =
				(ImageView) findViewById(R.id.indicator_repeat);
		if (repeatIndicator != null)
		{
			switch (repeatMode)
			{
				case OFF:
					repeatIndicator.setImageDrawable(
							getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
				case ONE_TRACK:
					repeatIndicator.setImageDrawable(
							getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
					break;
				case ALL_TRACKS:
					repeatIndicator.setImageDrawable(
							getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
					break;
				default:
					repeatIndicator.setImageDrawable(
							getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
			}
		}
	}

	/**
	 * The mode goes to the service and the list, then to PREFS_ACTIVITY_NAME, which getRepeatMode
	 * reads first.
	 */
	private void setRepeatMode(final RepeatMode repeatMode, final String message)
	{
		if (audioService != null)
		{
			audioService.setRepeatMode(repeatMode);
		}

		if (playlist != null)
		{
			playlist.setRepeatMode(repeatMode);
		}

		updateRepeatIcon(repeatMode);

		SharedPreferences settings =
				getSharedPreferences(PREFS_ACTIVITY_NAME, Context.MODE_PRIVATE);
		if (settings != null)
		{
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null)
			{
				editor.putString(PREF_REPEAT_MODE, repeatMode.name());
				editor.commit();
			}
		}

		if (message != null && message.length() > 0)
		{
			showToast(message);
		}
	}

	/**
	 * resumeUpdates false forces the idle look, with play visible. True shows pause whenever the
	 * service holds this list, whatever its player state.
	 */
	private void updatePlayButtons(final boolean resumeUpdates)
	{
		final boolean playing;
		if (resumeUpdates == false)
		{
			playing = false;
		}
		else
		{
			playing = isPlayingCurrent() ? true : false;
		}

		// Make sure the buttons are initialized.
		if (playButton == null)
		{
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null)
		{
			if (playing)
			{
				// Exactly one of play and pause is visible after this, when both views are found.
				playButton.setVisibility(View.GONE);
			}
			else
			{
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if (pauseButton == null)
		{
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null)
		{
			if (playing)
			{
				pauseButton.setVisibility(View.VISIBLE);
			}
			else
			{
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	private void refreshList(final ListView listView)
	{
		if (listView != null)
		{
			// The adapter is created once and afterwards only given the new playlist.
			if (getListAdapter() == null)
			{
				setListAdapter(new PlaylistAdapter(
						this,
						playlist,
						R.layout.audio_list_row_audio136227));
			}
			else
			{
				PlaylistAdapter playlistAdapter = (PlaylistAdapter) getListAdapter();
				if (playlistAdapter != null)
				{
					// Only the playlist is swapped, so the adapter object stays attached to the
					// list view.
					playlistAdapter.setPlaylist(playlist);
				}
			}

			{
				// Restore the previous track index and scroll
				// position.
				SharedPreferences settings =
						getPreferences(MODE_PRIVATE);
				if (settings != null)
				{
					// Example: a saved index 12 and top -30 show row 12 with its top 30 pixels
					// above the list edge, as it was when saved.
					int listIndex = settings.getInt(PREF_LIST_INDEX, 0);
					int listTop = settings.getInt(PREF_LIST_TOP, 0);

					// Restores the first visible row and its pixel offset saved by
					// savePlaybackState. Both default to 0.
					getListView().setSelectionFromTop(listIndex, listTop);
				}
			}

			// A pending refresh starts track 0 only when the service asks to play by itself
			// (shouldAutoPlay), or is idle on another list.
			if (refreshPending && playlist != null && audioService != null)
			{
				boolean sameList = playlist.isSamePlaylist(audioService.getPlaylist());
				// Example: the service idles on another list, so track 0 of this list starts; if
				// it idles on this list, nothing starts unless shouldAutoPlay is true.
				if (audioService.shouldAutoPlay() || (audioService.isIdle() && !sameList))
				{
					playTrack(0);
				}
				refreshPending = false;
			}
		}
	}

	/**
	 * Null is never new. Otherwise a URL is new when it differs from lastBad7Html.
	 */
	private boolean isNewUrl(final String url)
	{
		boolean result;

		if (url == null)
		{
			result = false;
		}
		else if (url.equals(lastBad7Html)) // Be sure to call an object's equals method, and not the other way around, if you want to avoid a NullPointerException.
		{
			result = false;
		}
		else
		{
			result = true;
		}

		return result;
	}

	/**
	 * Fills the track info fields from an item and its stream metadata. With metadata, the title
	 * gets the song after a blank line, and the status text lists listeners and bitrate. Artist,
	 * album and year are always cleared. The item must not be null.
	 */
	static void showTrackInfo(final Audio136227 activity, final AudioItem item,
			final StreamMetadata stream)
	{
		// StreamMetadata.empty() is compared by identity, so only that shared instance counts as
		// no metadata.
		if (stream != null && stream != StreamMetadata.empty())
		{
			String separator = System.getProperty("line.separator");
			if (stream.getSongTitle().length() > 0)
			{
				// Example: title "Radio" and song "Live" give "Radio", two line separators, then
				// "Live".
				activity.trackInfoTitle = item.getTitle() + separator + separator + stream.getSongTitle();
			}
			else
			{
				activity.trackInfoTitle = item.getTitle();
			}
			// A status of 0 shows as offline and any other value as online.
			activity.trackInfoShoutcast = (stream.getStatus() != 0) ?
					activity.getString(R.string.metadata_status_online) :
					activity.getString(R.string.metadata_status_offline);
			// The listener counts, peak, maximum and bitrate each follow on their own line.
			activity.trackInfoShoutcast += separator +
					activity.getString(R.string.metadata_current_listeners,
							stream.getCurrentListeners(), stream.getUniqueListeners()) +
					separator +
					activity.getString(R.string.metadata_peak_listeners,
							stream.getPeakListeners()) +
					separator +
					activity.getString(R.string.metadata_max_listeners,
							stream.getMaxListeners()) +
					separator +
					activity.getString(R.string.metadata_bitrate,
							stream.getBitrate());
		}
		else
		{
			activity.trackInfoTitle = item.getTitle();
			activity.trackInfoShoutcast = "";
		}

		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoDescription = item.getDescription();
	}

	/**
	 * A single Toast is reused, so a new message replaces the one showing. Null or empty text is
	 * ignored.
	 */
	private void showToast(final String text)
	{
		if (text != null && text.length() > 0)
		{
			if (toast == null)
			{
				// Created once with empty text; setText changes it for each later message.
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null)
			{
				toast.setText(text);
				toast.show();
			}
		}
	}

	/**
	 * Throws IllegalArgumentException for any type other than ringtone, notification or alarm.
	 */
	private String getRingtoneTypeName(final int type)
	{
		String typeName;

		switch (type)
		{
			case RingtoneManager.TYPE_RINGTONE:
				typeName = getString(R.string.ringtone);
				break;

			case RingtoneManager.TYPE_NOTIFICATION:
				typeName = getString(R.string.notification_sound);
				break;

			case RingtoneManager.TYPE_ALARM:
				typeName = getString(R.string.alarm_sound);
				break;

			default:
				throw new IllegalArgumentException("Invalid type: " + type);
		}

		return typeName;
	}

	/**
	 * Needs mounted external storage and a valid index. Live streams are refused, and the ringtone
	 * type is refused without telephony. The actual work is left to SetRingtoneService.
	 */
	private void setAsRingtone(final int trackPosition, final int ringtoneType)
	{
		// "mounted" is the value of Environment.MEDIA_MOUNTED, so any other storage state refuses
		// every type.
		if ("mounted".equals(Environment.getExternalStorageState()))
		{
			if (playlist != null)
			{
				AudioItem audioItem;

				if (playlist.isValidIndex(trackPosition))
				{
					audioItem = playlist.getItem(trackPosition);
				}
				else
				{
					audioItem = null;
				}

				if (audioItem != null)
				{
					if (audioItem.getType().isLiveStream())
					{
						Toast.makeText(
								Audio136227.this,
								getString(
										R.string.unable_to_set_live_stream,
										getRingtoneTypeName(ringtoneType)),
										Toast.LENGTH_LONG).show();
					}
					else if (hasTelephony() == false &&
							ringtoneType == RingtoneManager.TYPE_RINGTONE)
					{
						Toast.makeText(
								Audio136227.this,
								R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG).show();
					}
					else
					{
						// Let the SetRingtoneService set this track.
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.norvavio.organtunggalberkah.SetRingtoneService.AUDIO_ITEM", audioItem);
						intent.putExtra("com.norvavio.organtunggalberkah.SetRingtoneService.AUDIO_FOLDER",
								playlist.getFolder());
						intent.putExtra("com.norvavio.organtunggalberkah.SetRingtoneService.RINGTONE_TYPE",
								ringtoneType);
						startService(intent);
					}
				}
				else
				{
					Toast.makeText(Audio136227.this,
							R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				}
			}
			else
			{
				Toast.makeText(
						Audio136227.this,
						R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
			}
		}
		else
		{
			// Without mounted storage nothing else is checked; the message names the requested
			// type.
			Toast.makeText(
					Audio136227.this,
					getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)),
					Toast.LENGTH_LONG).show();
		}
	}

	final void updateSeekBar()
	{
		// Looked up on every call because onStop nulls seekBar.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null)
		{
			// The bar is enabled only while the service holds this list; otherwise it is disabled
			// and left as it is.
			if (audioService != null && isPlayingCurrent())
			{
				seekBar.setEnabled(true);

				boolean started = audioService.isPrepared();
				if (started)
				{
					// The max is the duration and the progress the position, both from the
					// service, so POSITION_CHANGED values fit the same scale.
					seekBar.setMax(audioService.getDuration());

					if (trackTitleView == null)
					{
						// trackTitleView is null after playTrack or onStop, which makes this pull
						// the now-playing text again.
						setTrackTitle(audioService.getNowPlayingText());
					}

					int currentPos = audioService.getPosition();
					// -1 is treated as an unknown position and shown as 0:00.
					if (currentPos != -1)
					{
						seekBar.setProgress(currentPos);
						setCurrentTime(TimeFormatter.format(currentPos));
					}
					else
					{
						seekBar.setProgress(0);
						setCurrentTime(TIME_ZERO);
					}
					int totalTime = audioService.getDuration();
					// -1 is treated as an unknown duration and shown as 0:00.
					if (totalTime != -1)
					{
						setTotalTime(TimeFormatter.format(totalTime));
					}
					else
					{
						setTotalTime(TIME_ZERO);
					}

					boolean playing = audioService.isPlaying();
					if (playing)
					{
						// progressUpdater is scheduled 1 s ahead only while playing.
						seekBar.postDelayed(progressUpdater, 1000L);
					}
				}
				else
				{
					// An unprepared service leaves the bar at 0 and the time texts as they were.
					seekBar.setProgress(0);
				}

				// The listener is set again on every update, whether or not the service is
				// prepared.
				seekBar.setOnSeekBarChangeListener(new SeekBarListener(this));

				// The buttons follow isPlaying, so a paused track shows play even though this list
				// is current.
				updatePlayButtons(audioService.isPlaying());
			}
			else
			{
				seekBar.setEnabled(false);
			}
		}
	}

	final void setCurrentTime(final String time)
	{
		if (currentTimeView == null)
		{
			// The view is cached after the first successful lookup; when it is missing, the call
			// does nothing.
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null)
		{
			currentTimeView.setText(time);
		}
	}

	/**
	 * Posted by updateSeekBar one second ahead while the service is playing.
	 */
	Runnable progressUpdater = new ProgressTaskAlt(this);

	/**
	 * True when the service holds this list, whatever its player state.
	 */
	final boolean isPlayingCurrent()
	{
		boolean result;

		if (this.audioService != null && playlist != null &&
				playlist.isSamePlaylist(audioService.getPlaylist()))
		{
			result = true;
		}
		else
		{
			result = false;
		}

		return result;
	}

	final void setTrackTitle(final String name)
	{
		// statusText changes even when no title view can be found, so the text survives
		// recreation.
		statusText = name;

		if (trackTitleView == null)
		{
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null)
		{
			trackTitleView.setText(name);
		}
	}

	private void setTotalTime(final String time)
	{
		if (totalTimeView == null)
		{
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeView != null)
		{
			totalTimeView.setText(time);
		}
	}

	/**
	 * The stored preference wins, and OFF is used when nothing is stored. The stored name must
	 * match a RepeatMode constant, or valueOf throws. The playlist and service are consulted only
	 * when there are no settings.
	 */
	final RepeatMode getRepeatMode()
	{
		RepeatMode result = null;

		SharedPreferences settings =
				getSharedPreferences(PREFS_ACTIVITY_NAME, Context.MODE_PRIVATE);
		if (settings != null)
		{
			String repeatModeName = settings.getString(PREF_REPEAT_MODE,
					RepeatMode.OFF.name());
			result = RepeatMode.valueOf(repeatModeName);
		}

		// result is null here only when getSharedPreferences returned null.
		if (result == null)
		{
			if (playlist != null)
			{
				result = playlist.getRepeatMode();
			}
			else
			{
				if (audioService != null)
				{
					result = audioService.getRepeatMode();
				}
				else
				{
					result = RepeatMode.OFF;
				}
			}
		}

		return result;
	}

	/**
	 * Same order as getRepeatMode, with SEQUENTIAL as the default.
	 */
	final PlaylistMode getShuffleMode()
	{
		PlaylistMode result = null;

		SharedPreferences settings =
				getSharedPreferences(PREFS_ACTIVITY_NAME, Context.MODE_PRIVATE);
		if (settings != null)
		{
			String playlistModeName = settings.getString(PREF_PLAYLIST_MODE,
					PlaylistMode.SEQUENTIAL.name());
			result = PlaylistMode.valueOf(playlistModeName);
		}

		if (result == null)
		{
			if (playlist != null)
			{
				result = playlist.getPlaylistMode();
			}
			else
			{
				if (audioService != null)
				{
					result = audioService.getPlaylistMode();
				}
				else
				{
					result = PlaylistMode.SEQUENTIAL;
				}
			}
		}

		return result;
	}

	private void savePlaybackState()
	{
		// Save the list position and current track.
		View itemView;
		int index;
		int top;

		// top is the pixel offset of the first visible row, or 0 when no row is laid out.
		index = getListView().getFirstVisiblePosition();
		itemView = getListView().getChildAt(0);

		if (itemView == null)
		{
			top = 0;
		}
		else
		{
			top = itemView.getTop();
		}

		SharedPreferences settings =
				getPreferences(MODE_PRIVATE);
		if (settings != null)
		{
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null)
			{
				editor.putInt(PREF_LIST_INDEX, index);
				editor.putInt(PREF_LIST_TOP, top);

				// The player state and current track are saved only when a playlist exists.
				if (playlist != null)
				{
					// The player state is stored by name and the current index as is, -1 included.
					editor.putString(PREF_PLAYER_STATE, playlist.getPlayerState().name());
					editor.putInt(PREF_CURRENT_TRACK, playlist.getCurrentIndex());
				}

				editor.commit();
			}
		}
	}

	/**
	 * Added to adapter positions to get playlist indexes.
	 */
	private int listOffset;

	/**
	 * Hands an asset-path playlist and the resource array ids to the manager and asks it to save
	 * after expanding. If the build returns null, the current list is shown again instead.
	 */
	final void expandPlaylist()
	{
		final Intent intent =
				new Intent(ACTION_EXPAND_PLAYLIST,
						null,
						getApplicationContext(),
						Audio136227_PlaylistManager.class);

		// No tracks are set on this list; the four array ids added below name where they come
		// from.
		Playlist playlistToExpand =
				new PlaylistBuilder(this)
				.setPath(ASSET_PLAYLIST_PATH)
				.setLoadMode(PlaylistLoadMode.AUTOMATIC)
				.setPlaylistMode(getShuffleMode())
				.setRepeatMode(getRepeatMode())
				.setOwnerClassName(this.getClass().getName())
				.build();

		if (playlistToExpand != null)
		{
			// Set before startService, because the manager takes the playlist from this static
			// slot.
			Audio136227_PlaylistManager.setCurrentPlaylist(playlistToExpand);

			intent.putExtra("com.norvavio.organtunggalberkah.PlaylistManager.extra.FILES_RES_ID",
					R.array.Audio136227_track_files);
			intent.putExtra("com.norvavio.organtunggalberkah.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Audio136227_track_titles);
			intent.putExtra("com.norvavio.organtunggalberkah.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Audio136227_track_descriptions);
			intent.putExtra("com.norvavio.organtunggalberkah.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Audio136227_track_types);

			intent.putExtra("com.norvavio.organtunggalberkah.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
			intent.putExtra("com.norvavio.organtunggalberkah.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

			startService(intent);

			// Show a progress indicator in the action bar while the
			// playlist manager expands the playlist.
			showProgressIndicator();
		}
		else
		{
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG)
			.show();

			// refreshList shows the current list again; no spinner is started.
			refreshList(getListView());
		}
	}

	/**
	 * The manager answers with a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast.
	 */
	private void loadPlaylist(final long maxAgeMillis)
	{
		final Intent intent =
				new Intent(ACTION_LOAD_PLAYLIST,
						null,
						this,
						Audio136227_PlaylistManager.class);

		intent.putExtra("com.norvavio.organtunggalberkah.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		// Example: onCreate sends 86,400,000 for 24 hours, or 0 when track info is needed.
		intent.putExtra("com.norvavio.organtunggalberkah.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
	}

	/**
	 * Sends the current list to the manager to be written under PLAYLIST_FILENAME; onStop and the
	 * loaded-list handler call it.
	 */
	final void savePlaylist()
	{
		Intent intent =
				new Intent(ACTION_SAVE_PLAYLIST,
						null,
						this,
						Audio136227_PlaylistManager.class);

		intent.putExtra("com.norvavio.organtunggalberkah.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		// Set before startService so the manager saves this list.
		Audio136227_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	/**
	 * Without a refresh item yet, the request is remembered in progressWhenReady.
	 */
	private void showProgressIndicator()
	{
		if (refreshMenuItem != null)
		{
			// The indeterminate progress layout replaces the refresh icon as the item's action
			// view.
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			// Cleared once the spinner shows, so onCreateOptionsMenu does not show it again.
			progressWhenReady = false;
		}
		else
		{
			progressWhenReady = true;
		}
	}

	/**
	 * Clears both the spinner and any pending request, so a later menu creation shows none.
	 */
	final void hideProgressIndicator()
	{
		if (refreshMenuItem != null)
		{
			// setActionView(null) gives the refresh item its icon back.
			refreshMenuItem.setActionView(null);
		}
		progressWhenReady = false;
	}
}
