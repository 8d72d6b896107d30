/*
 * Shows one fixed playlist, defined in resources, as a list with playback controls, and drives a
 * bound AudioService to play it. A playlist that cannot be expanded is built at once from resource
 * arrays. An expandable one goes through Audio136314_PlaylistManager, which loads, expands and
 * saves a JSON file and answers with broadcasts to the receivers registered in onStart. Playlists
 * pass between the two through the manager's static current-playlist slot. Shuffle and repeat
 * modes are kept in shared preferences, which are read whenever a playlist is built or a menu is
 * shown. Track info is fetched by background tasks that dialog 3 starts, and their results fill
 * fields that dialog 2 shows and the instance state preserves.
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

/**
 * List screen for one fixed playlist. It binds to AudioService while started, registers its three
 * receivers in onStart and drops them in onStop, and drives the play controls only while the
 * service is playing this activity's playlist.
 */
public class Audio136314 extends SherlockListActivity implements View.OnClickListener {

    private static boolean enabled = true;
    
    /**
     * Shared by all instances. onCreate asks it whether the action bar shows the home-as-up
     * affordance for the "list" screen.
     */
    private static HomeAsUpHelper helper = new HomeAsUpHelper();

    /*** Fields ***/
    volatile String lastBad7Html;

    /**
     * Read by onPrepareDialog to fill the track info dialog, and saved with the instance state.
     * When it is restored as true, onCreate loads the playlist with a max age of zero.
     */
    boolean showingTrackInfo;

    /**
     * onSaveInstanceState writes it as GettingTrackInfo. When it comes back non-null in onCreate,
     * the playlist is loaded with a max age of zero.
     */
    AudioItem pendingTrackInfoItem; // set while track info is being fetched

    /**
     * Consumed once by updateList, which clears it only when both playlist and service are
     * present, so an earlier call without them leaves it armed. onCreate always resets it to
     * false.
     */
    boolean needsPlaylistRefresh;
    
    /**
     * May be the same instance the service holds, because playTrack and the Play button hand this
     * object to the service. The playlist manager receiver replaces it.
     */
    Playlist playlist;

    /**
     * The last text given to setTrackTitle. The Stopped handling compares it with the no-track
     * string to decide whether to clear the title.
     */
    String statusText;

    /**
     * Holds the list view state between onRestoreInstanceState and onResume; null means there is
     * nothing to apply.
     */
    private Parcelable savedListState;

    /**
     * Added to a list position to get a playlist index in list clicks and context menus. Example:
     * an offset of 20 and row 3 give index 23.
     */
    private int listPageOffset;

    android.os.AsyncTask pendingRequest;

    private CacheSyncTask loadTask;

    /*** Track info ***/
    boolean serviceBound = false;

    /**
     * Inflated once in onCreateDialog for dialog 2. onPrepareDialog and onSaveInstanceState look
     * up its child views, so it is null until that dialog has been created.
     */
    private View trackInfoView;
    
    /**
     * The running fetch. It is set in onPrepareDialog, cleared by postTrackInfo or when an asset
     * fails to open, and cancelled in onDestroy.
     */
    TrackInfoTask trackInfoTask;
    /**
     * Kept and saved with the instance state so the track info dialog can be refilled after
     * recreation without fetching again.
     */
    String trackInfoTitle, trackInfoAlbum, trackInfoArtist, trackInfoYear, trackInfoShoutcast, trackInfoDescription;
    /**
     * Scroll offset of the track info dialog, restored by ScrollRunnable3 after layout. It
     * is only refreshed on save while the dialog is showing.
     */
    int trackInfoScrollY;

    /*** Instance state ***/
    private boolean needRefreshAction;
    /**
     * True when progress was requested before the refresh menu item existed; onCreateOptionsMenu
     * then shows it. Saved as StartProgressWhenActionReady.
     */
    private boolean refreshInProgress;
    /**
     * Null until onCreateOptionsMenu finds the refresh item, and stays null when the menu drops
     * it.
     */
    private MenuItem refreshMenuItem;

    /**
     * Set in onRetainNonConfigurationInstance and reset in onPause.
     */
    private boolean retainingInstance;
    
    /**
     * Decides whether onStop saves the playlist and whether onRestart consults the manager. It is
     * saved with the instance state.
     */
    private boolean playlistExpandable; // tracks if playlist should be refreshable

    /*** Services ***/
    AudioService audioService;

    boolean cacheServiceBound;

    /**
     * When this is null, downloads and deletes fall back to intents sent to AudioCacheService,
     * while cancel and the cache status reset are skipped.
     */
    AudioCacheService audioCacheService;

    /**
     * Held in fields so the same connection instance is passed to bindService and unbindService;
     * unbinding needs the instance that was bound.
     */
    private ServiceConnection audioConnection = new PlaybackServiceConnection2(this);

    private ServiceConnection cacheConnection = new CacheServiceConnection4(this);

    /*** Theme ***/
    int themeId = -1;

    /*** Player Type ***/
    private PlayerType playerType = PlayerType.STREAM;

    /*** Toast ***/
    private Toast toast = null;

    /*** My Handler ***/
    private final Handler handler = new Handler();

    /**
     * Stays -1 if the default display is not available in onCreate.
     */
    private int displayRotation = -1;

    boolean blinkVisible = false;

    /*** Receivers ***/
    private Audio136314$AudioServiceReceiver audioServiceReceiver;

    /**
     * Each receiver field is null whenever that receiver is not registered. onStart creates and
     * registers it, and onStop unregisters it and sets the field back to null.
     */
    private Audio136314$SetRingtoneReceiver ringtoneReceiver;

    private Audio136314$PlaylistManagerReceiver playlistManagerReceiver;

    /*** Fields for context menu settings ***/    
    private boolean ringtoneEnabled = true;
    /**
     * Each context menu flag gates both adding the entry in onCreateContextMenu and acting on it
     * in onContextItemSelected.
     */
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;

    /**
     * When false, onCreateOptionsMenu removes the share action instead of configuring its
     * provider.
     */
    private boolean showShareAction = true;

