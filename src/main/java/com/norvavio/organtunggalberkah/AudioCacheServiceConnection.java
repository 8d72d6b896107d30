/*
 * Binds the activity to AudioCacheService. On connect it stores the service, sets serviceReady and
 * asks the service to load the activity's cache file; on disconnect it clears both.
 */
package com.norvavio.organtunggalberkah;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioCacheServiceConnection implements ServiceConnection {
    final Audio136264 activity;

    AudioCacheServiceConnection(Audio136264 activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The binder is cast to ServiceBinder and its service to AudioCacheService; any other
        // binder fails with ClassCastException.
        activity.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        // serviceReady tracks the cache service; the playback connection uses serviceBound.
        activity.serviceReady = true;
        activity.audioCacheService.requestLoad("Audio136264_cache.dat");
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // The flag drops first, then the activity releases its cache service.
        activity.serviceReady = false;
        activity.audioCacheService = null;
    }
}
