package com.norvavio.organtunggalberkah;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

// ServiceConnection for the AudioCacheService
// - stores the cache service and loads its cache file ("Audio136331_cache.dat")
// - on disconnect clears the bound flag and lets the activity handle the lost cache
final class CacheServiceConnection5 implements ServiceConnection {

    /**
     * Holds the activity only; services and flags are stored on it.
     */
    CacheServiceConnection5(Audio136331 activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service)
    {
        // The binder must be a ServiceBinder, or this cast throws ClassCastException.
        activity.cacheService = (AudioCacheService)((ServiceBinder)service).getService();
        activity.cacheServiceBound = true;
        // The field is set first so the activity can reach the service while the cache file loads;
        // the file name is fixed.
        activity.cacheService.requestLoad("Audio136331_cache.dat");
        Audio136331.logCacheEnabled();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
        // Only the bound flag is cleared; the cacheService field keeps its reference.
        activity.cacheServiceBound = false;
        Audio136331.clearPlaylistLoadTask(activity);
        Audio136331.logCacheEnabled();
    }

    private final Audio136331 activity;
}
