package com.norvavio.organtunggalberkah;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

/**
 * Works through the loader's request queue, loading each requested drawable from the
 * typed array (or the cache) and posting it back through the loader's handler.
 */
final class LoadQueueRunnable implements Runnable {

	final DrawableLoader loader;

	/**
	 * Initializes a new instance of the LoadQueueRunnable class.
	 */
	LoadQueueRunnable(DrawableLoader loader) {
		this.loader = loader;
	}

    /**
     * Drains the queue until it is empty. Holding this runnable's lock makes overlapping runs of
     * the same instance take turns. A request that misses or fails gets no delivery.
     */
    @Override
    public final void run() {
		synchronized (this) {
			while (loader.requests.size() > 0) {
				// Taking from the front keeps requests in arrival order.
				ImageRequest request = loader.requests.remove(0);
				if (request != null) {
					
					// Validate our cache
					if (loader.cache.contains(request.resourceId)) {
						// A key that maps to null falls through to a fresh load instead of a
						// cached delivery.
						if (loader.cache.get(request.resourceId) != null) {
							// Send our data back to the client
							loader.handler.post(new CachedDrawableDelivery(this, request));
							continue;
						}
					}
						
					// Get our resources (and associated handles)
					Context c = (loader.contextRef != null ? loader.contextRef.get() : null);
					TypedArray arr = (loader.arrayRef != null ? loader.arrayRef.get() : null);
					
					// Reload our array data if we lost it (but we do have a context)
					if (arr == null && c != null) {
						// The array can be gone while the context is still held. Rebuilding it
						// from the context's resources lets this request still load.
						loader.reloadArray(c.getResources());
						if (loader.arrayRef != null) {
							arr = loader.arrayRef.get();
						}
					}
					
					// Validate the data
					if (c != null) {
						if (arr != null) {
							if (request != null) {
								int resourceId = request.resourceId;
								
								// Convert all resources into drawables
								if (resourceId >= 0 && resourceId < 16777215 && resourceId < arr.length()) {
									// Only indices inside the array are read. Anything else is
									// dropped with no callback.
									try {
										Drawable drawable = arr.getDrawable(resourceId);
										if (drawable != null) {                            
										    // Caching before posting lets later requests for the
										    // same index take the cached path.
										    loader.cache.put(resourceId, drawable);
											loader.handler.post(new DrawableDelivery(this, request, drawable));
										}
									} 
									catch (Resources.NotFoundException e) { }

								}
							}
						}
					}
				}
			}
		}
    }
}
