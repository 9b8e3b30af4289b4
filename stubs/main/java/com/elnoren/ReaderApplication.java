package com.elnoren;

import android.app.Application;

import java.util.ArrayList;
import java.util.List;

import roboguice.RoboGuice;

/**
 * Stand-in for the reader engine's base application: it prepares RoboGuice for the screens'
 * injection and keeps the names of the services that exit() stops.
 */
public class ReaderApplication extends Application {

	protected List<String> serviceNamePool = new ArrayList<String>();

	@Override
	public void onCreate() {
		super.onCreate();
		RoboGuice.setUseAnnotationDatabases(false);
		// The engine's services, which exit() stops.
		serviceNamePool.add("com.elnoren.download.dao.BookDownloadManager");
		serviceNamePool.add("com.elnoren.http.HttpAsyncService");
	}

	public void exit() {
	}
}
