package com.dalvotro.boxing;

import android.app.Service;
import android.os.Binder;

/**
 * Hands a bound client the service itself, for services that run in the app's own process.
 */
public class ServiceBinder extends Binder {
	/**
	 * Whoever holds the binder holds the service through it.
	 */
	private final Service service;

	public ServiceBinder(final Service _service) {
		this.service = _service;
	}

	public Service getService() {
		return this.service;
	}
}
