/*
 * Binds the activity to the audio cache service. On connect it stores the service, marks it bound
 * and asks it to load this activity's cache file; on disconnect it clears the bound flag and drops
 * any pending request.
 */
package com.norvavio.organtunggalberkah;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection4 implements ServiceConnection {

    CacheServiceConnection4(Audio136314 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // Assumes the binder is a ServiceBinder wrapping an AudioCacheService; any other binder
        // throws ClassCastException.
        activity.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        activity.cacheServiceBound = true;
        activity.audioCacheService.requestLoad("Audio136314_cache.dat");
        Audio136314.logCacheEnabled();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        activity.cacheServiceBound = false;
        activity.pendingRequest = null;
        Audio136314.logCacheEnabled();
    }

    final Audio136314 activity;
}
