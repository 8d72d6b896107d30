/*
 * Holds a direct reference to the service, so clients in the same process get the typed service
 * with no further cast.
 */
package com.norvavio.organtunggalberkah;

import android.app.Service;
import android.os.Binder;

/**
 * The binder AudioService and AudioCacheService hand to their bound clients; the clients' service
 * connections take the service itself from it.
 */
public class ServiceBinder<S extends Service> extends Binder {
	private final S service;

	public ServiceBinder(S service) {
		this.service = service;
	}

	public S getService() {
		return service;
	}
}
