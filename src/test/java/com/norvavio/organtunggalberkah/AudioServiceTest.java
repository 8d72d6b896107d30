/*
 * Robolectric tests that send AudioService the play, pause, next, previous and stop intents the
 * screens use. They check its state, the current playlist index and the broadcasts it sends.
 * Playback runs on ShadowMediaPlayer, whose media info sets each track's length and preparation
 * delay. The main looper is idled or advanced by hand, so completions happen at known times. Each
 * test starts from a fresh service holding a three-track asset playlist.
 */
package com.norvavio.organtunggalberkah;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** AudioService driven through the intents the screens send it. */
@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {
    /**
     * Prefixes for the service's intent extras and broadcast actions; the helpers add the short
     * names.
     */
    private static final String EXTRA = "com.norvavio.organtunggalberkah.extra.";
    private static final String BROADCAST = "com.norvavio.organtunggalberkah.broadcast.";

    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<AudioService> controller;
    private AudioService service;
    private Playlist playlist;

    @Before
    public void setUp() {
        // The device's part: every track lasts one second, except an unreachable URL; the live
        // stream takes half a second to prepare.
        ShadowMediaPlayer.setMediaInfoProvider(source -> source.equals(DataSource.toDataSource("http://127.0.0.1:9/gone"))
                ? null : new ShadowMediaPlayer.MediaInfo(1000,
                        source.equals(DataSource.toDataSource("http://127.0.0.1:9/live")) ? 500 : 0));
        // MediaInfo above takes a duration and a preparation delay in milliseconds; returning null
        // for the gone URL makes that source fail to play.
        controller = Robolectric.buildService(AudioService.class).create();
        service = controller.get();
        playlist = new PlaylistBuilder("Audio136219/list", "list").addTracks(
                new String[] {"track01.wav", "track02.wav", "track03.wav"},
                new String[] {"Organ 1", "Organ 2", "Organ 3"}, null,
                new String[] {"asset", "asset", "asset"}).build();
        service.setPlaylist(playlist);
        service.applyPlaylist();
    }

    private void send(String action, int trackIndex) {
        // Every intent names player type 0.
        Intent intent = new Intent(action, null, app, AudioService.class)
                .putExtra(EXTRA + "PLAYER_TYPE", 0);
        // A negative index means the intent carries no track index at all.
        if (trackIndex >= 0) {
            intent.putExtra(EXTRA + "TRACK_INDEX", trackIndex);
        }
        controller.withIntent(intent).startCommand(0, 1);
        // Idling runs the work the command posted, such as preparing and starting playback.
        ShadowLooper.idleMainLooper();
    }

    private List<String> broadcasts(String name, String extra) {
        // Values are kept in the order the broadcasts were sent.
        List<String> values = new ArrayList<String>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ((BROADCAST + name).equals(intent.getAction())) {
                values.add(intent.getStringExtra(EXTRA + extra));
            }
        }
        return values;
    }

    private void assertPlaying(int index, String title) {
        assertEquals(PlayerState.Playing, service.getState());
        assertEquals(index, playlist.getCurrentIndex());
        assertEquals(title, service.getNowPlayingText());
    }

    @Test
    public void playingATrackBroadcastsPreparingThenPlayingWithItsTitle() {
        send(AudioService.getPlayAction(), 1);
        // One play gives exactly two state broadcasts, Preparing before Playing.
        assertEquals(Arrays.asList("Preparing", "Playing"), broadcasts("STATE_CHANGED", "STATE"));
        assertEquals(Arrays.asList("Organ 2"), broadcasts("NOW_PLAYING_TEXT_CHANGED", "NOW_PLAYING_TEXT"));
        assertPlaying(1, "Organ 2");
        // The duration is the one second set by the media info provider.
        assertEquals(1000, service.getDuration());
    }

    @Test
    public void transportIntentsMoveBetweenTracksAndStates() {
        send(AudioService.getPlayAction(), 1);
        // Next from index 1 goes to 2; two previous steps then go back to 0.
        send(AudioService.getNextAction(), -1);
        assertPlaying(2, "Organ 3");
        send(AudioService.getPreviousAction(), -1);
        send(AudioService.getPreviousAction(), -1);
        assertPlaying(0, "Organ 1");

        send(AudioService.getPauseAction(), -1);
        assertEquals(PlayerState.Paused, service.getState());
        service.seekTo(400);
        ShadowLooper.idleMainLooper();
        // The last broadcast must be the seek report, carrying the position just set.
        Intent seek = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals(BROADCAST + "POSITION_CHANGED", seek.getAction());
        assertEquals(400, seek.getIntExtra(EXTRA + "SEEK_POSITION", 0));
        shadowOf(app).clearBroadcastIntents();
        send(AudioService.getPlayAction(), 0);            // the paused track resumes where it was
        assertEquals(Arrays.asList("Playing"), broadcasts("STATE_CHANGED", "STATE"));
        // The position is the one seeked to while paused.
        assertEquals(400, service.getPosition());

        send(AudioService.getStopAction(), -1);
        assertEquals(PlayerState.Stopped, service.getState());
        assertFalse(service.hasCurrentTrack());
        // Once stopped there is no current track and the position reads -1.
        assertEquals(-1, service.getPosition());
    }

    @Test
    public void completionFollowsTheRepeatMode() {
        service.setRepeatMode(RepeatMode.ONE_TRACK);
        send(AudioService.getPlayAction(), 1);
        shadowOf(app).clearBroadcastIntents();
        // Advancing one second lets the one-second track complete.
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertPlaying(1, "Organ 2");
        // ONE_TRACK replays the same track, so preparing starts again rather than moving on.
        assertEquals(Arrays.asList("Preparing", "Playing"),
                broadcasts("STATE_CHANGED", "STATE"));

        service.setRepeatMode(RepeatMode.ALL_TRACKS);
        // ALL_TRACKS wraps from the last track, index 2, back to 0.
        send(AudioService.getPlayAction(), 2);
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertPlaying(0, "Organ 1");

        service.setRepeatMode(RepeatMode.OFF);
        send(AudioService.getPlayAction(), 2);
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        // With OFF the service stops after the last track and the index stays at 2.
        assertEquals(PlayerState.Stopped, service.getState());
        assertEquals(2, playlist.getCurrentIndex());

        playlist.setPlaylistMode(PlaylistMode.SHUFFLE);
        playlist.shuffle();
        shadowOf(app).clearBroadcastIntents();
        send(AudioService.getPlayAction(), playlist.order[2]);     // the last of the drawn order
        // Three seconds is enough for three one-second tracks; the titles are sorted so the check
        // does not depend on the drawn order, and an empty title is among them.
        ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
        List<String> titles = broadcasts("NOW_PLAYING_TEXT_CHANGED", "NOW_PLAYING_TEXT");
        Collections.sort(titles);
        assertEquals(Arrays.asList("", "Organ 1", "Organ 2", "Organ 3"), titles);
        assertEquals(PlayerState.Stopped, service.getState());
    }

    @Test
    public void remoteTracksPlayByUriAndAnUnplayableOneReportsAnError() {
        // The live source takes half a second to prepare and the gone source has no media info.
        playlist = new PlaylistBuilder("Audio136219/list", "list").addTracks(
                new String[] {"http://127.0.0.1:9/live", "http://127.0.0.1:9/gone"},
                new String[] {"Live", "Gone"}, null, new String[] {"stream", "remote"}).build();
        service.setPlaylist(playlist);
        send(AudioService.getPlayAction(), 0);
        // The pause must hold: after the half-second delay elapses the state is still Paused.
        send(AudioService.getPauseAction(), -1);          // while the stream is preparing
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(PlayerState.Paused, service.getState());
        send(AudioService.getPlayAction(), 0);
        assertPlaying(0, "Live");
        // isStreaming holds while the track of type stream plays.
        assertTrue(service.isStreaming());

        send(AudioService.getNextAction(), -1);
        // Moving to the gone source stops playback and sends exactly one error broadcast.
        assertEquals(PlayerState.Stopped, service.getState());
        assertEquals(1, broadcasts("ERROR", "ERROR_MESSAGE").size());
    }
}
