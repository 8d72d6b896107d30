/*
 * Binds Audio136219 to its cache service. On connect it stores the service, sets cacheAvailable,
 * asks the service to load Audio136219_cache.dat and calls logCacheEnabled. On disconnect it
 * clears the flag and the deferred task, then calls logCacheEnabled again.
 */
package com.norvavio.organtunggalberkah;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection implements ServiceConnection {
        final Audio136219 activity;

        CacheServiceConnection(Audio136219 activity) {
            this.activity = activity;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Connect to our service
            activity.cacheService = (AudioCacheService)((ServiceBinder)service).getService();
            // This line assumes the binder is a ServiceBinder whose service is an
            // AudioCacheService; any other binder throws ClassCastException.
            activity.cacheAvailable = true;
            activity.cacheService.requestLoad("Audio136219_cache.dat");
            Audio136219.logCacheEnabled();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            activity.cacheAvailable = false;
            // The flag drops first, then the activity clears its deferred task.
            Audio136219.clearDeferredTask(activity);
            Audio136219.logCacheEnabled();
        }
    }
