/*
 * Shows a playlist built from resource arrays in a list and controls its playback through a bound
 * AudioService. onCreate either builds the playlist at once or, when it is expandable, asks
 * Audio136264_PlaylistManager to load it. The manager answers by broadcast to the playlist manager
 * receiver, which installs the result and calls back into refreshListAdapter and
 * syncPlaylistWithService. onStart binds the service and registers three receivers, which onStop
 * unregisters; service broadcasts drive the seek bar, time labels and play/pause buttons. Shuffle
 * and repeat modes live in shared preferences and are pushed to both the local and the service
 * playlist. Long-pressing a row offers ringtone, notification and alarm sounds, sharing and track
 * info.
 */
package com.norvavio.organtunggalberkah;

import android.app.Activity;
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

/**
 * Plays an audio playlist.
 */
public class Audio136264 extends SherlockListActivity implements View.OnClickListener {

    /**
     * Set when showRefreshProgress runs before the refresh menu item exists, so
     * onCreateOptionsMenu can show the spinner once the item is created. hideRefreshProgress
     * clears it, and it survives recreation under "StartProgressWhenActionReady".
     */
    private boolean refreshInProgress;

    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item. It is set for expandable
     * playlists and carried across recreation in the saved state.
     */
    private boolean needRefreshAction;

    /**
     * The playlist the list shows. The playlist manager receiver replaces it after a load or
     * expansion, and isPlayingPlaylist compares it with the service's playlist.
     */
    Playlist playlist;

    private android.os.AsyncTask expandTask;

    private View trackInfoView;

    private static boolean sFirstRun = true;

    
    /**
     * Builds the share line "Title (artist, album, year)", leaving out empty parts and their
     * commas. Example: title "Song", no artist, album "Live" and year "1998" give "Song
     * (Live, 1998)". A remote item gets its URI appended after a space. With no title the URI
     * alone is used, or "" when that is empty too. A null item yields the string formatted with
     * "".
     */
    private String getListeningTitle (AudioItem trackItem) {
        String listeningToTitle = "";

        if (trackItem != null) {
            listeningToTitle = trackItem.getTitle();

            if (listeningToTitle != null && listeningToTitle.length() > 0) {
                String artist = trackItem.getArtist();
                String album = trackItem.getAlbum();
                String comment = trackItem.getYear();
                boolean gotArtist = (artist != null && artist.length() > 0) ? true : false;
                boolean gotAlbum = (album != null && album.length() > 0) ? true : false;
                boolean gotComment = (comment != null && comment.length() > 0) ? true : false;

                if (gotArtist || gotAlbum || gotComment) {
                    listeningToTitle += " (";
                    if (gotArtist) {
                        listeningToTitle += artist;
                        if (gotAlbum) {
                            listeningToTitle += ", " + album;
                        }
                        if (gotComment) {
                            listeningToTitle += ", " + comment;    
                        }
                    }
                    else if (gotAlbum) {
                        listeningToTitle += album;
                        if (gotComment) {
                            listeningToTitle += ", " + comment;    
                        }
                    }
                    else if (gotComment) {
                        listeningToTitle += comment;
                    }

                    listeningToTitle += ")";
                }
                
                if (trackItem.isUriShown()) {
                    if (listeningToTitle.length() > 0) {
                        listeningToTitle += " ";
                    }
                    
                    listeningToTitle += trackItem.getUri();
                }
            }
            else {
                // Without a title the URI stands in. A null URI becomes "", so the length test at
                // the end never meets null.
                listeningToTitle = trackItem.getUri();

                if (listeningToTitle != null && listeningToTitle.length() > 0) {
                    listeningToTitle = trackItem.getUri();
                }
                else {
                    listeningToTitle = "";
                }
            }
        }

        // Only a non-empty line is wrapped in the listening_to format. An empty one, which is also
        // the result for a null item, is returned as "".
        return listeningToTitle.length() > 0 ? getString(R.string.listening_to, listeningToTitle) : "";
    }

    
    /**
     * Checks in turn that external storage is mounted, a playlist exists, the position names an
     * item and the item is not a live stream. For the ringtone type only, it also checks that the
     * device has telephony. Each failure shows its own toast. On success SetRingtoneService
     * receives the item, the playlist folder and the type, and reports back through the broadcasts
     * SetRingtoneReceiver listens for.
     */
    private void setAsRingtone(int position, int ringtoneType) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            Intent setRingtoneIntent;

