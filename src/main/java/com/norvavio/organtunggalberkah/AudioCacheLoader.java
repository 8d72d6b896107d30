/*
 * Runs on the IntentService worker thread. It reads the private file named by the FILENAME extra
 * into an AudioCacheMap, then broadcasts the outcome with an action ending in LOADED or ERROR and
 * the file name echoed back.
 */
package com.norvavio.organtunggalberkah;

import android.app.IntentService;
import android.content.Intent;

import com.norvavio.organtunggalberkah.AudioCacheService.Extras;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Reads an AudioCacheMap from the named private file and broadcasts it with LOADED, or broadcasts
 * ERROR. A file that was never saved loads as an empty cache.
 */
public class AudioCacheLoader extends IntentService {

    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String file = intent.getStringExtra(Extras.FILENAME);
        AudioCacheMap cache = null;
        String result = "LOADED";
        try {
            DataInputStream in = new DataInputStream(new BufferedInputStream(openFileInput(file)));
            try {
                cache = AudioCacheMap.readFrom(in);
            } finally {
                in.close();
            }
        } catch (FileNotFoundException e) {
            cache = new AudioCacheMap();
        } catch (IOException e) {
            result = "ERROR";
        }
        Intent broadcast = new Intent("com.norvavio.organtunggalberkah.AudioCacheLoader.broadcast." + result);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(Extras.FILENAME, file);
        // On ERROR cache is still null because readFrom never returned, so that broadcast carries
        // no cache.
        if (cache != null)
            broadcast.putExtra(Extras.AUDIO_CACHE, cache);
        sendBroadcast(broadcast);
    }
}
