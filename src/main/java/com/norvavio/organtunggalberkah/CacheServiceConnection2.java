/*
 * Tracks Audio136227's connection to its cache service. On connect it takes the AudioCacheService
 * out of the ServiceBinder, sets serviceBound and asks the service to load Audio136227_cache.dat;
 * on disconnect it clears serviceBound and the activity's playlist load task.
 */
package com.norvavio.organtunggalberkah;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection2 implements ServiceConnection {
    final Audio136227 activity;

    CacheServiceConnection2(Audio136227 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        this.activity.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        this.activity.serviceBound = true;
        this.activity.cacheService.requestLoad("Audio136227_cache.dat");
        Audio136227.logCacheEnabled();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.activity.serviceBound = false;
        Audio136227.clearPlaylistLoadTask(this.activity);
        Audio136227.logCacheEnabled();
    }
}