            if (playlist != null) {
                AudioItem itemToSet = null;

                if (playlist.isValidIndex(position)) {
                    itemToSet = playlist.getItem(position);
                }

                if (itemToSet != null) {
                    // getRingtoneTypeName throws IllegalArgumentException for any type other than
                    // ringtone, notification or alarm, so these toast branches need one of those
                    // three.
                    if (itemToSet.getType().isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
                    }
                    else if (hasTelephony() || ringtoneType != RingtoneManager.TYPE_RINGTONE) {
                        setRingtoneIntent = new Intent(this, SetRingtoneService.class);
                        setRingtoneIntent.putExtra("com.norvavio.organtunggalberkah.SetRingtoneService.AUDIO_ITEM", itemToSet);
                        setRingtoneIntent.putExtra("com.norvavio.organtunggalberkah.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        setRingtoneIntent.putExtra("com.norvavio.organtunggalberkah.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        startService(setRingtoneIntent);
                    }
                    else {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            }
            else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
        }
    }

    
    /**
     * Find out if the device has a telephony stack.
     * 
     * @return True if there is no telephony manager or the phone type is not
     *         PHONE_TYPE_NONE
     */
    private boolean hasTelephony() {
        TelephonyManager telephonyManager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
        return (telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    
    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    
    @Override
    public void onBackPressed () {
        // The lifecycle hook runs before super, which ends the activity.
        ActivityLifecycle.onBackPressed(this);
        super.onBackPressed();
    }

    
	@Override
	public void onClick (View view)
	{
		if (view != null) {
		    int viewId = view.getId();
			
			// Play first hands this playlist to the service so that TRACK_INDEX refers to this
			// list. TRACK_INDEX is the playlist's current index, or 0 when there is no playlist.
			if (viewId == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
	                audioService.applyPlaylist();
					
					Intent audioPlayIntent = new Intent(audioService.getPlayAction(), null, this, 
					        audioService.getClass());

                    if (playlist != null) {
                        audioPlayIntent.putExtra("com.norvavio.organtunggalberkah.extra.TRACK_INDEX", playlist.getCurrentIndex());
                    }
                    else {
                        audioPlayIntent.putExtra("com.norvavio.organtunggalberkah.extra.TRACK_INDEX", 0);
                    }

					audioPlayIntent.putExtra("com.norvavio.organtunggalberkah.extra.PLAYER_TYPE", 0);
					startService(audioPlayIntent);
				}
			}
			else if (viewId == R.id.pause) {
				if (audioService != null) {
					Intent audioPauseIntent = new Intent(audioService.getPauseAction(), null, this, 
					        audioService.getClass());

					startService(audioPauseIntent);
				}
			}
			else if (viewId == R.id.stop) {
				if (audioService != null) {
					Intent audioStopIntent = new Intent(audioService.getStopAction(), null, this, 
					        audioService.getClass());

					startService(audioStopIntent);
				}
			}
			else if (viewId == R.id.prev) {
				// When the service plays this playlist, previous is sent to it as an intent.
				// Otherwise only the local cursor moves, and the list is redrawn to mark the new
				// current row.
				if (isPlayingPlaylist()) {
                    Intent audioBackIntent = new Intent(audioService.getPreviousAction(), null, this, 
                            audioService.getClass());

					startService(audioBackIntent);
				}
				else {
				    if (playlist != null) {
                        playlist.previous();
                        
                        BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                        if (listAdapter != null) {
                            listAdapter.notifyDataSetChanged();
                        }
				    }
				    else {
				        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				    }
				}
			}
			else if (viewId == R.id.next) {
				// Same split as previous: the service advances when it plays this list, and
				// otherwise the local playlist moves with a manual advance reason.
				if (isPlayingPlaylist()) {
                    Intent audioFwdIntent = new Intent(audioService.getNextAction(), null, this,
                            audioService.getClass());

					startService(audioFwdIntent);
				}
                else {
                    if (playlist != null) {
                        playlist.next(AdvanceReason.MANUAL);
                        
                        BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                        if (listAdapter != null) {
                            listAdapter.notifyDataSetChanged();
                        }
                    }
                    else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
			}
			else if (viewId == R.id.indicator_shuffle_box) {
                // Any mode other than SEQUENTIAL counts as on, so a tap then switches it to
                // SEQUENTIAL.
                if (getShuffleMode() == PlaylistMode.SEQUENTIAL) {
                    setShuffleMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                }
                else {
                    setShuffleMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			}
			else if (viewId == R.id.indicator_repeat_box) {
			    // Each tap cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, persisting the
			    // mode and showing a toast.
			    RepeatMode currentMode = getRepeatMode();

			    switch (currentMode) {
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

	   
    @Override
    public boolean onContextItemSelected (android.view.MenuItem item) {
        boolean result;
        // The item id is the adapter position stored by onCreateContextMenu. Adding listOffset
        // turns it into a playlist index, and an id of -1 is left to super.
        int position = item.getItemId();
        
        if (position != -1) {
            position += listOffset;

            // Group ids are the ones used when the context menu was built.
            switch (item.getGroupId()) {
            case 1:
                // The enable flags are checked again here, as well as when the menu is built.
                if (ringtoneEnabled) {
                    setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
                }
                break;

            case 2:
                if (notificationEnabled) {
                    setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;

            case 3:
                if (alarmEnabled) {
                    setAsRingtone(position, RingtoneManager.TYPE_ALARM);
                }
                break;

            case 4:
                if (shareEnabled) {
                    String listeningTo = "";
                    Intent intent = null;

                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(position);

                        if (selectedItem != null) {
                            listeningTo = getListeningTitle(selectedItem);
                            // An item that yields no listening title, such as one without title or
                            // URI, shares listening_to formatted with the app name instead.
                            if (listeningTo.length() == 0) {
                                listeningTo = getString(R.string.listening_to, 
                                        ThemeUtils.getAppName(this, themeIndex));
                            }

                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, listeningTo);
                        }
                        else {
                            Toast.makeText(this, 
                                    R.string.error_could_not_get_selected_item, 
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                    else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
                            .show();
                    }

                    if (intent != null) {
                        startActivity(intent);
                    }
                }
                break;

            case 6:
                if (playlist != null) {
                    AudioItem trackItem = playlist.getItem(position);

                    if (trackItem != null) {
                        boolean getLiveStreamInfo = (trackItem.getType().isLiveStream()) ? true : false;

                        // Show the "Getting track info" dialog.

                        pendingItem = trackItem;
                        // onPrepareDialog for id 3 reads pendingItem to choose how the info is
                        // fetched, so it must be set before showDialog.
                        showDialog(3);
                    }
                }
                break;

            case 11:
                if (playlist != null) {
                    AudioItem selectedItem = playlist.getItem(position);

                    // Only cacheable items that are not live streams are downloaded. A bound cache
                    // service is called directly; otherwise AudioCacheService is started with the
                    // URI and an AUTOPLAY flag. AUTOPLAY is true for group 11 and false for group
                    // 12.
                    if (selectedItem != null && selectedItem.isCacheable() 
                            && !selectedItem.getType().isLiveStream()) {
                        if (audioCacheService != null) {
                            audioCacheService.download(selectedItem.getUri(), false, true);
                        }
                        else {
                            Intent downloadIntent = new Intent(
                                    "com.norvavio.organtunggalberkah.AudioCache.action.DOWNLOAD", 
                                    null, getApplicationContext(), 
                                    AudioCacheService.class);
                            downloadIntent.putExtra(
                                    "com.norvavio.organtunggalberkah.extra.FROM_URI", selectedItem.getUri());
                            downloadIntent.putExtra("com.norvavio.organtunggalberkah.extra.AUTOPLAY", true);
                            startService(downloadIntent);
                        }
                    }
                }
                break;

            case 12:
                if (playlist != null) {
                    AudioItem selectedItem = playlist.getItem(position);

                    if (selectedItem != null && selectedItem.isCacheable() 
                            && !selectedItem.getType().isLiveStream()) {
                        if (audioCacheService != null) {
                            audioCacheService.download(selectedItem.getUri(), false, false);
                        }
                        else {
                            Intent downloadIntent = new Intent(
                                    "com.norvavio.organtunggalberkah.AudioCache.action.DOWNLOAD", 
                                    null, getApplicationContext(), 
                                    AudioCacheService.class);
                            downloadIntent.putExtra(
                                    "com.norvavio.organtunggalberkah.extra.FROM_URI", selectedItem.getUri());
                            downloadIntent.putExtra("com.norvavio.organtunggalberkah.extra.AUTOPLAY", false);
                            startService(downloadIntent);
                        }
                    }
                }
                break;

            case 13:
                // Cancelling needs the bound cache service; without it the selection does nothing.
                if (playlist != null && audioCacheService != null) {
                    AudioItem selectedItem = playlist.getItem(position);

                    if (selectedItem != null) {
                        audioCacheService.cancelDownload(selectedItem.getUri());
                    }
                }
                break;

            case 14:
                playTrack(position);
                break;

            case 15:
                playTrack(position);
                break;

            case 16:
                // Pause applies only when the service plays this playlist and the row is its
                // current track. Auto resume is turned off before the pause intent is sent.
                if (audioService != null && playlist != null && isPlayingPlaylist()
                        && playlist.isCurrentIndex(position)) {
                    audioService.applyPlaylist();
                    audioService.setAutoResume(false);

                    startService(new Intent(audioService.getPauseAction(), null, 
                            this, audioService.getClass()));
                }
                break;

            case 17:
                // Same test as group 16, followed by a stop intent.
                if (audioService != null && playlist != null && isPlayingPlaylist()
                        && playlist.isCurrentIndex(position)) {
                    audioService.applyPlaylist();
                    audioService.setAutoResume(false);

                    startService(new Intent(audioService.getStopAction(), null, 
                            this, audioService.getClass()));
                }
                break;

            case 18:
                if (audioService != null && playlist != null) {
                    boolean playerStateChanged = false;

                    // For the current track the service seeks to 0 and the cached progress is
                    // reset. For any other row only the cached progress is reset, which needs the
                    // cache service. The list is redrawn only when one of these happened.
                    if (isPlayingPlaylist() && playlist.isCurrentIndex(position)) {
                        audioService.applyPlaylist();
                        audioService.setAutoResume(false);

                        audioService.seekTo(0);
                        
                        if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getItemUri(position), 0);
                        }

                        playerStateChanged = true;
                    }
                    else if (audioCacheService != null) {
                        audioCacheService.setProgress(playlist.getItemUri(position), 0);
                        playerStateChanged = true;
                    }

                    if (playerStateChanged) {
                        BaseAdapter listAdapter = (BaseAdapter) getListAdapter();

                        if (listAdapter != null) {
                            listAdapter.notifyDataSetChanged();
                        }
                    }
                }
                break;

            case 19:
                if (playlist != null) {
                    AudioItem selectedItem = playlist.getItem(position);

                    if (selectedItem != null) {
                        // With the cache service bound the item is deleted directly; otherwise
                        // AudioCacheService is started with a DELETE action for the URI.
                        if (audioCacheService != null) {
                            audioCacheService.deleteItem(selectedItem.getUri());
                        }
                        else {
                            Intent deleteIntent = new Intent(
                                    "com.norvavio.organtunggalberkah.AudioCache.action.DELETE", 
                                    null, getApplicationContext(), 
                                    AudioCacheService.class);
                            deleteIntent.putExtra(
                                    "com.norvavio.organtunggalberkah.extra.FROM_URI", selectedItem.getUri());
                            startService(deleteIntent);
                        }
                    }
                }
                break;

            default:
                // An unknown group returns the superclass answer at once. Every group handled
                // above reports true, even when a flag or null check let it do nothing.
                return super.onContextItemSelected(item);
            }

            result = true;
        }
        else {
            result = super.onContextItemSelected(item);
        }

        return result;
    }


    /**
     * Blinks the current-time label while paused: pauseProgressDisplay starts it and
     * showCurrentTime stops it.
     */
    BlinkController timeBlinker = 
            new BlinkController(new ProgressListener(this));

    /**
     * Posted one second ahead by updateSeekBar whenever the service is playing.
     */
    Runnable seekBarUpdater = new SeekBarUpdater(this);
    
    /**
     * Looked up lazily by setCurrentTime; showCurrentTime does nothing until it has been set.
     */
    TextView timeCurrentView;
    private TextView timeTotalView;
    private TextView trackTitleView;
    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private int displayRotationValue = -1;
    private boolean playlistExpandable;
    private MenuItem refreshMenuItem;
    /**
     * The item whose track info is being fetched, saved as "GettingTrackInfo" so a recreated
     * activity can resume the fetch. It is cleared by showTrackInfo, by a failed asset open and by
     * onDestroy.
     */
    AudioItem pendingItem;
    /**
     * The running metadata task, cancelled in onDestroy.
     */
    TrackInfoTask infoTask;
    private boolean stopped;

    /**
     * Sets up in this order: layout and inflated controls, click listeners, theme and action bar,
     * list and background, restored state, the playlist, and last the lifecycle hooks and display
     * rotation.
     */
    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.audio_list);

        ViewStub viewStub;

        viewStub = (ViewStub) findViewById(R.id.music_controls);
        if (viewStub != null) {
            viewStub.setLayoutResource(R.layout.music_controls);
            // The inflated root keeps the id it has in music_controls.
            viewStub.setInflatedId(View.NO_ID);

            // Inflating replaces the stub with music_controls; a null result hides the stub.
            View inflated = viewStub.inflate();

            if (inflated == null) {
                viewStub.setVisibility(View.GONE);
            }
            else {
                TextView textView = (TextView) inflated.findViewById(R.id.track_title);
                if (textView != null) {
                    try {
                        // ColorParser throws IllegalArgumentException on a string it cannot parse,
                        // and the title then keeps its layout colour.
                        textView.setTextColor(ColorParser.parseColor("#bebebe"));
                    }catch (IllegalArgumentException iae) {}
                }
            }
        }

        // The buttons are cached in fields; updatePlayPauseButtons repeats the lookup if either is
        // still null.
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);    
        }

        if (playButton != null) {
            playButton.setOnClickListener(this);
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }

        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }

        ImageButton prevButton = (ImageButton)findViewById(R.id.prev);

        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }

        ImageButton nextButton = (ImageButton)findViewById(R.id.next);

        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }

        View box;

        box = findViewById(R.id.indicator_shuffle_box);

        if (box != null) {
            box.setOnClickListener(this);
        }

        box = findViewById(R.id.indicator_repeat_box);

        if (box != null) {
            box.setOnClickListener(this);
        }

        // -1 means no theme has been resolved yet; the field starts at -1.
        if (themeIndex == -1) {
            themeIndex = ThemeUtils.getThemeId(this);
        }

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            ThemeUtils.configureActionBar(actionBar, false, sHelper.shouldUseHomeAsUp(this, "list"));
            ThemeUtils.applyTheme(this, actionBar, themeIndex);
        }

