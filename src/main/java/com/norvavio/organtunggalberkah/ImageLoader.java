/*
 * Loads a drawable through one shared DrawableLoader and sets it on the given ImageView once the
 * loader calls back.
 */
package com.norvavio.organtunggalberkah;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/** Sets a screen's background drawable on its ImageView, loading it off the UI thread. */
final class ImageLoader {
	private static DrawableLoader loader;

	private ImageLoader() {
	}

	static void load(final ImageView view, Resources resources, int drawableId) {
		// The loader is created on the first call, from that view's context, and kept for every
		// later call.
		if (loader == null) {
			loader = new DrawableLoader(view.getContext());
		}
		loader.load(resources, drawableId, new ImageRequest.Target() {
			@Override
			public void onDrawableReady(Drawable drawable) {
				view.setImageDrawable(drawable);
			}
		});
	}
}
