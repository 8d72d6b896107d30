/*
 * Binds the Audio136323 activity to the audio cache service. On connect it stores the service,
 * marks it bound and requests that activity's own cache file; on disconnect it clears the bound
 * flag and the pending request.
 */
package com.norvavio.organtunggalberkah;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class SecondaryCacheServiceConnection implements ServiceConnection {

    SecondaryCacheServiceConnection(Audio136323 audio136323) {
        activity = audio136323;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder iBinder) {
        // Assumes the binder is a ServiceBinder wrapping an AudioCacheService; any other binder
        // fails the cast.
        activity.audioCacheService = (AudioCacheService) ((ServiceBinder) (iBinder)).getService();
        activity.cacheServiceBound = true;
        activity.audioCacheService.requestLoad("Audio136323_cache.dat");
        Audio136323.logCacheEnabled();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        activity.cacheServiceBound = false;
        activity.pendingRequest = null;
        Audio136323.logCacheEnabled();
    }

    final Audio136323 activity;
}
