/*
 * Runs a list screen for one fixed playlist built from resource arrays and controls its playback
 * through a bound AudioService. onCreate builds the playlist directly or, when it can be expanded,
 * asks the playlist manager service to load or expand it. The manager answers by broadcast, and
 * the receiver classes then act on this activity's package-visible fields and static helpers.
 * onStart binds the service and registers three receivers, and onStop saves, unbinds and
 * unregisters them, so both exist only between those two calls. Buttons and menus send playback
 * intents, set ringtones, share text, manage the audio cache and fill a track info dialog from
 * background metadata tasks, while repeat and shuffle modes persist in shared preferences.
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
import android.graphics.drawable.Drawable;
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

public class Audio136219 extends SherlockListActivity implements View.OnClickListener {
		private static boolean defaultEnabled = true;
		/**
		 * Shared by every instance. onCreate asks it whether the action bar shows home-as-up for
		 * the "list" screen.
		 */
		private static HomeAsUpHelper styleHelper = new HomeAsUpHelper();
		private Audio136219$PlaylistManagerReceiver playlistReceiver;
		private CacheStatusTask cacheStatusTask;
		private View trackInfoView;
		/**
		 * Scroll offset of the track info dialog's scroll view. It is saved only while the dialog
		 * shows and restored in onCreate, defaulting to 0.
		 */
		int trackInfoScrollY;
		/**
		 * Texts for the track info dialog's sections. onPrepareDialog hides every section whose
		 * text is null or empty, and setTrackInfo always blanks artist, album and year.
		 */
		String trackInfoTitle;
		String trackInfoAlbum;
		String trackInfoArtist;
		String trackInfoYear;
		String trackInfoShoutcast;
		String trackInfoDescription;
		/**
		 * Item whose info is being fetched, set before showDialog(3). It is saved as
		 * GettingTrackInfo so a recreated activity loads without the cached playlist age limit,
		 * and cleared once the result is posted.
		 */
		AudioItem pendingInfoItem;
		/**
		 * Background metadata task started by onPrepareDialog for dialog 3. onDestroy cancels it.
		 */
		TrackInfoTask infoTask;
		/**
		 * Read by isNewHtml: a live stream whose URI equals this value skips the network metadata
		 * fetch. It survives recreation as LastBad7Html.
		 */
		volatile String lastBad7Html;
		/**
		 * True when the playlist comes from the manager service instead of being built in
		 * onCreate. It decides whether onStop saves and whether onRestart reloads.
		 */
		private boolean playlistIsExpandable;
		/**
		 * While set, the next refreshList with a bound service may start track 0 and then clears
		 * it. onCreate resets it to false.
		 */
		boolean needsListRefresh;
		private boolean retainingInstance;
		/**
		 * List scroll state captured by onRestoreInstanceState and held until onResume applies it
		 * once.
		 */
		private Parcelable listState;
		/**
		 * Null until onCreateOptionsMenu finds the refresh action, and null again when refresh is
		 * not needed. The spinner can only be placed on this item.
		 */
		private MenuItem refreshMenuItem;
		/**
		 * Records a spinner request made before the menu exists. onCreateOptionsMenu replays it,
		 * and it survives recreation as StartProgressWhenActionReady.
		 */
		private boolean showProgressPending;
		/**
		 * Whether the options menu keeps its refresh action. It is set when the playlist is
		 * expandable and saved as NeedRefreshAction.
		 */
		private boolean refreshActionNeeded;
		boolean showingTrackInfo;
		boolean blinkVisible;
		/**
		 * Added to a list position to get a playlist index in clicks and context menus, and
		 * subtracted when selecting a playlist index in the list.
		 */
		private int listOffset;
		Playlist playlist;
		android.os.AsyncTask deferredTask;
		SeekBar seekBar;
		TextView timeCurrentView;
		private TextView timeTotalView;
		private TextView trackTitleView;
		private ImageView backgroundImage;
		private ImageButton playButton;
		private ImageButton pauseButton;
		/**
		 * Last text passed to setTrackTitle, kept even when the title view is absent. Receivers
		 * compare it with no_track, and it is saved as StatusText.
		 */
		String statusText;
		/**
		 * Bound audio service, null until the connection sets it and cleared again in onDestroy.
		 * Controls check it before building intents from its action names.
		 */
		AudioService service;
		private Audio136219$AudioServiceReceiver receiver;
		boolean cacheAvailable;
		/**
		 * When null, the cache actions in the context menu start AudioCacheService with an intent
		 * instead of calling it directly.
		 */
		AudioCacheService cacheService;
		private Audio136219$SetRingtoneReceiver ringtoneReceiver;
		/**
		 * -1 means not resolved yet. onCreate resolves it once through ThemeUtils, and it is later
		 * used for the app name and the action bar.
		 */
		int themeId = -1;
		private PlayerType playerType = PlayerType.STREAM;
		private Toast toast = null;
		/**
		 * serviceBound and bindRequested together stop a second bindService while one is pending.
		 * onStop unbinds when either is set and clears both.
		 */
		boolean serviceBound = false;
		private boolean bindRequested = false;
		private boolean ringtoneAllowed = true;
		private boolean notificationAllowed = true;
		private boolean alarmAllowed = true;
		private boolean shareAllowed = true;
		private boolean shareMenuShown = true;
		boolean cacheServiceBound = false;
		/**
		 * Created on the thread that constructs the activity, so runnables posted to it run on
		 * that thread's looper.
		 */
		private final Handler handler = new Handler();
		private int rotation = -1;
		private ServiceConnection audioConnection = new PlaybackServiceConnection(this);
		private ServiceConnection cacheConnection = new CacheServiceConnection(this);
		/**
		 * Blinks the current-time text while paused. startTimeBlinking starts it and
		 * stopTimeBlinking stops it.
		 */
		BlinkController timeBlinker = new BlinkController(new BlinkRunnable(this));
		/**
		 * Posted by refreshPlaybackUi one second out, only while the service is playing.
		 */
		Runnable seekUpdater = new ProgressUpdater(this);
	/**
	 * Asks the playlist manager to load the saved JSON file, passing the age limit as an extra.
	 * onCreate passes 0 when track info was showing or pending and 86400000 (one day) otherwise.
	 * The answer arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
	 */
	private void loadPlaylist(long maxAgeMilliseconds) {
		Intent intent = new Intent("com.norvavio.organtunggalberkah.Audio136219.PlaylistManager.action.LOAD", null,
    			this, Audio136219_PlaylistManager.class);
		intent.putExtra("com.norvavio.organtunggalberkah.PlaylistManager.extra.FILENAME", "Audio136219_playlist.json");
		intent.putExtra("com.norvavio.organtunggalberkah.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMilliseconds);
		startService(intent);
	}
	/**
	 * Creates the adapter on first use, otherwise swaps the current playlist into it, then
	 * restores the scroll stored by saveListPosition. A null listView does nothing at all.
	 */
	private void refreshList(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this,
					    this.playlist, R.layout.audio_list_row_audio136219));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(this.playlist);
				}
			}
			// Restore any saved position
			SharedPreferences preferences = getPreferences(MODE_PRIVATE);
			if (preferences != null) {
				int savedListIndex = preferences.getInt("listIndex", 0);
				int savedListTop = preferences.getInt("listTop", 0);
				getListView().setSelectionFromTop(savedListIndex, savedListTop);
			}
			// Auto-play fires at most once per flag. Track 0 starts when the service asks for
			// auto-play, or when it is idle on a playlist other than this one.
			if (this.needsListRefresh && this.playlist != null && this.service != null) {
				boolean serviceTrackInPlaylist = this.playlist.isSamePlaylist(this.service.getPlaylist());
				if (this.service.shouldAutoPlay()
						|| (this.service.isIdle() && !serviceTrackInPlaylist)) {
					playTrack(0);
				}
				this.needsListRefresh = false;
			}
		}
	}
	/**
	 * Sends the chosen item, its folder and the ringtone type to SetRingtoneService. A failed
	 * check shows a toast instead, checked in this order: no mounted external storage, no
	 * playlist, no item at the index, a live stream, and a ringtone on a device without phone
	 * service. Notification and alarm sounds do not need phone service. ringtoneType must be one
	 * of the three RingtoneManager types, or the toast paths throw through getRingtoneTypeName.
	 */
	private void setAsRingtone(int index, int ringtoneType) {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			if (this.playlist != null) {
				AudioItem item = null;
				if (this.playlist.isValidIndex(index)) {
					item = this.playlist.getItem(index);
				}
				if (item != null) {
					if (item.getType().isLiveStream()) {
						Toast.makeText(this,
								this.getString(R.string.unable_to_set_live_stream,
										this.getRingtoneTypeName(ringtoneType)),
								Toast.LENGTH_LONG).show();
					} else {
						if (!(this.hasPhoneService())
								&& ringtoneType == RingtoneManager.TYPE_RINGTONE) {
							Toast.makeText(this,
									R.string.unable_to_set_ringtone_on_wifi,
									Toast.LENGTH_LONG).show();
						} else {
							Intent intent = new Intent(this,
									SetRingtoneService.class);
							intent.putExtra(
									"com.norvavio.organtunggalberkah.SetRingtoneService.AUDIO_ITEM", item);
							intent.putExtra("com.norvavio.organtunggalberkah.SetRingtoneService.AUDIO_FOLDER",
									playlist.getFolder());
							intent.putExtra(
									"com.norvavio.organtunggalberkah.SetRingtoneService.RINGTONE_TYPE",
									ringtoneType);
							startService(intent);
						}
					}
				} else {
					Toast.makeText(this,
							R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(
					this,
					this.getString(R.string.unable_to_set_no_external_storage,
							this.getRingtoneTypeName(ringtoneType)),
					Toast.LENGTH_LONG).show();
		}
	}
	/**
	 * Builds "title (artist, album, genre)" from the non-empty parts only, then appends the URI
	 * when the item asks for it. Example: title "A", artist "B", no album, genre "C" gives "A (B,
	 * C)", wrapped in listening_to. Without a title it falls back to the URI; with neither, or
	 * for a null item, the result is "".
	 */
	private String formatTrackTitle(AudioItem item) {
		String title = "";
		if (item != null) {
			title = item.getTitle();
			if (title != null && title.length() > 0) {
				String trackArtist = item.getArtist();
				String trackAlbum = item.getAlbum();
				String trackGenre = item.getGenre();
				boolean artistExists = (trackArtist != null && trackArtist.length() > 0) ? true
						: false;
				boolean albumExists = (trackAlbum != null && trackAlbum.length() > 0) ? true
						: false;
				boolean genreExists = (trackGenre != null && trackGenre.length() > 0) ? true
						: false;
				if (artistExists || albumExists || genreExists) {
					title = title + " (";
					if (artistExists) {
						title = title + trackArtist;
						if (albumExists) {
							title = title + ", " + trackAlbum;
						}
						if (genreExists) {
							title = title + ", " + trackGenre;
						}
					} else if (albumExists) {
						title = title + trackAlbum;
						if (genreExists) {
							title = title + ", " + trackGenre;
						}
					} else if (genreExists) {
						title = title + trackGenre;
					}
					title = title + ")";
				}
				if (item.isUriShown()) {
					if (title.length() > 0) {
						title = title + " ";
					}
					title = title + item.getUri();
				}
			} else {
				title = item.getUri();
				if (title == null || title.length() <= 0) {
					title = "";
				} else {
					title = item.getUri();
				}
			}
		}
		return title.length() > 0 ? this.getString(R.string.listening_to, title) : "";
	}
	/**
	 * Clears the pending request before posting, so state saved after this point no longer reopens
	 * the progress dialog. The display work runs in PrepareTrackRunnable on the handler.
	 */
	private void showTrackInfo(AudioItem info, StreamMetadata metadata) {
		infoTask = null;
		pendingInfoItem = null;
		if (handler != null) {
			handler.post(new PrepareTrackRunnable(this, info, metadata));
		}
	}
	/**
	 * Only SHUFFLE shows the on icon, and any other mode shows the off icon. Nothing happens when
	 * the indicator is missing from the layout.
	 */
	private void updateShuffleIcon(PlaylistMode mode) {
		Drawable drawable = null;
		ImageView iv = (ImageView) findViewById(R.id.indicator_shuffle);
		if (iv != null) {
			switch (mode) {
			case SEQUENTIAL:
				drawable = getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_off);
				break;
			case SHUFFLE:
				drawable = getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_on);
				break;
			default:
				drawable = getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_off);
				break;
			}
			iv.setImageDrawable(drawable);
		}
	}
	/**
	 * Applies the mode to both the local playlist and the service's playlist, shuffling each for
	 * SHUFFLE. It then redraws the icon and stores the mode name so getShuffleMode returns it. A
	 * null or empty toastMessage, as the options menu passes, shows no toast.
	 */
	private void setShuffleMode(PlaylistMode mode, String toastMessage) {
		if (this.playlist != null) {
			this.playlist.setPlaylistMode(mode);
			if (mode == PlaylistMode.SHUFFLE) {
				this.playlist.shuffle();
			}
		}
		Playlist playlist = null;
		if (this.service != null) {
			playlist = this.service.getPlaylist();
		}
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
			if (mode == PlaylistMode.SHUFFLE) {
				// The service's playlist is reshuffled only when hasSameOrder reports that its
				// order differs from the local, freshly shuffled one.
				boolean dontReshuffle = false;
				if (this.playlist != null) {
					dontReshuffle = playlist.hasSameOrder(this.playlist);
				}
				if (!dontReshuffle) {
					playlist.shuffle();
				}
			}
		}
		updateShuffleIcon(mode);
		SharedPreferences prefs = this.getSharedPreferences(
				"com.norvavio.organtunggalberkah.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		if (toastMessage != null && toastMessage.length() > 0) {
			this.showToast(toastMessage);
		}
	}
	private void updateRepeatIcon(RepeatMode mode) {
		Drawable drawable = null;
		ImageView iv = (ImageView) findViewById(R.id.indicator_repeat);
		if (iv != null) {
			switch (mode) {
			case OFF:
				drawable = getResources().getDrawable(
						R.drawable.ic_indicator_repeat_off);
				break;
			case ONE_TRACK:
				drawable = getResources().getDrawable(
						R.drawable.ic_indicator_repeat_one);
				break;
			case ALL_TRACKS:
				drawable = getResources().getDrawable(
						R.drawable.ic_indicator_repeat_all);
				break;
			default:
				drawable = getResources().getDrawable(
						R.drawable.ic_indicator_repeat_off);
				break;
			}
			iv.setImageDrawable(drawable);
		}
	}
	/**
	 * Unlike shuffle, the service receives the repeat mode directly rather than through its
	 * playlist. The mode is stored under REPEAT_MODE for getRepeatMode.
	 */
	private void setRepeatMode(RepeatMode mode, String toastMessage) {
		if (this.service != null) {
			this.service.setRepeatMode(mode);
		}
		if (this.playlist != null) {
			this.playlist.setRepeatMode(mode);
		}
		updateRepeatIcon(mode);
		SharedPreferences prefs = this.getSharedPreferences(
				"com.norvavio.organtunggalberkah.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		if (toastMessage != null && toastMessage.length() > 0) {
			this.showToast(toastMessage);
		}
	}
	/**
	 * A null value never counts as new. lastBad7Html survives recreation under the "LastBad7Html"
	 * key.
	 */
	private boolean isNewHtml(String newHtml) {
		return (newHtml != null && !newHtml.equals(lastBad7Html)) ? true
				: false;
	}
	/**
	 * Reuses one Toast, so rapid mode changes replace the shown message instead of stacking new
	 * toasts. Null or empty messages are ignored.
	 */
	private void showToast(String message) {
		if (message != null && message.length() > 0) {
			if (this.toast == null) {
				this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (this.toast != null) {
				this.toast.setText(message);
				this.toast.show();
			}
		}
	}
	/**
	 * Sets the local current index, pushes the playlist to the service and starts playback of
	 * trackIndex by intent. A list adapter must already be set, because the item is looked up
	 * through it. Nothing happens when the adapter returns no item or the service is unbound.
	 */
	private void playTrack(int trackIndex) {
		if (this.playlist != null) {
			this.playlist.setCurrentIndex(trackIndex);
		}
		AudioItem item = (AudioItem)getListAdapter().getItem(trackIndex);
		if (item != null && this.service != null) {
			this.service.setPlaylist(this.playlist);
			this.service.applyPlaylist();
			this.service.setAutoResume(false);
			Intent intent = new Intent(this.service.getPlayAction(), null, this,
					this.service.getClass());
			intent.putExtra("com.norvavio.organtunggalberkah.extra.TRACK_INDEX", trackIndex);
			startService(intent);
			// Dropping the cached title view makes refreshPlaybackUi refill the title from the
			// service's now-playing text.
			this.trackTitleView = null;
			// If not yet bound, this binds with the same intent. If already bound, the controls
			// are refreshed at once.
			if (!this.serviceBound) {
				this.bindRequested  = true;
				bindService(intent, audioConnection, BIND_AUTO_CREATE);
			} else {
				refreshPlaybackUi();
			}
		}
	}
	private void setTotalTime(String time) {
		if (this.timeTotalView == null) {
			this.timeTotalView = (TextView) findViewById(R.id.time_total);
		}
		if (this.timeTotalView != null) {
			this.timeTotalView.setText(time);
		}
	}
	/**
	 * Maps the three RingtoneManager types to their display names and throws
	 * IllegalArgumentException for any other value.
	 */
	private String getRingtoneTypeName(int ringtoneType) {
		String name;
		switch (ringtoneType) {
		case RingtoneManager.TYPE_RINGTONE:
			name = this.getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			name = this.getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			name = this.getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: "
					+ ringtoneType);
		}
		return name;
	}
	/**
	 * Looks the view up on first use and caches it. The text is skipped when the layout has no
	 * such view.
	 */
	final void setCurrentTime(String time) {
		if (this.timeCurrentView == null) {
			this.timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		if (this.timeCurrentView != null) {
			this.timeCurrentView.setText(time);
		}
	}
	/**
	 * Builds the playlist skeleton with the stored modes and places it in the manager's static
	 * slot. It then asks the manager to expand it from the four resource arrays and save the
	 * result to the JSON file. The spinner shows until PLAYLIST_EXPANDED or an expansion error
	 * arrives. If the builder returns null, a toast explains this and the list is redrawn with the
	 * current playlist.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.norvavio.organtunggalberkah.Audio136219.PlaylistManager.action.EXPAND", null,
    			getApplicationContext(), Audio136219_PlaylistManager.class);
		PlaylistBuilder builder = new PlaylistBuilder(this);
		Playlist newPlaylist = builder
				.setPath("Audio136219/playlist_597308_495624_136219")
				.setLoadMode(PlaylistLoadMode.AUTOMATIC)
				.setPlaylistMode(this.getShuffleMode())
				.setRepeatMode(this.getRepeatMode())
				.setOwnerClassName(this.getClass().getName()).build();
		if (newPlaylist != null) {
			Audio136219_PlaylistManager.setPlaylist(newPlaylist);
			intent.putExtra("com.norvavio.organtunggalberkah.PlaylistManager.extra.FILES_RES_ID",
					R.array.Audio136219_track_files);
			intent.putExtra("com.norvavio.organtunggalberkah.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Audio136219_track_titles);
			intent.putExtra("com.norvavio.organtunggalberkah.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Audio136219_track_descriptions);
			intent.putExtra("com.norvavio.organtunggalberkah.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Audio136219_track_types);
			intent.putExtra("com.norvavio.organtunggalberkah.PlaylistManager.extra.FILENAME", "Audio136219_playlist.json");
			intent.putExtra("com.norvavio.organtunggalberkah.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshSpinner();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG).show();
			ListView listView = getListView();
			refreshList(listView);
		}
	}
	/**
	 * statusText is stored even when the view is missing, so onSaveInstanceState still has the
	 * latest title.
	 */
	final void setTrackTitle(String text) {
		this.statusText = text;
		if (this.trackTitleView == null) {
			this.trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (this.trackTitleView != null) {
			this.trackTitleView.setText(text);
		}
	}
	/**
	 * The preference always wins when a preferences object exists, because getString returns OFF's
	 * name for a missing key. The playlist and service fallbacks only apply without preferences. A
	 * stored name that is not a RepeatMode makes valueOf throw.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;
		SharedPreferences prefs = this.getSharedPreferences(
				"com.norvavio.organtunggalberkah.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			repeatMode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE",
					RepeatMode.OFF.name()));
		}
		if (repeatMode == null) {
			if (this.playlist != null) {
				repeatMode = this.playlist.getRepeatMode();
			} else if (this.service != null) {
				repeatMode = this.service.getRepeatMode();
			} else {
				repeatMode = RepeatMode.OFF;
			}
		}
		return repeatMode;
	}
	/**
	 * Same rule as getRepeatMode, with SEQUENTIAL as the default when PLAYLIST_MODE is absent.
	 */
	final PlaylistMode getShuffleMode() {
		PlaylistMode playlistMode = null;
		SharedPreferences prefs = this.getSharedPreferences(
				"com.norvavio.organtunggalberkah.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			playlistMode = PlaylistMode.valueOf(prefs.getString(
					"PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name()));
		}
		if (playlistMode == null) {
			if (this.playlist != null) {
				playlistMode = this.playlist.getPlaylistMode();
			} else if (this.service != null) {
				playlistMode = this.service.getPlaylistMode();
			} else {
				playlistMode = PlaylistMode.SEQUENTIAL;
			}
		}
		return playlistMode;
	}
	/**
	 * Stores the first visible row and its pixel offset so refreshList can restore the exact
	 * scroll, along with the playlist's player state and current index. For example, row 5
	 * scrolled 12 px above the top stores listIndex 5 and listTop -12, and an empty list stores
	 * top 0.
	 */
	private void saveListPosition() {
		int i = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int top = v == null ? 0 : v.getTop();
		SharedPreferences preferences = getPreferences(MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putInt("listIndex", i);
				editor.putInt("listTop", top);
				if (this.playlist != null) {
					editor.putString("playerState", this.playlist.getPlayerState().name());
					editor.putInt("currentTrack", this.playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}
	/**
	 * The playlist is placed in the manager's static slot before the SAVE intent is sent, since
	 * the intent carries only the file name.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.norvavio.organtunggalberkah.Audio136219.PlaylistManager.action.SAVE", null,
    			this, Audio136219_PlaylistManager.class);
		intent.putExtra("com.norvavio.organtunggalberkah.PlaylistManager.extra.FILENAME", "Audio136219_playlist.json");
		Audio136219_PlaylistManager.setPlaylist(this.playlist);
		startService(intent);
	}
	/**
	 * False whenever the service or the playlist is null, and otherwise true only if the two
	 * playlists match by isSamePlaylist.
	 */
	final boolean isServiceOnThisPlaylist() {
		return (this.service != null && this.playlist != null && this.playlist
				.isSamePlaylist(this.service.getPlaylist())) ? true : false;
	}
	/**
	 * A missing telephony manager counts as having phone service, so only a device reporting
	 * PHONE_TYPE_NONE loses the ringtone option.
	 */
	private boolean hasPhoneService() {
		TelephonyManager manager = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		return (manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) ? true
				: false;
	}
	/**
	 * Prefers the service's now-playing text, ignoring no_track, plus the URI when the item shows
	 * it. Next comes the playlist's current item through formatTrackTitle. When both give nothing,
	 * it falls back to listening_to with the app name.
	 */
	private Intent createShareIntent() {
		String message = "";
		if (this.service != null && this.service.hasCurrentTrack()) {
			String trackTitle = this.service.getNowPlayingText();
			if (trackTitle != null && trackTitle.length() > 0
					&& !trackTitle.equals(this.getString(R.string.no_track))) {
				message = this.getString(R.string.listening_to, trackTitle);
			}
			AudioItem item = this.service.getCurrentItem();
			if (item != null && item.isUriShown()) {
				if (message.length() > 0) {
					message = message + " ";
				}
				message = message + item.getUri();
			}
		} else if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
			message = this.formatTrackTitle(this.playlist.getCurrentItem());
		}
		if (message.length() == 0) {
			String appTitle = ThemeUtils.getAppName(this, this.themeId);
			message = this.getString(R.string.listening_to, appTitle);
		}
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(android.content.Intent.EXTRA_TEXT, message);
		return intent;
	}
	/**
	 * Before the options menu exists, the request is stored in showProgressPending and replayed by
	 * onCreateOptionsMenu.
	 */
	private void showRefreshSpinner() {
		if (this.refreshMenuItem != null) {
			this.refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			this.showProgressPending = false;
		} else {
			this.showProgressPending = true;
		}
	}
	/**
	 * Also drops a pending request, so a menu created later does not show a stale spinner.
	 */
	final void hideRefreshSpinner () {
		if (this.refreshMenuItem != null) {
			this.refreshMenuItem.setActionView(null);
		}
		this.showProgressPending = false;
	}
	/**
	 * Re-reads the seek bar and fills it from the service. The maximum is the duration and the
	 * progress is the position, both in milliseconds, and -1 is shown as 0:00. Seeking is disabled
	 * while no service is on this playlist, and the seek listener and play buttons are refreshed
	 * on every call.
	 */
	final void refreshPlaybackUi() {
		SeekBar seekBar = (SeekBar) findViewById(R.id.seekbar);
		this.seekBar = seekBar;
		if (seekBar != null) {
			if (this.service != null && this.isServiceOnThisPlaylist()) {
				seekBar.setEnabled(true);
				if (this.service.hasCurrentTrack()) {
					int duration = 0;
					seekBar.setMax(this.service.getDuration());
					if (this.trackTitleView == null) {
						setTrackTitle(this.service.getNowPlayingText());
					}
					int currentPosition = this.service.getPosition(); // millisecs
					if (currentPosition != -1) {
						seekBar.setProgress(currentPosition);
						setCurrentTime(TimeFormatter.format(currentPosition));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
					duration = this.service.getDuration();
					if (duration != -1) {
						setTotalTime(TimeFormatter.format(duration));
					} else {
						setTotalTime("0:00");
					}
					if (this.service.isPlaying()) {
						// Posted only while playing, so a paused or stopped service leaves the bar
						// where it is.
						seekBar.postDelayed(this.seekUpdater, 1000L);
					}
				} else {
					seekBar.setProgress(0);
				}
				seekBar.setOnSeekBarChangeListener(new ProgressSeekListener(
						this));
				updatePlayButtons(this.service.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
	}
	/**
	 * Exactly one of play and pause is visible. Pause shows only when playing and the service is
	 * on this playlist. Missing buttons are skipped.
	 */
	private void updatePlayButtons(boolean isPlaying) {
		boolean playing = isPlaying && this.isServiceOnThisPlaylist();
		if (this.playButton == null) {
			this.playButton = (ImageButton) findViewById(R.id.play);
		}
		if (this.playButton != null) {
			if (playing) {
				this.playButton.setVisibility(View.GONE);
			} else {
				this.playButton.setVisibility(View.VISIBLE);
			}
		}
		if (this.pauseButton == null) {
			this.pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (this.pauseButton != null) {
			if (playing) {
				this.pauseButton.setVisibility(View.VISIBLE);
			} else {
				this.pauseButton.setVisibility(View.GONE);
			}
		}
	}

	// Static helpers used by the receivers and other classes of this package.
	static String formatTime(int milliseconds) {
		return TimeFormatter.format(milliseconds);
	}
	static void refreshActivityList(Audio136219 activity, ListView listView) {
		activity.refreshList(listView);
	}
	/**
	 * Fills the dialog texts for an item. When metadata is present and is not the
	 * StreamMetadata.empty() instance (compared by reference), a non-empty current song follows
	 * the title after a blank line. The shoutcast section lists status, current and unique
	 * listeners, peak, maximum and bitrate, one per line, and status 0 reads offline. Otherwise
	 * the shoutcast text is blanked. item must be non-null.
	 */
	static void setTrackInfo(Audio136219 activity, AudioItem item, StreamMetadata metadata) {
		if (metadata != null && metadata != StreamMetadata.empty()) {
			String lineSeparator = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0) {
				activity.trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
			} else {
				activity.trackInfoTitle = item.getTitle();
			}
			activity.trackInfoShoutcast = new StringBuilder()
					.append(metadata.getStatus() != 0
							? activity.getString(R.string.metadata_status_online)
							: activity.getString(R.string.metadata_status_offline))
					.append(lineSeparator)
					.append(activity.getString(R.string.metadata_current_listeners,
							Integer.valueOf(metadata.getCurrentListeners()),
							Integer.valueOf(metadata.getUniqueListeners())))
					.append(lineSeparator)
					.append(activity.getString(R.string.metadata_peak_listeners,
							Integer.valueOf(metadata.getPeakListeners())))
					.append(lineSeparator)
					.append(activity.getString(R.string.metadata_max_listeners,
							Integer.valueOf(metadata.getMaxListeners())))
					.append(lineSeparator)
					.append(activity.getString(R.string.metadata_bitrate,
							Integer.valueOf(metadata.getBitrate()))).toString();
		} else {
			activity.trackInfoTitle = item.getTitle();
			activity.trackInfoShoutcast = "";
		}
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoDescription = item.getDescription();
	}
	static boolean logPlaybackEnabled() {
		return true;
	}
	/**
	 * True only with a bound cache service and a non-empty URI whose cache file exists on disk.
	 */
	static boolean isCached(Audio136219 activity, String uri) {
		return activity.cacheService != null && uri != null && uri.length() > 0
				&& new File(activity.cacheService.getFilePath(uri)).exists();
	}
	static void postTrackInfo(Audio136219 activity, AudioItem item, StreamMetadata metadata) {
		activity.showTrackInfo(item, metadata);
	}
	/**
	 * Reconciles a new playlist with the one the service holds before handing it over. If the
	 * service holds a different instance of the same playlist, the current index is kept when it
	 * still points at the service's current item. Otherwise the index is found in the new playlist
	 * by identity, then by URI; for example, an item at index 3 in the service's copy but at 5 in
	 * the new one gives 5. If the service's playlist is a different playlist, the method returns
	 * without changing it. In the other cases the player state is copied and the new playlist goes
	 * to the service.
	 */
	static void syncServicePlaylist(Audio136219 activity, Playlist playlist) {
		if (activity.service != null && playlist != null) {
			Playlist servicePlaylist = activity.service.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.sync();
				if (!servicePlaylist.isSameInstance(activity.playlist)) {
					if (!servicePlaylist.isSamePlaylist(playlist)) {
						return;
					}
					int currentIndex = servicePlaylist.getCurrentIndex();
					if (currentIndex == -1 || !AudioItem.isSame(servicePlaylist.getItem(currentIndex),
							activity.service.getCurrentItem())) {
						AudioItem currentAudioItem = activity.service.getCurrentItem();
						if (currentAudioItem != null) {
							currentIndex = playlist.indexOf(currentAudioItem);
							if (currentIndex == -1) {
								currentIndex = playlist.indexOfUri(currentAudioItem.getUri());
							}
						} else {
							currentIndex = -1;
						}
					}
					if (playlist.isValidIndex(currentIndex)) {
						playlist.setCurrentIndex(currentIndex);
					}
				}
				playlist.setPlayerState(activity.service.getState());
			}
			activity.service.setPlaylist(playlist);
			activity.service.applyPlaylist();
		}
	}
	static void showPlayButtons(Audio136219 activity, boolean isPlaying) {
		activity.updatePlayButtons(isPlaying);
	}
	static boolean logPositionEnabled() {
		return false;
	}
	static boolean checkNewHtml(Audio136219 activity, String html) {
		return activity.isNewHtml(html);
	}
	static boolean logNowPlayingEnabled() {
		return true;
	}
	static int resetTrackInfoScroll(Audio136219 activity) {
		activity.trackInfoScrollY = 0;
		return 0;
	}
	static boolean logCacheEnabled() {
		return false;
	}
	static AudioItem clearPendingInfoItem(Audio136219 activity) {
		activity.pendingInfoItem = null;
		return null;
	}
	static TrackInfoTask clearInfoTask(Audio136219 activity) {
		activity.infoTask = null;
		return null;
	}
	/**
	 * Forces the time text visible so stopping mid-blink cannot leave it hidden. Nothing happens
	 * when the time view has never been looked up.
	 */
	static void stopTimeBlinking(Audio136219 activity) {
		if (activity.timeBlinker != null && activity.timeCurrentView != null) {
			activity.timeBlinker.stopBlinking();
			activity.timeCurrentView.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Looks the seek bar up when the activity has none cached, then zeroes both the bar and the
	 * current-time text.
	 */
	static void resetSeekBar(Audio136219 activity) {
		if (activity.seekBar == null) {
			activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
		}
		if (activity.seekBar != null) {
			activity.seekBar.setProgress(0);
		}
		activity.setCurrentTime("0:00");
	}
	static void startTimeBlinking(Audio136219 activity) {
		if (activity.timeBlinker != null) {
			activity.timeBlinker.startBlinking();
		}
	}
	/**
	 * Redraws both indicators from the stored preferences rather than from the playlist.
	 */
	static void updateModeIcons(Audio136219 activity) {
		activity.updateShuffleIcon(activity.getShuffleMode());
		activity.updateRepeatIcon(activity.getRepeatMode());
	}
	static void playFirstTrack(Audio136219 activity) {
		activity.playTrack(0);
	}
	static boolean clearNeedsListRefresh(Audio136219 activity) {
		activity.needsListRefresh = false;
		return false;
	}
	static android.os.AsyncTask clearDeferredTask(Audio136219 activity) {
		activity.deferredTask = null;
		return null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	public void onBackPressed() {
		ActivityLifecycle.onBackPressed(this);
		super.onBackPressed();
	}
	/**
	 * Play pushes this playlist to the service and starts at its current index, or 0 without a
	 * playlist. Previous and next go through the service only when it plays this playlist,
	 * otherwise they move the local current index and redraw the rows. The shuffle and repeat
	 * boxes toggle or cycle the stored mode.
	 */
	@Override
	public void onClick(View view) {
		if (view != null) {
			int id = view.getId();
			if (id == R.id.play) {
				if (this.service != null) {
					this.service.setPlaylist(this.playlist);
					this.service.applyPlaylist();
					Intent intent = new Intent(this.service.getPlayAction(), null, this, this.service.getClass());
					intent.putExtra("com.norvavio.organtunggalberkah.extra.TRACK_INDEX",
							this.playlist != null ? this.playlist.getCurrentIndex() : 0);
					intent.putExtra("com.norvavio.organtunggalberkah.extra.PLAYER_TYPE", 0);
					startService(intent);
				}
			} else if (id == R.id.pause) {
				if (this.service != null) {
					startService(new Intent(this.service.getPauseAction(), null, this, this.service.getClass()));
				}
			} else if (id == R.id.stop) {
				if (this.service != null) {
					startService(new Intent(this.service.getStopAction(), null, this, this.service.getClass()));
				}
			} else if (id == R.id.prev) {
				if (this.isServiceOnThisPlaylist()) {
					startService(new Intent(this.service.getPreviousAction(), null, this, this.service.getClass()));
				} else if (this.playlist != null) {
					this.playlist.previous();
					BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
					if (listAdapter != null) {
						listAdapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (this.isServiceOnThisPlaylist()) {
					startService(new Intent(this.service.getNextAction(), null, this, this.service.getClass()));
				} else if (this.playlist != null) {
					this.playlist.next(AdvanceReason.MANUAL);
					BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
					if (listAdapter != null) {
						listAdapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				if (this.getShuffleMode() == PlaylistMode.SEQUENTIAL) {
					this.setShuffleMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					this.setShuffleMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				// Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, toasting the new mode
				// each time.
				RepeatMode repeatMode = this.getRepeatMode();
				switch (repeatMode) {
				case OFF:
					this.setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					this.setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					this.setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
					break;
				default:
					break;
				}
			}
		}
	}
	/**
	 * Builds the menu from two resources. The share provider gets a fresh share intent each time
	 * the menu is created. The refresh action is kept only when refreshActionNeeded, picking up
	 * any spinner requested earlier.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = this.getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		if (this.shareMenuShown) {
			MenuItem itemShare = menu.findItem(R.id.share);
			if (itemShare != null) {
				ShareActionProvider sp = (ShareActionProvider)itemShare.getActionProvider();
				if (sp != null) {
					sp.setShareHistoryFileName("share_history.xml");
					sp.setShareIntent(this.createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		if (this.refreshActionNeeded) {
			this.refreshMenuItem	= menu.findItem(R.id.refresh);
			if (this.showProgressPending) {
				this.showRefreshSpinner();
			}
		} else {
			this.refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}
	/**
	 * Refresh and share skip ThemeUtils' common actions. Any item still unhandled goes to
	 * ThemeUtils and then to the superclass. The shuffle items leave returnValue false, so they
	 * also reach those handlers after changing the mode.
	 */
	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
		boolean returnValue = false;
		boolean handleCommonActions = true;
		switch (item.getItemId()) {
		case R.id.stop: {
			if (this.service != null) {
				Intent stopIntent = new Intent(this.service.getStopAction(), null, this, this.service.getClass());
				startService(stopIntent);
			}
			returnValue = true;
			break;
		}
		case R.id.refresh: {
			// The scroll position is saved first so refreshList can restore it when the expanded
			// playlist arrives.
			saveListPosition();
			expandPlaylist();
			returnValue = true;
			handleCommonActions = false;
			break;
		}
		case R.id.share: {
			Intent shareIntent = createShareIntent();
			startActivity(shareIntent);
			returnValue = true;
			handleCommonActions = false;
			break;
		}
		case R.id.shuffle_mode_on: {
			this.setShuffleMode(PlaylistMode.SHUFFLE, null);
			break;
		}
		case R.id.shuffle_mode_off: {
			this.setShuffleMode(PlaylistMode.SEQUENTIAL, null);
			break;
		}
		case R.id.repeat_mode_off: {
			if (this.playlist != null) {
				this.setRepeatMode(RepeatMode.OFF, null);
				returnValue = true;
			}
			break;
		}
		case R.id.repeat_mode_single: {
			if (this.playlist != null) {
				this.setRepeatMode(RepeatMode.ONE_TRACK, null);
				returnValue = true;
			}
			break;
		}
		case R.id.repeat_mode_all: {
			if (this.playlist != null) {
				this.setRepeatMode(RepeatMode.ALL_TRACKS, null);
				returnValue = true;
			}
			break;
		}
		case R.id.goto_current_track: {
			// Moves the list to the track the service plays from this playlist; else the toast.
			if (this.playlist != null) {
				AudioService localService = this.service;
				if (localService != null && this.playlist.isSamePlaylist(localService.getPlaylist())
						&& this.playlist.isValidIndex(this.playlist.getCurrentIndex())) {
					this.getListView().setSelection(this.playlist.getCurrentIndex() - this.listOffset);
					returnValue = true;
					break;
				}
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			returnValue = true;
			break;
		}
		}
		if (!returnValue && handleCommonActions && ThemeUtils.handleOptionsItem(this, item)) {
			returnValue = true;
		}
		if (!returnValue) {
			returnValue = super.onOptionsItemSelected(item);
		}
		return returnValue;
	}
	/**
	 * Checks the submenu entries that match the stored modes each time the menu opens.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		final MenuItem shuffle = menu.findItem(R.id.shuffle_mode);
		if (shuffle != null) {
			final SubMenu shuffleMenu = shuffle.getSubMenu();
			if (shuffleMenu != null) {
				MenuItem shuffleItem = shuffleMenu.findItem(((this.getShuffleMode() == PlaylistMode.SEQUENTIAL)
						? R.id.shuffle_mode_off : R.id.shuffle_mode_on));
				if (shuffleItem != null) {
					shuffleItem.setChecked(true);
				}
			}
		}
		final MenuItem repeat = menu.findItem(R.id.repeat_mode);
		if (repeat != null) {
			final SubMenu repeatMenu = repeat.getSubMenu();
			if (repeatMenu != null) {
				int menuItemId = R.id.repeat_mode_off;
				switch (this.getRepeatMode()) {
				case OFF:
					menuItemId = R.id.repeat_mode_off;
					break;
				case ONE_TRACK:
					menuItemId = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					menuItemId = R.id.repeat_mode_all;
					break;
				default:
					menuItemId = R.id.repeat_mode_off;
					break;
				}
				MenuItem repeatItem = repeatMenu.findItem(menuItemId);
				if (repeatItem != null) {
					repeatItem.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}
	/**
	 * Item ids are list positions, shifted here by listOffset to playlist indices, and the group
	 * id picks the action. onCreateContextMenu adds groups 1 to 4 and 6, and groups 11 to 19
	 * handle caching, playback and saved progress. An id of -1 goes straight to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean returnValue = false;
		int id = item.getItemId();
		if (id != -1) {
			returnValue = true;
			id += this.listOffset;
			switch (item.getGroupId()) {
			case 1: {
				if (this.ringtoneAllowed) {
					setAsRingtone(id, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			}
			case 2: {
				if (this.notificationAllowed) {
					setAsRingtone(id, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			}
			case 3: {
				if (this.alarmAllowed) {
					setAsRingtone(id, RingtoneManager.TYPE_ALARM);
				}
				break;
			}
			case 4: {
				if (this.shareAllowed) {
					Intent intent = null;
					if (this.playlist != null) {
						AudioItem audioItem = this.playlist.getItem(id);
						if (audioItem != null) {
							String message = "";
							message = formatTrackTitle(audioItem);
							if (message.length() == 0) {
								String appTitle = ThemeUtils.getAppName(this, this.themeId);
								message = this.getString(R.string.listening_to,
										appTitle);
							}
							intent = new Intent(
									android.content.Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(android.content.Intent.EXTRA_TEXT,
									message);
						} else {
							Toast.makeText(this,
									R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
					if (intent != null) {
						this.startActivity(intent);
					}
				}
				break;
			}
			// The item is kept for onPrepareDialog, which starts the metadata fetch when dialog 3
			// is shown.
			case 6: {
				if (this.playlist != null) {
					AudioItem audioItem = this.playlist.getItem(id);
					if (audioItem != null) {
						audioItem.getType().isLiveStream();
						this.pendingInfoItem = audioItem;
						showDialog(3);
					}
				}
				break;
			}
			// Group 11 downloads with autoplay and group 12 downloads only. Live streams and
			// non-cacheable items are ignored by both.
			case 11: {
				if (this.playlist != null) {
					AudioItem audioItem = this.playlist.getItem(id);
					if (audioItem != null && audioItem.isCacheable()
							&& !audioItem.getType().isLiveStream()) {
						if (this.cacheService != null) {
							this.cacheService.download(audioItem.getUri(), false, true);
						} else {
							Intent intent = new Intent("com.norvavio.organtunggalberkah.AudioCache.action.DOWNLOAD",
									null, this.getApplicationContext(),
									AudioCacheService.class);
							intent.putExtra("com.norvavio.organtunggalberkah.extra.FROM_URI", audioItem.getUri());
							intent.putExtra("com.norvavio.organtunggalberkah.extra.AUTOPLAY", true);
							this.startService(intent);
						}
					}
				}
				break;
			}
			case 12: {
				if (this.playlist != null) {
					AudioItem audioItem = this.playlist.getItem(id);
					if (audioItem != null && audioItem.isCacheable()
							&& !audioItem.getType().isLiveStream()) {
						if (this.cacheService != null) {
							this.cacheService.download(audioItem.getUri(), false, false);
						} else {
							Intent intent = new Intent("com.norvavio.organtunggalberkah.AudioCache.action.DOWNLOAD",
									null, this.getApplicationContext(),
									AudioCacheService.class);
							intent.putExtra("com.norvavio.organtunggalberkah.extra.FROM_URI", audioItem.getUri());
							intent.putExtra("com.norvavio.organtunggalberkah.extra.AUTOPLAY", false);
							this.startService(intent);
						}
					}
				}
				break;
			}
			case 13: {
				if (this.playlist != null && this.cacheService != null) {
					AudioItem audioItem = this.playlist.getItem(id);
					if (audioItem != null) {
						this.cacheService.cancelDownload(audioItem.getUri());
					}
				}
				break;
			}
			case 14: {
				this.playTrack(id);
				break;
			}
			case 15: {
				this.playTrack(id);
				break;
			}
			// Pause, like stop below, applies only when the chosen row is the current track of the
			// playlist the service plays.
			case 16: {
				if (this.service != null && this.playlist != null
						&& this.playlist.isSamePlaylist(this.service.getPlaylist())
						&& this.playlist.isCurrentIndex(id)) {
					this.service.applyPlaylist();
					this.service.setAutoResume(false);
					Intent pauseIntent = new Intent(
							this.service.getPauseAction(), null, this,
							this.service.getClass());
					startService(pauseIntent);
				}
				break;
			}
			case 17: {
				if (this.service != null && this.playlist != null
						&& this.playlist.isSamePlaylist(this.service.getPlaylist())
						&& this.playlist.isCurrentIndex(id)) {
					this.service.applyPlaylist();
					this.service.setAutoResume(false);
					Intent stopIntent = new Intent(
							this.service.getStopAction(), null, this,
							this.service.getClass());
					startService(stopIntent);
				}
				break;
			}
			// Rewinds the row: a current track in the service's playlist is seeked to 0, and the
			// cache service's saved progress for that URI is zeroed whenever the service is bound.
			// Rows are redrawn only if something changed.
			case 18: {
				boolean mustList = false;
				if (this.service != null && this.playlist != null) {
					if (this.playlist.isSamePlaylist(this.service.getPlaylist())
							&& this.playlist.isCurrentIndex(id)) {
						this.service.applyPlaylist();
						this.service.setAutoResume(false);
						this.service.seekTo(0);

						if (this.cacheService != null) {
							this.cacheService.setProgress(this.playlist.getItemUri(id), 0);
						}
						mustList = true;
					} else if (this.cacheService != null) {
						this.cacheService.setProgress(this.playlist.getItemUri(id), 0);
						mustList = true;
					}
					if (mustList) {
						BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			}
			// Deletes the row's cached file, either directly or through a DELETE intent when the
			// cache service is not bound.
			case 19: {
				if (this.playlist != null) {
					AudioItem audioItem = this.playlist.getItem(id);
					if (audioItem != null) {
						if (this.cacheService != null) {
							this.cacheService.deleteItem(audioItem.getUri());
						} else {
							Intent intent = new Intent("com.norvavio.organtunggalberkah.AudioCache.action.DELETE",
									null, this.getApplicationContext(),
									AudioCacheService.class);
							intent.putExtra("com.norvavio.organtunggalberkah.extra.FROM_URI", audioItem.getUri());
							this.startService(intent);
						}
					}
				}
				break;
			}
			default: {
				returnValue = super.onContextItemSelected(item);
				break;
			}
			}
		} else {
			returnValue = super.onContextItemSelected(item);
		}
		return returnValue;
	}
	/**
	 * Inflates the controls stub, wires the buttons, applies theme and background, restores dialog
	 * and title state, and then obtains the playlist. When the manager is idle, an expandable
	 * playlist is requested from it and a fixed one is built from resources and shown at once.
	 * When the manager is busy, only expandability is recomputed on a fresh start, and the spinner
	 * shows during an expansion.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		final ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			// NO_ID keeps the inflated layout's own id.
			stub.setInflatedId(View.NO_ID);
			View layout = stub.inflate();
			if (layout == null) {
				stub.setVisibility(View.GONE);
			} else {
				TextView tv = (TextView)layout.findViewById(R.id.track_title);
				if (tv != null) {
					try {
						// A color that fails to parse leaves the title's default text color.
						tv.setTextColor(ColorParser.parseColor("#bebebe"));
					} catch (IllegalArgumentException iae) {
					}
				}
			}
		}
		// These ImageButtons are special: we need references to them, so we
		// get each one and then set this activity as its onClick listener.
		ImageButton button;
		if (this.playButton == null) {
			this.playButton = (ImageButton) findViewById(R.id.play);
		}
		if (this.playButton != null) {
			this.playButton.setOnClickListener(this);
		}
		if (this.pauseButton == null) {
			this.pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (this.pauseButton != null) {
			this.pauseButton.setOnClickListener(this);
		}
		button = (ImageButton) this.findViewById(R.id.prev);
		if (button != null) {
			button.setOnClickListener(this);
		}
		button = (ImageButton) this.findViewById(R.id.next);
		if (button != null) {
			button.setOnClickListener(this);
		}
		View iv = null;
		iv = this.findViewById(R.id.indicator_shuffle_box);
		if (iv != null) {
			iv.setOnClickListener(this);
		}
		iv = this.findViewById(R.id.indicator_repeat_box);
		if (iv != null) {
			iv.setOnClickListener(this);
		}
		if (this.themeId == -1) {
			this.themeId = ThemeUtils.getThemeId(this);
		}
		final ActionBar ab = getSupportActionBar();
		if (ab != null) {
			ThemeUtils.configureActionBar(ab, false,
					styleHelper.shouldUseHomeAsUp(this, "list"));
			ThemeUtils.applyTheme(this, ab, this.themeId);
		}
		ListView listView = this.getListView();
		this.registerForContextMenu(listView);
		this.backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.load(backgroundImage, this.getResources(),
					R.drawable.audio136219_background_image);
		}
		View frostedView = this.findViewById(R.id.background_frosting);
		if (frostedView != null) {
			// setBackgroundColor reads this value as ARGB, so the top byte 0x7f makes the frosting
			// roughly half transparent.
			frostedView.setBackgroundColor(0x7f333333);
		}
		boolean showProgress = false;
		if (savedInstanceState != null) {
			this.showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			this.lastBad7Html =  savedInstanceState.getString("LastBad7Html");

			this.pendingInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
			// A pending info request counts as showing, so the load below passes an age limit of
			// 0.
			showProgress = this.pendingInfoItem != null ? true:showingTrackInfo;
			this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY",0);
			this.statusText = savedInstanceState.getString("StatusText");
			if (this.statusText != null) {
				this.setTrackTitle(this.statusText);
			}
			this.showProgressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			this.refreshActionNeeded = savedInstanceState.getBoolean("NeedRefreshAction");
			this.playlistIsExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		// Auto-play from refreshList is off for this screen from the start.
		this.needsListRefresh = false;
		if (!Audio136219_PlaylistManager.isBusy(this)) {
			this.playlistIsExpandable = Playlist.isExpandable(this,
					R.array.Audio136219_track_types,
					R.array.Audio136219_track_files);
			if (this.playlistIsExpandable) {
				this.refreshActionNeeded = true;
				long maxAgeMs = (showingTrackInfo || showProgress)
						? 0L : 86400000L;
				loadPlaylist(maxAgeMs);
			} else {
				PlaylistBuilder builder = new PlaylistBuilder(this);
				playlist = builder
						.setPath("Audio136219/playlist_597308_495624_136219")
						.setTrackResources(this, R.array.Audio136219_track_files,
								R.array.Audio136219_track_titles,
								R.array.Audio136219_track_descriptions,
								R.array.Audio136219_track_types)
						.setLoadMode(PlaylistLoadMode.AUTOMATIC)
						.setPlaylistMode(this.getShuffleMode())
						.setRepeatMode(this.getRepeatMode())
						.setOwnerClassName(this.getClass().getName()).build();
				refreshList(listView);
			}
		} else {
			if (savedInstanceState == null) {
				this.playlistIsExpandable = Playlist.isExpandable(this,
						R.array.Audio136219_track_types,
						R.array.Audio136219_track_files);
				this.refreshActionNeeded = this.playlistIsExpandable;
			}
			if (Audio136219_PlaylistManager.isExpanding(this)) {
				this.showRefreshSpinner();
			}
		}

		// Hardware volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		ActivityLifecycle.onCreate(this,
				(LinearLayout) findViewById(R.id.contentLayout));
		BannerHelper.init(this);
		Display display = ((WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			this.rotation = display.getRotation();
		}
	}
	/**
	 * Entries use the raw list position as their id, and onContextItemSelected adds listOffset
	 * back. Nothing is added for a position outside the playlist, and the ringtone entry also
	 * requires phone service.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int offsetPosition = info.position + this.listOffset;
		if (this.playlist != null && this.playlist.isValidIndex(offsetPosition)) {
			AudioItem item = this.playlist.getItem(offsetPosition);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(6, info.position, 0,
						R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (this.ringtoneAllowed && this.hasPhoneService()) {
				menu.add(1, info.position, 0,
						R.string.audio_context_menu_ringtone);
			}
			if (this.notificationAllowed) {
				menu.add(2, info.position, 0,
						R.string.audio_context_menu_notification_sound);
			}
			if (this.alarmAllowed) {
				menu.add(3, info.position, 0,
						R.string.audio_context_menu_alarm_sound);
			}
			if (this.shareAllowed) {
				menu.add(4, info.position, 0,
						R.string.audio_context_menu_share);
			}
		}
	}
	/**
	 * Dialog 2 is the track info view, 0 the about box, and 3 the indeterminate progress shown
	 * while info is fetched. The inflated info view is kept so onPrepareDialog can fill it.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		AlertDialog.Builder builder = null;
		LayoutInflater li = null;
		switch (id) {
		case 2: {
			li = LayoutInflater.from(this);
			this.trackInfoView = li.inflate(R.layout.audio_track_info, null);
			builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.track_info_dialog_title);
			builder.setView(this.trackInfoView);
			builder.setPositiveButton(android.R.string.ok, new DialogClickListener(this));
			builder.setOnCancelListener(new DialogCancelListener(this));
			dialog = builder.create();
			break;
		}
		case 0: {
			dialog = AboutDialogHelper.createAboutDialog(this);
			break;
		}
		case 3: {
			dialog = new ProgressDialog(this);
			ProgressDialog progressDialog = (ProgressDialog)dialog;
			progressDialog.setMessage(this.getString(
					R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new ProgressCancelListener(
					this));
			break;
		}
		default: {
			dialog = super.onCreateDialog(id);
			break;
		}
		}
		return dialog;
	}
	/**
	 * For dialog 2, each section's heading, rule and text show only when its text is non-empty,
	 * and the title falls back to track_has_no_title. For dialog 3, a fetch matching the pending
	 * item starts: live streams use MetadataFetchTask, bundled assets use MetadataLoadTask on an
	 * asset descriptor, and other URIs use StreamLoadTask.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == 2) {
			if (this.showingTrackInfo && this.trackInfoView != null) {
				TextView tv = (TextView)this.trackInfoView
						.findViewById(R.id.title_text);
				if (tv != null) {
					if (this.trackInfoTitle != null &&
								this.trackInfoTitle.length() > 0) {
							tv.setText(this.trackInfoTitle);
					} else {
						tv.setText(this.getString(R.string.track_has_no_title));
					}
				}
				View heading = this.trackInfoView.findViewById(R.id.artist_heading);
				View line = this.trackInfoView.findViewById(R.id.artist_line);
				tv = (TextView)this.trackInfoView.findViewById(R.id.artist_text);
				if (this.trackInfoArtist != null &&
							this.trackInfoArtist .length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (tv != null) {
						tv.setText(this.trackInfoArtist);
						tv.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				}
				heading = this.trackInfoView.findViewById(R.id.album_heading);
				line = this.trackInfoView.findViewById(R.id.album_line);
				tv = (TextView)this.trackInfoView.findViewById(R.id.album_text);
				if (this.trackInfoAlbum != null &&
							this.trackInfoAlbum.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (tv != null) {
						tv.setText(this.trackInfoAlbum);
						tv.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				}
				heading = this.trackInfoView.findViewById(R.id.year_heading);
				line = this.trackInfoView.findViewById(R.id.year_line);
				tv = (TextView)this.trackInfoView.findViewById(R.id.year_text);
				if (this.trackInfoYear != null &&
							this.trackInfoYear.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (tv != null) {
						tv.setText(this.trackInfoYear);
						tv.setVisibility (View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				}
				heading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
				line = this.trackInfoView.findViewById(R.id.shoutcast_line);
				tv = (TextView)this.trackInfoView.findViewById(R.id.shoutcast_text);
				if (this.trackInfoShoutcast != null &&
							this.trackInfoShoutcast.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (tv != null) {
						tv.setText(this.trackInfoShoutcast);
						tv.setVisibility (View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				}
				heading = this.trackInfoView.findViewById(R.id.description_heading);
				line = this.trackInfoView.findViewById(R.id.description_line);
				tv = (TextView)this.trackInfoView.findViewById(R.id.description_text);
				if (this.trackInfoDescription != null &&
							this.trackInfoDescription.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (tv != null) {
						tv.setText(this.trackInfoDescription);
						tv.setVisibility(View.VISIBLE);
						final ScrollView scrollView = (ScrollView)this.
								trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Posted so the scroll runs only after the dialog's view has been laid
							// out.
							scrollView.post(new ScrollRunnable(this, scrollView));
						}
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == 3) {
			final AudioItem item = this.pendingInfoItem;
			if (item != null) {
				if (item.getType().isLiveStream()) {
					// A live stream is fetched again only when its URI differs from lastBad7Html;
					// otherwise empty metadata is shown at once.
					if (this.isNewHtml(item.getUri())) {
						this.pendingInfoItem = item;
						final PlaybackListener playbackListener = new PlaybackListener(
								this, item);
						MetadataFetchTask metadataFetchTask = new MetadataFetchTask(
								playbackListener);
						this.infoTask = metadataFetchTask;
						metadataFetchTask.execute(new String[] { item.getUri() });
					} else {
						this.showTrackInfo(item, StreamMetadata.empty());
					}
				} else {
					this.pendingInfoItem = item;
					final MetadataResultHandler handler = new MetadataResultHandler(
							this, item);
					if (item.isAsset()) {
						MetadataLoadTask metaDataLoadTask = new MetadataLoadTask(
								handler);
						this.infoTask = metaDataLoadTask;
						try {
							String fileName = item.getUri();
							// Assets sit under the playlist's folder. For example, folder "a" and
							// URI "b.mp3" open "a/b.mp3", while a null or empty folder uses the
							// URI alone.
							String subfolder = playlist != null ? playlist.getFolder() : null;
							if (subfolder != null && !"".equals(subfolder)) {
								fileName = subfolder + "/" + fileName;
							}
							AssetFileDescriptor afd = this.getAssets()
									.openFd(fileName);
							metaDataLoadTask.execute(new AssetFileDescriptor[] { afd });
						} catch (IOException e) {
							e.printStackTrace();
							this.infoTask = null;
							this.pendingInfoItem = null;
							if (this.handler != null) {
								this.handler.post(new ShowTrackInfoRunnable(
										this, item));
							}
						}
					} else {
						StreamLoadTask streamLoadTask = new StreamLoadTask(
								handler);
						this.infoTask = streamLoadTask;
						streamLoadTask.execute(new String[] { item.getUri() });
					}
				}
			} else {
				// Dialog 3 without a pending item posts the error runnable rather than starting
				// any fetch.
				if (this.handler != null) {
					this.handler.post(new TrackInfoErrorRunnable(this));
				}
			}
		}
	}
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// The list state is applied later, in onResume, and cleared there.
		listState = savedInstanceState.getParcelable("listState");
	}
	@Override
	protected void onResume() {
		super.onResume();
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		ActivityLifecycle.onResume(this);
	}
	@Override
	public Object onRetainNonConfigurationInstance() {
		this.retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}
	/**
	 * Saves everything onCreate restores. The dialog scroll is read from the live view only while
	 * the info dialog is showing; otherwise it is not written and restores as 0.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if (this.pendingInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", this.pendingInfoItem);
		}
		outState.putString("LastBad7Html", this.lastBad7Html);
		outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
		if (this.showingTrackInfo && this.trackInfoView != null) {
			View view = this.trackInfoView.findViewById(R.id.scrollview);
			if (view != null) {
				this.trackInfoScrollY = view.getScrollY();
				outState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", this.trackInfoTitle);
		outState.putString("TrackInfoAlbum", this.trackInfoAlbum);
		outState.putString("TrackInfoArtist", this.trackInfoArtist);
		outState.putString("TrackInfoYear", this.trackInfoYear);
		outState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
		outState.putString("TrackInfoDescription", this.trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", this.showProgressPending);
		outState.putBoolean("NeedRefreshAction", this.refreshActionNeeded);
		outState.putBoolean("PlaylistIsExpandable", this.playlistIsExpandable);
		outState.putString("StatusText", this.statusText);
	}
	/**
	 * Binds the audio service unless a bind exists or is pending. Each receiver is registered only
	 * if none is registered, so repeated starts never register twice. The controls are then
	 * refreshed with whatever service is currently known.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		ActivityLifecycle.onStart(this);
		ThemeUtils.updateActionBar(getSupportActionBar(), this.themeId);
		this.playerType = PodcastPreferences.getPlayerType(this);
		if (!this.serviceBound && !this.bindRequested) {
			this.bindRequested = true;
			Intent intent = new Intent("com.norvavio.organtunggalberkah.audio.action.START",
					null, this, AudioService.class);
			intent.putExtra("com.norvavio.organtunggalberkah.extra.PLAYER_TYPE", 0);
			bindService(intent, this.audioConnection, BIND_AUTO_CREATE);
		}
		if (this.receiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.norvavio.organtunggalberkah.broadcast.STATE_CHANGED");
			filter.addAction("com.norvavio.organtunggalberkah.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.norvavio.organtunggalberkah.broadcast.POSITION_CHANGED");
			filter.addAction("com.norvavio.organtunggalberkah.broadcast.TRACK_CHANGED");
			filter.addAction("com.norvavio.organtunggalberkah.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			this.receiver = new Audio136219$AudioServiceReceiver(this);
			if (this.receiver != null) {
				registerReceiver(this.receiver, filter);
			}
		}
		if (this.ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.norvavio.organtunggalberkah.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.norvavio.organtunggalberkah.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			this.ringtoneReceiver = new Audio136219$SetRingtoneReceiver(this);
			if (this.ringtoneReceiver != null) {
				registerReceiver(this.ringtoneReceiver, filter);
			}
		}
		if (this.playlistReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.norvavio.organtunggalberkah.Audio136219.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.norvavio.organtunggalberkah.Audio136219.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.norvavio.organtunggalberkah.Audio136219.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.norvavio.organtunggalberkah.Audio136219.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.norvavio.organtunggalberkah.Audio136219.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			this.playlistReceiver = new Audio136219$PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				registerReceiver(this.playlistReceiver, filter);
			}
		}
		refreshPlaybackUi();
	}
	/**
	 * Saves an expandable playlist unless the manager is already saving, and cancels the cache
	 * status task. It then unbinds and unregisters everything onStart set up, and drops cached
	 * views so the next start looks them up again.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (this.playlistIsExpandable && !Audio136219_PlaylistManager.isSaving(this)) {
			savePlaylist();
		}
		if (this.cacheStatusTask != null) {
			this.cacheStatusTask.cancel(true);
			this.cacheStatusTask = null;
		}
		if (this.serviceBound || this.bindRequested) {
			unbindService(this.audioConnection);
			this.serviceBound = false;
			this.bindRequested = false;
		}
		if (this.receiver != null) {
			unregisterReceiver(this.receiver);
			this.receiver = null;
		}
		if (this.ringtoneReceiver != null) {
			unregisterReceiver(this.ringtoneReceiver);
			this.ringtoneReceiver = null;
		}
		if (this.playlistReceiver != null) {
			unregisterReceiver(this.playlistReceiver);
			this.playlistReceiver = null;
		}
		this.trackTitleView = null;
		this.seekBar = null;
		this.hideRefreshSpinner();
		ActivityLifecycle.onStop(this);
	}

	/**
	 * For an expandable playlist, a manager status of EXPANDED re-expands it and SAVED reloads the
	 * file with a one-day limit. Other statuses leave it as it is.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (this.playlistIsExpandable) {
			ActivityLifecycle.onRestart();
			PlaylistStatus playlistStatus = Audio136219_PlaylistManager.getStatus(this);
			if (playlistStatus == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (playlistStatus == PlaylistStatus.SAVED) {
				long maxAgeMs = 86400000L;
				loadPlaylist(maxAgeMs);
			}
		}
	}
	/**
	 * The list scroll is saved on every pause so refreshList can restore it next time.
	 */
	@Override
	protected void onPause() {
		ActivityLifecycle.onPause(this);
		super.onPause();
		saveListPosition();
		this.retainingInstance = false;
	}

	/**
	 * Cancels the info task, drops the service and the pending item, and clears both drawables of
	 * the background image view before releasing it.
	 */
	@Override
	protected void onDestroy() {
		ActivityLifecycle.onDestroy(this);
		super.onDestroy();
		if (this.infoTask != null) {
			this.infoTask.cancel(true);
			this.infoTask = null;
		}
		this.pendingInfoItem = null;
		this.service = null;
		if (this.backgroundImage != null) {
			this.backgroundImage.setImageDrawable(null);
			this.backgroundImage.setBackgroundDrawable(null);
			this.backgroundImage = null;
		}
	}
	/**
	 * Plays the tapped row at its offset playlist index. A negative result is ignored.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int offsetPosition = position + this.listOffset;
		if (offsetPosition >= 0) {
			this.playTrack(offsetPosition);
		}
		super.onListItemClick(l, v, position, id);
	}
	@Override
	protected void onUserLeaveHint() {
	}
}