        ListView listView = getListView();
        // Long-pressing a row then calls onCreateContextMenu.
        registerForContextMenu(listView);

        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.load(backgroundImage, getResources(), R.drawable.audio136264_background_image);
        }

        View frostingView = findViewById(R.id.background_frosting);
        if (frostingView != null) {
            // The colour is ARGB with alpha 0x7F, so the frosting is about half transparent over
            // the background image.
            frostingView.setBackgroundColor(0x7F333333);
        }

        boolean gettingInfo = false;

        // Restores the fields onSaveInstanceState writes, under the same keys. gettingInfo is true
        // when a fetch was pending or the info dialog was open, and it later lowers the load's
        // maximum age from a day to 0.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBad7Html = savedInstanceState.getString("LastBad7Html");

            pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            gettingInfo = (pendingItem != null) ? true : showingTrackInfo;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null)
            	setTrackTitle(statusText);
            refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // refreshListAdapter starts playback only when this flag is set; it starts false here.
        refreshListOnStart = false;

        // When the manager is not already loading, an expandable playlist is loaded asynchronously
        // with a maximum age of 24*60*60*1000 = 86,400,000 ms. The list then appears when
        // PLAYLIST_LOADED or PLAYLIST_EXPANDED arrives. Otherwise the playlist is built at once
        // from the resource arrays with the stored modes and shown.
        if (!Audio136264_PlaylistManager.isLoading(this)) {
            playlistExpandable = Playlist.isExpandable(this, 
                    R.array.Audio136264_track_types, 
                    R.array.Audio136264_track_files);

            if (playlistExpandable) {
                needRefreshAction = true;

                // Loading is asynchronous; the list adapter is refreshed when the
                // playlist manager reports back.

                long maxAgeMillis = 24*60*60*1000;  // a day

                if (showingTrackInfo || gettingInfo) {
                    maxAgeMillis = 0;
                }

                loadPlaylist(maxAgeMillis);
            }
            else {
                playlist = new PlaylistBuilder(this)
                    .setPath("Audio136264/playlist_597308_495624_136264")
                    .setTrackResources(this, R.array.Audio136264_track_files, 
                            R.array.Audio136264_track_titles, 
                            R.array.Audio136264_track_descriptions,
                            R.array.Audio136264_track_types)
                    .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                    .setPlaylistMode(getShuffleMode())
                    .setRepeatMode(getRepeatMode())
                    .setOwnerClassName(getClass().getName())
                    .build();

                refreshListAdapter(listView);
            }
        }
        else {
            // A load is already running. Expandability is recomputed only on a fresh start, since
            // a restored state carries it. The spinner is shown if the manager is expanding.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, 
                        R.array.Audio136264_track_types, 
                        R.array.Audio136264_track_files);
                needRefreshAction = playlistExpandable;
            }

            if (Audio136264_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        // Volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityLifecycle.onCreate(this, 
                (LinearLayout) findViewById(R.id.contentLayout));
        BannerHelper.init(this);

        WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null) {
            displayRotationValue = display.getRotation();
        }
    }

    /**
     * Track info dialog fields: setTrackInfo fills them, onPrepareDialog shows each non-empty one,
     * and they survive recreation through the saved state.
     */
    String trackInfoArtist;
    String trackInfoAlbum;
    String trackInfoTitle;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    int trackInfoScrollY;

    
    /**
     * Scroll state of the list, held between onRestoreInstanceState and onResume, which applies it
     * once and clears it.
     */
    private Parcelable listState;

    
    @Override
    protected void onRestoreInstanceState (Bundle state) {
        super.onRestoreInstanceState(state);
        listState = state.getParcelable("listState");
    }

    
    /**
     * Compared by isNewTrack with a live stream URI before its metadata is fetched, and kept
     * across recreation. It is volatile, so any thread reads the latest value.
     */
    volatile String lastBad7Html;

    
    /**
     * Stores the first visible row and its pixel offset from the list top; refreshListAdapter
     * restores them with setSelectionFromTop. Example: row 12 scrolled 30 px up is saved as
     * listIndex 12 and listTop -30.
     */
    private void saveListPosition () {
        int listIndex = getListView().getFirstVisiblePosition();
        
        View listTop = getListView().getChildAt(0);
        int listOffset = (listTop == null) ? 0 : listTop.getTop();

        SharedPreferences mySharedPreferences = getPreferences(Activity.MODE_PRIVATE);

        if (mySharedPreferences != null) {
            SharedPreferences.Editor myEditor = mySharedPreferences.edit();

            if (myEditor != null) {
                myEditor.putInt("listIndex", listIndex);
                myEditor.putInt("listTop", listOffset);

                // Player state and current track are stored only when a playlist exists.
                if (playlist != null) {
                    myEditor.putString("playerState", playlist.getPlayerState().name());
                    myEditor.putInt("currentTrack", playlist.getCurrentIndex());
                }

                // commit writes synchronously, so the values are stored before onPause continues.
                myEditor.commit();
            }
        }
    }


    /**
     * The title last given to setTrackTitle. It survives recreation, and the receivers test it to
     * see whether the no_track text is shown.
     */
    String statusText;
    /**
     * True while the track info dialog is shown. onPrepareDialog fills the dialog only then, and
     * after recreation it forces a load with maximum age 0.
     */
    boolean showingTrackInfo;


    @Override
    protected void onPause () {
        ActivityLifecycle.onPause(this);
        super.onPause();
        // Saved on every pause so refreshListAdapter can put the list back at the same row and
        // offset.
        saveListPosition();
        stopped = false;        
    }


    /**
     * -1 until onCreate resolves it; used for the action bar and for the app name in share text.
     */
    int themeIndex = -1;


    /**
     * Writes under the keys onCreate reads back. The info dialog's scroll offset is written only
     * while the dialog shows and its scroll view exists.
     */
    @Override
    public void onSaveInstanceState (Bundle outState) {
        super.onSaveInstanceState(outState);

        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        if (pendingItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingItem);
        }
        outState.putString("LastBad7Html", lastBad7Html);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);

            if (scrollView != null) {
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
        outState.putString("StatusText", statusText);
    }

    
    @Override
    public Object onRetainNonConfigurationInstance () {
        stopped = true;
        return super.onRetainNonConfigurationInstance();
    }


    private ServiceConnection audioServiceConnection = new AudioPlaybackServiceConnection(this);


    boolean serviceReady;
    /**
     * Switches for the context menu actions, tested both when the menu is built and when an item
     * is chosen.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    /**
     * When false, onCreateOptionsMenu removes the share item.
     */
    private boolean shareMenuEnabled = true;
    AudioService audioService;
    private Audio136264$AudioServiceReceiver audioServiceReceiver;
    private Audio136264$SetRingtoneReceiver setRingtoneReceiver;

    AudioCacheService audioCacheService;
    
    private ServiceConnection audioCacheServiceConnection = new AudioCacheServiceConnection(this);
    
    private Audio136264$PlaylistManagerReceiver playlistManagerReceiver;
    
    /**
     * Offset between list rows and playlist indices: row positions add it to get a track index,
     * and goto_current_track subtracts it.
     */
    private int listOffset;

    /**
     * One Toast is created lazily and reused, so each message replaces the text of the same toast
     * instead of creating a new one.
     */
    private Toast toast = null;
    /**
     * bindRequested stops onStart from binding twice while a bind is pending. onStop unbinds when
     * either flag is set and clears both.
     */
    boolean serviceBound = false;
    private boolean bindRequested = false;
    private static HomeAsUpHelper sHelper = new HomeAsUpHelper();
    /**
     * Read from the podcast preferences in each onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * Null or empty text shows nothing.
     */
    private void showToast (String str) {
        if (str != null && str.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(str);
                toast.show();
            }
        }
    }

    boolean blinkVisible = false;
    SeekBar seekBar;
    /**
     * Created with the activity on the main thread, so runnables posted to it run on the UI
     * thread.
     */
    private final Handler handler = new Handler();

    
    /**
     * The label is looked up on first use and then cached.
     */
    private void setTotalTime (String str) {
        if (timeTotalView == null) {
            timeTotalView = (TextView)findViewById(R.id.time_total);
        }

        if (timeTotalView != null) {
            timeTotalView.setText(str);
        }
    }

    
    /**
     * Maps a RingtoneManager type to its display name for toasts; any other value, such as 99,
     * throws IllegalArgumentException.
     */
    private String getRingtoneTypeName (int type) {
        String resourceName = null;
        
        switch (type) {
        case RingtoneManager.TYPE_RINGTONE:
            resourceName = getString(R.string.ringtone);
            break;
            
        case RingtoneManager.TYPE_NOTIFICATION:
            resourceName = getString(R.string.notification_sound);
            break;
            
        case RingtoneManager.TYPE_ALARM:
            resourceName = getString(R.string.alarm_sound);       
            break;
            
        default:
            throw(new IllegalArgumentException("Invalid type: " + type));
        }
        
        return(resourceName);
    }
    
    
    /**
     * Looks the label up on first use; the stored field is what showCurrentTime needs.
     */
    final void setCurrentTime (String str) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView)findViewById(R.id.time_current);
        }

        if (timeCurrentView != null) {
            timeCurrentView.setText(str);
        }
    }


    /**
     * Builds a playlist with the path and current modes but no track resources, and registers it
     * with the manager as current. It then starts the manager's EXPAND action with the four
     * resource array ids, the JSON file name and a request to save afterwards. The manager answers
     * with PLAYLIST_EXPANDED or ERROR, which the receiver handles, and the refresh spinner shows
     * until then. If building fails, a toast appears and the list is refreshed with the existing
     * playlist.
     */
    final void expandPlaylist () {
        int resId;

        Intent expandIntent = new Intent("com.norvavio.organtunggalberkah.Audio136264.PlaylistManager.action.EXPAND", 
                null, getApplicationContext(), Audio136264_PlaylistManager.class);

        Playlist newPlaylist = new PlaylistBuilder(this)
            .setPath("Audio136264/playlist_597308_495624_136264")
            .setLoadMode(PlaylistLoadMode.AUTOMATIC)
            .setPlaylistMode(getShuffleMode())
            .setRepeatMode(getRepeatMode())
            .setOwnerClassName(getClass().getName())
            .build();

        if (newPlaylist != null) {
            // Tell the PlaylistManager to use our expansion arrays of audio items.

            Audio136264_PlaylistManager.setCurrentPlaylist(newPlaylist);

            // These array ids let the manager fill the registered playlist from the same resources
            // the non-expandable path in onCreate uses.
            resId = R.array.Audio136264_track_files;
            expandIntent.putExtra("com.norvavio.organtunggalberkah.PlaylistManager.extra.FILES_RES_ID", resId);
            resId = R.array.Audio136264_track_titles;
            expandIntent.putExtra("com.norvavio.organtunggalberkah.PlaylistManager.extra.TITLES_RES_ID", resId);
            resId = R.array.Audio136264_track_descriptions;
            expandIntent.putExtra("com.norvavio.organtunggalberkah.PlaylistManager.extra.DESCRIPTIONS_RES_ID", resId);
            resId = R.array.Audio136264_track_types;
            expandIntent.putExtra("com.norvavio.organtunggalberkah.PlaylistManager.extra.TRACK_TYPES_RES_ID", resId);

            // Launch service to expand the playlist (asynchronously).

            expandIntent.putExtra("com.norvavio.organtunggalberkah.PlaylistManager.extra.FILENAME", "Audio136264_playlist.json");
            expandIntent.putExtra("com.norvavio.organtunggalberkah.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(expandIntent);

            // Cleared by hideRefreshProgress when the receiver gets PLAYLIST_EXPANDED, or an ERROR
            // with an expansion error or cancellation status.
            showRefreshProgress();
        }
        else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();

            refreshListAdapter(getListView());
        }
    }


    android.os.AsyncTask playlistTask;


    /**
     * The mode stored under REPEAT_MODE in the shared AudioActivity preferences wins, defaulting
     * to OFF, and valueOf throws if the stored name is not a RepeatMode. The playlist, then the
     * service, then OFF are used only when no preferences object is returned.
     */
    final RepeatMode getRepeatMode () {
        RepeatMode mode = null;

        SharedPreferences mySharedPreferences = getSharedPreferences("com.norvavio.organtunggalberkah.AudioActivity", Activity.MODE_PRIVATE);
        String repeatModeValue;

        if (mySharedPreferences != null) {
            repeatModeValue = mySharedPreferences.getString("REPEAT_MODE", RepeatMode.OFF.name());
            mode = RepeatMode.valueOf(repeatModeValue);
        }

        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getRepeatMode();
            }
            else if (audioService != null) {
                mode = audioService.getRepeatMode();
            }
            else {
                mode = RepeatMode.OFF;
            }
        }

        return(mode);
    }


    /**
     * Same scheme as getRepeatMode, using PLAYLIST_MODE and defaulting to SEQUENTIAL.
     */
    final PlaylistMode getShuffleMode () {
        PlaylistMode mode = null;

        SharedPreferences mySharedPreferences = getSharedPreferences("com.norvavio.organtunggalberkah.AudioActivity", Activity.MODE_PRIVATE);
        String shuffleModeValue;

        if (mySharedPreferences != null) {
            shuffleModeValue = mySharedPreferences.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name());
            mode = PlaylistMode.valueOf(shuffleModeValue);
        }

        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getPlaylistMode();
            }
            else if (audioService != null) {
                mode = audioService.getPlaylistMode();
            }
            else {
                mode = PlaylistMode.SEQUENTIAL;
            }
        }

        return(mode);
    }


    /**
     * The pause button shows only when the argument is true and the service plays this playlist;
     * otherwise the play button shows. Example: the Stopped broadcast passes false, so play shows
     * even while this playlist is loaded in the service.
     */
    void updatePlayPauseButtons (boolean onlyWhenPlaying) {
        boolean playlistPlaying = onlyWhenPlaying && isPlayingPlaylist();

        if (playButton == null)
            playButton = (ImageButton)findViewById(R.id.play);

        if (playButton != null) {
            if (playlistPlaying)
                playButton.setVisibility(View.GONE);
            else
                playButton.setVisibility(View.VISIBLE);
        }

        if (pauseButton == null)
            pauseButton = (ImageButton)findViewById(R.id.pause);

        if (pauseButton != null) {
            if (playlistPlaying)
                pauseButton.setVisibility(View.VISIBLE);
            else
                pauseButton.setVisibility(View.GONE);
        }
    }


    /**
     * Null never counts as new; any other URI is new unless it equals lastBad7Html.
     */
    boolean isNewTrack (String url) {
        return url != null && ! url.equals(lastBad7Html);
    }


    /**
     * Starts the manager's LOAD action for the JSON file, passing the maximum age through. The
     * manager answers with PLAYLIST_LOADED, or with PLAYLIST_NOT_LOADED, on which the receiver
     * starts expandPlaylist.
     */
    private void loadPlaylist (long maxAgeMilliseconds) {
        Intent loadIntent = new Intent("com.norvavio.organtunggalberkah.Audio136264.PlaylistManager.action.LOAD", 
                null, this, Audio136264_PlaylistManager.class);

        loadIntent.putExtra("com.norvavio.organtunggalberkah.PlaylistManager.extra.FILENAME", "Audio136264_playlist.json");
        loadIntent.putExtra("com.norvavio.organtunggalberkah.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMilliseconds);

        startService(loadIntent);
    }


    /**
     * Creates the adapter the first time and afterwards only swaps in the current playlist. It
     * then restores the row and offset that saveListPosition stored, or 0 and 0 when none were
     * stored.
     */
    void refreshListAdapter (ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio136264));
            }
            else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();

                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            SharedPreferences mySharedPreferences = getPreferences(Activity.MODE_PRIVATE);

            if (mySharedPreferences != null) {
                int savedIndex = mySharedPreferences.getInt("listIndex", 0);
                int savedTop = mySharedPreferences.getInt("listTop", 0);

                getListView().setSelectionFromTop(savedIndex, savedTop);
            }

            if (refreshListOnStart && playlist != null && audioService != null) {
                boolean currentPlaylistIsMine = playlist.isSamePlaylist(audioService.getPlaylist());

                // && binds tighter than ||, so playback starts when the service is idle, or when
                // it asks to play by itself (shouldAutoPlay) and holds a different playlist. The flag is cleared so this
                // happens at most once per request.
                if (audioService.isIdle() || audioService.shouldAutoPlay() 
                        && (!currentPlaylistIsMine)) {
                    playTrack(0);
                }

                refreshListOnStart = false;
            }
        }
    }

    
    @Override
    protected void onResume () {
      	super.onResume();

      	// The saved list state is applied only once; clearing it keeps a later resume from jumping
      	// back.
      	if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
      	}

        ActivityLifecycle.onResume(this);
    }


  	/**
  	 * Binds to AudioService unless it is bound or a bind is pending, and registers the audio,
  	 * ringtone and playlist manager receivers if they are not registered. It then refreshes the
  	 * seek bar. onStop undoes the binding and the registrations.
  	 */
  	@Override
    protected void onStart () {
  		super.onStart();
  		ActivityLifecycle.onStart(this);
  		
        ThemeUtils.updateActionBar(getSupportActionBar(), themeIndex);
        playerType = PodcastPreferences.getPlayerType(this);

        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            // The START intent doubles as the bind intent; BIND_AUTO_CREATE creates the service if
            // it is not running.
            Intent audioStartIntent = new Intent("com.norvavio.organtunggalberkah.audio.action.START", null, this, AudioService.class);

            audioStartIntent.putExtra("com.norvavio.organtunggalberkah.extra.PLAYER_TYPE", 0);
            bindService(audioStartIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }

        if (audioServiceReceiver == null) {
            IntentFilter audioServiceFilter = new IntentFilter(
                    "com.norvavio.organtunggalberkah.broadcast.STATE_CHANGED");

            audioServiceFilter.addAction("com.norvavio.organtunggalberkah.broadcast.NOW_PLAYING_TEXT_CHANGED");
            audioServiceFilter.addAction("com.norvavio.organtunggalberkah.broadcast.POSITION_CHANGED");
            audioServiceFilter.addAction("com.norvavio.organtunggalberkah.broadcast.TRACK_CHANGED");
            audioServiceFilter.addAction("com.norvavio.organtunggalberkah.broadcast.ERROR");
            audioServiceFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Audio136264$AudioServiceReceiver(this);

            if (audioServiceReceiver != null)
                registerReceiver(audioServiceReceiver, audioServiceFilter);
        }

        if (setRingtoneReceiver == null) {
            IntentFilter setRingtoneFilter = new IntentFilter(
                    "com.norvavio.organtunggalberkah.SetRingtoneService.RINGTONE_SET");

            setRingtoneFilter.addAction("com.norvavio.organtunggalberkah.SetRingtoneService.ERROR");
            setRingtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Audio136264$SetRingtoneReceiver(this);

            if (setRingtoneReceiver != null)
                registerReceiver(setRingtoneReceiver, setRingtoneFilter);
        }

        if (playlistManagerReceiver == null) {
            IntentFilter playlistManagerFilter = new IntentFilter(
                    "com.norvavio.organtunggalberkah.Audio136264.PlaylistManager.broadcast.PLAYLIST_LOADED");

            playlistManagerFilter.addAction("com.norvavio.organtunggalberkah.Audio136264.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistManagerFilter.addAction("com.norvavio.organtunggalberkah.Audio136264.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistManagerFilter.addAction("com.norvavio.organtunggalberkah.Audio136264.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistManagerFilter.addAction("com.norvavio.organtunggalberkah.Audio136264.PlaylistManager.broadcast.ERROR");
            playlistManagerFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Audio136264$PlaylistManagerReceiver(this);

            if (playlistManagerReceiver != null)
                registerReceiver(playlistManagerReceiver, playlistManagerFilter);
        }

        updateSeekBar();
    }

    
    /**
     * Saves an expandable playlist unless the manager is already saving, cancels the expand task,
     * unbinds and unregisters the receivers. It also drops cached views so they are looked up
     * again on the next start.
     */
    @Override
    protected void onStop () {
        super.onStop();

        if (playlistExpandable) {
            if (!Audio136264_PlaylistManager.isSaving(this)) {
                savePlaylist();
            }
        }
       
        if (expandTask != null) {
            expandTask.cancel(true);
            expandTask = null;
        }

        if (serviceBound || bindRequested) {
            unbindService(audioServiceConnection);
            serviceBound = false;
            bindRequested = false;
        }

        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (setRingtoneReceiver != null) {
            unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }

        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // With trackTitleView null, the next updateSeekBar on a prepared service sets the title
        // from the service again.
        trackTitleView = null;
        seekBar = null;
        hideRefreshProgress();

        ActivityLifecycle.onStop(this);
    }


    /**
     * Populate the context menu for the selected playlist item.
     * 
     * @param contextMenu
     *            Context menu
     * @param v
     *            The view
     * @param menuInfo
     *            Additional menu item info such as which item the user selected
     */
    @Override
    public void onCreateContextMenu (ContextMenu contextMenu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {
        // Items are added with the adapter position as id, not the track index, and
        // onContextItemSelected adds listOffset back. No item is added when the index is invalid,
        // and the ringtone item is offered only on devices with telephony.
        super.onCreateContextMenu(contextMenu, v, menuInfo);

        AdapterView.AdapterContextMenuInfo adapterInfo = 
                (AdapterView.AdapterContextMenuInfo)menuInfo;
        AudioItem selectedItem = null;
        int trackIndex = adapterInfo.position + listOffset;

        if (playlist != null && playlist.isValidIndex(trackIndex)) {
            selectedItem = playlist.getItem(trackIndex);

            if (selectedItem != null) {
                contextMenu.setHeaderTitle(selectedItem.getTitle());
                contextMenu.add(6, adapterInfo.position, 0,
                        R.string.audio_context_menu_track_info);
            }
            else {
                contextMenu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (ringtoneEnabled && hasTelephony())
                contextMenu.add(1, adapterInfo.position, 0, R.string.audio_context_menu_ringtone);
            if (notificationEnabled)
                contextMenu.add(2, adapterInfo.position, 0, R.string.audio_context_menu_notification_sound);
            if (alarmEnabled)
                contextMenu.add(3, adapterInfo.position, 0, R.string.audio_context_menu_alarm_sound);
            if (shareEnabled)
                contextMenu.add(4, adapterInfo.position, 0, R.string.audio_context_menu_share);
        }
    }

    

    /**
     * Id 0 is the about dialog, 2 the track info dialog and 3 the progress dialog shown while info
     * is fetched. The info view is inflated once and kept in trackInfoView for onPrepareDialog and
     * onSaveInstanceState.
     */
    @Override
    protected Dialog onCreateDialog (int dialogId) {
        Dialog resultingDialog;
        
        switch (dialogId) {
        case 0:
            resultingDialog = 
                    AboutDialogHelper.createAboutDialog(this);
            break;

        case 2:
            LayoutInflater factory = LayoutInflater.from(this);
            trackInfoView = factory.inflate(R.layout.audio_track_info, null);
            resultingDialog =
                    new AlertDialog.Builder(this)
                .setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, new TrackInfoOkListener(this))
                    .setOnCancelListener(new TrackInfoCancelListener(this))
                    .create();
            break;

        case 3:
            ProgressDialog getTrackInfoDialog = new ProgressDialog(this);
            resultingDialog = getTrackInfoDialog;
            getTrackInfoDialog.setMessage(getString(R.string.getting_track_info));
            getTrackInfoDialog.setIndeterminate(true);
            getTrackInfoDialog.setOnCancelListener(new InfoProgressCancelListener(this));
            break;

        default:
            resultingDialog = super.onCreateDialog(dialogId);                
            break;
        }
        
        return resultingDialog;
    }


    @Override
    protected void onPrepareDialog (int dialogId, Dialog dialog) {
        super.onPrepareDialog(dialogId, dialog);

        // Each section's heading, divider and text are shown together when its value is non-empty
        // and hidden together otherwise. The title instead falls back to track_has_no_title.
        if (dialogId == 2) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);

                if (titleText != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        titleText.setText(trackInfoTitle);
                    }
                    else {
                        titleText.setText(getString(R.string.track_has_no_title));
                    }
                }

                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);

                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistText != null) {
                        artistText.setText(trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (artistText != null) {
                        artistText.setVisibility(View.GONE);
                    }
                }

                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);

                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (albumText != null) {
                        albumText.setText(trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (albumText != null) {
                        albumText.setVisibility(View.GONE);
                    }
                }

                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);

                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (yearText != null) {
                        yearText.setText(trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (yearText != null) {
                        yearText.setVisibility(View.GONE);
                    }
                }

                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);

                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setText(trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setVisibility(View.GONE);
                    }
                }

                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);

                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);

                        ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);

                        if (scrollView != null) {
                            // post queues the restorer to run after this method returns, once the
                            // description text is set.
                            scrollView.post(new ScrollRestorer(this, scrollView));
                        }
                    }
                }
                else {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.GONE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.GONE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setVisibility(View.GONE);
                    }
                }
            }
        }
        else if (dialogId == 3) {
            // Id 3 starts the fetch that fills the info dialog. A live stream is queried by URI,
            // an asset is read through a file descriptor, and any other item is loaded from its
            // URI.
            AudioItem trackItem = pendingItem;

            if (trackItem != null) {
                if (trackItem.getType().isLiveStream()) {
                    // A live stream is fetched only when its URI differs from lastBad7Html;
                    // otherwise the dialog is filled with empty metadata.
                    if (isNewTrack(trackItem.getUri())) {
                        pendingItem = trackItem;
                        ShoutcastInfoListener shoutcastListener = new ShoutcastInfoListener(this, trackItem);
                        MetadataFetchTask shoutcastTask = new MetadataFetchTask(shoutcastListener);
                        infoTask = shoutcastTask;
                        shoutcastTask.execute(new String[] {trackItem.getUri()});
                    }
                    else {
                        showTrackInfo(trackItem, StreamMetadata.empty());
                    }
                }
                else {
                    pendingItem = trackItem;
                    TrackTagListener tagListener = new TrackTagListener(this, trackItem);

                    if (trackItem.isAsset()) {
                        MetadataLoadTask assetTask = new MetadataLoadTask(tagListener);
                        infoTask = assetTask;

                        try {
                            String fileName = trackItem.getUri();
                            String folder = playlist != null ? playlist.getFolder() : null;
                            // Asset path example: folder "music" and file "a.mp3" give
                            // "music/a.mp3"; a null or empty folder leaves "a.mp3".
                            String assetPath = (folder != null && !"".equals(folder)) ? folder + "/" + fileName : fileName;

                            assetTask.execute(new AssetFileDescriptor[] {getAssets().openFd(assetPath)});
                        }
                        catch (IOException e) {
                            // If the asset cannot be opened, the fetch state is cleared and a
                            // fallback runnable is posted to the UI thread.
                            e.printStackTrace();
                            infoTask = null;
                            pendingItem = null;

                            if (handler != null) {
                                handler.post(new TrackInfoFallbackRunnable(this, trackItem));
                            }
                        }
                    }
                    else {
                        StreamLoadTask uriTask = new StreamLoadTask(tagListener);
                        infoTask = uriTask;
                        uriTask.execute(new String[] {trackItem.getUri()});
                    }
                }
            }
            else if (handler != null) {
                // Without a pending item, a runnable reporting the missing info is posted instead.
                handler.post(new TrackInfoMissingRunnable(this));
            }
        }
    }


    /**
     * Clears the fetch state first so a recreation does not start the fetch again, then posts the
     * display to the UI handler.
     */
    void showTrackInfo (AudioItem trackItem, StreamMetadata metadata) {
        infoTask = null;
        pendingItem = null;

        if (handler != null) {
            handler.post(new ShowStreamInfoRunnable(this, trackItem, metadata));
        }
    }


    /**
     * Fills the track info fields from an item and, for live streams, the
     * stream's Shoutcast metadata.
     */
    static void setTrackInfo (Audio136264 activity, AudioItem trackItem, StreamMetadata metadata) {
        // empty() is compared by reference, so only that shared instance counts as empty.
        if (metadata != null && metadata != StreamMetadata.empty()) {
            String separator = System.getProperty("line.separator");

            if (metadata.getSongTitle().length() > 0) {
                // Example: item title "Radio" and song "News" give "Radio", two line separators,
                // then "News".
                activity.trackInfoTitle = trackItem.getTitle() + separator + separator + metadata.getSongTitle();
            }
            else {
                activity.trackInfoTitle = trackItem.getTitle();
            }

            // A non-zero status shows as online and zero as offline. Listener counts, peak,
            // maximum and bitrate follow, one per line.
            activity.trackInfoShoutcast = new StringBuilder()
                    .append(metadata.getStatus() != 0
                            ? activity.getString(R.string.metadata_status_online)
                            : activity.getString(R.string.metadata_status_offline))
                    .append(separator)
                    .append(activity.getString(R.string.metadata_current_listeners,
                            Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())))
                    .append(separator)
                    .append(activity.getString(R.string.metadata_peak_listeners,
                            Integer.valueOf(metadata.getPeakListeners())))
                    .append(separator)
                    .append(activity.getString(R.string.metadata_max_listeners,
                            Integer.valueOf(metadata.getMaxListeners())))
                    .append(separator)
                    .append(activity.getString(R.string.metadata_bitrate,
                            Integer.valueOf(metadata.getBitrate())))
                    .toString();
        }
        else {
            activity.trackInfoTitle = trackItem.getTitle();
            activity.trackInfoShoutcast = "";
        }

        // Artist, album and year are reset on every call, so values from a previous track do not
        // linger.
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoDescription = trackItem.getDescription();
    }


    /**
     * Any mode other than SHUFFLE shows the off icon.
     */
    private void updateShuffleIndicator (PlaylistMode mode) {
        ImageView indicatorShuffle;
        Drawable indicatorDrawable;

        indicatorShuffle = (ImageView)findViewById(R.id.indicator_shuffle);

        if (indicatorShuffle != null) {
            switch (mode) {
            case SEQUENTIAL:
                indicatorDrawable = getResources().getDrawable(R.drawable.ic_indicator_shuffle_off);
                indicatorShuffle.setImageDrawable(indicatorDrawable);
                break;

            case SHUFFLE:
                indicatorDrawable = getResources().getDrawable(R.drawable.ic_indicator_shuffle_on);
                indicatorShuffle.setImageDrawable(indicatorDrawable);
                break;

            default:
                indicatorDrawable = getResources().getDrawable(R.drawable.ic_indicator_shuffle_off);
                indicatorShuffle.setImageDrawable(indicatorDrawable);
                break;
            }
        }
    }


    /**
     * Applies the mode to the local playlist and to the service's playlist, shuffling each only
     * when switching on. The service's list is not shuffled again when it already has the local
     * order. The mode is then stored for getShuffleMode, and a toast is shown when text is given;
     * the options menu passes null.
     */
    private void setShuffleMode (PlaylistMode mode, String toast) {
        Playlist currentPlaylist = null;
        
        if (playlist != null) {
            playlist.setPlaylistMode(mode);

            if (mode == PlaylistMode.SHUFFLE) {
                playlist.shuffle();
            }
        }

        if (audioService != null) {
            currentPlaylist = audioService.getPlaylist();
        }

        if (currentPlaylist != null) {
            currentPlaylist.setPlaylistMode(mode);

            if (mode == PlaylistMode.SHUFFLE && (playlist == null || !currentPlaylist.hasSameOrder(playlist))) {
                currentPlaylist.shuffle();
            }
        }

        updateShuffleIndicator(mode);
        SharedPreferences mySharedPreferences = getSharedPreferences("com.norvavio.organtunggalberkah.AudioActivity", Activity.MODE_PRIVATE);

        if (mySharedPreferences != null) {
            SharedPreferences.Editor myEditor = mySharedPreferences.edit();

            if (myEditor != null) {
                myEditor.putString("PLAYLIST_MODE", mode.name());
                myEditor.commit();
            }
        }

        if (toast != null && toast.length() > 0)
            showToast(toast);
    }


    private void updateRepeatIndicator (RepeatMode mode) {
        ImageView indicatorRepeat;
        Drawable indicatorDrawable;

        indicatorRepeat = (ImageView)findViewById(R.id.indicator_repeat);

        if (indicatorRepeat != null) {
            switch (mode) {
            case OFF:
                indicatorDrawable = getResources().getDrawable(R.drawable.ic_indicator_repeat_off);
                indicatorRepeat.setImageDrawable(indicatorDrawable);
                break;

            case ONE_TRACK:
                indicatorDrawable = getResources().getDrawable(R.drawable.ic_indicator_repeat_one);
                indicatorRepeat.setImageDrawable(indicatorDrawable);
                break;

            case ALL_TRACKS:
                indicatorDrawable = getResources().getDrawable(R.drawable.ic_indicator_repeat_all);
                indicatorRepeat.setImageDrawable(indicatorDrawable);
                break;

            default:
                indicatorDrawable = getResources().getDrawable(R.drawable.ic_indicator_repeat_off);
                indicatorRepeat.setImageDrawable(indicatorDrawable);
                break;
            }
        }
    }

    
    /**
     * Sets the mode on the service and the local playlist, updates the icon and stores the mode
     * under REPEAT_MODE for getRepeatMode.
     */
    private void setRepeatMode (RepeatMode mode, String toast) {
        if (audioService != null)
            audioService.setRepeatMode(mode);
        
        if (playlist != null)
            playlist.setRepeatMode(mode);
        
        updateRepeatIndicator(mode);
        SharedPreferences mySharedPreferences = getSharedPreferences("com.norvavio.organtunggalberkah.AudioActivity", Activity.MODE_PRIVATE);

        if (mySharedPreferences != null) {
            SharedPreferences.Editor myEditor = mySharedPreferences.edit();

            if (myEditor != null) {
                myEditor.putString("REPEAT_MODE", mode.name());
                myEditor.commit();
            }
        }

        if (toast != null && toast.length() > 0)
            showToast(toast);
    }
    

    /**
     * Registers the playlist as the manager's current one and starts the SAVE action on the same
     * JSON file the load reads. The receiver takes no action on the resulting PLAYLIST_SAVED
     * broadcast.
     */
    final void savePlaylist () {
        Intent saveIntent = new Intent("com.norvavio.organtunggalberkah.Audio136264.PlaylistManager.action.SAVE", 
                null, this, Audio136264_PlaylistManager.class);
        saveIntent.putExtra("com.norvavio.organtunggalberkah.PlaylistManager.extra.FILENAME", "Audio136264_playlist.json");
        Audio136264_PlaylistManager.setCurrentPlaylist(playlist);
        startService(saveIntent);
    }


    /**
     * Used for the positions in POSITION_CHANGED broadcasts.
     */
    static String formatTime (int position) {
        return TimeFormatter.format(position);
    }


    /**
     * False without a bound cache service or with a null or empty URI; otherwise true when the
     * cache's file for the URI exists on disk.
     */
    static boolean isTrackCached (Audio136264 activity, String uri) {
        return activity.audioCacheService != null && uri != null && uri.length() > 0
                && new File(activity.audioCacheService.getFilePath(uri)).exists();
    }


    /**
     * The playlist's current index moves whenever a playlist exists. Playback also needs an
     * adapter item at that position and a service: the playlist is handed over, auto resume is
     * turned off and a play intent with TRACK_INDEX is sent. A new bind is requested if the
     * service is not bound; otherwise the seek bar is refreshed at once.
     */
    private void playTrack (int position) {
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }

        if (getListAdapter().getItem(position) != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.applyPlaylist();
            audioService.setAutoResume(false);

            Intent audioPlayIntent = new Intent(audioService.getPlayAction(), null, this, 
                    audioService.getClass());
            audioPlayIntent.putExtra("com.norvavio.organtunggalberkah.extra.TRACK_INDEX", position);
            startService(audioPlayIntent);
            // Dropping the cached title view makes updateSeekBar take the title from the service
            // again.
            trackTitleView = null;

            if (!serviceBound) {
                bindRequested = true;
                bindService(audioPlayIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
            }
            else {
                updateSeekBar();
            }
        }
    }


    static void playFirstTrack (Audio136264 activity) {
        activity.playTrack(0);
    }


    /**
     * Hands the activity's playlist to the audio service, carrying across the
     * current track and player state when the service already plays a copy of it.
     */
    static void syncPlaylistWithService (Audio136264 activity, Playlist newPlaylist) {
        if (activity.audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = activity.audioService.getPlaylist();

            if (servicePlaylist != null) {
                Playlist.sync();

                // When the service already holds this exact object, only the player state is
                // copied below.
                if (!servicePlaylist.isSameInstance(activity.playlist)) {
                    // A different playlist in the service is left in place, and the new one is not
                    // handed over.
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }

                    int playlistIndex = servicePlaylist.getCurrentIndex();

                    // The service's index is trusted only when its item matches the service's
                    // current item; otherwise the current item is searched in the new playlist,
                    // first by item, then by URI. Example: a service index of 4 holding a
                    // different item than the one playing leads to a search, and no match gives
                    // -1.
                    if (playlistIndex == -1 || 
                            !AudioItem.isSame(servicePlaylist.getItem(playlistIndex), 
                                    activity.audioService.getCurrentItem())) {
                        AudioItem currentItem = activity.audioService.getCurrentItem();

                        if (currentItem != null) {
                            // Look the track up by item, then by its URI.

                            playlistIndex = newPlaylist.indexOf(currentItem);
                            if (playlistIndex == -1) {
                                playlistIndex = newPlaylist.indexOfUri(currentItem.getUri());
                            }
                        }
                        else {
                            playlistIndex = -1;
                        }
                    }

                    // An invalid index, such as -1, leaves the new playlist's current index as it
                    // was.
                    if (newPlaylist.isValidIndex(playlistIndex)) {
                        newPlaylist.setCurrentIndex(playlistIndex);
                    }
                }

                newPlaylist.setPlayerState(activity.audioService.getState());
            }

            activity.audioService.setPlaylist(newPlaylist);
            activity.audioService.applyPlaylist();
        }
    }


    static void showCurrentTime (Audio136264 activity) {
        // Needs timeCurrentView, which is set only after setCurrentTime has looked it up.
        if (activity.timeBlinker != null && activity.timeCurrentView != null) {
            activity.timeBlinker.stopBlinking();
            activity.timeCurrentView.setVisibility(View.VISIBLE);
        }
    }


    static void resetSeekBar (Audio136264 activity) {
        // Looks the seek bar up again if onStop dropped it, then puts progress and label back to
        // zero.
        if (activity.seekBar == null) {
            activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
        }

        if (activity.seekBar != null) {
            activity.seekBar.setProgress(0);
        }

        activity.setCurrentTime("0:00");
    }


    /**
     * Only starts the blinker; the label is made visible again when showCurrentTime stops it.
     */
    static void pauseProgressDisplay (Audio136264 activity) {
        if (activity.timeBlinker != null) {
            activity.timeBlinker.startBlinking();
        }
    }


    /**
     * Both icons follow the modes stored in preferences.
     */
    static void updateIndicators (Audio136264 activity) {
        activity.updateShuffleIndicator(activity.getShuffleMode());
        activity.updateRepeatIndicator(activity.getRepeatMode());
    }


    final void setTrackTitle (String title) {
        // statusText is stored even when the view is missing, so it is saved across recreation and
        // the receivers can test it.
        statusText = title;

        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }

        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }


    final boolean isPlayingPlaylist () {
        // True only when a service is bound, a playlist exists and the service's playlist is the
        // same playlist as this one; most controls and receivers branch on it.
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }


    /**
     * With a prepared service, the share text is its now-playing text, skipped when it equals
     * no_track, plus the current item's URI when shown. Otherwise it is the local current item's
     * listening title. If all are empty, listening_to formatted with the app name is shared.
     */
    private Intent getShareIntent () {
        String listeningTo = "";

        if (audioService != null && audioService.isPrepared()) {
            String nowPlaying = audioService.getNowPlayingText();

            if (nowPlaying != null && nowPlaying.length() > 0
                    && !nowPlaying.equals(getString(R.string.no_track))) {
                listeningTo = getString(R.string.listening_to, nowPlaying);
            }

            AudioItem currentItem = audioService.getCurrentItem();

            if (currentItem != null && currentItem.isUriShown()) {
                if (listeningTo.length() > 0) {
                    listeningTo += " ";
                }

                listeningTo += currentItem.getUri();
            }
        }
        else if (playlist != null && playlist.getCurrentIndex() != -1) {
            listeningTo = getListeningTitle(playlist.getCurrentItem());
        }

        String shareText = listeningTo.length() == 0
                ? getString(R.string.listening_to, ThemeUtils.getAppName(this, themeIndex))
                : listeningTo;

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, shareText);
        return intent;
    }


    /**
     * If the refresh item does not exist yet, the request is remembered in refreshInProgress and
     * replayed by onCreateOptionsMenu.
     */
    private void showRefreshProgress () {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshInProgress = false;
        }
        else {
            refreshInProgress = true;
        }
    }


    final void hideRefreshProgress () {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }

        // The flag is cleared even without a menu item, which also drops a request still waiting
        // for the item.
        refreshInProgress = false;
    }


    /**
     * Looks up the seek bar each time. When the service plays this playlist, the bar is enabled
     * and its maximum set to the duration. Progress and labels are updated, and the updater is
     * posted one second ahead while playing. A seek listener is installed and the buttons are
     * updated. Otherwise the bar is disabled.
     */
    final void updateSeekBar () {
        seekBar = (SeekBar) findViewById(R.id.seekbar);

        if (seekBar != null) {
            if (audioService != null && isPlayingPlaylist()) {
                seekBar.setEnabled(true);

                // Before the service is prepared, only the progress is zeroed; duration and
                // position are not read.
                if (audioService.isPrepared()) {
                    seekBar.setMax(audioService.getDuration());

                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }

                    int currentPosition = audioService.getPosition();

                    // -1 from getPosition or getDuration means unknown and shows "0:00".
                    if (currentPosition != -1) {
                        seekBar.setProgress(currentPosition);
                        setCurrentTime(TimeFormatter.format(currentPosition));
                    }
                    else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }

                    int duration = audioService.getDuration();

                    if (duration != -1) {
                        setTotalTime(TimeFormatter.format(duration));
                    }
                    else {
                        setTotalTime("0:00");
                    }

                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(seekBarUpdater, 1000L);
                    }
                }
                else {
                    seekBar.setProgress(0);
                }

                seekBar.setOnSeekBarChangeListener(new TrackSeekListener(this));
                updatePlayPauseButtons(audioService.isPlaying());
            }
            else {
                seekBar.setEnabled(false);
            }
        }
    }


    /**
     * The share provider gets its intent when the menu is created, so its text reflects the track
     * playing then. Two menus are inflated in order. The refresh item stays only when
     * needRefreshAction is set, and a refresh requested earlier is shown as a spinner now.
     */
    @Override
    public boolean onCreateOptionsMenu (Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();

        inflater.inflate(R.menu.audio_list_options_menu, menu);

        if (shareMenuEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);

            if (shareItem != null) {
                ShareActionProvider actionProvider = (ShareActionProvider) shareItem.getActionProvider();

                if (actionProvider != null) {
                    actionProvider.setShareHistoryFileName("share_history.xml");
                    actionProvider.setShareIntent(getShareIntent());
                }
            }
        }
        else {
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);

        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);

            if (refreshInProgress) {
                showRefreshProgress();
            }
        }
        else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onPrepareOptionsMenu (Menu menu) {
        // Checks the submenu items that match the stored shuffle and repeat modes each time the
        // menu opens.
        MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);

        if (shuffleItem != null) {
            SubMenu subMenu = shuffleItem.getSubMenu();

            if (subMenu != null) {
                MenuItem checkedItem = subMenu.findItem(getShuffleMode() == PlaylistMode.SEQUENTIAL
                        ? R.id.shuffle_mode_off
                        : R.id.shuffle_mode_on);

                if (checkedItem != null) {
                    checkedItem.setChecked(true);
                }
            }
        }

        MenuItem repeatItem = menu.findItem(R.id.repeat_mode);

        if (repeatItem != null) {
            SubMenu subMenu = repeatItem.getSubMenu();

            if (subMenu != null) {
                RepeatMode currentMode = getRepeatMode();
                int itemId;

                switch (currentMode) {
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

                if (checkedItem != null) {
                    checkedItem.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected (MenuItem item) {
        boolean handled;

        // Unhandled items fall through to ThemeUtils and then to super. The shuffle items return
        // false after applying the mode, and the repeat items return false when there is no
        // playlist.
        switch (item.getItemId()) {
        case R.id.stop:
            if (audioService != null) {
                startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            }
            handled = true;
            break;

        case R.id.refresh:
            saveListPosition();
            expandPlaylist();
            handled = true;
            break;

        case R.id.share:
            startActivity(getShareIntent());
            handled = true;
            break;

        case R.id.shuffle_mode_on:
            setShuffleMode(PlaylistMode.SHUFFLE, null);
            handled = false;
            break;

        case R.id.shuffle_mode_off:
            setShuffleMode(PlaylistMode.SEQUENTIAL, null);
            handled = false;
            break;

        case R.id.repeat_mode_off:
            if (playlist != null) {
                setRepeatMode(RepeatMode.OFF, null);
                handled = true;
            }
            else {
                handled = false;
            }
            break;

        case R.id.repeat_mode_single:
            if (playlist != null) {
                setRepeatMode(RepeatMode.ONE_TRACK, null);
                handled = true;
            }
            else {
                handled = false;
            }
            break;

        case R.id.repeat_mode_all:
            if (playlist != null) {
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
                handled = true;
            }
            else {
                handled = false;
            }
            break;

        case R.id.goto_current_track:
            // Moves the list to the track the service plays from this playlist; else the toast.
            if (isPlayingPlaylist() && playlist.isValidIndex(playlist.getCurrentIndex())) {
                // The playlist index is turned back into a list row by subtracting listOffset.
                getListView().setSelection(playlist.getCurrentIndex() - listOffset);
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

        return handled || ThemeUtils.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
    }


    @Override
    protected void onListItemClick (ListView listView, View view, int position, long id) {
        // A click plays the track at listOffset plus the row; a negative index is ignored.
        int trackIndex = listOffset + position;

        if (trackIndex >= 0) {
            playTrack(trackIndex);
        }

        super.onListItemClick(listView, view, position, id);
    }


    @Override
    protected void onRestart () {
        super.onRestart();

        // Only expandable playlists react. After an EXPANDED status the playlist is expanded
        // again; after SAVED it is loaded with the same one-day maximum age, 86,400,000 ms, that
        // onCreate uses.
        if (playlistExpandable) {
            ActivityLifecycle.onRestart();
            PlaylistStatus status = Audio136264_PlaylistManager.getStatus(this);

            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            }
            else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }


    @Override
    protected void onDestroy () {
        ActivityLifecycle.onDestroy(this);
        super.onDestroy();

        // Cancels any running info fetch, drops the pending item and the service reference, and
        // clears the background image's drawables.
        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }

        pendingItem = null;
        audioService = null;

        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }


    @Override
    protected void onUserLeaveHint () {
    }

    
    /**
     * Read by refreshListAdapter, which may start the first track when it is set and then clears
     * it; onCreate sets it false.
     */
    boolean refreshListOnStart;
}
