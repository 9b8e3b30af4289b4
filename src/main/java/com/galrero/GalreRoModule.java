package com.galrero;

import android.app.Application;
import android.content.Context;

import com.elnoren.bookshelf.BookOperation;
import com.elnoren.bookshelf.dao.DbHelper;
import com.elnoren.other.dao.IBookDao;
import com.elnoren.other.dao.IClassifyDao;
import com.elnoren.other.dao.IRecentBookDao;
import com.elnoren.other.dao.IShelfDao;
import com.elnoren.other.dao.SqliteBookDao;
import com.elnoren.other.dao.SqliteClassifyDao;
import com.elnoren.other.dao.SqliteRecentBookDao;
import com.elnoren.other.dao.SqliteShelfDao;
import com.google.inject.AbstractModule;
import com.google.inject.Inject;
import com.google.inject.Provider;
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
		// The shelf's database, shared by its DAOs and the content provider.
		bind(DbHelper.class).toInstance(new DbHelper(application, "bookshelf.db", null, 1));
		bind(IBookDao.class).to(SqliteBookDao.class);
		bind(IShelfDao.class).to(SqliteShelfDao.class);
		bind(IRecentBookDao.class).to(SqliteRecentBookDao.class);
		bind(IClassifyDao.class).to(SqliteClassifyDao.class);
		// The book views' events go to the screen they are made for (the bookshelf).
		bind(BookOperation.BookViewEventAdapter.class).toProvider(new Provider<BookOperation.BookViewEventAdapter>() {
			@Inject
			private Provider<Context> context;

			@Override
			public BookOperation.BookViewEventAdapter get() {
				return (BookOperation.BookViewEventAdapter) context.get();
			}
		});
	}
}
