/*
 * Pairs a drawable index with the Target the loader calls back; both fields are fixed once
 * constructed.
 */
package com.norvavio.organtunggalberkah;

import android.graphics.drawable.Drawable;

/**
 * One drawable asked of DrawableLoader: its index in the loader's array, and who gets it.
 */
final class ImageRequest {

	/** Receives the drawable on the UI thread. */
	interface Target {
		void onDrawableReady(Drawable drawable);
	}

	final int resourceId;
	final Target target;

	ImageRequest(int resourceId, Target target) {
		this.resourceId = resourceId;
		this.target = target;
	}
}
