/*
 * A list screen that shows one playlist of audio tracks and drives a bound AudioService to play
 * it. It offers play, pause, previous and next, shuffle and repeat, a seek bar, track-info
 * dialogs, sharing, and setting a track as ringtone, notification or alarm sound. onCreate either
 * builds a fixed playlist from resource arrays or asks Audio136243_PlaylistManager to load or
 * expand a stored one; the manager's broadcasts come back through the playlist manager receiver.
 * onStart binds the service and registers three receivers, and onStop undoes both, so service
 * events reach the screen only between them. The fields playlist, audioService and statusText are
 * shared with the receivers, and isPlayingThisPlaylist gates most playback updates.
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

import java.io.File;
import java.io.IOException;

public class Audio136243 extends SherlockListActivity implements View.OnClickListener
{
	static boolean verbose = true;
	/**
	 * Shared by all instances; onCreate asks it whether the action bar should show the home-as-up
	 * affordance for the "list" screen.
	 */
	private static HomeAsUpHelper homeAsUpHelper = new HomeAsUpHelper();

	// Preferences file holding the shuffle and repeat modes.
	private static final String CP_FILE = "com.norvavio.organtunggalberkah.AudioActivity";
	/**
	 * Keys in CP_FILE whose values are enum names, read back with valueOf in getShuffleMode and
	 * getRepeatMode.
	 */
	private static final String CONF_PLAYLIST_MODE = "PLAYLIST_MODE";
	private static final String CONF_REPEAT_MODE = "REPEAT_MODE";

	/**
	 * Maximum age sent with a load request: 24 × 60 × 60 × 1000 = 86,400,000 ms, one day.
	 */
	private static final long DEFAULT_REFRESH_AGE = 24L * 60L * 60L * 1000L;

	/**
	 * Each receiver field is non-null only between its registration in onStart and its
	 * unregistration in onStop.
	 */
	private Audio136243$PlaylistManagerReceiver playlistManagerReceiver;
	private android.os.AsyncTask backgroundTask;
	private View trackInfoView;

	/** Track information shown in the track info dialog. */
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;

	/**
	 * Item whose track info is being fetched. It is written to the saved state under
	 * GettingTrackInfo, and onPrepareDialog reads it when dialog 3 is prepared.
	 */
	AudioItem pendingItem;
	/**
	 * Running metadata task. fetchTrackInfo clears it when a result arrives, and onDestroy cancels
	 * it.
	 */
	TrackInfoTask loadTask;

	/**
	 * Used to avoid fetching again if we got the same bogus web page from an
	 * audio stream before.
	 */
	volatile String lastBad7Html;

	/**
	 * True when the playlist manager can expand the track list rather than it being built from
	 * fixed resources; it gates saving in onStop and reloading in onRestart.
	 */
	private boolean playlistExpandable;
	/**
	 * Reset in onCreate. While it is true, bindListAdapter may start track 0, and it then clears
	 * the flag.
	 */
	boolean pendingListRefresh;
	private boolean retainingConfig;
	/**
	 * List scroll state from onRestoreInstanceState; onResume applies it once and drops it.
	 */
	private Parcelable listState;
	private MenuItem refreshMenuItem;
	/**
	 * Set when showProgressIndicator runs before the refresh menu item exists; onCreateOptionsMenu
	 * then shows the spinner.
	 */
	private boolean progressPending;
	/**
	 * Whether the options menu keeps the refresh action; carried across recreation in the saved
	 * state.
	 */
	private boolean needRefreshAction;

	/** Currently showing track information in a dialog? */
	boolean showingTrackInfo;

	/**
	 * Added to list positions to get playlist indices, and subtracted for the reverse direction.
	 */
	private int listOffset;
	Playlist playlist;
	android.os.AsyncTask playlistHolder;
	SeekBar seekBar;
	TextView currentTimeView;
	private TextView totalTimeView;
	private TextView trackTitleView;
	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;
	/**
	 * Last text given to setTrackTitle. The service receiver compares it with the no-track string,
	 * and it is restored on recreation.
	 */
	String statusText;
	AudioService audioService;
	private Audio136243$AudioServiceReceiver audioServiceReceiver;
	boolean cacheServiceBound;
	AudioCacheService cacheService;
	private Audio136243$SetRingtoneReceiver setRingtoneReceiver;
	/**
	 * -1 means not yet resolved; onCreate fills it from ThemeUtils once.
	 */
	int themeStyle = -1;
	private PlayerType playerType = PlayerType.STREAM;
	private Toast toast = null;
	boolean bound = false;
	private boolean bindRequested = false;
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareAvailable = true;
	boolean blinkVisible = false;
	/**
	 * Built during field initialisation on the thread that creates the activity, so runnables
	 * posted to it run on that thread's looper.
	 */
	private final Handler handler = new Handler();
	/**
	 * Display rotation read at the end of onCreate; stays -1 if no display is returned.
	 */
	private int lastRotation = -1;

	/**
	 * Each connection object is built once per activity, so bindService and unbindService receive
	 * the same instance.
	 */
	private ServiceConnection serviceConnection = new AudioServiceConnection(this);
	private ServiceConnection cacheConnection = new CacheServiceConnection3(this);

	/**
	 * startBlinking and stopBlinking drive this controller, which toggles the current-time view
	 * through TimeBlinkToggle.
	 */
	BlinkController timeBlinker = new BlinkController(new TimeBlinkToggle(this));
	/**
	 * refreshSeekBar posts this on the seek bar one second ahead while the service plays.
	 */
	Runnable progressUpdater = new ProgressUpdater3(this);

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);

		// The music controls come from a stub. setInflatedId(View.NO_ID) leaves the inflated root
		// without an id, and the stub is hidden if inflation returns nothing.
		ViewStub musicControls = (ViewStub) findViewById(R.id.music_controls);
		if (musicControls != null)
		{
			musicControls.setLayoutResource(R.layout.music_controls);
			musicControls.setInflatedId(View.NO_ID);
			View innerView = musicControls.inflate();
			if (innerView == null)
			{
				musicControls.setVisibility(View.GONE);
			}
			else
			{
				TextView trackTitle = (TextView) innerView.findViewById(R.id.track_title);
				if (trackTitle != null)
				{
					// A colour string that ColorParser rejects leaves the title with its layout
					// colour.
					try
					{
						trackTitle.setTextColor(ColorParser.parseColor("#bebebe"));
					}
					catch (IllegalArgumentException e)
					{
						// ignore
					}
				}
			}
		}

		// Buttons are looked up only when not yet cached, and each control that exists sends its
		// clicks to onClick.
		if (playButton == null)
		{
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null)
		{
			playButton.setOnClickListener(this);
		}
		if (pauseButton == null)
		{
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null)
		{
			pauseButton.setOnClickListener(this);
		}
		ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
		if (prevButton != null)
		{
			prevButton.setOnClickListener(this);
		}
		ImageButton nextButton = (ImageButton) findViewById(R.id.next);
		if (nextButton != null)
		{
			nextButton.setOnClickListener(this);
		}
		View shuffleBox = findViewById(R.id.indicator_shuffle_box);
		if (shuffleBox != null)
		{
			shuffleBox.setOnClickListener(this);
		}
		View repeatBox = findViewById(R.id.indicator_repeat_box);
		if (repeatBox != null)
		{
			repeatBox.setOnClickListener(this);
		}

		if (themeStyle == -1)
		{
			themeStyle = ThemeUtils.getThemeId(this);
		}

		ActionBar ab = getSupportActionBar();
		if (ab != null)
		{
			ThemeUtils.configureActionBar(ab, false, homeAsUpHelper.shouldUseHomeAsUp(this, "list"));
			ThemeUtils.applyTheme(this, ab, themeStyle);
		}

		ListView listView = getListView();
		registerForContextMenu(listView);

		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null)
		{
			ImageLoader.load(backgroundImage, getResources(), R.drawable.audio136243_background_image);
		}
		View backgroundFrosting = findViewById(R.id.background_frosting);
		if (backgroundFrosting != null)
		{
			backgroundFrosting.setBackgroundColor(0x7F333333);
		}

		// True when a track-info fetch was running, or its dialog was showing, before the activity
		// was recreated.
		boolean trackInfoActive;
		if (savedInstanceState != null)
		{
			boolean wasShowingTrackInfo = showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastBad7Html = savedInstanceState.getString("LastBad7Html");
			pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			// A pending fetch counts as active track info even when the showing flag was false.
			trackInfoActive = pendingItem != null ? true : wasShowingTrackInfo;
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
				// Restoring the title also puts the same text back into statusText.
				setTrackTitle(statusText);
			}
			progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		else
		{
			trackInfoActive = false;
		}

		pendingListRefresh = false;
		// When no load is running, the playlist is either requested from the manager or built
		// here. Otherwise the running load answers through the playlist manager receiver.
		if (!Audio136243_PlaylistManager.isLoading(this))
		{
			// If the contents are hard-coded, the playlist will not be
			// expandable.
			playlistExpandable = Playlist.isExpandable(this,
					R.array.Audio136243_track_types, R.array.Audio136243_track_files);
			if (playlistExpandable)
			{
				needRefreshAction = true;
				// With track info active the maximum age is 0 instead of one day. The list is
				// bound later, when the manager's broadcast arrives.
				loadPlaylist((!showingTrackInfo && !trackInfoActive) ? DEFAULT_REFRESH_AGE : 0L);
			}
			else
			{
				// fixed list
				playlist = new PlaylistBuilder(this)
						.setPath("Audio136243/playlist_597308_495624_136243")
						.setTrackResources(this, R.array.Audio136243_track_files, R.array.Audio136243_track_titles,
								R.array.Audio136243_track_descriptions, R.array.Audio136243_track_types)
						.setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getShuffleMode())
						.setRepeatMode(getRepeatMode()).setOwnerClassName(getClass().getName()).build();
				// The fixed playlist exists already, so the adapter can be bound at once.
				bindListAdapter(listView);
			}
		}
		else
		{
			if (savedInstanceState == null)
			{
				// A fresh start during a load still needs the expandable flag; after recreation it
				// came from the saved state.
				playlistExpandable = Playlist.isExpandable(this,
						R.array.Audio136243_track_types, R.array.Audio136243_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Audio136243_PlaylistManager.isExpanding(this))
			{
				// During an expansion the refresh spinner is shown, or marked pending until the
				// menu exists.
				showProgressIndicator();
			}
		}

		// On this screen the hardware volume keys adjust the music stream.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActivityLifecycle.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
		BannerHelper.init(this);

		// Save the rotation to compare later
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null)
		{
			// getRotation returns one of the Surface rotation constants.
			lastRotation = display.getRotation();
		}
	} // end onCreate

	/**
	 * Updates the seek bar and the time fields for the current state of the
	 * service, if it is playing this playlist.
	 */
	final void refreshSeekBar()
	{
		// Looked up on every call because onStop clears the field.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null)
		{
			// The bar is enabled only while the service plays this playlist; otherwise it is
			// disabled and its progress is left as it was.
			if (audioService != null && isPlayingThisPlaylist())
			{
				seekBar.setEnabled(true);
				// An unprepared player reports no usable duration, so only the progress is reset
				// to 0 and the time fields are untouched.
				if (audioService.isPrepared())
				{
					int totalTime = audioService.getDuration();
					// Max is the service duration, so progress must use the same unit as
					// getPosition.
					seekBar.setMax(totalTime);
					// trackTitleView is null after onStop or playTrack, which makes the title be
					// read again from the service.
					if (trackTitleView == null)
					{
						setTrackTitle(audioService.getNowPlayingText());
					}
					int currentTime = audioService.getPosition();
					// A position of -1 is shown as progress 0 and 0:00; a duration of -1 likewise
					// shows 0:00 as the total.
					if (currentTime != -1)
					{
						seekBar.setProgress(currentTime);
						setCurrentTime(TimeFormatter.format(currentTime));
					}
					else
					{
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
					totalTime = audioService.getDuration();
					if (totalTime != -1)
					{
						setTotalTime(TimeFormatter.format(totalTime));
					}
					else
					{
						setTotalTime("0:00");
					}
					// Each run schedules progressUpdater 1000 ms later, so the position refreshes
					// about once a second while playing.
					if (audioService.isPlaying())
					{
						// Update the position again in one second.
						seekBar.postDelayed(progressUpdater, 1000L);
					}
				}
				else
				{
					seekBar.setProgress(0);
				}
				// A new listener object is attached on every refresh.
				seekBar.setOnSeekBarChangeListener(new SeekBarListener2(this));
				updatePlayPauseButtons(audioService.isPlaying());
			}
			else
			{
				// stopped, or a different playlist is running
				seekBar.setEnabled(false);
			}
		}
	} // end refreshSeekBar

	@Override
	protected void onStart()
	{
		super.onStart();

		ActivityLifecycle.onStart(this);

		ThemeUtils.updateActionBar(getSupportActionBar(), themeStyle);

		// Read on every start, so a changed player preference takes effect when the screen
		// returns.
		playerType = PodcastPreferences.getPlayerType(this);

		// Bind to the service
		if (!bound && !bindRequested)
		{
			// bindRequested stops a second onStart from binding again before bound is set; onStop
			// clears both flags.
			bindRequested = true;
			Intent bindIntent = new Intent("com.norvavio.organtunggalberkah.audio.action.START", null, this,
					AudioService.class);
			bindIntent.putExtra("com.norvavio.organtunggalberkah.extra.PLAYER_TYPE", 0);
			bindService(bindIntent, serviceConnection, Context.BIND_AUTO_CREATE);
		}

		// Register the receivers
		if (audioServiceReceiver == null)
		{
			// Each receiver is created and registered only when its field is null, and onStop
			// unregisters and clears it, so registrations stay paired.
			IntentFilter filter = new IntentFilter("com.norvavio.organtunggalberkah.broadcast.STATE_CHANGED");
			filter.addAction("com.norvavio.organtunggalberkah.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.norvavio.organtunggalberkah.broadcast.POSITION_CHANGED");
			filter.addAction("com.norvavio.organtunggalberkah.broadcast.TRACK_CHANGED");
			filter.addAction("com.norvavio.organtunggalberkah.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio136243$AudioServiceReceiver(this);
			if (audioServiceReceiver != null)
				registerReceiver(audioServiceReceiver, filter);
		}

		if (setRingtoneReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.norvavio.organtunggalberkah.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.norvavio.organtunggalberkah.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Audio136243$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null)
				registerReceiver(setRingtoneReceiver, filter);
		}

		if (playlistManagerReceiver == null)
		{
			IntentFilter filter = new IntentFilter(
					"com.norvavio.organtunggalberkah.Audio136243.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.norvavio.organtunggalberkah.Audio136243.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.norvavio.organtunggalberkah.Audio136243.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.norvavio.organtunggalberkah.Audio136243.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.norvavio.organtunggalberkah.Audio136243.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio136243$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null)
				registerReceiver(playlistManagerReceiver, filter);
		}

		// Brings the seek bar up to date, since broadcasts sent while the activity was stopped
		// were not received.
		refreshSeekBar();
	} // end onStart

	@Override
	protected void onResume()
	{
		super.onResume();
		// Restore the list position saved earlier.
		if (listState != null)
		{
			ListView listView = getListView();
			// The saved list state is applied once and then discarded, so later resumes keep the
			// current scroll position.
			listView.onRestoreInstanceState(listState);
			listState = null;
		}
		ActivityLifecycle.onResume(this);
	}

	@Override
	protected void onPause()
	{
		ActivityLifecycle.onPause(this);

		super.onPause();

		// The list position and playback state are written each time the screen leaves the
		// foreground.
		savePlaybackState();
		retainingConfig = false;
	} // end onPause

	@Override
	protected void onStop()
	{
		super.onStop();

		// An expandable playlist is saved here unless the manager is already saving.
		if (playlistExpandable && !Audio136243_PlaylistManager.isSaving(this))
		{
			savePlaylist();
		}

		if (backgroundTask != null)
		{
			backgroundTask.cancel(true);
			backgroundTask = null;
		}

		if (bound || bindRequested)
		{
			// A bind that was only requested is also undone, since either flag leads here.
			unbindService(serviceConnection);
			bound = false;
			bindRequested = false;
		}

		if (audioServiceReceiver != null)
		{
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}

		if (setRingtoneReceiver != null)
		{
			unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}
		if (playlistManagerReceiver != null)
		{
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}

		// Cached views are dropped, so the next lookups after a restart find them again.
		trackTitleView = null;
		seekBar = null;

		// Clears the refresh spinner as well as any pending request to show it.
		hideProgressIndicator();

		ActivityLifecycle.onStop(this);
	} // end onStop

	@Override
	protected void onDestroy()
	{
		ActivityLifecycle.onDestroy(this);

		super.onDestroy();

		if (loadTask != null)
		{
			// Cancelling the task with interruption stops its result from being delivered after
			// the activity is gone.
			loadTask.cancel(true);
			loadTask = null;
		}

		pendingItem = null;

		audioService = null;

		if (backgroundImage != null)
		{
			// Releases the background image's drawables and the view reference.
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	} // end onDestroy

	@Override
	protected void onUserLeaveHint()
	{
	}

	@Override
	public void onBackPressed()
	{
		ActivityLifecycle.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
		if (playlistExpandable)
		{
			ActivityLifecycle.onRestart();
			// EXPANDED requests another expansion and SAVED reloads with the one-day age; any
			// other status does nothing.
			PlaylistStatus status = Audio136243_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED)
			{
				expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED)
			{
				loadPlaylist(DEFAULT_REFRESH_AGE);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		// Kept until onResume, after onCreate or a broadcast has had a chance to bind the adapter.
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	public Object onRetainNonConfigurationInstance()
	{
		// Marks a configuration change in progress; onPause resets the flag.
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// The list state goes both into the field and into the bundle.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if (pendingItem != null)
		{
			outState.putParcelable("GettingTrackInfo", pendingItem);
		}
		outState.putString("LastBad7Html", lastBad7Html);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is written only while the dialog is shown and its scroll view exists;
		// otherwise the key is left out and onCreate reads 0.
		if (showingTrackInfo && trackInfoView != null)
		{
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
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
		outState.putBoolean("StartProgressWhenActionReady", progressPending);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	// //////////////////////////////////////////////////////////////////////////////
	// List
	// //////////////////////////////////////////////////////////////////////////////

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		// Maps the list position to a playlist index; a negative result starts nothing.
		int index = listOffset + position;
		if (index >= 0)
		{
			// Start playback.
			playTrack(index);
		}
		super.onListItemClick(l, v, position, id);
	}

	void bindListAdapter(ListView listView)
	{
		if (listView != null)
		{
			// The first call creates the adapter; later calls give the existing adapter the new
			// playlist instead of replacing it.
			if (getListAdapter() == null)
			{
				setListAdapter(new PlaylistAdapter(this, playlist,
						R.layout.audio_list_row_audio136243));
			}
			else // updating existing list
			{
				PlaylistAdapter existing = (PlaylistAdapter) getListAdapter();
				if (existing != null)
				{
					existing.setPlaylist(playlist);
				}
			}

			SharedPreferences cpFile = getPreferences(MODE_PRIVATE);
			if (cpFile != null)
			{
				// Restores the scroll position saved by savePlaybackState: listIndex is the first
				// visible row and listTop its pixel offset, both defaulting to 0.
				int index = cpFile.getInt("listIndex", 0);
				int top = cpFile.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}

			if (pendingListRefresh && playlist != null && audioService != null)
			{
				boolean isTheCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				// && binds tighter than ||, so track 0 starts when the service is idle, or when it
				// should autoplay and holds a different playlist.
				if (audioService.isIdle() || audioService.shouldAutoPlay() && !isTheCurrentPlaylist)
				{
					playTrack(0);
				}
				// Cleared whether or not a track was started, so this runs at most once per
				// request.
				pendingListRefresh = false;
			}
		}
	} // end bindListAdapter

	void playTrack(int index)
	{
		if (playlist != null)
		{
			// The index is stored on the playlist before the service receives it, so applyPlaylist
			// sees the chosen track.
			playlist.setCurrentIndex(index);
		}
		// getItem is called on the adapter before the service is checked, so bindListAdapter must
		// have set an adapter first.
		if (getListAdapter().getItem(index) != null && audioService != null)
		{
			audioService.setPlaylist(playlist);
			audioService.applyPlaylist();
			audioService.setAutoResume(false);
			// The play action comes from the service, and the chosen index travels as the
			// TRACK_INDEX extra.
			Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			playIntent.putExtra("com.norvavio.organtunggalberkah.extra.TRACK_INDEX", index);
			startService(playIntent);
			// Forces refreshSeekBar to read the title from the service again.
			trackTitleView = null;
			// Without a binding, the play intent is reused to bind; with one, the seek bar is
			// refreshed at once.
			if (!bound)
			{
				bindRequested = true;
				bindService(playIntent, serviceConnection, Context.BIND_AUTO_CREATE);
			}
			else
			{
				refreshSeekBar();
			}
		}
	} // end playTrack

	/**
	 * Moves the state of the playlist the service is playing over to the newly
	 * loaded playlist and hands it to the service.
	 */
	void transferPlaylistState(Playlist newPlaylist)
	{
		// Nothing happens without both a service and a new playlist. When the service holds no
		// playlist, the new one is handed over as it is.
		if (audioService != null && newPlaylist != null)
		{
			Playlist previousPlaylist = audioService.getPlaylist();
			if (previousPlaylist != null)
			{
				Playlist.sync();
				// If the service already holds the activity's current playlist object, the index
				// transfer is skipped and only the player state is copied.
				if (!previousPlaylist.isSameInstance(playlist))
				{
					if (!previousPlaylist.isSamePlaylist(newPlaylist))
					{
						// A playlist that differs from the service's returns early, leaving the
						// service on its own playlist.
						return;
					}
					int currentIndex = previousPlaylist.getCurrentIndex();
					// The service's index is used only while it still points at the item being
					// played. Otherwise that item is found in the new list, first by equality and
					// then by URI, giving -1 if the service has no current item.
					if (currentIndex == -1
							|| !AudioItem.isSame(previousPlaylist.getItem(currentIndex), audioService.getCurrentItem()))
					{
						AudioItem item = audioService.getCurrentItem();
						if (item != null)
						{
							currentIndex = newPlaylist.indexOf(item);
							if (currentIndex == -1)
							{
								currentIndex = newPlaylist.indexOfUri(item.getUri());
							}
						}
						else
						{
							currentIndex = -1;
						}
					}
					// An index that was not found is not applied, so the new playlist keeps its
					// own current index.
					if (newPlaylist.isValidIndex(currentIndex))
					{
						newPlaylist.setCurrentIndex(currentIndex);
					}
				}
				newPlaylist.setPlayerState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.applyPlaylist();
		}
	} // end transferPlaylistState

	// //////////////////////////////////////////////////////////////////////////////
	// Controls
	// //////////////////////////////////////////////////////////////////////////////

	@Override
	public void onClick(View view)
	{
		if (view != null)
		{
			int id = view.getId();
			if (id == R.id.play)
			{
				if (audioService != null)
				{
					// Play hands the service this playlist and asks for its current index, or 0
					// when there is no playlist.
					audioService.setPlaylist(playlist);
					audioService.applyPlaylist();
					Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					playIntent.putExtra("com.norvavio.organtunggalberkah.extra.TRACK_INDEX",
							playlist != null ? playlist.getCurrentIndex() : 0);
					playIntent.putExtra("com.norvavio.organtunggalberkah.extra.PLAYER_TYPE", 0);
					startService(playIntent);
				}
			}
			else if (id == R.id.pause)
			{
				if (audioService != null)
				{
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
			}
			else if (id == R.id.stop)
			{
				if (audioService != null)
				{
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
			}
			else if (id == R.id.prev)
			{
				// While the service plays another playlist, previous and next only move this
				// list's current index and redraw the rows.
				if (isPlayingThisPlaylist())
				{
					startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
				}
				else if (playlist != null)
				{
					playlist.previous();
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
			else if (id == R.id.next)
			{
				if (isPlayingThisPlaylist())
				{
					startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
				}
				else if (playlist != null)
				{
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
			else if (id == R.id.indicator_shuffle_box)
			{
				// Toggles between sequential and shuffle, showing the matching toast.
				if (getShuffleMode() == PlaylistMode.SEQUENTIAL)
				{
					setShuffleMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				}
				else
				{
					setShuffleMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			}
			else if (id == R.id.indicator_repeat_box)
			{
				// Each tap cycles the repeat mode OFF → ONE_TRACK → ALL_TRACKS → OFF.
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
	} // end onClick

	// //////////////////////////////////////////////////////////////////////////////
	// Dialogs
	// //////////////////////////////////////////////////////////////////////////////

	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog;

		// Dialog ids: 0 is the about box, 2 the track info and 3 the progress while track info is
		// fetched; any other id goes to the superclass.
		switch (id)
		{
		case 0: // about
			dialog = AboutDialogHelper.createAboutDialog(this);
			break;

		case 2: // track info
			// The view is kept so that onPrepareDialog and onSaveInstanceState can reach its
			// fields and scroll view.
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new InfoOkListener(this))
					.setOnCancelListener(new InfoCancelListener(this)).create();
			break;

		case 3: // getting track info
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new ProgressCancelListener2(this));
			break;

		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	} // end onCreateDialog

	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);
		if (id == 2)
		{
			// The dialog is filled only while showingTrackInfo is set and its view exists.
			if (showingTrackInfo && trackInfoView != null)
			{
				TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (titleText != null)
				{
					// A null or empty title shows the no-title string instead.
					if (trackInfoTitle != null && trackInfoTitle.length() > 0)
					{
						titleText.setText(trackInfoTitle);
					}
					else
					{
						titleText.setText(getString(R.string.track_has_no_title));
					}
				}

				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
				// Each section shows its heading, line and text only when its string is non-empty,
				// and hides all three otherwise.
				if (trackInfoArtist != null && trackInfoArtist.length() > 0)
				{
					if (artistHeading != null)
					{
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null)
					{
						artistLine.setVisibility(View.VISIBLE);
					}
					if (artistText != null)
					{
						artistText.setText(trackInfoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (artistHeading != null)
					{
						artistHeading.setVisibility(View.GONE);
					}
					if (artistLine != null)
					{
						artistLine.setVisibility(View.GONE);
					}
					if (artistText != null)
					{
						artistText.setVisibility(View.GONE);
					}
				}

				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
				{
					if (albumHeading != null)
					{
						albumHeading.setVisibility(View.VISIBLE);
					}
					if (albumLine != null)
					{
						albumLine.setVisibility(View.VISIBLE);
					}
					if (albumText != null)
					{
						albumText.setText(trackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (albumHeading != null)
					{
						albumHeading.setVisibility(View.GONE);
					}
					if (albumLine != null)
					{
						albumLine.setVisibility(View.GONE);
					}
					if (albumText != null)
					{
						albumText.setVisibility(View.GONE);
					}
				}

				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0)
				{
					if (yearHeading != null)
					{
						yearHeading.setVisibility(View.VISIBLE);
					}
					if (yearLine != null)
					{
						yearLine.setVisibility(View.VISIBLE);
					}
					if (yearText != null)
					{
						yearText.setText(trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (yearHeading != null)
					{
						yearHeading.setVisibility(View.GONE);
					}
					if (yearLine != null)
					{
						yearLine.setVisibility(View.GONE);
					}
					if (yearText != null)
					{
						yearText.setVisibility(View.GONE);
					}
				}

				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
				{
					if (shoutcastHeading != null)
					{
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if (shoutcastLine != null)
					{
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if (shoutcastText != null)
					{
						shoutcastText.setText(trackInfoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (shoutcastHeading != null)
					{
						shoutcastHeading.setVisibility(View.GONE);
					}
					if (shoutcastLine != null)
					{
						shoutcastLine.setVisibility(View.GONE);
					}
					if (shoutcastText != null)
					{
						shoutcastText.setVisibility(View.GONE);
					}
				}

				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0)
				{
					if (descriptionHeading != null)
					{
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null)
					{
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (descriptionText != null)
					{
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);
						ScrollView sv = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (sv != null)
						{
							// Runs ScrollRunnable2 on the scroll view after the current layout
							// pass, once the description text is set.
							sv.post(new ScrollRunnable2(this, sv));
						}
					}
				}
				else
				{
					if (descriptionHeading != null)
					{
						descriptionHeading.setVisibility(View.GONE);
					}
					if (descriptionLine != null)
					{
						descriptionLine.setVisibility(View.GONE);
					}
					if (descriptionText != null)
					{
						descriptionText.setVisibility(View.GONE);
					}
				}
			}
		}
		else if (id == 3)
		{
			// Start fetching the track information for the pending item.
			AudioItem item = pendingItem;
			if (item != null)
			{
				// Live streams are queried through MetadataFetchTask unless the URI equals
				// lastBad7Html. In that case empty metadata is shown without fetching.
				if (item.getType().isLiveStream())
				{
					// differsFromLast is also false for a null URI, so such an item shows empty
					// metadata.
					if (differsFromLast(item.getUri()))
					{
						pendingItem = item;
						UrlCheckCallback callback = new UrlCheckCallback(this, item);
						MetadataFetchTask task = new MetadataFetchTask(callback);
						loadTask = task;
						task.execute(new String[] { item.getUri() });
					}
					else
					{
						// No task is started; fetchTrackInfo shows the item with empty stream
						// metadata.
						fetchTrackInfo(item, StreamMetadata.empty());
					}
				}
				else
				{
					pendingItem = item;
					TrackLoadCallback callback = new TrackLoadCallback(this, item);
					if (item.isAsset())
					{
						MetadataLoadTask task = new MetadataLoadTask(callback);
						loadTask = task;
						try
						{
							String fileName = item.getUri();
							String folder = playlist != null ? playlist.getFolder() : null;
							// Example: folder "tracks" and file "a.mp3" give "tracks/a.mp3"; a
							// null or empty folder uses the file name alone.
							String assetPath = folder != null && !"".equals(folder) ? folder + "/" + fileName : fileName;
							task.execute(new AssetFileDescriptor[] { getAssets().openFd(assetPath) });
						}
						catch (IOException e)
						{
							// On an IOException both the task and the pending item are cleared
							// before ErrorRunnable is posted.
							e.printStackTrace();
							loadTask = null;
							pendingItem = null;
							if (handler != null)
							{
								handler.post(new ErrorRunnable(this, item));
							}
						}
					}
					else
					{
						StreamLoadTask task = new StreamLoadTask(callback);
						loadTask = task;
						task.execute(new String[] { item.getUri() });
					}
				}
			}
			else if (handler != null)
			{
				// Without a pending item, NoItemRunnable is posted instead.
				handler.post(new NoItemRunnable(this));
			}
		}
	} // end onPrepareDialog

	// //////////////////////////////////////////////////////////////////////////////
	// Menu
	// //////////////////////////////////////////////////////////////////////////////

	/**
	 * Checks the current shuffle and repeat modes each time the options menu
	 * is displayed.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
		if (shuffleItem != null)
		{
			SubMenu sub = shuffleItem.getSubMenu();
			if (sub != null)
			{
				PlaylistMode mode = getShuffleMode();
				// SEQUENTIAL checks the off item and any other mode checks the on item.
				int id = (mode == PlaylistMode.SEQUENTIAL) ? R.id.shuffle_mode_off
						: R.id.shuffle_mode_on;
				MenuItem selected = sub.findItem(id);
				if (selected != null)
				{
					selected.setChecked(true);
				}
			}
		}
		shuffleItem = menu.findItem(R.id.repeat_mode);
		if (shuffleItem != null)
		{
			SubMenu sub = shuffleItem.getSubMenu();
			if (sub != null)
			{
				RepeatMode mode = getRepeatMode();
				int id = 0;
				switch (mode)
				{
				case ALL_TRACKS:
					id = R.id.repeat_mode_all;
					break;
				case ONE_TRACK:
					id = R.id.repeat_mode_single;
					break;
				case OFF:
					id = R.id.repeat_mode_off;
					break;
				default:
					// A repeat mode outside the three known cases checks the off item.
					id = R.id.repeat_mode_off;
					break;
				}
				MenuItem selected = sub.findItem(id);
				if (selected != null)
				{
					selected.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	} // end onPrepareOptionsMenu

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		// The share intent is built at menu creation, so it describes the track playing at that
		// moment.
		if (shareAvailable)
		{
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null)
			{
				ShareActionProvider actionProvider = (ShareActionProvider) shareItem
						.getActionProvider();
				if (actionProvider != null)
				{
					actionProvider.setShareHistoryFileName("share_history.xml");
					actionProvider.setShareIntent(createShareIntent());
				}
			}
		}
		else
		{
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		// The refresh item is kept only when needRefreshAction is set, and a spinner requested
		// before the menu existed is shown now.
		if (needRefreshAction)
		{
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressPending)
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
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled = false;
		int id = item.getItemId();
		switch (id)
		{
		case R.id.stop:
			if (audioService != null)
			{
				Intent stopIntent = new Intent(audioService.getStopAction(), null, this,
						audioService.getClass());
				startService(stopIntent);
			}
			handled = true;
			break;
		case R.id.refresh:
			// Saves position and state before asking for a new expansion.
			savePlaybackState();
			expandPlaylist();
			handled = true;
			break;
		case R.id.share:
			startActivity(createShareIntent());
			handled = true;
			break;
		case R.id.shuffle_mode_on:
			// The shuffle cases leave handled false, so the item also goes on to ThemeUtils and
			// the superclass.
			setShuffleMode(PlaylistMode.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
			setShuffleMode(PlaylistMode.SEQUENTIAL, null);
			break;
		case R.id.repeat_mode_off:
			if (playlist != null)
			{
				setRepeatMode(RepeatMode.OFF, null);
				handled = true;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null)
			{
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null)
			{
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
			}
			break;
		case R.id.goto_current_track:
			if (playlist != null)
			{
				// Example: current index 5 with listOffset 0 scrolls to row 5. The break leaves
				// the switch, so the toast is skipped.
				if (isPlayingThisPlaylist() && playlist.isValidIndex(playlist.getCurrentIndex()))
				{
					// The list moves to the track the service plays from this playlist.
					getListView().setSelection(playlist.getCurrentIndex() - listOffset);
					handled = true;
					break;
				}
			}
			// Otherwise the toast says that no track of this playlist plays.
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
			break;
		default:
			break;
		} // end switch
		return handled || ThemeUtils.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
	} // end onOptionsItemSelected

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		// Each added item uses the list position as its id and the action as its group, which
		// onContextItemSelected switches on.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int index = info.position + listOffset;

		if (playlist != null && playlist.isValidIndex(index))
		{
			AudioItem item = playlist.getItem(index);
			if (item != null)
			{
				menu.setHeaderTitle(item.getTitle());
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			}
			else
			{
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			// The ringtone entry also needs telephony; the other entries depend only on their
			// flags.
			if (ringtoneEnabled && hasTelephony())
			{
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled)
			{
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled)
			{
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled)
			{
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item)
	{
		boolean handled;
		int index = item.getItemId();
		if (index != AdapterView.INVALID_POSITION)
		{
			// Turns the list position stored as the item id back into a playlist index.
			index = listOffset + index;
			int groupId = item.getGroupId();
			switch (groupId)
			{
			case 1: // ringtone
				if (ringtoneEnabled)
				{
					setAsSound(index, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2: // notification sound
				if (notificationEnabled)
				{
					setAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3: // alarm sound
				if (alarmEnabled)
				{
					setAsSound(index, RingtoneManager.TYPE_ALARM);
				}
				break;
			case 4: // share
				if (shareEnabled)
				{
					Intent intent;
					if (playlist != null)
					{
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null)
						{
							String description = buildListeningText(audioItem);
							// An empty listening text falls back to the app name.
							String text = description.length() == 0
									? getString(R.string.listening_to, ThemeUtils.getAppName(this, themeStyle))
									: description;
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, text);
						}
						else
						{
							Toast.makeText(this, R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
							intent = null;
						}
					}
					else
					{
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						intent = null;
					}
					if (intent != null)
					{
						startActivity(intent);
					}
				}
				break;
			case 6: // track info
				if (playlist != null)
				{
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null)
					{
						audioItem.getType().isLiveStream();
						// Preparing dialog 3 starts the fetch for pendingItem.
						pendingItem = audioItem;
						showDialog(3);
					}
				}
				break;
			case 11: // download and play
				if (playlist != null)
				{
					AudioItem audioItem = playlist.getItem(index);
					// Only cacheable, non-live items are downloaded. Without a bound cache service
					// the request goes out as a DOWNLOAD intent with AUTOPLAY true.
					if (audioItem != null && audioItem.isCacheable() && !audioItem.getType().isLiveStream())
					{
						if (cacheService != null)
						{
							cacheService.download(audioItem.getUri(), false, true);
						}
						else
						{
							Intent startCacheServiceIntent = new Intent(
									"com.norvavio.organtunggalberkah.AudioCache.action.DOWNLOAD", null,
									getApplicationContext(), AudioCacheService.class);
							startCacheServiceIntent.putExtra(
									"com.norvavio.organtunggalberkah.extra.FROM_URI", audioItem.getUri());
							startCacheServiceIntent.putExtra("com.norvavio.organtunggalberkah.extra.AUTOPLAY", true);
							startService(startCacheServiceIntent);
						}
					}
				}
				break;
			case 12: // download
				if (playlist != null)
				{
					AudioItem audioItem = playlist.getItem(index);
					// Same as download-and-play, but AUTOPLAY is false.
					if (audioItem != null && audioItem.isCacheable() && !audioItem.getType().isLiveStream())
					{
						if (cacheService != null)
						{
							cacheService.download(audioItem.getUri(), false, false);
						}
						else
						{
							Intent startCacheServiceIntent = new Intent(
									"com.norvavio.organtunggalberkah.AudioCache.action.DOWNLOAD", null,
									getApplicationContext(), AudioCacheService.class);
							startCacheServiceIntent.putExtra(
									"com.norvavio.organtunggalberkah.extra.FROM_URI", audioItem.getUri());
							startCacheServiceIntent.putExtra("com.norvavio.organtunggalberkah.extra.AUTOPLAY", false);
							startService(startCacheServiceIntent);
						}
					}
				}
				break;
			case 13: // cancel download
				// Cancelling needs the bound cache service; no intent fallback exists here.
				if (playlist != null && cacheService != null)
				{
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null)
					{
						cacheService.cancelDownload(audioItem.getUri());
					}
				}
				break;
			case 14:
				playTrack(index);
				break;
			case 15:
				playTrack(index);
				break;
			case 16: // pause
				// Pause and stop act only when the service plays this playlist and the index is
				// its current track.
				if (audioService != null && playlist != null
						&& playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index))
				{
					audioService.applyPlaylist();
					audioService.setAutoResume(false);
					Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this,
							audioService.getClass());
					startService(pauseIntent);
				}
				break;
			case 17: // stop
				if (audioService != null && playlist != null
						&& playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index))
				{
					audioService.applyPlaylist();
					audioService.setAutoResume(false);
					Intent stopIntent = new Intent(audioService.getStopAction(), null, this,
							audioService.getClass());
					startService(stopIntent);
				}
				break;
			case 18: // set position to start
				if (audioService != null && playlist != null)
				{
					boolean changed;
					// The player seeks to 0 only for the current track; otherwise just the cached
					// progress is reset, which needs the cache service.
					if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index))
					{
						audioService.applyPlaylist();
						audioService.setAutoResume(false);
						audioService.seekTo(0);
						if (cacheService != null)
						{
							cacheService.setProgress(playlist.getItemUri(index), 0);
						}
						changed = true;
					}
					else if (cacheService != null)
					{
						cacheService.setProgress(playlist.getItemUri(index), 0);
						changed = true;
					}
					else
					{
						changed = false;
					}
					// The list is redrawn only when something changed.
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
			case 19: // delete cached file
				if (playlist != null)
				{
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null)
					{
						if (cacheService != null)
						{
							cacheService.deleteItem(audioItem.getUri());
						}
						else
						{
							Intent deleteCacheItemIntent = new Intent(
									"com.norvavio.organtunggalberkah.AudioCache.action.DELETE", null,
									getApplicationContext(), AudioCacheService.class);
							deleteCacheItemIntent.putExtra("com.norvavio.organtunggalberkah.extra.FROM_URI",
									audioItem.getUri());
							startService(deleteCacheItemIntent);
						}
					}
				}
				break;
			default:
				// Unknown groups return straight away without setting handled.
				return super.onContextItemSelected(item);
			}
			handled = true;
		}
		else
		{
			handled = super.onContextItemSelected(item);
		}
		return handled;
	} // end onContextItemSelected

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	// //////////////////////////////////////////////////////////////////////////////
	// Track info
	// //////////////////////////////////////////////////////////////////////////////

	/**
	 * Clears the pending request and shows the track info for the given item
	 * on the UI thread.
	 */
	void fetchTrackInfo(AudioItem item, StreamMetadata meta)
	{
		// Both fields are cleared before the runnable is posted, so onSaveInstanceState no longer
		// records a fetch in progress.
		loadTask = null;
		pendingItem = null;
		if (handler != null)
		{
			handler.post(new TrackInfoRunnable(this, item, meta));
		}
	} // end fetchTrackInfo

	/** Fills the track info fields from the item and the stream metadata. */
	void setTrackInfo(AudioItem item, StreamMetadata metadata)
	{
		// empty() is compared by identity, so only that shared instance counts as no metadata.
		if (metadata != null && metadata != StreamMetadata.empty())
		{
			String separator = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0)
			{
				// Example: item "Radio" and song "Tune" give "Radio", a blank line, then "Tune".
				trackInfoTitle = item.getTitle() + separator + separator + metadata.getSongTitle();
			}
			else
			{
				trackInfoTitle = item.getTitle();
			}
			// Five lines: online or offline by a non-zero status, current and unique listeners,
			// peak, maximum and bitrate.
			trackInfoShoutcast = new StringBuilder()
					.append(metadata.getStatus() != 0
							? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline))
					.append(separator)
					.append(getString(R.string.metadata_current_listeners,
							Integer.valueOf(metadata.getCurrentListeners()),
							Integer.valueOf(metadata.getUniqueListeners())))
					.append(separator)
					.append(getString(R.string.metadata_peak_listeners,
							Integer.valueOf(metadata.getPeakListeners())))
					.append(separator)
					.append(getString(R.string.metadata_max_listeners,
							Integer.valueOf(metadata.getMaxListeners())))
					.append(separator)
					.append(getString(R.string.metadata_bitrate,
							Integer.valueOf(metadata.getBitrate())))
					.toString();
		}
		else
		{
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		// Artist, album and year are set empty in every case, so onPrepareDialog hides their
		// sections.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	} // end setTrackInfo

	/** Don't fetch again from a URL that gave bad html last time. */
	boolean differsFromLast(String url)
	{
		// True only for a non-null URL that differs from the last one that returned bad HTML.
		return url != null && !url.equals(lastBad7Html);
	}

	/** Whether the given URI has a file in the audio cache. */
	boolean isCached(String uri)
	{
		// True only when the cache service is bound, the URI is non-empty and a file exists at its
		// cache path.
		return cacheService != null && uri != null && uri.length() > 0
				&& new File(cacheService.getFilePath(uri)).exists();
	}

	// //////////////////////////////////////////////////////////////////////////////
	// Ringtones
	// //////////////////////////////////////////////////////////////////////////////

	private void setAsSound(int index, int type)
	{
		// Checks run in order: external storage mounted, a playlist, a valid index, not a live
		// stream, and telephony for ringtones. Each failure shows its own toast.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
		{
			if (playlist != null)
			{
				AudioItem item;
				if (playlist.isValidIndex(index))
				{
					item = playlist.getItem(index);
				}
				else
				{
					item = null;
				}
				if (item != null)
				{
					if (item.getType().isLiveStream())
					{
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(type)),
								Toast.LENGTH_LONG).show();
					}
					else if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE)
					{
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					}
					else
					{
						// The item, the playlist folder and the sound type go to
						// SetRingtoneService; onStart registers a receiver for its result actions.
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.norvavio.organtunggalberkah.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.norvavio.organtunggalberkah.SetRingtoneService.AUDIO_FOLDER",
								playlist.getFolder());
						intent.putExtra("com.norvavio.organtunggalberkah.SetRingtoneService.RINGTONE_TYPE", type);
						startService(intent);
					}
				}
				else
				{
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			}
			else
			{
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else
		{
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type)),
					Toast.LENGTH_LONG).show();
		}
	} // end setAsSound

	private String getSoundTypeName(int type)
	{
		String name;
		switch (type)
		{
		case RingtoneManager.TYPE_RINGTONE:
			name = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			name = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			name = getString(R.string.alarm_sound);
			break;
		default:
			// Any other type throws; the shown callers pass only the three RingtoneManager types.
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return name;
	}

	// Saves the list position and the playlist state.
	private void savePlaybackState()
	{
		int firstVisibleIndex = getListView().getFirstVisiblePosition();
		View topView = getListView().getChildAt(0);
		// topOffset is the first row's top in pixels, negative when it is partly scrolled out;
		// bindListAdapter passes both values to setSelectionFromTop.
		int topOffset = (topView == null) ? 0 : topView.getTop();
		SharedPreferences preferences = getPreferences(MODE_PRIVATE);
		if (preferences != null)
		{
			SharedPreferences.Editor edit = preferences.edit();
			if (edit != null)
			{
				edit.putInt("listIndex", firstVisibleIndex);
				edit.putInt("listTop", topOffset);
				if (playlist != null)
				{
					// playerState and currentTrack are written only when a playlist exists.
					edit.putString("playerState", playlist.getPlayerState().name());
					edit.putInt("currentTrack", playlist.getCurrentIndex());
				}
				// commit writes synchronously before onPause continues.
				edit.commit();
			}
		}
	} // end savePlaybackState

	final boolean isPlayingThisPlaylist()
	{
		// False whenever the service is unbound or this screen has no playlist; otherwise
		// isSamePlaylist decides.
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	// //////////////////////////////////////////////////////////////////////////////
	// UI items
	// //////////////////////////////////////////////////////////////////////////////

	private void setTotalTime(String totalTime)
	{
		// The view is looked up once and cached; without it the text is dropped.
		if (totalTimeView == null)
		{
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeView != null)
		{
			totalTimeView.setText(totalTime);
		}
	} // end setTotalTime

	final void setCurrentTime(String currentTime)
	{
		if (currentTimeView == null)
		{
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null)
		{
			currentTimeView.setText(currentTime);
		}
	}

	final void setTrackTitle(String title)
	{
		// statusText is stored even when the view is absent, so the text survives into the saved
		// state.
		statusText = title;
		if (trackTitleView == null)
		{
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null)
		{
			trackTitleView.setText(title);
		}
	}

	void resetSeekBar()
	{
		if (seekBar == null)
		{
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null)
		{
			seekBar.setProgress(0);
		}
		// The time shows 0:00 even when no seek bar is found.
		setCurrentTime("0:00");
	}

	/** Stops blinking the current time and leaves it visible. */
	void stopBlinking()
	{
		// Does nothing until the current-time view has been looked up, and it leaves the view
		// visible whatever blink phase it was in.
		if (timeBlinker != null && currentTimeView != null)
		{
			timeBlinker.stopBlinking();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	/** Blinks the current time while playback is paused. */
	void startBlinking()
	{
		if (timeBlinker != null)
		{
			timeBlinker.startBlinking();
		}
	}

	void updatePlayPauseButtons(boolean playing)
	{
		boolean showPause;
		// The pause button shows only while playing and while the service holds this playlist, and
		// the other button is hidden.
		if (playing && isPlayingThisPlaylist())
		{
			showPause = true;
		}
		else
		{
			showPause = false;
		}
		if (playButton == null)
		{
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null)
		{
			if (showPause)
			{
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
			if (showPause)
			{
				pauseButton.setVisibility(View.VISIBLE);
			}
			else
			{
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	private void showToast(String message)
	{
		if (message != null && message.length() > 0)
		{
			// One Toast is reused, so each message replaces the text of the same toast.
			if (toast == null)
			{
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null)
			{
				toast.setText(message);
				toast.show();
			}
		}
	}

	final RepeatMode getRepeatMode()
	{
		RepeatMode mode = null;

		SharedPreferences cpFile = getSharedPreferences(CP_FILE, MODE_PRIVATE);
		if (cpFile != null)
		{
			// With no stored value the name defaults to OFF; a stored name that is not a
			// RepeatMode constant makes valueOf throw.
			String value = cpFile.getString(CONF_REPEAT_MODE, RepeatMode.OFF.name());
			mode = RepeatMode.valueOf(value);
		}
		if (mode == null)
		{
			if (playlist != null)
			{
				mode = playlist.getRepeatMode();
			}
			else if (audioService != null)
			{
				mode = audioService.getRepeatMode();
			}
			else
			{
				mode = RepeatMode.OFF;
			}
		}
		return mode;
	}

	final PlaylistMode getShuffleMode()
	{
		PlaylistMode mode = null;
		SharedPreferences cpFile = getSharedPreferences(CP_FILE, MODE_PRIVATE);
		if (cpFile != null)
		{
			// With no stored value the name defaults to SEQUENTIAL; an unknown stored name makes
			// valueOf throw.
			String value = cpFile.getString(CONF_PLAYLIST_MODE, PlaylistMode.SEQUENTIAL.name());
			mode = PlaylistMode.valueOf(value);
		}
		if (mode == null)
		{
			if (playlist != null)
			{
				mode = playlist.getPlaylistMode();
			}
			else if (audioService != null)
			{
				mode = audioService.getPlaylistMode();
			}
			else
			{
				mode = PlaylistMode.SEQUENTIAL;
			}
		}
		return mode;
	} // end getShuffleMode

	private boolean hasTelephony()
	{
		// Assumes telephony when no TelephonyManager is returned.
		boolean hasTelephony = true;
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		if (telephonyManager != null)
		{
			hasTelephony = telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
		}
		return hasTelephony;
	}

	private Intent createShareIntent()
	{
		String description = "";
		// A prepared service supplies the now-playing text, skipped when it equals the no-track
		// string, plus the URI when the item allows it; otherwise the playlist's current item is
		// described.
		if (audioService != null && audioService.isPrepared())
		{
			String trackTitle = audioService.getNowPlayingText();
			if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track)))
			{
				description = getString(R.string.listening_to, trackTitle);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.isUriShown())
			{
				if (description.length() > 0)
				{
					description += " ";
				}
				description += item.getUri();
			}
		}
		else if (playlist != null && playlist.getCurrentIndex() != -1)
		{
			description = buildListeningText(playlist.getCurrentItem());
		}
		String text = description.length() == 0
				? getString(R.string.listening_to, ThemeUtils.getAppName(this, themeStyle))
				: description;
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		sendIntent.putExtra(Intent.EXTRA_TEXT, text);
		return sendIntent;
	}

	private String buildListeningText(AudioItem item)
	{
		String description;
		if (item != null)
		{
			String trackTitle = item.getTitle();
			if (trackTitle != null && trackTitle.length() > 0)
			{
				description = trackTitle;
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				boolean hasArtist = (artist != null && artist.length() > 0);
				boolean hasAlbum = (album != null && album.length() > 0);
				boolean hasYear = (year != null && year.length() > 0);
				// Example: title "Song", artist "A", no album, year "1999" gives "Song (A, 1999)";
				// with no extras the parentheses are left out.
				if (hasArtist || hasAlbum || hasYear)
				{
					description += " (";
					if (hasArtist)
					{
						description += artist;
						if (hasAlbum)
						{
							description += ", " + album;
						}
						if (hasYear)
						{
							description += ", " + year;
						}
					}
					else if (hasAlbum)
					{
						description += album;
						if (hasYear)
						{
							description += ", " + year;
						}
					}
					else if (hasYear)
					{
						description += year;
					}
					description += ")";
				}
				// The URI is appended after a space when the item allows it to be shown.
				if (item.isUriShown())
				{
					if (description.length() > 0)
					{
						description += " ";
					}
					description += item.getUri();
				}
			}
			else // no title, but maybe a URL
			{
				String trackUrl = item.getUri();
				if (trackUrl != null && trackUrl.length() > 0)
				{
					// An item without a title is described by its URI alone, or by nothing.
					description = item.getUri();
				}
				else
				{
					description = "";
				}
			}
		}
		else
		{
			description = "";
		}
		// An empty description gives "", so callers share the app name instead.
		return description.length() > 0 ? getString(R.string.listening_to, description) : "";
	}

	private void showProgressIndicator()
	{
		if (refreshMenuItem != null)
		{
			// With the menu item present the spinner replaces its action view and clears the
			// pending flag.
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		}
		else
		{
			// Show it once the menu has been created.
			progressPending = true;
		}
	}

	final void hideProgressIndicator()
	{
		if (refreshMenuItem != null)
		{
			refreshMenuItem.setActionView(null);
		}
		// The pending flag is cleared even when no menu item exists.
		progressPending = false;
	} // end hideProgressIndicator

	// //////////////////////////////////////////////////////////////////////////////
	// Playlist
	// //////////////////////////////////////////////////////////////////////////////

	private void loadPlaylist(long maxAgeMillis)
	{
		// Only the file name and maximum age are sent; onStart registers the receiver for the load
		// result broadcasts.
		Intent loadIntent = new Intent("com.norvavio.organtunggalberkah.Audio136243.PlaylistManager.action.LOAD", null,
				this, Audio136243_PlaylistManager.class);
		loadIntent.putExtra("com.norvavio.organtunggalberkah.PlaylistManager.extra.FILENAME", "Audio136243_playlist.json");
		loadIntent.putExtra("com.norvavio.organtunggalberkah.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(loadIntent);
	}

	final void expandPlaylist()
	{
		Intent expandIntent = new Intent(
				"com.norvavio.organtunggalberkah.Audio136243.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Audio136243_PlaylistManager.class);
		// The base playlist has a path and modes but no tracks. It is placed in the manager's
		// static slot, and the track resource arrays are sent as ids.
		Playlist savedPlaylist = new PlaylistBuilder(this)
				.setPath("Audio136243/playlist_597308_495624_136243")
				.setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getShuffleMode())
				.setRepeatMode(getRepeatMode()).setOwnerClassName(getClass().getName()).build();
		if (savedPlaylist != null)
		{
			Audio136243_PlaylistManager.setCurrentPlaylist(savedPlaylist);
			expandIntent.putExtra("com.norvavio.organtunggalberkah.PlaylistManager.extra.FILES_RES_ID",
					R.array.Audio136243_track_files);
			expandIntent.putExtra("com.norvavio.organtunggalberkah.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Audio136243_track_titles);
			expandIntent.putExtra("com.norvavio.organtunggalberkah.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Audio136243_track_descriptions);
			expandIntent.putExtra("com.norvavio.organtunggalberkah.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Audio136243_track_types);
			expandIntent.putExtra("com.norvavio.organtunggalberkah.PlaylistManager.extra.FILENAME",
					"Audio136243_playlist.json");
			// Asks the manager to save once expanded, so the expanded-broadcast handler does not
			// save again.
			expandIntent.putExtra("com.norvavio.organtunggalberkah.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(expandIntent);
			showProgressIndicator();
		}
		else
		{
			// Without a base playlist the list is bound to whatever playlist the activity already
			// has.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			bindListAdapter(getListView());
		}
	} // end expandPlaylist

	final void savePlaylist()
	{
		Intent saveIntent = new Intent(
				"com.norvavio.organtunggalberkah.Audio136243.PlaylistManager.action.SAVE", null,
				this, Audio136243_PlaylistManager.class);
		saveIntent.putExtra("com.norvavio.organtunggalberkah.PlaylistManager.extra.FILENAME", "Audio136243_playlist.json");
		// The playlist reaches the manager through the static slot, not through the intent, so it
		// is set before the service is started.
		Audio136243_PlaylistManager.setCurrentPlaylist(playlist);
		startService(saveIntent);
	} // end savePlaylist

	private void setRepeatMode(RepeatMode mode, String status)
	{
		// The mode goes to the service, the playlist, the icon and CP_FILE, and a toast follows
		// only when status text is given; menu choices pass null.
		if (audioService != null)
		{
			audioService.setRepeatMode(mode);
		}
		if (playlist != null)
		{
			playlist.setRepeatMode(mode);
		}
		updateRepeatIcon(mode);

		SharedPreferences cpFile = getSharedPreferences(CP_FILE, MODE_PRIVATE);
		if (cpFile != null)
		{
			SharedPreferences.Editor cpEditor = cpFile.edit();
			if (cpEditor != null)
			{
				cpEditor.putString(CONF_REPEAT_MODE, mode.name());
				cpEditor.commit();
			}
		}

		if (status != null && status.length() > 0)
		{
			showToast(status);
		}
	}

	private void setShuffleMode(PlaylistMode mode, String status)
	{
		if (playlist != null)
		{
			playlist.setPlaylistMode(mode);
			// The local playlist is shuffled whenever shuffle is chosen.
			if (mode == PlaylistMode.SHUFFLE)
			{
				playlist.shuffle();
			}
		}
		Playlist current = null;
		if (audioService != null)
		{
			current = audioService.getPlaylist();
		}
		if (current != null)
		{
			current.setPlaylistMode(mode);
			if (mode == PlaylistMode.SHUFFLE)
			{
				// The service's playlist is reshuffled unless hasSameOrder reports it already
				// matches the local playlist.
				if (playlist == null || !current.hasSameOrder(playlist))
				{
					current.shuffle();
				}
			}
		}
		updateShuffleIcon(mode);

		SharedPreferences cpFile = getSharedPreferences(CP_FILE, MODE_PRIVATE);
		if (cpFile != null)
		{
			SharedPreferences.Editor cpEditor = cpFile.edit();
			if (cpEditor != null)
			{
				cpEditor.putString(CONF_PLAYLIST_MODE, mode.name());
				cpEditor.commit();
			}
		}

		if (status != null && status.length() > 0)
		{
			showToast(status);
		}
	}

	void updateModeIcons()
	{
		// Both icons are set from the modes stored in preferences.
		updateShuffleIcon(getShuffleMode());
		updateRepeatIcon(getRepeatMode());
	}

	private void updateRepeatIcon(RepeatMode mode)
	{
		ImageView repeatIcon = (ImageView) findViewById(R.id.indicator_repeat);
		if (repeatIcon != null)
		{
			switch (mode)
			{
			case OFF:
				repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
				break;
			default:
				// A mode outside the three known cases shows the repeat-off icon.
				repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}

	private void updateShuffleIcon(PlaylistMode mode)
	{
		ImageView shuffleIcon = (ImageView) findViewById(R.id.indicator_shuffle);
		if (shuffleIcon != null)
		{
			switch (mode)
			{
			case SHUFFLE:
				shuffleIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
				break;
			case SEQUENTIAL:
				shuffleIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			default:
				// A mode outside the two known cases shows the shuffle-off icon.
				shuffleIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}
}
