/*
 * Each request runs on IntentService's single worker thread, one at a time. The ringtone type
 * picks the public folder, the MediaStore flag column and the toast label. open and copy then
 * write the track into that folder under the file name from its URI. The copy is inserted into
 * MediaStore, replacing any entry at that path, and its new content URI becomes the system
 * default. Only a successful insert broadcasts RINGTONE_SET and posts a toast to the main thread
 * through handler; every other outcome ends in ERROR.
 */
package com.norvavio.organtunggalberkah;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Copies AUDIO_ITEM (an asset in the AUDIO_FOLDER of the assets, or a file, content or http URI)
 * into the shared Ringtones, Notifications or Alarms folder, registers the copy with MediaStore
 * and makes it the default sound of RINGTONE_TYPE (a RingtoneManager type). Broadcasts
 * RINGTONE_SET, or ERROR when the track can't be read or set.
 */
public class SetRingtoneService extends IntentService {

    static final String AUDIO_ITEM = "com.norvavio.organtunggalberkah.SetRingtoneService.AUDIO_ITEM";
    static final String AUDIO_FOLDER = "com.norvavio.organtunggalberkah.SetRingtoneService.AUDIO_FOLDER";
    static final String RINGTONE_TYPE = "com.norvavio.organtunggalberkah.SetRingtoneService.RINGTONE_TYPE";
    static final String RINGTONE_SET = "com.norvavio.organtunggalberkah.SetRingtoneService.RINGTONE_SET";
    static final String ERROR = "com.norvavio.organtunggalberkah.SetRingtoneService.ERROR";

    /**
     * Created with the service on the main thread, so posts run there and not on the worker
     * thread.
     */
    private final Handler handler = new Handler();

    public SetRingtoneService() {
        super("SetRingtoneService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AudioItem item = intent.getParcelableExtra(AUDIO_ITEM);
        String folder = intent.getStringExtra(AUDIO_FOLDER);
        // -1 matches no RingtoneManager type, so a missing extra falls into the default branch and
        // broadcasts ERROR.
        int type = intent.getIntExtra(RINGTONE_TYPE, -1);
        String directory, column;
        // Final because the toast Runnable reads it later on the main thread.
        final int typeName;
        switch (type) {
        case RingtoneManager.TYPE_RINGTONE:
            directory = Environment.DIRECTORY_RINGTONES;
            column = MediaStore.Audio.AudioColumns.IS_RINGTONE;
            typeName = R.string.ringtone;
            break;
        case RingtoneManager.TYPE_NOTIFICATION:
            directory = Environment.DIRECTORY_NOTIFICATIONS;
            column = MediaStore.Audio.AudioColumns.IS_NOTIFICATION;
            typeName = R.string.notification_sound;
            break;
        case RingtoneManager.TYPE_ALARM:
            directory = Environment.DIRECTORY_ALARMS;
            column = MediaStore.Audio.AudioColumns.IS_ALARM;
            typeName = R.string.alarm_sound;
            break;
        default:
            sendBroadcast(new Intent(ERROR));
            return;
        }
        // Starts as ERROR and becomes RINGTONE_SET only once the default is set, so every
        // exception caught below still broadcasts ERROR.
        String result = ERROR;
        try {
            // The name is the last segment of the URI's path; for example, a URI ending in
            // /songs/bell.mp3 gives bell.mp3 in the Ringtones folder, and a later copy with the
            // same name overwrites it.
            File file = new File(Environment.getExternalStoragePublicDirectory(directory),
                    new File(Uri.parse(item.getUri()).getPath()).getName());
            copy(open(item, folder), file);

            String mimeType = URLConnection.guessContentTypeFromName(file.getName());
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
            values.put(MediaStore.MediaColumns.TITLE, item.getTitle().length() > 0 ? item.getTitle() : file.getName());
            values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType != null ? mimeType : "audio/*");
            values.put(MediaStore.MediaColumns.SIZE, file.length());
            values.put(MediaStore.Audio.AudioColumns.ARTIST, item.getArtist());
            // Only the flag for the chosen type is set, so a track set as an alarm is not also
            // marked as a ringtone.
            values.put(column, true);
            Uri media = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            // An earlier copy at the same path is replaced, not listed twice.
            getContentResolver().delete(media, MediaStore.MediaColumns.DATA + "=?",
                    new String[] { file.getAbsolutePath() });
            // insert returns null when the provider refuses the row; then no default is set and
            // ERROR is broadcast.
            Uri entry = getContentResolver().insert(media, values);
            if (entry != null) {
                // Needs permission to write system settings. A SecurityException here skips the
                // toast and broadcasts ERROR, though the MediaStore entry stays.
                RingtoneManager.setActualDefaultRingtoneUri(this, type, entry);
                result = RINGTONE_SET;
                handler.post(new Runnable() {
                    public void run() {
                        Toast.makeText(SetRingtoneService.this,
                                getString(R.string.set_as_sound, getString(typeName)),
                                Toast.LENGTH_LONG).show();
                    }
                });
            }
        } catch (IOException e) {
            // The track could not be read or copied: ERROR.
        } catch (SecurityException e) {
            // The system setting could not be written: ERROR.
        }
        // Sent after every valid type, so a caller waiting for RINGTONE_SET or ERROR hears back
        // unless some other exception escapes.
        sendBroadcast(new Intent(result));
    }

    /** Opens the track: a bundled asset in the folder, an http(s) address, or a file or content URI. */
    private InputStream open(AudioItem item, String folder) throws IOException {
        // Asset URIs are names relative to the folder; for example, folder tracks and URI bell.mp3
        // open tracks/bell.mp3.
        if (item.isAsset())
            return getAssets().open(folder + "/" + item.getUri());
        Uri uri = Uri.parse(item.getUri());
        // No scheme means a plain file path, opened as is.
        if (uri.getScheme() == null)
            return new FileInputStream(item.getUri());
        // The prefix test matches both http and https.
        if (uri.getScheme().startsWith("http"))
            return new URL(item.getUri()).openStream();
        InputStream in = getContentResolver().openInputStream(uri);
        // openInputStream can return null; turning that into an IOException makes the caller
        // report ERROR.
        if (in == null)
            throw new IOException("No content at " + uri);
        return in;
    }

    private static void copy(InputStream in, File file) throws IOException {
        try {
            // Creates the public folder if needed. The result is not checked, so a failure shows
            // up as an IOException from FileOutputStream.
            file.getParentFile().mkdirs();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1;)
                    out.write(buffer, 0, n);
            } finally {
                out.close();
            }
        } finally {
            // Closed in the outer finally, so the input is released even when the output file
            // cannot be opened.
            in.close();
        }
    }
}
