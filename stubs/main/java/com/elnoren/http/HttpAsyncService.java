package com.elnoren.http;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * Stand-in for the reader engine's asynchronous HTTP service (action
 * ConstantModule.HttpServerAction), which served the path-server requests. No request goes through
 * it here: its binder only tells HttpAsyncClientProvider that the service is up.
 */
public class HttpAsyncService extends Service {
	private final IBinder binder = new Binder();

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
}
