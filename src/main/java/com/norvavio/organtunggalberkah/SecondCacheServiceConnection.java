/*
 * Cache binding for Audio136222, with the same flow as the Audio136219 one. On connect it stores
 * the service, sets serviceBound, requests Audio136222_cache.dat and calls logCacheEnabled. On
 * disconnect it clears the flag and the pending playlist task, then calls logCacheEnabled.
 */
package com.norvavio.organtunggalberkah;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class SecondCacheServiceConnection implements ServiceConnection {
        final Audio136222 activity;

        SecondCacheServiceConnection(Audio136222 activity) {
            this.activity = activity;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Connect to our service
            activity.cacheService = (AudioCacheService)((ServiceBinder)service).getService();
            // On Audio136222, serviceBound is the flag this cache connection sets; the playback
            // connection uses serviceConnected.
            activity.serviceBound = true;
            activity.cacheService.requestLoad("Audio136222_cache.dat");
            Audio136222.logCacheEnabled();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            activity.serviceBound = false;
            // The flag drops first, then the activity releases its pending playlist task.
            Audio136222.clearPlaylistLoadTask(activity);
            Audio136222.logCacheEnabled();
        }
    }
