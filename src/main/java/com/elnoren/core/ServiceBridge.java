package com.elnoren.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * A binding to one of the app's services, named by its action: bridge binds it, the service's
 * binder arrives on the main thread, destroy lets it go.
 */
public abstract class ServiceBridge implements ServiceConnection {
	private Context context;
	private volatile IBinder binder;
	private volatile CountDownLatch ready = new CountDownLatch(1);

	protected abstract String getAction();

	public void bridge(Context context) {
		if (this.context != null) {
			return;
		}
		this.context = context;
		Intent intent = new Intent(getAction()).setPackage(context.getPackageName());
		if (!context.bindService(intent, this, Context.BIND_AUTO_CREATE)) {
			this.context = null;
		}
	}

	public void destroy() {
		if (context != null) {
			context.unbindService(this);
			context = null;
		}
		binder = null;
		ready = new CountDownLatch(1);
	}

	public boolean isReady() {
		return binder != null;
	}

	/**
	 * Waits up to 5 s for the service. The binder arrives on the main thread, so there it is not
	 * waited for: the caller goes on without the service.
	 */
	public void awaitForReady() {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Log.e(getClass().getSimpleName(), "not waiting on the main thread for " + getAction());
			return;
		}
		try {
			if (!ready.await(5, TimeUnit.SECONDS)) {
				Log.e(getClass().getSimpleName(), "service not ready: " + getAction());
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	protected IBinder getBinder() {
		return binder;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		binder = service;
		if (service != null) {
			ready.countDown();
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		binder = null;
		ready = new CountDownLatch(1);
	}
}
