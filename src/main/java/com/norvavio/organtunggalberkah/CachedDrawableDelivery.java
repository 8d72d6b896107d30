package com.norvavio.organtunggalberkah;

import android.graphics.drawable.Drawable;

/**
 * Hands a cached drawable to the request's target.
 */
final class CachedDrawableDelivery implements Runnable {
	/**
	 * Holds no drawable; it is looked up from the cache at delivery time.
	 */
	final LoadQueueRunnable loader;
	final ImageRequest request;

	/**
	 * Initializes a new instance of the CachedDrawableDelivery class.
	 */
	CachedDrawableDelivery(LoadQueueRunnable loader, ImageRequest request) {
		this.loader = loader;
		this.request = request;
	}

    @Override
    public final void run() {
    	if (request.target != null) {
    		// If the entry was removed after posting, no callback fires.
    		Drawable drawable = loader.loader.cache.get(request.resourceId);
    		if (drawable != null) {
    			request.target.onDrawableReady(drawable);
    		}
    	}
    }
}
