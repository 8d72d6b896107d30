/*
 * Unit tests for Playlist navigation, AudioItem parceling, the PlaylistAdapter row view and
 * PlaylistBuilder's expansion of a remote list file, all run under Robolectric. Each test builds
 * its own playlist, so no state carries from one test to the next. fourTracks gives a fresh list
 * in which no track is current yet, so the first next lands on index 0.
 */
package com.norvavio.organtunggalberkah;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {

    private static Playlist fourTracks() {
        // Only the URIs a to d are given, and the three other arrays are left null, so the rows
        // show the URI text; the adapter test reads "b" at position 1.
        return new PlaylistBuilder("Audio136219/list", "list")
                .addTracks(new String[] {"a", "b", "c", "d"}, null, null, null).build();
    }

    @Test
    public void nextAndPreviousFollowRepeatAndShuffleModes() {
        Playlist playlist = fourTracks();
        // From the fresh list the first manual advance lands on index 0. Previous from index 0
        // wraps to the last index, 3.
        assertTrue(playlist.next(AdvanceReason.MANUAL));
        assertEquals(0, playlist.getCurrentIndex());
        assertTrue(playlist.previous());
        assertEquals(3, playlist.getCurrentIndex());
        assertFalse(playlist.next(AdvanceReason.COMPLETION));      // OFF stops at the end
        assertEquals(3, playlist.getCurrentIndex());
        assertTrue(playlist.next(AdvanceReason.MANUAL));           // the user may wrap around
        assertEquals(0, playlist.getCurrentIndex());

        // With ONE_TRACK a completion keeps index 0 and still returns true, so the same track
        // plays again.
        playlist.setRepeatMode(RepeatMode.ONE_TRACK);
        assertTrue(playlist.next(AdvanceReason.COMPLETION));
        assertEquals(0, playlist.getCurrentIndex());
        // With ALL_TRACKS a completion on the last index, 3, wraps to 0, where OFF returned false
        // at the same spot.
        playlist.setRepeatMode(RepeatMode.ALL_TRACKS);
        playlist.setCurrentIndex(3);
        assertTrue(playlist.next(AdvanceReason.COMPLETION));
        assertEquals(0, playlist.getCurrentIndex());

        // The index is reset to -1 so that four completions must visit each of the four indices
        // once; a repeated index would leave fewer than four in the set.
        playlist.setPlaylistMode(PlaylistMode.SHUFFLE);
        playlist.setCurrentIndex(-1);
        Set<Integer> played = new HashSet<Integer>();
        for (int i = 0; i < 4; i++) {
            playlist.next(AdvanceReason.COMPLETION);
            played.add(playlist.getCurrentIndex());
        }
        assertEquals(4, played.size());
        // A playlist matches its own order, but a fresh sequential list is expected not to match
        // the shuffled one.
        assertTrue(playlist.hasSameOrder(playlist));
        assertFalse(fourTracks().hasSameOrder(playlist));
    }

    @Test
    public void audioItemSurvivesAParcel() {
        // The arguments are the URI, the type and six strings; the getters below show that the
        // second through sixth strings are the artist, album, genre, year and description.
        AudioItem item = new AudioItem("http://x/a.mp3", AudioItem.Type.REMOTE, "A", "B", "C", "D", "1999", "E");
        Parcel parcel = Parcel.obtain();
        item.writeToParcel(parcel, 0);
        // Writing leaves the position at the end of the data, so it is rewound before the copy is
        // read back.
        parcel.setDataPosition(0);
        AudioItem copy = AudioItem.CREATOR.createFromParcel(parcel);
        assertTrue(AudioItem.isSame(item, copy));
        assertEquals("B C D 1999 E", copy.getArtist() + " " + copy.getAlbum() + " " + copy.getGenre()
                + " " + copy.getYear() + " " + copy.getDescription());
        // A REMOTE item is expected to be cacheable, to show its URI and not to count as an asset.
        assertTrue(copy.isCacheable() && copy.isUriShown() && !copy.isAsset());
    }

    @Test
    public void adapterMarksTheCurrentTrack() {
        Playlist playlist = fourTracks();
        playlist.setCurrentIndex(1);
        PlaylistAdapter adapter = new PlaylistAdapter(RuntimeEnvironment.getApplication(), playlist,
                R.layout.audio_list_row_audio136219);
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        // A null convertView makes the adapter build a new row each time, so the two rows do not
        // share a view. Position 1 is the current index, so only its mark is VISIBLE; the other
        // row's mark is INVISIBLE, not GONE.
        View current = adapter.getView(1, null, parent);
        View other = adapter.getView(2, null, parent);
        assertEquals("b", ((TextView) current.findViewById(android.R.id.text1)).getText().toString());
        assertEquals(View.VISIBLE, current.findViewById(R.id.current_track_mark).getVisibility());
        assertEquals(View.INVISIBLE, other.findViewById(R.id.current_track_mark).getVisibility());
    }

    @Test
    public void remoteListExpandsAndAnUnreadableOneFails() throws Exception {
        // Port 0 lets the system pick a free loopback port; the chosen port is read back to build
        // the base URL.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.start();
        String base = "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
        server.createContext("/list.txt", exchange -> {
            // The body is one comment line, then one track line of pipe-separated fields that
            // starts with the URI and title; the test expects the title X and the type REMOTE.
            byte[] body = ("# remote\n" + base + "/x.mp3|X|Remote file|remote\n").getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        try {
            // With "playlist" in the fourth array the single URI is read as a list file, and the
            // built playlist holds the track listed in it instead of the URI.
            Playlist playlist = new PlaylistBuilder("Audio1/list", "list").addTracks(
                    new String[] {base + "/list.txt"}, null, null, new String[] {"playlist"}).build();
            assertEquals(1, playlist.size());
            assertEquals("X", playlist.getItem(0).getTitle());
            assertEquals(AudioItem.Type.REMOTE, playlist.getItem(0).getType());
            // HttpServer answers a path with no context with 404, and build is expected to return
            // null rather than an empty playlist.
            assertEquals(null, new PlaylistBuilder("Audio1/list", "list").addTracks(
                    new String[] {base + "/missing.txt"}, null, null, new String[] {"playlist"}).build());
        } finally {
            // Stopping in finally frees the port even when an assertion fails; a delay of 0 closes
            // it without waiting for open exchanges.
            server.stop(0);
        }
    }
}
