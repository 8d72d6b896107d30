/*
 * Turns a drawable resource id into its index in background_images, queues a request, and starts a
 * worker thread running the shared LoadQueueRunnable. The request list and cache are shared with
 * that worker, so both lock on access, and the main-looper Handler carries results back to the UI.
 * The context and the array are held only weakly, and the array is read again whenever it has been
 * collected.
 */
package com.norvavio.organtunggalberkah;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads drawables of the background_images array on a worker thread (LoadQueueRunnable) and
 * hands each to its request's target on the UI thread; loaded drawables are cached by index.
 */
final class DrawableLoader {

	/** Drawables by array index; safe to use from both threads. */
	static final class Cache {
		/**
		 * Every access goes through the Cache object's lock.
		 */
		private final Map<Integer, Drawable> drawables = new HashMap<Integer, Drawable>();

		synchronized boolean contains(int index) {
			return drawables.containsKey(index);
		}

		synchronized Drawable get(int index) {
			return drawables.get(index);
		}

		synchronized void put(int index, Drawable drawable) {
			drawables.put(index, drawable);
		}
	}

	/**
	 * Filled on the caller's thread and read by LoadQueueRunnable, hence the synchronized wrapper.
	 */
	final List<ImageRequest> requests = Collections.synchronizedList(new ArrayList<ImageRequest>());
	final Cache cache = new Cache();
	final Handler handler = new Handler(Looper.getMainLooper());
	final WeakReference<Context> contextRef;
	/**
	 * volatile so an array reloaded on one thread is seen by the others.
	 */
	volatile WeakReference<TypedArray> arrayRef;
	private final LoadQueueRunnable queue = new LoadQueueRunnable(this);

	DrawableLoader(Context context) {
		// Only the application context is kept, so the loader holds no activity.
		contextRef = new WeakReference<Context>(context.getApplicationContext());
	}

	/** Reads the array again, as the weakly held one may be gone. */
	TypedArray reloadArray(Resources resources) {
		TypedArray array = resources.obtainTypedArray(R.array.background_images);
		arrayRef = new WeakReference<TypedArray>(array);
		return array;
	}

	/** Queues the drawable with that resource id; one not in the array is never delivered. */
	void load(Resources resources, int drawableId, ImageRequest.Target target) {
		// If the array was collected, it is read again before the search.
		TypedArray array = arrayRef != null ? arrayRef.get() : null;
		if (array == null) {
			array = reloadArray(resources);
		}
		// Linear search by resource id; the first matching index wins.
		for (int i = 0; i < array.length(); i++) {
			if (array.getResourceId(i, 0) == drawableId) {
				requests.add(new ImageRequest(i, target));
				// A new thread per request, all running the one shared runnable.
				new Thread(queue).start();
				return;
			}
		}
	}
}
