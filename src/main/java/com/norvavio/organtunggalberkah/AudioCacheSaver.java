/*
 * Runs on the IntentService worker thread. It serializes the AUDIO_CACHE extra with
 * AudioCacheMap.writeTo into the private file named by FILENAME, then broadcasts an action ending
 * in SAVED or ERROR that carries only the file name.
 */
package com.norvavio.organtunggalberkah;

import android.app.IntentService;
import android.content.Intent;

import com.norvavio.organtunggalberkah.AudioCacheService.Extras;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Writes the AudioCacheMap it is given to the named private file, then broadcasts SAVED or ERROR
 * with the file name.
 */
public class AudioCacheSaver extends IntentService {

    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String file = intent.getStringExtra(Extras.FILENAME);
        AudioCacheMap cache = intent.getParcelableExtra(Extras.AUDIO_CACHE);
        String result = "SAVED";
        try {
            // MODE_PRIVATE replaces any earlier contents, so the file holds exactly one map rather
            // than appended ones.
            DataOutputStream out = new DataOutputStream(new BufferedOutputStream(openFileOutput(file, MODE_PRIVATE)));
            try {
                cache.writeTo(out);
            } finally {
                // Closing flushes the buffer, and a failure here also reports ERROR.
                out.close();
            }
        } catch (IOException e) {
            result = "ERROR";
        }
        Intent broadcast = new Intent("com.norvavio.organtunggalberkah.AudioCacheSaver.broadcast." + result);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(Extras.FILENAME, file);
        sendBroadcast(broadcast);
    }
}
