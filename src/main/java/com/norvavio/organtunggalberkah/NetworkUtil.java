/*
 * Answers connectivity questions from the system ConnectivityManager, through a context that init
 * stores once. init must run before either check.
 */
package com.norvavio.organtunggalberkah;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network checks for the cache. AudioCacheService hands in its context when it is created; the
 * cache tasks only run while that service is there.
 */
final class NetworkUtil {

    private static Context context;

    private NetworkUtil() {
    }

    static void init(Context c) {
        // Keeps the application context, so the static field does not hold on to the calling
        // component itself.
        context = c.getApplicationContext();
    }

    private static NetworkInfo activeNetwork() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing manager and no active network both count as not connected in both checks.
        return manager != null ? manager.getActiveNetworkInfo() : null;
    }

    static boolean isConnected() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected();
    }

    /**
     * Queued downloads start only on Wi-Fi.
     */
    static boolean isWifiConnected() {
        NetworkInfo info = activeNetwork();
        // Mobile data or any other network type gives false even while connected.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
