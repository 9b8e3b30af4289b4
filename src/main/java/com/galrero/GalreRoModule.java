package com.galrero;

import android.app.Application;

import com.google.inject.AbstractModule;
import com.google.inject.Provider;
import com.google.inject.name.Names;

/**
 * The RoboGuice bindings of the app (named in the manifest as roboguice.modules).
 */
public class GalreRoModule extends AbstractModule {

	public GalreRoModule(Application application) {
	}

	@Override
	protected void configure() {
		bind(String.class).annotatedWith(Names.named("uniqueId")).toProvider(new Provider<String>() {
			@Override
			public String get() {
				return BaseRoboApplication.UNIQUE_ID;
			}
		});
	}
}
