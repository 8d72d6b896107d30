package com.norvavio.organtunggalberkah;

import android.graphics.drawable.Drawable;

/**
 * Hands a freshly loaded drawable to the request's target.
 */
final class DrawableDelivery implements Runnable {
	final LoadQueueRunnable loader;
	final ImageRequest request;
	final Drawable drawable;

	/**
	 * Initializes a new instance of the DrawableDelivery class.
	 */
	DrawableDelivery(LoadQueueRunnable loader, ImageRequest request, Drawable drawable) {
		this.loader = loader;
		this.request = request;
		this.drawable = drawable;
	}

    @Override
    public final void run() {
    	// Runs on the handler's thread. A request with no target is dropped silently.
    	if (request.target != null) {
    		request.target.onDrawableReady(drawable);
    	}
    }
}