    /**
     * Checks run in order: storage mounted, playlist present, index valid, not a live stream, and
     * phone service for ringtones only. Each failure picks one message; success hands the work to
     * SetRingtoneService and shows nothing here. ringtoneType must be one of the three
     * RingtoneManager types, because getTypeLabel throws for anything else, even on a failure
     * path.
     */
    private void setAsRingtoneAt(final int index, final int ringtoneType) {
        // Holds the one failure message. The first check that fails sets it and skips the
        // remaining checks.
        String message = null;
        String state = Environment.getExternalStorageState();

        // Mounted external storage is required before anything else is looked at, so a missing
        // card reports that even when there is no playlist.
        if(android.os.Environment.MEDIA_MOUNTED.equals(state)) {
            if(playlist != null) {
                // isValidIndex guards getItem, so an index out of range gives the
                // could-not-get-item message instead of an exception.
                AudioItem audioItem = playlist.isValidIndex(index) ? playlist.getItem(index) : null;

                if(audioItem != null) {
                    // Live streams are refused for every type.
                    if(audioItem.getType().isLiveStream()) { // live stream
                        message = getString(R.string.unable_to_set_live_stream, getTypeLabel(ringtoneType));
                    } else if(!hasPhoneService() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                        message = getString(R.string.unable_to_set_ringtone_on_wifi);
                    } else { // not a live stream, and, if we want a ringtone, has phone service
                        // The service class is named explicitly, so the intent needs no action
                        // string to reach it.
                        Intent intent = new Intent(this, SetRingtoneService.class);

                        // These extra keys have to match the ones SetRingtoneService reads.
                        // SetRingtoneReceiver listens for its RINGTONE_SET and ERROR actions.
                        intent.putExtra("com.norvavio.organtunggalberkah.SetRingtoneService.AUDIO_ITEM", audioItem);
                        intent.putExtra("com.norvavio.organtunggalberkah.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        intent.putExtra("com.norvavio.organtunggalberkah.SetRingtoneService.RINGTONE_TYPE", ringtoneType);

                        startService(intent);
                    }
                } else
                    message = getString(R.string.error_could_not_get_selected_item);
            } else
                message = getString(R.string.error_no_playlist);
        } else
            message = getString(R.string.unable_to_set_no_external_storage, getTypeLabel(ringtoneType));

        // message stays null only on the success path.
        if(message != null)
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Asks the playlist manager to load the saved JSON file, passing maxAgeMilliseconds as the max
     * age. Example: 86400000 ms is 24 × 60 × 60 × 1000, one day; zero is passed when track info
     * was in flight. The result arrives as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast.
     */
    private void loadPlaylist(long maxAgeMilliseconds) {
        // The action combined with the explicit component tells the manager to run its load
        // branch. The other requests go to the same class with different actions.
        Intent intent = new Intent("com.norvavio.organtunggalberkah.Audio136314.PlaylistManager.action.LOAD", null, this, Audio136314_PlaylistManager.class);

        intent.putExtra("com.norvavio.organtunggalberkah.PlaylistManager.extra.FILENAME", "Audio136314_playlist.json");
        intent.putExtra("com.norvavio.organtunggalberkah.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMilliseconds);
        // Returns at once. The result is delivered only while PlaylistManagerReceiver is
        // registered, that is between onStart and onStop.
        startService(intent);
    }

    /**
     * The adapter is created once; later calls swap the playlist into the same adapter. A null
     * ListView makes this a no-op.
     */
    void updateList(ListView l) {
        if(l != null) {
            PlaylistAdapter pa;

            // The first call creates the PlaylistAdapter with this screen's row layout. The
            // playlist given to it may still be null if none has arrived yet.
            if(getListAdapter() == null) {
                pa = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio136314);

                setListAdapter(pa);
            } else {
                pa = (PlaylistAdapter)getListAdapter();

                // The cast relies on PlaylistAdapter being the only adapter ever set on this list.
                if(pa != null)
                    pa.setPlaylist(playlist);
            }

            // restore list position
            SharedPreferences prefs = this.getPreferences(MODE_PRIVATE);

            // Position comes from the activity-private preferences written by saveListPosition;
            // with no saved values it scrolls to row 0 with a top offset of 0.
            if(prefs != null) {
                int index = prefs.getInt("listIndex", 0);
                int top   = prefs.getInt("listTop", 0);

                // Calls getListView rather than using l, so the stored position is applied to the
                // activity's own list.
                getListView().setSelectionFromTop(index, top);
            }

            if(needsPlaylistRefresh && playlist != null && audioService != null) {
                // Checks whether the service already follows a playlist equal to this one.
                boolean currentTrack = playlist.isSamePlaylist(audioService.getPlaylist());

                // Starts track 0 when the service asks for autoplay, or when it is idle and holds
                // some other playlist.
                if(audioService.shouldAutoPlay() || (audioService.isIdle() && !currentTrack))
                    playTrack(0);

                // Cleared only after the check has run, so an earlier call made without a playlist
                // or a service leaves it set.
                needsPlaylistRefresh = false;
            }
        }
    }

    /**
     * Builds the track info fields for dialog 2. StreamMetadata.empty() is compared by identity and
     * treated like null. Example: title "Station" with song "Song" gives "Station", two line
     * separators, then "Song". Artist, album and year are always cleared; the description comes
     * from the item.
     */
    void fillTrackInfo(AudioItem audioItem, StreamMetadata metadata) {
        // audioItem must not be null, because its title and description are read on every path.
        if(metadata != null && metadata != StreamMetadata.empty()) {
            String newline = System.getProperty("line.separator");

            if(metadata.getSongTitle().length() > 0)
                trackInfoTitle = audioItem.getTitle() + newline + newline + metadata.getSongTitle();
            else
                trackInfoTitle = audioItem.getTitle();

            // A nonzero status counts as online; listener counts and bitrate go into the localized
            // strings, one per line.
            trackInfoShoutcast = new StringBuilder()
                    .append(metadata.getStatus() != 0 ? getString(R.string.metadata_status_online)
                                                      : getString(R.string.metadata_status_offline))
                    .append(newline)
                    .append(getString(R.string.metadata_current_listeners,
                                      Integer.valueOf(metadata.getCurrentListeners()),
                                      Integer.valueOf(metadata.getUniqueListeners())))
                    .append(newline)
                    .append(getString(R.string.metadata_peak_listeners, Integer.valueOf(metadata.getPeakListeners())))
                    .append(newline)
                    .append(getString(R.string.metadata_max_listeners, Integer.valueOf(metadata.getMaxListeners())))
                    .append(newline)
                    .append(getString(R.string.metadata_bitrate, Integer.valueOf(metadata.getBitrate())))
                    .toString();
        } else {
            // Without usable metadata the title stands alone and the stream section is emptied,
            // which makes onPrepareDialog hide it.
            trackInfoTitle = audioItem.getTitle();
            trackInfoShoutcast = "";
        }

        // These three are emptied on every call, so after a fetch onPrepareDialog hides the
        // artist, album and year rows.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = audioItem.getDescription();
    }

    /**
     * Clears the task and the pending item before posting, so a later onSaveInstanceState no
     * longer saves the item as in flight. The dialog update is posted to the handler created with
     * the activity.
     */
    void postTrackInfo(AudioItem audioItem, StreamMetadata metadata) {
        trackInfoTask = null;
        pendingTrackInfoItem = null;

        if(handler != null)
            handler.post(new ShowTrackRunnable2(this, audioItem, metadata));
    }

    /**
     * Any mode other than SHUFFLE shows the shuffle-off icon.
     */
    private void updateShuffleIndicator(PlaylistMode playlistMode) {
        // The view is looked up on each call, so a missing indicator is skipped without error.
        ImageView imageView = (ImageView)findViewById(R.id.indicator_shuffle);

        if(imageView != null) {
            switch(playlistMode) {
                case SEQUENTIAL:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;

                case SHUFFLE:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;

                default:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
            }
        }
    }

    /**
     * Applies the mode to the activity's playlist and to the service's playlist, persists it, then
     * toasts s unless it is null or empty. Menu items pass null to change the mode silently.
     */
    private void setPlaylistMode(PlaylistMode playlistMode, String s) {
        if(playlist != null) {
            playlist.setPlaylistMode(playlistMode);

            // Choosing SHUFFLE shuffles again every time, even when the playlist was already in
            // shuffle mode.
            if(playlistMode == PlaylistMode.SHUFFLE)
                playlist.shuffle();
        }

        // The service's playlist is handled separately because it may be a different instance
        // holding the same tracks.
        Playlist p = audioService != null ? audioService.getPlaylist() : null;

        if(p != null) {
            p.setPlaylistMode(playlistMode);

            // The service's playlist is shuffled only when it is a different instance, so a shared
            // instance is not shuffled a second time.
            if(playlistMode == PlaylistMode.SHUFFLE)
                if(playlist == null || !p.isSameInstance(playlist))
                    p.shuffle();
        }

        // The indicator shows the requested mode even when neither playlist exists.
        updateShuffleIndicator(playlistMode);

        // This file name and the PLAYLIST_MODE and REPEAT_MODE keys must match getPlaylistMode and
        // getRepeatMode, which read them back.
        SharedPreferences prefs = this.getSharedPreferences("com.norvavio.organtunggalberkah.AudioActivity", MODE_PRIVATE);

        if(prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();

            if(editor != null) {
                // Stored as the enum name, which getPlaylistMode passes to valueOf.
                editor.putString("PLAYLIST_MODE", playlistMode.name());
                // commit stores the value before it returns, so a getPlaylistMode call right after
                // this one sees the new mode.
                editor.commit();
            }
        }

        if(s != null && s.length() > 0)
            showToast(s);
    }

    /**
     * Maps each repeat mode to its icon. A value not listed gets the off icon.
     */
    private void updateRepeatIndicator(RepeatMode repeatMode) {
        ImageView imageView = (ImageView)findViewById(R.id.indicator_repeat);

        if(imageView != null) {
            switch(repeatMode) {
                case OFF:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;

                case ONE_TRACK:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                    break;

                case ALL_TRACKS:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                    break;

                default:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
            }
        }
    }

    /**
     * Sets the mode on the service and on the playlist independently, so either may be missing.
     * Persistence and the optional toast follow the same rules as setPlaylistMode.
     */
    private void setRepeatMode(RepeatMode repeatMode, String s) {
        if(audioService != null) {
            // The repeat mode goes to the service itself. setPlaylistMode instead writes its mode
            // into the service's playlist.
            audioService.setRepeatMode(repeatMode);
        }

        if(playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }

        updateRepeatIndicator(repeatMode);

        SharedPreferences prefs = this.getSharedPreferences("com.norvavio.organtunggalberkah.AudioActivity", MODE_PRIVATE);

        if(prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();

            if(editor != null) {
                // Stored as the enum name, which getRepeatMode passes to RepeatMode.valueOf.
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }

        if(s != null && s.length() > 0)
            showToast(s);
    }

    /**
     * Exactly one of Play and Pause is visible once both are found. Playback of some other
     * playlist counts as not playing, so Play stays visible here.
     */
    void updatePlayPauseButtons(boolean isPlaying) {
        boolean playing = isPlaying && isPlayingThisPlaylist();

        // Each button is cached after the first successful lookup, and onCreate fills both of them
        // early.
        if(playButton == null)
            playButton = (ImageButton)findViewById(R.id.play);

        if(playButton != null) {
            if(playing)
                playButton.setVisibility(View.GONE);
            else
                playButton.setVisibility(View.VISIBLE);
        }

        if(pauseButton == null)
            pauseButton = (ImageButton)findViewById(R.id.pause);

        if(pauseButton != null) {
            if(playing)
                pauseButton.setVisibility(View.VISIBLE);
            else
                pauseButton.setVisibility(View.GONE);
        }
    }

    /**
     * False when the cache service is not bound or the uri is null or empty; otherwise true only
     * if the cache file exists on disk.
     */
    boolean isCached(String uri) {
        // Only the file's existence is tested. A partly written file also counts as cached.
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getFilePath(uri)).exists();
    }

    /**
     * A null argument never counts as new; anything that differs from lastBad7Html does, including
     * when lastBad7Html is null.
     */
    boolean hasNewStatus(String currentHtml) {
        return currentHtml != null && !currentHtml.equals(lastBad7Html);
    }

    /**
     * Both log switches return a constant false.
     */
    static boolean logPositionEnabled() {
        return false;
    }

    static boolean logCacheEnabled() {
        return false;
    }

    /**
     * listIndex is an adapter position and has to be in range for getItem. The playlist cursor
     * moves even when the service is missing, but playback starts only with both an item and a
     * service.
     */
    void playTrack(int listIndex) {
        // The cursor moves first, so the service receives a playlist that already points at
        // listIndex.
        if(playlist != null)
            playlist.setCurrentIndex(listIndex);

        // The item is read through the adapter, so a list adapter must be set; updateList does
        // that.
        AudioItem item = (AudioItem)getListAdapter().getItem(listIndex);

        if(item != null && audioService != null) { // actually start the item
            audioService.setPlaylist(playlist);
            audioService.applyPlaylist();
            // A play chosen by the user switches auto-resume off before the play intent is sent.
            audioService.setAutoResume(false);

            // The play action name comes from the service. TRACK_INDEX tells it which item to
            // start.
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());

            intent.putExtra("com.norvavio.organtunggalberkah.extra.TRACK_INDEX", listIndex);

            // start playback
            startService(intent);

            trackTitleView = null; // force refresh next time

            // bindRequested keeps onStart from issuing a second bind while this one is
            // outstanding.
            if(!serviceBound) {
                bindRequested = true;
                // The bind reuses the play intent, so no separate START intent is built on this
                // path.
                bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
            } else
                updateSeekBar();
        }
    }

    /**
     * Hands a loaded playlist to the service while keeping its current track. If the service holds
     * a different playlist that does not match the new one, the service keeps its own. Otherwise
     * the current index comes from the service playlist when its item matches the service's
     * current item, else from the new playlist by item and then by uri. A service without a
     * playlist just receives the new one.
     */
    void applyPlaylist(Playlist newPlaylist) {
        if(audioService != null && newPlaylist != null) {
            Playlist p = audioService.getPlaylist();

            if(p != null) {
                Playlist.sync();

                // The playlist manager receiver assigns the new playlist to the activity field
                // before calling, so in that path this compares the service's playlist with
                // newPlaylist.
                if(!p.isSameInstance(playlist)) {
                    if(!p.isSamePlaylist(newPlaylist))
                        return; // let the service keep the playlist it's already playing

                    // Starts from the service playlist's own cursor, where -1 means it has no
                    // current item.
                    int offset = p.getCurrentIndex();

                    // Example: the service playlist is at index 4 but the service plays a
                    // different item, so the index is worked out again from the new playlist.
                    if(offset == -1 || !AudioItem.isSame(p.getItem(offset), audioService.getCurrentItem())) { // current items don't match, or there are none.
                        AudioItem audioItem = audioService.getCurrentItem();

                        if(audioItem != null) {
                            // Example: the playing item is at index 7 in the new playlist, so
                            // offset becomes 7. If the item itself is not found, its uri is looked
                            // up, and -1 remains when both fail.
                            offset = newPlaylist.indexOf(audioItem);

                            if(offset == -1)
                                offset = newPlaylist.indexOfUri(audioItem.getUri());
                        } else
                            offset = -1;
                    }

                    // An index of -1 or one out of range leaves the new playlist's cursor as it
                    // was.
                    if(newPlaylist.isValidIndex(offset))
                        newPlaylist.setCurrentIndex(offset);
                }

                // The new playlist takes on the service's player state whether or not the index
                // was carried over.
                newPlaylist.setPlayerState(audioService.getState());
            }

            // Also reached when the service had no playlist, or when it already held the
            // activity's own instance.
            audioService.setPlaylist(newPlaylist);
            audioService.applyPlaylist();
        }
    }

    /**
     * One Toast is reused, so a new message replaces the text on screen instead of queuing another
     * toast. Empty and null messages are ignored.
     */
    private void showToast(String message) {
        if(message != null && message.length() > 0) {
            // Created once with empty text. setText then replaces the text on every later call.
            if(toast == null)
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);

            if(toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * Only the three RingtoneManager types have labels; any other value throws
     * IllegalArgumentException.
     */
    private String getTypeLabel(final int ringtoneType) {
        switch(ringtoneType) {
        case RingtoneManager.TYPE_ALARM:
            return getString(R.string.alarm_sound);

        case RingtoneManager.TYPE_NOTIFICATION:
            return getString(R.string.notification_sound);

        case RingtoneManager.TYPE_RINGTONE:
            return getString(R.string.ringtone);

        default:
            throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
    }
    /*** Time views ***/
    private TextView timeTotalView;

    /**
     * The view is cached after the first lookup. If it is missing, the text is not set.
     */
    private void setTimeTotal(String s) {
        if(timeTotalView == null)
            timeTotalView = (TextView)findViewById(R.id.time_total);

        if(timeTotalView != null)
            timeTotalView.setText(s);
    }

    TextView timeCurrentView;

    final void setTimeCurrent(String s) {
        if(timeCurrentView == null)
            timeCurrentView = (TextView)findViewById(R.id.time_current);

        if(timeCurrentView != null) {
            timeCurrentView.setText(s);
        }
    }

    /**
     * Asks the playlist manager to rebuild the playlist from the resource arrays and save it
     * afterwards. The shell built here is handed over through the static current-playlist slot
     * before the service starts. The spinner is hidden by the PLAYLIST_EXPANDED or ERROR_EXPANDING
     * broadcast. If the builder returns null, the current list is redrawn after a toast.
     */
    final void expandPlaylist() {
        // Builds the intent with the application context, while loadPlaylist and savePlaylist pass
        // the activity.
        Intent intent = new Intent("com.norvavio.organtunggalberkah.Audio136314.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio136314_PlaylistManager.class);

        // This folder must equal the one used in onCreate, because asset paths are built from it.
        Playlist p = new PlaylistBuilder(this)
        .setPath("Audio136314/playlist_597308_495624_136314")
        .setLoadMode(PlaylistLoadMode.AUTOMATIC)
        .setPlaylistMode(getPlaylistMode())
        .setRepeatMode(getRepeatMode())
        .setOwnerClassName(getClass().getName())
        .build();

        // The EXPANDED handler applies the persisted modes again when the result arrives, so a
        // mode change made during the expansion is kept.
        if(p != null) {
            Audio136314_PlaylistManager.setCurrentPlaylist(p);

            // The four resource arrays are sent by id. They describe the same tracks that onCreate
            // uses to build a playlist that cannot be expanded.
            intent.putExtra("com.norvavio.organtunggalberkah.PlaylistManager.extra.FILES_RES_ID", R.array.Audio136314_track_files);
            intent.putExtra("com.norvavio.organtunggalberkah.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio136314_track_titles);
            intent.putExtra("com.norvavio.organtunggalberkah.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio136314_track_descriptions);
            intent.putExtra("com.norvavio.organtunggalberkah.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio136314_track_types);
            intent.putExtra("com.norvavio.organtunggalberkah.PlaylistManager.extra.FILENAME", "Audio136314_playlist.json");
            intent.putExtra("com.norvavio.organtunggalberkah.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

            startService(intent);

            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();

            // Redraws the list with whatever playlist the activity already holds, which may be
            // null.
            updateList(getListView());
        }
    }

    /**
     * Starts the blinking time display used while paused. updateControlsVisibility stops it and
     * makes the view visible again.
     */
    void pauseControls() {
        if(timeBlinker != null) {
            timeBlinker.startBlinking();
        }
    }

    /*** Playlist ***/
    final void savePlaylist() {
        // The playlist travels through the static slot in Audio136314_PlaylistManager, not the
        // intent, so it is set before the service starts. The file name must match loadPlaylist
        // and expandPlaylist.
        Intent intent = new Intent("com.norvavio.organtunggalberkah.Audio136314.PlaylistManager.action.SAVE", null, this, Audio136314_PlaylistManager.class);

        intent.putExtra("com.norvavio.organtunggalberkah.PlaylistManager.extra.FILENAME", "Audio136314_playlist.json");
        Audio136314_PlaylistManager.setCurrentPlaylist(playlist);

        startService(intent);
    }

    /*** Views and binding state ***/
    private boolean bindRequested = false;
    /**
     * onStop sets it to null. updateSeekBar and resetSeekBar look it up again, and the receiver
     * checks it before use.
     */
    SeekBar seekBar;
    /**
     * Also set to null by playTrack, so the next updateSeekBar with a prepared service sets the
     * title from the service again.
     */
    private TextView trackTitleView;

    /**
     * onDestroy releases it by clearing both its image drawable and its background drawable.
     */
    private ImageView backgroundImage;

    private ImageButton playButton;
    private ImageButton pauseButton;

    /**
     * Indicators follow the persisted modes, not the playlist objects.
     */
    void refreshModeIndicators() {
        updateShuffleIndicator(getPlaylistMode());
        updateRepeatIndicator(getRepeatMode());
    }

    /**
     * Builds the listening_to text for an item. Example: title "Song", album "A", year "1999" and
     * no extra info give "Song (A, 1999)"; a remote item then gets a space and its uri. An item
     * without a title falls back to its uri; with neither, or for a null item, the result is an
     * empty string.
     */
    private String getNowPlayingText(AudioItem i) {
        String title = "";

        if(i != null) {
            title = i.getTitle();

            if(title != null && title.length() > 0) {
                String album = i.getAlbum();
                String year = i.getYear();
                String extra = i.getDescription();

                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                boolean hasExtra = extra != null && extra.length() > 0;

                // The parentheses contain only the parts that are present, joined by a comma and a
                // space. Example: no album, year "1999" and description "Live" give "Song (1999,
                // Live)".
                if(hasAlbum || hasYear || hasExtra) {
                    title += " (";

                    if(hasAlbum) {
                        title += album;

                        if(hasYear) {
                            title += ", " + year;

                            if(hasExtra)
                                title += ", " + extra;
                        } else if(hasExtra)
                            title += ", " + extra;
                    } else if(hasYear) {
                        title += year;

                        if(hasExtra)
                            title += ", " + extra;
                    } else if(hasExtra)
                        title += extra;

                    title += ")";
                }

                if(i.isUriShown())
                    title += " " + i.getUri();
            } else {
                // Without a title the uri is used alone, with no album or year details.
                title = i.getUri();

                if(title == null || title.length() == 0)
                    title = "";
                else
                    title = i.getUri();
            }
        }

        // The text is wrapped in listening_to only when it is not empty, so callers test for
        // length 0 to substitute the app name.
        return title.length() > 0 ? getString(R.string.listening_to, title) : "";
    }

    /**
     * statusText is recorded even when the view is missing, so it is saved and restored with the
     * instance state.
     */
    final void setTrackTitle(String trackTitle) {
        statusText = trackTitle;

        // Looked up lazily. onStop and playTrack set it to null, so the next call finds it again.
        if(trackTitleView == null)
            trackTitleView = (TextView)findViewById(R.id.track_title);

        if(trackTitleView != null)
            trackTitleView.setText(trackTitle);
    }

    /**
     * The stored name wins whenever preferences exist, defaulting to OFF; the playlist and the
     * service are consulted only if preferences are unavailable. The stored string comes from
     * RepeatMode.name(), since valueOf throws on anything else.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode repeatMode = null;

        SharedPreferences prefs = this.getSharedPreferences("com.norvavio.organtunggalberkah.AudioActivity", MODE_PRIVATE);

        if(prefs != null)
            repeatMode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));

        if(repeatMode == null) {
            if(playlist != null)
                repeatMode = playlist.getRepeatMode();
            else if(audioService != null)
                repeatMode = audioService.getRepeatMode();
            else
                repeatMode = RepeatMode.OFF;
        }

        return repeatMode;
    }

    /**
     * Same rules as getRepeatMode, defaulting to SEQUENTIAL.
     */
    final PlaylistMode getPlaylistMode() {
        PlaylistMode playlistMode = null;

        SharedPreferences prefs = this.getSharedPreferences("com.norvavio.organtunggalberkah.AudioActivity", MODE_PRIVATE);

        if(prefs != null)
            playlistMode = PlaylistMode.valueOf(prefs.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name()));

        if(playlistMode == null) {
            if(playlist != null)
                playlistMode = playlist.getPlaylistMode();
            else if(audioService != null)
                playlistMode = audioService.getPlaylistMode();
            else
                playlistMode = PlaylistMode.SEQUENTIAL;
        }

        return playlistMode;
    }

    /**
     * Stores the first visible row and its top offset in pixels, which is negative when the row is
     * partly scrolled off. Example: row 12 scrolled up by 30 px is saved as index 12, top -30.
     * These go to activity-private preferences, a different file from the mode settings.
     */
    private void saveListPosition() {
        int index = getListView().getFirstVisiblePosition();
        View view = getListView().getChildAt(0);
        int top   = (view == null ? 0 : view.getTop());
        SharedPreferences prefs = this.getPreferences(MODE_PRIVATE);

        if(prefs != null) {
            SharedPreferences.Editor e = prefs.edit();

            if(e != null) {
                e.putInt("listIndex", index);
                e.putInt("listTop", top);

                if(playlist != null) {
                    // Player state and current track are written only when a playlist exists.
                    e.putString("playerState", playlist.getPlayerState().name());
                    // getCurrentIndex gives -1 when there is no current item, as applyPlaylist
                    // checks, and that value is stored as it is.
                    e.putInt("currentTrack", playlist.getCurrentIndex());
                }

                // commit writes before returning, so updateList in a following onCreate reads the
                // new values.
                e.commit();
            }
        }
    }

    /**
     * Every playback control checks this, so a service busy with another playlist is left alone
     * and the controls show idle.
     */
    final boolean isPlayingThisPlaylist() {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Does nothing until timeCurrentView has been looked up by setTimeCurrent.
     */
    void updateControlsVisibility() {
        if(timeBlinker != null && timeCurrentView != null) {
            timeBlinker.stopBlinking();
            // The view is set visible explicitly, so it ends up shown whatever blink phase the
            // blinker stopped in.
            timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A missing TelephonyManager is treated as having phone service, so the ringtone entry stays
     * available.
     */
    private boolean hasPhoneService() {
        TelephonyManager tm = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);

        // PHONE_TYPE_NONE marks a device without a telephony radio, such as a Wi-Fi-only tablet.
        return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Text precedence: the service's track title when it is prepared, ignoring the no-track
     * placeholder, plus the uri of a remote item; else the playlist's current item; else the app
     * title. A prepared service is used even if it plays another playlist.
     */
    private Intent buildShareIntent() {
        String nowPlaying = "";

        if(audioService != null && audioService.isPrepared()) {
            String name = audioService.getNowPlayingText();

            if(name != null && name.length() > 0 && !name.equals(getString(R.string.no_track)))
                nowPlaying = getString(R.string.listening_to, name);

            AudioItem item = audioService.getCurrentItem();

            if(item != null && item.isUriShown()) {
                if(nowPlaying.length() > 0)
                    nowPlaying += " ";

                nowPlaying += item.getUri();
            }
        } else if(playlist != null && playlist.getCurrentIndex() != -1)
            nowPlaying = getNowPlayingText(playlist.getCurrentItem());

        // Example: no prepared service and no current item give listening_to filled with the app
        // name for themeId.
        if(nowPlaying.length() == 0)
            nowPlaying = getString(R.string.listening_to, ThemeUtils.getAppName(this, themeId));

        Intent shareIntent = new Intent(Intent.ACTION_SEND);

        // A plain-text ACTION_SEND, so any app that accepts shared text can receive it.
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlaying);

        return shareIntent;
    }

    /**
     * Before onCreateOptionsMenu has found the refresh item, the request is recorded so the
     * spinner appears once the menu is built.
     */
    private void showRefreshProgress() {
        if(refreshMenuItem != null) {
            // Swapping in the indeterminate progress layout is what turns the refresh item into a
            // spinner. hideRefreshProgress sets the action view back to null.
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);

            // Cleared because the request has now been carried out.
            refreshInProgress = false;
        } else
            refreshInProgress = true; // tell onCreateOptionsMenu to show it in progress.  It's not ready yet
    }

    /**
     * Zeroes the bar and the elapsed time, and leaves the max and the total time as they were.
     */
    void resetSeekBar() {
        if(seekBar == null)
            seekBar = (SeekBar)findViewById(R.id.seekbar);

        if(seekBar != null)
            seekBar.setProgress(0);

        setTimeCurrent("0:00");
    }

    /**
     * The deferred request is cleared as well, so a later onCreateOptionsMenu does not show the
     * spinner.
     */
    final void hideRefreshProgress() {
        if(refreshMenuItem != null)
            refreshMenuItem.setActionView(null);

        refreshInProgress = false;
    }

    /*** Seek bar ***/
    final void updateSeekBar() {
        // The seek bar is looked up every time because onStop nulls it. Max, progress and times
        // use the service's duration and position as given, with -1 shown as 0:00. While playing,
        // seekUpdater is posted one second out. The bar stays disabled unless the service plays
        // this playlist.
        if((seekBar = (SeekBar)findViewById(R.id.seekbar)) != null) {
            if(audioService != null && isPlayingThisPlaylist()) {
                seekBar.setEnabled(true);

                if(audioService.isPrepared()) {
                    // The max is the duration as the service reports it, so positions from the
                    // service and from POSITION_CHANGED use the same scale.
                    seekBar.setMax(audioService.getDuration());

                    // The title is set here only when the cached view was dropped, as happens
                    // after onStop or playTrack.
                    if(trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }

                    int audioProgress = audioService.getPosition();

                    if(audioProgress != -1) {
                        seekBar.setProgress(audioProgress);
                        setTimeCurrent(TimeFormatter.format(audioProgress));
                    } else {
                        seekBar.setProgress(0);
                        setTimeCurrent("0:00");
                    }

                    int duration = audioService.getDuration();

                    if(duration != -1)
                        setTimeTotal(TimeFormatter.format(duration));
                    else
                        setTimeTotal("0:00");

                    if(audioService.isPlaying())
                        seekBar.postDelayed(seekUpdater, 1000L);
                } else
                    seekBar.setProgress(0);

                // A new SeekBarListener5 is set on every call and replaces the previous listener.
                seekBar.setOnSeekBarChangeListener(new SeekBarListener5(this));

                // The buttons follow the service's own playing flag, not the state of any
                // broadcast.
                updatePlayPauseButtons(audioService.isPlaying());
            } else
                seekBar.setEnabled(false);
        }
    }

    /**
     * Drives the blinking time display while paused. pauseControls starts it and
     * updateControlsVisibility stops it.
     */
    BlinkController timeBlinker = new BlinkController(new BlinkRunnable2(this));

    /**
     * updateSeekBar posts it on the seek bar with a one-second delay while the service is playing.
     */
    Runnable seekUpdater = new ProgressUpdater2(this);

    /*** Activity callbacks ***/
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The lifecycle helper runs before the superclass handles the back press.
        ActivityLifecycle.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Play restarts at the playlist's current index, or 0 with no playlist. Previous and Next go
     * to the service only while it plays this playlist; otherwise they just move the local cursor
     * and redraw the list.
     */
    @Override
    public void onClick(View view) {
        if(view != null) {
            int id = view.getId();

            // Ids come from the inflated music controls and the two indicator boxes that onCreate
            // registered with this listener.
            if(id == R.id.play) {
                if(audioService != null) {
                    // Play always hands this activity's playlist to the service first, replacing
                    // whatever the service was playing.
                    audioService.setPlaylist(playlist);
                    audioService.applyPlaylist();

                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());

                    // Example: a playlist cursor at 5 sends TRACK_INDEX 5. Without a playlist 0 is
                    // sent.
                    intent.putExtra("com.norvavio.organtunggalberkah.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.norvavio.organtunggalberkah.extra.PLAYER_TYPE", 0);
                    startService(intent);
                }
            } else if(id == R.id.pause) {
                // Pause and stop go to the service whichever playlist it is playing; there is no
                // isPlayingThisPlaylist check.
                if(audioService != null)
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
            } else if(id == R.id.stop) {
                if(audioService != null)
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            } else if(id == R.id.prev) {
                if(isPlayingThisPlaylist())
                    startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                else if(playlist != null) {
                    // Only the local cursor moves and the list is redrawn; no playback starts.
                    playlist.previous();

                    BaseAdapter adapter = (BaseAdapter)getListAdapter();

                    if(adapter != null)
                        adapter.notifyDataSetChanged();
                } else
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            } else if(id == R.id.next) {
                if(isPlayingThisPlaylist())
                    startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                else if(playlist != null) {
                    // Advances with AdvanceReason.MANUAL. As with previous, only the cursor and
                    // the list change.
                    playlist.next(AdvanceReason.MANUAL);

                    BaseAdapter adapter = (BaseAdapter)getListAdapter();

                    if(adapter != null)
                        adapter.notifyDataSetChanged();
                } else
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            } else if(id == R.id.indicator_shuffle_box) {
                // Shuffle toggles between two modes; repeat cycles OFF, ONE_TRACK, ALL_TRACKS,
                // then back to OFF.
                if(getPlaylistMode() == PlaylistMode.SEQUENTIAL)
                    setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                else
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            } else if(id == R.id.indicator_repeat_box) {
                RepeatMode repeatMode = getRepeatMode();

                switch(repeatMode) {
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
    }

    /**
     * Each context item's id is the list position and its group id selects the action; an id of -1
     * goes to the superclass. Handled groups return true even when their enable flag is off.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        int itemId = item.getItemId();

        if(itemId == -1)
            return super.onContextItemSelected(item);

        int index = listPageOffset + itemId;

        // These group ids must match those passed to menu.add in onCreateContextMenu.
        switch(item.getGroupId()) {
            case 1: // ringtone
                // The flag is checked again here, so an entry from a menu built before the flag
                // changed does nothing.
                if(ringtoneEnabled)
                    setAsRingtoneAt(index, RingtoneManager.TYPE_RINGTONE);
                break;

            case 2: // notification sound
                if(notificationEnabled)
                    setAsRingtoneAt(index, RingtoneManager.TYPE_NOTIFICATION);
                break;

            case 3: // alarm sound
                if(alarmEnabled)
                    setAsRingtoneAt(index, RingtoneManager.TYPE_ALARM);
                break;

            case 4: // share
                if(shareEnabled) {
                    Intent intent;

                    if(playlist != null) {
                        // Unlike setAsRingtoneAt, getItem is called without isValidIndex.
                        // onCreateContextMenu adds the share entry only for a valid index.
                        AudioItem audioItem = playlist.getItem(index);

                        if(audioItem != null) {
                            String text = getNowPlayingText(audioItem);

                            // Empty now-playing text falls back to the app name, as in
                            // buildShareIntent.
                            if(text.length() == 0)
                                text = getString(R.string.listening_to, ThemeUtils.getAppName(this, themeId));

                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, text);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            intent = null;
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        intent = null;
                    }

                    // Reached with an intent only after an item was found. Both error paths have
                    // already shown a toast.
                    if(intent != null)
                        startActivity(intent);
                }
                break;

            case 6: // track info
                if(playlist != null) {
                    AudioItem audioItem = playlist.getItem(index);

                    if(audioItem != null) {
                        audioItem.getType().isLiveStream();
                        // The progress dialog starts the fetch in onPrepareDialog, which reads
                        // pendingTrackInfoItem, so it is set before showDialog.
                        pendingTrackInfoItem = audioItem;
                        showDialog(3);
                    }
                }
                break;

            case 11: // download and play
                if(playlist != null) {
                    AudioItem audioItem = playlist.getItem(index);

                    // Live streams and items that are not cacheable are ignored. The third
                    // download argument and the AUTOPLAY extra carry the same choice; the intent
                    // is the route used while the cache service is not bound.
                    if(audioItem != null && audioItem.isCacheable() && !audioItem.getType().isLiveStream()) {
                        // The second download argument is false in both download groups. Only the
                        // third, the autoplay choice, differs between them.
                        if(audioCacheService != null)
                            audioCacheService.download(audioItem.getUri(), false, true);
                        else {
                            Intent intent = new Intent("com.norvavio.organtunggalberkah.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);

                            intent.putExtra("com.norvavio.organtunggalberkah.extra.FROM_URI", audioItem.getUri());
                            intent.putExtra("com.norvavio.organtunggalberkah.extra.AUTOPLAY", true);
                            startService(intent);
                        }
                    }
                }
                break;

            case 12: // download
                if(playlist != null) {
                    AudioItem audioItem = playlist.getItem(index);

                    // Same checks as download and play, without autoplay.
                    if(audioItem != null && audioItem.isCacheable() && !audioItem.getType().isLiveStream()) {
                        if(audioCacheService != null)
                            audioCacheService.download(audioItem.getUri(), false, false);
                        else {
                            Intent intent = new Intent("com.norvavio.organtunggalberkah.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);

                            intent.putExtra("com.norvavio.organtunggalberkah.extra.FROM_URI", audioItem.getUri());
                            intent.putExtra("com.norvavio.organtunggalberkah.extra.AUTOPLAY", false);
                            startService(intent);
                        }
                    }
                }
                break;

            case 13:
                // Cancel needs the bound cache service; there is no intent fallback.
                if(playlist != null && audioCacheService != null) {
                    AudioItem audioItem = playlist.getItem(index);

                    // Cancels by uri, the same key that download and deleteItem use.
                    if(audioItem != null)
                        audioCacheService.cancelDownload(audioItem.getUri());
                }
                break;

            case 14:
                // Groups 14 and 15 both start the item through playTrack, which also binds the
                // service if it is not bound.
                playTrack(index);
                break;

            case 15:
                playTrack(index);
                break;

            case 16: // pause
                // Pause and stop act only on the current item of this playlist while the service
                // is playing it.
                if(audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                    // The service applies its playlist again and turns auto-resume off before the
                    // pause request. Stop and restart use the same sequence.
                    audioService.applyPlaylist();
                    audioService.setAutoResume(false);
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
                break;

            case 17: // stop
                if(audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                    audioService.applyPlaylist();
                    audioService.setAutoResume(false);
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                break;

            case 18:
                // Restarts the current item at position 0 when it is playing here, and resets the
                // item's cache status to 0 whenever the cache service is bound; the list is
                // redrawn only after a change.
                if(audioService != null && playlist != null) {
                    boolean changed;

                    if(playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                        audioService.applyPlaylist();
                        audioService.setAutoResume(false);
                        // Moves the playing track back to its start without stopping it.
                        audioService.seekTo(0);

                        if(audioCacheService != null)
                            audioCacheService.setProgress(playlist.getItemUri(index), 0);

                        changed = true;
                    } else if(audioCacheService != null) {
                        audioCacheService.setProgress(playlist.getItemUri(index), 0);
                        changed = true;
                    } else
                        changed = false;

                    if(changed) {
                        BaseAdapter adapter = (BaseAdapter)getListAdapter();

                        if(adapter != null)
                            adapter.notifyDataSetChanged();
                    }
                }
                break;

            case 19: // delete cached file
                if(playlist != null) {
                    AudioItem audioItem = playlist.getItem(index);

                    if(audioItem != null) {
                        if(audioCacheService != null)
                            audioCacheService.deleteItem(audioItem.getUri());
                        else {
                            Intent intent = new Intent("com.norvavio.organtunggalberkah.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);

                            intent.putExtra("com.norvavio.organtunggalberkah.extra.FROM_URI", audioItem.getUri());
                            startService(intent);
                        }
                    }
                }
                break;

            default:
                return super.onContextItemSelected(item);
        }

        return true;
    }

    /**
     * Wires the controls, then picks how the playlist arrives. If the playlist manager is not
     * running, an expandable playlist is loaded from its saved file and a fixed one is built from
     * resources at once. If it is running, its broadcast delivers the playlist later.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before any findViewById below, including the lookup of the stub.
        setContentView(R.layout.audio_list);

        ViewStub stub = (ViewStub)findViewById(R.id.music_controls);

        if(stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            // NO_ID keeps the inflated layout's own id instead of replacing it.
            stub.setInflatedId(View.NO_ID);

            // inflate replaces the stub with music_controls. Only after that can the play, pause,
            // prev and next buttons below be found.
            View controls = stub.inflate();

            if(controls == null)
                stub.setVisibility(View.GONE);
            else {
                TextView titleView = (TextView)controls.findViewById(R.id.track_title);

                if(titleView != null) {
                    try {
                        // If ColorParser rejects the string it throws IllegalArgumentException,
                        // which the catch below absorbs.
                        titleView.setTextColor(ColorParser.parseColor("#bebebe"));
                    } catch(IllegalArgumentException e) {
                        // keep the default color
                    }
                }
            }
        }

        // The buttons are cached here and reused by updatePlayPauseButtons. A view that is missing
        // simply gets no listener.
        if(playButton == null)
            playButton = (ImageButton)findViewById(R.id.play);

        if(playButton != null)
            playButton.setOnClickListener(this);

        if(pauseButton == null)
            pauseButton = (ImageButton)findViewById(R.id.pause);

        if(pauseButton != null)
            pauseButton.setOnClickListener(this);

        ImageButton prevButton = (ImageButton)findViewById(R.id.prev);

        if(prevButton != null)
            prevButton.setOnClickListener(this);

        ImageButton nextButton = (ImageButton)findViewById(R.id.next);

        if(nextButton != null)
            nextButton.setOnClickListener(this);

        View shuffleBox = findViewById(R.id.indicator_shuffle_box);

        if(shuffleBox != null)
            shuffleBox.setOnClickListener(this);

        View repeatBox = findViewById(R.id.indicator_repeat_box);

        if(repeatBox != null)
            repeatBox.setOnClickListener(this);

        // Resolved only when still -1, so a theme id that is already set is kept.
        if(themeId == -1)
            themeId = ThemeUtils.getThemeId(this);

        ActionBar actionBar = getSupportActionBar();

        if(actionBar != null) {
            // The home-as-up choice is made for the "list" screen, and the theme is applied after
            // the bar is configured.
            ThemeUtils.configureActionBar(actionBar, false, helper.shouldUseHomeAsUp(this, "list"));
            ThemeUtils.applyTheme(this, actionBar, themeId);
        }

        ListView listView = getListView();

        // A long press on a row opens the menu built by onCreateContextMenu.
        registerForContextMenu(listView);

        backgroundImage = (ImageView)findViewById(R.id.background_image);

        // ImageLoader loads the background, and onDestroy releases the drawables later.
        if(backgroundImage != null)
            ImageLoader.load(backgroundImage, getResources(), R.drawable.audio136314_background_image);

        View frosting = findViewById(R.id.background_frosting);

        // ARGB: alpha 0x7F, 127 of 255 or about half opacity, over grey 333333.
        if(frosting != null)
            frosting.setBackgroundColor(0x7F333333);

        boolean trackInfoPending;

        if(savedInstanceState != null) {
            // showingTrackInfo is restored here because onPrepareDialog checks it when dialog 2 is
            // recreated.
            boolean showing = showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");

            // Restored so that hasNewStatus compares against the same value as before recreation.
            lastBad7Html = savedInstanceState.getString("LastBad7Html");

            pendingTrackInfoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
            // A fetch in flight or an open dialog both count as pending track info.
            trackInfoPending = pendingTrackInfoItem != null ? true : showing;

            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            statusText = savedInstanceState.getString("StatusText");

            // Puts the restored text back into the view; setTrackTitle assigns statusText again on
            // the way.
            if(statusText != null)
                setTrackTitle(statusText);

            refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else
            trackInfoPending = false;

        needsPlaylistRefresh = false;

        // Checked before any new request, so a recreation during a running load or expansion does
        // not start another one.
        if(!Audio136314_PlaylistManager.isLoadingOrExpanding(this)) {
            // Whether the playlist can be expanded depends only on the track types and files
            // arrays.
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio136314_track_types, R.array.Audio136314_track_files);

            if(playlistExpandable) {
                // Enables the refresh menu action, which calls expandPlaylist.
                needRefreshAction = true;

                // With track info pending the max age is 0; otherwise 86400000 ms, which is 24 ×
                // 60 × 60 × 1000.
                loadPlaylist(!showingTrackInfo && !trackInfoPending ? 86400000L : 0L); // one day
            } else {
                // For a playlist that cannot be expanded, the build runs synchronously with the
                // same path and resource arrays that expandPlaylist sends to the manager.
                playlist = new PlaylistBuilder(this)
                .setPath("Audio136314/playlist_597308_495624_136314")
                .setTrackResources(this, R.array.Audio136314_track_files, R.array.Audio136314_track_titles,
                                   R.array.Audio136314_track_descriptions, R.array.Audio136314_track_types)
                .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode())
                .setRepeatMode(getRepeatMode())
                .setOwnerClassName(getClass().getName())
                .build();

                // With no service bound yet, updateList only creates the adapter and restores the
                // saved scroll position.
                updateList(listView);
            }
        } else {
            // On recreation the restored flag is kept; only a fresh start recomputes it.
            if(savedInstanceState == null)
                needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Audio136314_track_types, R.array.Audio136314_track_files);

            // A running expansion shows the spinner; its broadcast hides it.
            if(Audio136314_PlaylistManager.isExpanding(this))
                showRefreshProgress();
        }

        // Volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityLifecycle.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));
        BannerHelper.init(this);

        Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();

        if(display != null)
            displayRotation = display.getRotation();
    }

    /**
     * Item ids are list positions, not playlist indexes; onContextItemSelected adds listPageOffset
     * back. No entries are added for an invalid index, and the ringtone entry also needs phone
     * service.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);

        // List views supply AdapterContextMenuInfo, which carries the row position.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        int index = info.position + listPageOffset;

        if(playlist != null && playlist.isValidIndex(index)) {
            AudioItem audioItem = playlist.getItem(index);

            if(audioItem != null) {
                // The title header and the track info entry appear only for a non-null item. The
                // sound and share entries are added either way.
                menu.setHeaderTitle(audioItem.getTitle());
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            } else
                menu.setHeaderTitle(R.string.audio_context_menu_title);

            if(ringtoneEnabled && hasPhoneService())
                menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);

            if(notificationEnabled)
                menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);

            if(alarmEnabled)
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);

            if(shareEnabled)
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
        }
    }

    /**
     * Id 0 comes from AboutDialogHelper, 2 is the track info dialog and 3 the progress dialog whose
     * preparation starts the fetch. The track info view is inflated once here and refilled by
     * onPrepareDialog each time.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        switch(id) {
            case 0:
                dialog = AboutDialogHelper.createAboutDialog(this);
                break;

            case 2: // track info
                // Inflated without a parent because the dialog provides its own. trackInfoView
                // keeps it for onPrepareDialog and onSaveInstanceState.
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);

                dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.track_info_dialog_title)
                .setView(trackInfoView)
                .setPositiveButton(android.R.string.ok, new DialogClickListener3(this))
                .setOnCancelListener(new DialogCancelListener3(this))
                .create();
                break;

            case 3: { // getting track info
                // Indeterminate because the fetch reports no progress. Cancelling the dialog goes
                // to CancelTaskListener.
                ProgressDialog progressDialog = new ProgressDialog(this);

                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new CancelTaskListener(this));
                break;
            }

            default:
                // Other ids get whatever the superclass returns, which is null for an id it does
                // not know.
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }

    /**
     * The share provider gets the share text built at menu creation. The refresh item is kept only
     * when needRefreshAction is set, and a progress request recorded earlier is applied to it.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();

        // The audio menu is inflated before the default menu, so its items come first.
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        if(showShareAction) {
            MenuItem shareItem = menu.findItem(R.id.share);

            if(shareItem != null) {
                ShareActionProvider provider = (ShareActionProvider)shareItem.getActionProvider();

                if(provider != null) {
                    provider.setShareHistoryFileName("share_history.xml");
                    provider.setShareIntent(buildShareIntent());
                }
            }
        } else
            menu.removeItem(R.id.share);

        inflater.inflate(R.menu.default_options_menu, menu);

        if(needRefreshAction) {
            // The refresh item is found after the default menu has been inflated. If it is absent,
            // the field stays null and showRefreshProgress just records the request again.
            refreshMenuItem = menu.findItem(R.id.refresh);

            if(refreshInProgress)
                showRefreshProgress();
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels a running track info fetch with interruption and drops references to the service and
     * the background drawables.
     */
    @Override
    protected void onDestroy() {
        ActivityLifecycle.onDestroy(this);

        // The superclass runs before the cleanup below.
        super.onDestroy();

        if(trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }

        pendingTrackInfoItem = null;
        // Only the reference is dropped here, because onStop has already unbound the service.
        audioService = null;

        if(backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        int index = listPageOffset + position;

        // Negative indexes are ignored. playTrack expects an adapter position.
        if(index >= 0)
            playTrack(index);

        super.onListItemClick(l, v, position, id);
    }

    /**
     * Shuffle items return false so ThemeUtils and the superclass still see them. Repeat items
     * count as handled only with a playlist; without one the mode is not changed.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;

        switch(item.getItemId()) {
            case R.id.stop:
                if(audioService != null)
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));

                handled = true;
                break;

            case R.id.refresh:
                // The scroll position is saved first so that updateList can return to it once the
                // expanded playlist arrives.
                saveListPosition();
                expandPlaylist();
                handled = true;
                break;

            case R.id.share:
                // Builds fresh share text when the item is chosen, unlike the share provider,
                // which holds the text from when the menu was created.
                startActivity(buildShareIntent());
                handled = true;
                break;

            case R.id.shuffle_mode_on:
                // Menu changes show no toast. onPrepareOptionsMenu updates the check marks the
                // next time the menu is shown.
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                handled = false;
                break;

            case R.id.shuffle_mode_off:
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                handled = false;
                break;

            case R.id.repeat_mode_off:
                if(playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                } else
                    handled = false;
                break;

            case R.id.repeat_mode_single:
                if(playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                } else
                    handled = false;
                break;

            case R.id.repeat_mode_all:
                if(playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                } else
                    handled = false;
                break;

            case R.id.goto_current_track:
                // Moves the list to the track the service plays from this playlist; else the toast.
                if(isPlayingThisPlaylist() && playlist.isValidIndex(playlist.getCurrentIndex())) {
                    getListView().setSelection(playlist.getCurrentIndex());
                    handled = true;
                    break;
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;

            default:
                handled = false;
                break;
        }

        // ThemeUtils is asked only when the switch did not handle the item, and the superclass
        // last.
        return handled || ThemeUtils.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
    }

    /**
     * Saves the scroll position on every pause so updateList can restore it.
     */
    @Override
    protected void onPause() {
        ActivityLifecycle.onPause(this);

        super.onPause();

        saveListPosition();
        retainingInstance = false;
    }

    /**
     * Dialog 2 is refilled from the trackInfo fields each time it opens; each empty or null field
     * hides its heading, divider and text. Dialog 3 starts the fetch for pendingTrackInfoItem.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        if(id == 2) {
            // Fields are applied only while showingTrackInfo is set. Otherwise the dialog keeps
            // the content from its last preparation.
            if(showingTrackInfo && trackInfoView != null) {
                TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);

                if(titleText != null) {
                    // An empty title shows the track_has_no_title text instead of hiding the title
                    // row.
                    if(trackInfoTitle != null && trackInfoTitle.length() > 0)
                        titleText.setText(trackInfoTitle);
                    else
                        titleText.setText(getString(R.string.track_has_no_title));
                }

                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);

                if(trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if(artistHeading != null)
                        artistHeading.setVisibility(View.VISIBLE);

                    if(artistLine != null)
                        artistLine.setVisibility(View.VISIBLE);

                    if(artistText != null) {
                        artistText.setText(trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if(artistHeading != null)
                        artistHeading.setVisibility(View.GONE);

                    if(artistLine != null)
                        artistLine.setVisibility(View.GONE);

                    if(artistText != null)
                        artistText.setVisibility(View.GONE);
                }

                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);

                if(trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if(albumHeading != null)
                        albumHeading.setVisibility(View.VISIBLE);

                    if(albumLine != null)
                        albumLine.setVisibility(View.VISIBLE);

                    if(albumText != null) {
                        albumText.setText(trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if(albumHeading != null)
                        albumHeading.setVisibility(View.GONE);

                    if(albumLine != null)
                        albumLine.setVisibility(View.GONE);

                    if(albumText != null)
                        albumText.setVisibility(View.GONE);
                }

                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);

                if(trackInfoYear != null && trackInfoYear.length() > 0) {
                    if(yearHeading != null)
                        yearHeading.setVisibility(View.VISIBLE);

                    if(yearLine != null)
                        yearLine.setVisibility(View.VISIBLE);

                    if(yearText != null) {
                        yearText.setText(trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if(yearHeading != null)
                        yearHeading.setVisibility(View.GONE);

                    if(yearLine != null)
                        yearLine.setVisibility(View.GONE);

                    if(yearText != null)
                        yearText.setVisibility(View.GONE);
                }

                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);

                // The stream text is non-empty only after a live stream returned metadata, or when
                // it was restored from instance state.
                if(trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if(shoutcastHeading != null)
                        shoutcastHeading.setVisibility(View.VISIBLE);

                    if(shoutcastLine != null)
                        shoutcastLine.setVisibility(View.VISIBLE);

                    if(shoutcastText != null) {
                        shoutcastText.setText(trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if(shoutcastHeading != null)
                        shoutcastHeading.setVisibility(View.GONE);

                    if(shoutcastLine != null)
                        shoutcastLine.setVisibility(View.GONE);

                    if(shoutcastText != null)
                        shoutcastText.setVisibility(View.GONE);
                }

                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);

                if(trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if(descriptionHeading != null)
                        descriptionHeading.setVisibility(View.VISIBLE);

                    if(descriptionLine != null)
                        descriptionLine.setVisibility(View.VISIBLE);

                    if(descriptionText != null) {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);

                        // Scroll restoration belongs to the description branch, so a dialog
                        // without a description keeps its default scroll position.
                        ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);

                        // Posted so the scroll runs after layout, when the content height is
                        // known.
                        if(scrollView != null)
                            scrollView.post(new ScrollRunnable3(this, scrollView));
                    }
                } else {
                    if(descriptionHeading != null)
                        descriptionHeading.setVisibility(View.GONE);

                    if(descriptionLine != null)
                        descriptionLine.setVisibility(View.GONE);

                    if(descriptionText != null)
                        descriptionText.setVisibility(View.GONE);
                }
            }
        } else if(id == 3) {
            // Copied to a local because the paths below reassign or clear the field.
            AudioItem audioItem = pendingTrackInfoItem;

            // A null pending item skips the fetch and posts TrackInfoErrorRunnable2 instead.
            if(audioItem != null) {
                // Live streams fetch stream metadata only when hasNewStatus reports the uri
                // differs from lastBad7Html; otherwise the dialog is filled at once with no
                // metadata. Assets are read through a file descriptor and other items by url.
                if(audioItem.getType().isLiveStream()) {
                    if(hasNewStatus(audioItem.getUri())) {
                        pendingTrackInfoItem = audioItem;

                        MetadataFetchTask task = new MetadataFetchTask(new ItemCallback(this, audioItem));

                        trackInfoTask = task;
                        // Only the uri is passed to the task. The result comes back to the
                        // activity through the callback.
                        task.execute(new String[] { audioItem.getUri() });
                    } else
                        postTrackInfo(audioItem, StreamMetadata.empty());
                } else {
                    pendingTrackInfoItem = audioItem;

                    TrackInfoCallback callback = new TrackInfoCallback(this, audioItem);

                    if(audioItem.isAsset()) {
                        MetadataLoadTask task = new MetadataLoadTask(callback);

                        trackInfoTask = task;

                        try {
                            String file = audioItem.getUri();
                            String folder = playlist != null ? playlist.getFolder() : null;
                            // Example: folder "music" and file "a.mp3" give "music/a.mp3"; a null
                            // or empty folder leaves just "a.mp3".
                            String path = folder != null && !"".equals(folder) ? folder + "/" + file : file;

                            // openFd works only for assets stored uncompressed and throws an
                            // IOException otherwise, which the catch below handles.
                            task.execute(new AssetFileDescriptor[] { getAssets().openFd(path) });
                        } catch(IOException e) {
                            // On failure the fetch state is cleared before the error runnable is
                            // posted, so nothing is saved as in flight.
                            e.printStackTrace();

                            trackInfoTask = null;
                            pendingTrackInfoItem = null;

                            if(handler != null)
                                handler.post(new ShowDialogRunnable(this, audioItem));
                        }
                    } else {
                        StreamLoadTask task = new StreamLoadTask(callback);

                        trackInfoTask = task;
                        task.execute(new String[] { audioItem.getUri() });
                    }
                }
            } else if(handler != null)
                handler.post(new TrackInfoErrorRunnable2(this));
        }
    }

    /**
     * Marks the submenu entries that match the persisted modes each time the menu is shown.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);

        if(shuffleItem != null) {
            SubMenu subMenu = shuffleItem.getSubMenu();

            if(subMenu != null) {
                // Any mode other than SEQUENTIAL checks the shuffle-on entry.
                MenuItem checkedItem = subMenu.findItem(getPlaylistMode() == PlaylistMode.SEQUENTIAL ? R.id.shuffle_mode_off
                                                                                                     : R.id.shuffle_mode_on);

                if(checkedItem != null)
                    checkedItem.setChecked(true);
            }
        }

        MenuItem repeatItem = menu.findItem(R.id.repeat_mode);

        if(repeatItem != null) {
            SubMenu subMenu = repeatItem.getSubMenu();

            if(subMenu != null) {
                RepeatMode repeatMode = getRepeatMode();
                int itemId;

                // A repeat value not listed checks the off entry, as the indicator does.
                switch(repeatMode) {
                    case OFF:
                        itemId = R.id.repeat_mode_off;
                        break;

                    case ONE_TRACK:
                        itemId = R.id.repeat_mode_single;
                        break;

                    case ALL_TRACKS:
                        itemId = R.id.repeat_mode_all;
                        break;

                    default:
                        itemId = R.id.repeat_mode_off;
                        break;
                }

                MenuItem checkedItem = subMenu.findItem(itemId);

                if(checkedItem != null)
                    checkedItem.setChecked(true);
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * On return to an expandable playlist, an EXPANDED status expands again and a SAVED status
     * reloads the file with a one-day max age. Other statuses do nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        // On restart a fixed playlist is left alone. Only an expandable one looks at the manager's
        // stored status.
        if(playlistExpandable) {
            ActivityLifecycle.onRestart();

            PlaylistStatus playlistStatus = Audio136314_PlaylistManager.readStoredStatus(this);

            if(playlistStatus == PlaylistStatus.EXPANDED)
                expandPlaylist();
            else if(playlistStatus == PlaylistStatus.SAVED)
                loadPlaylist(86400000L); // one day
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);

        // Kept until onResume so the position is applied after the list is set up, then cleared
        // there so it is applied once.
        savedListState = state.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();

        if(savedListState != null) {
            getListView().onRestoreInstanceState(savedListState);
            savedListState = null;
        }

        ActivityLifecycle.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        retainingInstance = true;

        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Keys here must match the reads in onCreate and onRestoreInstanceState. GettingTrackInfo is
     * written only while a fetch is pending, and the scroll offset only while the dialog is
     * showing.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Kept in savedListState as well, so the field always holds the most recently saved list
        // state.
        savedListState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", savedListState);

        if(pendingTrackInfoItem != null)
            outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);

        // Written even when null, and getString then gives null back on restore.
        outState.putString("LastBad7Html", lastBad7Html);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

        if(showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);

            if(scrollView != null) {
                // Read from the live scroll view so the saved offset matches the screen. Without
                // the dialog, the old field value stays in memory but is not written.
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
        outState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        // Saved as it is. onCreate applies it again only when it is not null.
        outState.putString("StatusText", statusText);
    }

    /**
     * Binds once per start; bindRequested blocks a second bind until onStop clears it with the
     * binding. Each receiver is registered only if not already held, pairing with the unregister
     * in onStop.
     */
    @Override
    protected void onStart() {
        super.onStart();

        ActivityLifecycle.onStart(this);
        // The action bar is refreshed on every start with the theme resolved in onCreate.
        ThemeUtils.updateActionBar(getSupportActionBar(), themeId);

        // The player type is read from preferences again on every start.
        playerType = PodcastPreferences.getPlayerType(this);

        if(!serviceBound && !bindRequested) {
            bindRequested = true;

            // Addressed to AudioService by class. BIND_AUTO_CREATE creates the service if it is
            // not running.
            Intent intent = new Intent("com.norvavio.organtunggalberkah.audio.action.START", null, this, AudioService.class);

            // PLAYER_TYPE 0 is the same value the Play button sends.
            intent.putExtra("com.norvavio.organtunggalberkah.extra.PLAYER_TYPE", 0);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }

        if(audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.norvavio.organtunggalberkah.broadcast.STATE_CHANGED");

            filter.addAction("com.norvavio.organtunggalberkah.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.norvavio.organtunggalberkah.broadcast.POSITION_CHANGED");
            filter.addAction("com.norvavio.organtunggalberkah.broadcast.TRACK_CHANGED");
            filter.addAction("com.norvavio.organtunggalberkah.broadcast.ERROR");
            // With CATEGORY_DEFAULT in the filter, a broadcast matches if it has no categories or
            // only this one.
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new Audio136314$AudioServiceReceiver(this);

            // Registered without a handler, so onReceive runs on the main thread and can update
            // views directly.
            if(audioServiceReceiver != null)
                registerReceiver(audioServiceReceiver, filter);
        }

        if(ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.norvavio.organtunggalberkah.SetRingtoneService.RINGTONE_SET");

            filter.addAction("com.norvavio.organtunggalberkah.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            ringtoneReceiver = new Audio136314$SetRingtoneReceiver(this);

            if(ringtoneReceiver != null)
                registerReceiver(ringtoneReceiver, filter);
        }

        // Broadcasts sent while the activity is stopped never reach this receiver. onRestart
        // covers that by reading the manager's stored status.
        if(playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.norvavio.organtunggalberkah.Audio136314.PlaylistManager.broadcast.PLAYLIST_LOADED");

            filter.addAction("com.norvavio.organtunggalberkah.Audio136314.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.norvavio.organtunggalberkah.Audio136314.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.norvavio.organtunggalberkah.Audio136314.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.norvavio.organtunggalberkah.Audio136314.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistManagerReceiver = new Audio136314$PlaylistManagerReceiver(this);

            if(playlistManagerReceiver != null)
                registerReceiver(playlistManagerReceiver, filter);
        }

        // Runs after the bind request; with no service yet it just disables the seek bar.
        updateSeekBar();
    }

    /**
     * An expandable playlist is saved unless the manager is already saving. Views are dropped so
     * they are looked up again on the next start, and the refresh spinner is removed.
     */
    @Override
    protected void onStop() {
        super.onStop();

        // Skipped while the manager is saving or expanding, since an expansion was started with
        // SAVE_AFTER_EXPANDING.
        if(playlistExpandable && !Audio136314_PlaylistManager.isSavingOrExpanding(this))
            savePlaylist();

        if(loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }

        // bindRequested counts as well, because a bind may still be pending before the connection
        // has reported back.
        if(serviceBound || bindRequested) {
            unbindService(audioConnection);
            serviceBound = false;
            bindRequested = false;
        }

        if(audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if(ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        if(playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        trackTitleView = null;
        seekBar = null;

        hideRefreshProgress();

        ActivityLifecycle.onStop(this);
    }

    /**
     * Empty override; leaving the activity triggers no extra work here.
     */
    @Override
    protected void onUserLeaveHint() {
    }
}
