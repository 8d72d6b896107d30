/*
 * Robolectric tests that run the same checks against each of the eight Audio*_PlaylistManager
 * classes, which are found by name and reached through reflection. Each manager's shared playlist
 * is set and read through whichever static methods take or return a Playlist. onHandleIntent is
 * invoked directly, so each intent is processed before the next assertion. Results are read from
 * the broadcasts the manager sent, counted from the end, and from the STATUS string it keeps in
 * its own shared preferences.
 */
package com.norvavio.organtunggalberkah;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Drives each of the eight playlist managers through its own LOAD, EXPAND, SAVE and CANCEL
 * intents, with the playlist data the app ships.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {
    /**
     * Suffixes that name each manager class, its action prefix, its resource arrays and its
     * preference file.
     */
    private static final String[] PLAYLISTS =
            {"136219", "136222", "136227", "136243", "136264", "136314", "136323", "136331"};
    /**
     * Extra prefix shared by all managers, unlike the action and broadcast prefixes, which include
     * the suffix.
     */
    private static final String EXTRA = "com.norvavio.organtunggalberkah.PlaylistManager.extra.";

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void expandSaveLoadAndFailures() throws Exception {
        for (String n : PLAYLISTS) {
            IntentService manager = start(n);
            String file = "Audio" + n + "_playlist.json";
            // Seeds the shared playlist with the asset path, automatic load mode and owner class
            // that the expand and the later save are checked to keep.
            current(n, new PlaylistBuilder(app).setPath("Audio" + n + "/playlist_597308_495624_" + n)
                    .setLoadMode(PlaylistLoadMode.AUTOMATIC).setOwnerClassName("Audio" + n).build());

            // With SAVE_AFTER_EXPANDING set, one expand gives two broadcasts, PLAYLIST_EXPANDED
            // and then PLAYLIST_SAVED.
            handle(manager, expand(n, file));
            Playlist expanded = current(n);
            assertEquals(n, "PLAYLIST_EXPANDED", action(n, -2));
            assertEquals(n, "PLAYLIST_SAVED", action(n, -1));
            List<String> titles = new ArrayList<String>();
            for (AudioItem item : expanded.getTracks()) {
                titles.add(item.getTitle() + "=" + item.getUri());
            }
            // The four titles and URIs come from the shipped resource arrays for this manager.
            assertEquals("[Organ track 1=track01.wav, Organ track 2=track02.wav, "
                    + "Organ track 3=track03.wav, Organ track 4=track04.wav]", titles.toString());
            assertEquals("Audio" + n, expanded.getFolder());

            // Index and repeat mode are changed before saving, so the load can show that both
            // survive.
            expanded.setCurrentIndex(2);
            expanded.setRepeatMode(RepeatMode.ALL_TRACKS);
            handle(manager, intent(n, "SAVE").putExtra(EXTRA + "FILENAME", file));
            assertEquals("PLAYLIST_SAVED", action(n, -1));
            // Clearing the shared playlist makes sure the loaded one comes from the file.
            current(n, null);
            handle(manager, intent(n, "LOAD").putExtra(EXTRA + "FILENAME", file));
            assertEquals("PLAYLIST_LOADED", action(n, -1));
            Playlist loaded = current(n);
            // Same tracks and same order, checked together in one assertion.
            assertEquals(true, loaded.isSamePlaylist(expanded) && loaded.hasSameOrder(expanded));
            assertEquals(2, loaded.getCurrentIndex());
            assertEquals(RepeatMode.ALL_TRACKS, loaded.getRepeatMode());
            assertEquals("Audio" + n, loaded.getProperties().get(Playlist.OWNER_CLASS_NAME));

            // Sleeping 5 ms makes the saved file older than the 1 ms maximum age, so the next load
            // is refused as STALE.
            Thread.sleep(5);
            assertNotLoaded(manager, n, file, 1L, "STALE");
            // A file that does not exist gives NOT_FOUND.
            assertNotLoaded(manager, n, "missing.json", 0L, "NOT_FOUND");
            // Overwriting the saved file with text that is not a playlist gives ERROR_LOADING.
            FileOutputStream out = app.openFileOutput(file, Context.MODE_PRIVATE);
            out.write("not a playlist".getBytes());
            out.close();
            assertNotLoaded(manager, n, file, 0L, "ERROR_LOADING");
        }
    }

    @Test
    public void cancelStopsLoadAndExpand() throws Exception {
        for (String n : PLAYLISTS) {
            IntentService manager = start(n);
            // A fresh shared playlist with no tracks, which the final check expects to stay empty.
            current(n, new PlaylistBuilder(app).setPath("Audio" + n + "/playlist").build());
            // CANCEL goes through onStartCommand, not onHandleIntent, before any work is handled.
            manager.onStartCommand(intent(n, "CANCEL"), 0, 1);

            // After CANCEL, LOAD sends an ERROR broadcast with status CANCELLED_LOADING.
            handle(manager, intent(n, "LOAD").putExtra(EXTRA + "FILENAME", "Audio" + n + "_playlist.json"));
            assertEquals("ERROR", action(n, -1));
            assertEquals("CANCELLED_LOADING", sent(-1).getStringExtra(EXTRA + "STATUS"));
            // EXPAND then sends two broadcasts, CANCELLED_LOADING then CANCELLED_EXPANDING, and
            // the stored status ends as CANCELLED_EXPANDING.
            handle(manager, expand(n, ""));
            assertEquals("CANCELLED_LOADING", sent(-2).getStringExtra(EXTRA + "STATUS"));
            assertEquals("CANCELLED_EXPANDING", sent(-1).getStringExtra(EXTRA + "STATUS"));
            assertEquals("CANCELLED_EXPANDING", status(n));
            // Nothing was loaded or expanded into the playlist.
            assertEquals(0, current(n).size());
        }
    }

    /**
     * Sends one LOAD with the given file and maximum age. It then checks for a PLAYLIST_NOT_LOADED
     * broadcast whose STATUS extra and stored status both equal status.
     */
    private void assertNotLoaded(IntentService manager, String n, String file, long maxAge, String status)
            throws Exception {
        handle(manager, intent(n, "LOAD").putExtra(EXTRA + "FILENAME", file)
                .putExtra(EXTRA + "MAX_AGE_MILLISECS", maxAge));
        assertEquals(file, "PLAYLIST_NOT_LOADED", action(n, -1));
        assertEquals(file, status, sent(-1).getStringExtra(EXTRA + "STATUS"));
        assertEquals(status, status(n));
    }

    /**
     * Builds and creates the manager through Robolectric; intents are then handled by hand.
     */
    private IntentService start(String n) throws Exception {
        return Robolectric.buildIntentService(managerClass(n).asSubclass(IntentService.class)).create().get();
    }

    private static Class<?> managerClass(String n) throws Exception {
        return Class.forName("com.norvavio.organtunggalberkah.Audio" + n + "_PlaylistManager");
    }

    private static void handle(IntentService manager, Intent intent) throws Exception {
        // onHandleIntent is protected, so it is looked up on the manager's own class and made
        // accessible; the call runs synchronously on the test thread.
        Method onHandleIntent = manager.getClass().getDeclaredMethod("onHandleIntent", Intent.class);
        onHandleIntent.setAccessible(true);
        onHandleIntent.invoke(manager, intent);
    }

    private Intent intent(String n, String action) {
        return new Intent("com.norvavio.organtunggalberkah.Audio" + n + ".PlaylistManager.action." + action);
    }

    private Intent expand(String n, String file) {
        Intent intent = intent(n, "EXPAND").putExtra(EXTRA + "FILENAME", file)
                .putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true);
        // Pairs of extra name and resource array suffix; each extra gets the array's resource id,
        // or 0 when no such array exists.
        String[] arrays = {"FILES", "files", "TITLES", "titles", "DESCRIPTIONS", "descriptions", "TRACK_TYPES", "types"};
        for (int i = 0; i < arrays.length; i += 2) {
            intent.putExtra(EXTRA + arrays[i] + "_RES_ID", app.getResources().getIdentifier(
                    "Audio" + n + "_track_" + arrays[i + 1], "array", app.getPackageName()));
        }
        return intent;
    }

    /** The playlist manager's shared playlist, through its own static getter. */
    private static Playlist current(String n) throws Exception {
        for (Method method : managerClass(n).getDeclaredMethods()) {
            // The getter is the method with no parameters returning Playlist; invoking it with a
            // null target means it must be static.
            if (method.getReturnType() == Playlist.class && method.getParameterTypes().length == 0) {
                method.setAccessible(true);
                return (Playlist) method.invoke(null);
            }
        }
        throw new AssertionError("no playlist getter");
    }

    private static void current(String n, Playlist playlist) throws Exception {
        for (Method method : managerClass(n).getDeclaredMethods()) {
            // The setter is the method whose single parameter is a Playlist, also called
            // statically.
            if (method.getParameterTypes().length == 1 && method.getParameterTypes()[0] == Playlist.class) {
                method.setAccessible(true);
                method.invoke(null, playlist);
                return;
            }
        }
        throw new AssertionError("no playlist setter");
    }

    /** The broadcast at offset from the end. */
    private Intent sent(int offset) {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Offset counts back from the end: -1 is the latest broadcast, -2 the one before.
        return sent.get(sent.size() + offset);
    }

    /** The action of the broadcast at offset from the end, less this manager's prefix. */
    private String action(String n, int offset) {
        return sent(offset).getAction()
                .replace("com.norvavio.organtunggalberkah.Audio" + n + ".PlaylistManager.broadcast.", "");
    }

    private String status(String n) {
        // Each manager keeps STATUS in a preference file named after it; an unset value reads as
        // an empty string.
        return app.getSharedPreferences("com.norvavio.organtunggalberkah.Audio" + n + ".PlaylistManager",
                Context.MODE_PRIVATE).getString("STATUS", "");
    }
}
