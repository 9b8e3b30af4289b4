package com.galrero;

import android.app.Application;

import com.elnoren.bookshelf.dao.DbHelper;
import com.elnoren.other.dao.IBookDao;
import com.elnoren.other.dao.IClassifyDao;
import com.elnoren.other.dao.IShelfDao;
import com.elnoren.other.dao.SqliteBookDao;
import com.elnoren.other.dao.SqliteClassifyDao;
import com.elnoren.other.dao.SqliteShelfDao;
import com.google.inject.AbstractModule;
import com.google.inject.Provider;
import com.google.inject.Provides;
import com.google.inject.Singleton;
import com.google.inject.name.Names;

/**
 * The RoboGuice bindings of the app (named in the manifest as roboguice.modules).
 */
public class GalreRoModule extends AbstractModule {

	private final Application application;

	public GalreRoModule(Application application) {
		this.application = application;
	}

	@Override
	protected void configure() {
		bind(String.class).annotatedWith(Names.named("uniqueId")).toProvider(new Provider<String>() {
			@Override
			public String get() {
				return BaseRoboApplication.UNIQUE_ID;
			}
		});
		bind(IShelfDao.class).to(SqliteShelfDao.class);
		bind(IBookDao.class).to(SqliteBookDao.class);
		bind(IClassifyDao.class).to(SqliteClassifyDao.class);
	}

	/** The shelf's database (t_books, t_shelf, t_classifys, t_recent), one for the application. */
	@Provides
	@Singleton
	DbHelper shelfDatabase() {
		return new DbHelper(application, "bookshelf.db", null, 1);
	}
}
