/*
 * Runs SetRingtoneService's onHandleIntent directly against a fake media store and checks the
 * broadcast it sends, the default URI RingtoneManager then reports, the file the media row points
 * to and the toast shown. MediaProvider keeps the inserted rows in a list whose 1-based positions
 * serve as row ids, and getType and query map an id back to its row. setAs builds the intent, runs
 * the service, idles the main looper and returns the last broadcast.
 */
package com.norvavio.organtunggalberkah;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** A long-pressed track set as ringtone, notification sound and alarm by SetRingtoneService. */
@RunWith(RobolectricTestRunner.class)
public class SetRingtoneServiceTest {

    /** The device's media store: keeps the inserted rows, answers their columns and MIME type. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Inserted rows in order; row id n is rows.get(n - 1).
         */
        final List<ContentValues> rows = new ArrayList<>();

        @Override public boolean onCreate() { return true; }

        @Override public Uri insert(Uri uri, ContentValues values) {
            rows.add(values);
            // The id is the list size after the add, so the first insert gets id 1 and the second
            // id 2. An id that was never inserted makes getType and query throw
            // IndexOutOfBoundsException.
            return ContentUris.withAppendedId(uri, rows.size());
        }

        @Override public String getType(Uri uri) {
            // The MIME type is whatever value the service put into the row.
            return rows.get((int) ContentUris.parseId(uri) - 1).getAsString(MediaStore.MediaColumns.MIME_TYPE);
        }

        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            ContentValues row = rows.get((int) ContentUris.parseId(uri) - 1);
            // The cursor's columns follow the projection exactly; a column the service never set
            // comes back null, and there is always exactly one row.
            MatrixCursor cursor = new MatrixCursor(projection);
            Object[] values = new Object[projection.length];
            for (int i = 0; i < projection.length; i++)
                values[i] = row.get(projection[i]);
            cursor.addRow(values);
            return cursor;
        }

        /**
         * delete and update change nothing and report 0 rows.
         */
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void mediaStore() {
        // Registered under MediaStore.AUTHORITY before each test, so media store calls through the
        // content resolver reach this provider.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
    }

    private Intent setAs(String file, int type) {
        Intent intent = new Intent(app, SetRingtoneService.class)
                .putExtra(SetRingtoneService.AUDIO_ITEM, new AudioItem(file, AudioItem.Type.ASSET, "Track", "", "", "", "", ""))
                .putExtra(SetRingtoneService.AUDIO_FOLDER, "Audio136222")
                .putExtra(SetRingtoneService.RINGTONE_TYPE, type);
        // onHandleIntent runs synchronously on the test thread; idling the main looper then runs
        // the toast and broadcast the service posted.
        Robolectric.buildService(SetRingtoneService.class, intent).create().get().onHandleIntent(intent);
        shadowOf(Looper.getMainLooper()).idle();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The last broadcast is the service's result, SetRingtoneService.RINGTONE_SET or
        // SetRingtoneService.ERROR.
        return sent.get(sent.size() - 1);
    }

    @Test
    public void eachTypeBecomesTheDefaultWithTheTracksBytes() throws Exception {
        byte[] track;
        // The expected bytes are read from the same asset the service copies.
        try (InputStream in = app.getAssets().open("Audio136222/track02.wav")) {
            track = in.readAllBytes();
        }
        int[] types = {RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM};
        String[] folders = {Environment.DIRECTORY_RINGTONES, Environment.DIRECTORY_NOTIFICATIONS, Environment.DIRECTORY_ALARMS};
        String[] names = {"ringtone", "notification sound", "alarm sound"};
        for (int i = 0; i < types.length; i++) {
            assertEquals(SetRingtoneService.RINGTONE_SET, setAs("track02.wav", types[i]).getAction());
            Uri entry = RingtoneManager.getActualDefaultRingtoneUri(app, types[i]);
            // The DATA column of the default URI's row gives the copied file's path, which must
            // sit in the type's public directory and match the asset byte for byte.
            try (Cursor row = app.getContentResolver().query(entry, new String[] {MediaStore.MediaColumns.DATA}, null, null, null)) {
                row.moveToFirst();
                File file = new File(row.getString(0));
                assertEquals(Environment.getExternalStoragePublicDirectory(folders[i]), file.getParentFile());
                assertArrayEquals(track, Files.readAllBytes(file.toPath()));
            }
            assertEquals("Set as the " + names[i] + ".", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void unreadableTrackGivesError() {
        assertEquals(SetRingtoneService.ERROR, setAs("missing.wav", RingtoneManager.TYPE_ALARM).getAction());
        // A missing asset gives ERROR, and no default alarm URI is set.
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_ALARM));
    }
}
