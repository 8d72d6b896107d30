/*
 * Stores the bound cache service on Audio136243, marks it bound, and right away asks it to load
 * the activity's cache file.
 */
package com.norvavio.organtunggalberkah;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the cache service for Audio136243 and asks it to load this activity's own cache file.
 */
final class CacheServiceConnection3 implements ServiceConnection {

    CacheServiceConnection3(Audio136243 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // Casting fails with ClassCastException unless the binder is a ServiceBinder.
        activity.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        activity.cacheServiceBound = true;
        // The load request is made on every connect, so a reconnect loads the file again.
        activity.cacheService.requestLoad("Audio136243_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        // Android calls this when the service connection is lost, not on a normal unbind.
        activity.cacheServiceBound = false;
    }

    final Audio136243 activity;
}
