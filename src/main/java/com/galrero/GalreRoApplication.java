/*
 * Application class that sets the ConstantModule paths, actions and content URIs to this app's own
 * package and folder in a static initializer, before any instance is made. Because
 * initGlobalVariables is overridden to do nothing, the base onCreate keeps these values, and its
 * home folder, unzip and unique-id steps all work under the GalreRo folder. After the base
 * start-up, onCreate installs the bookshelf callback and hands the application to
 * ScholarshipConfig.
 */
package com.galrero;

import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import com.elnoren.bookshelf.BookShelfManager;
import com.elnoren.other.util.ConstantModule;
import com.gartetor.imagecache.util.PathUtil;
import com.gartetor.scholarship.ScholarshipConfig;
import com.galrero.ui.BookShelfActionCallBackInstance;

import java.io.File;

public class GalreRoApplication extends BaseRoboApplication {


    /**
     * Unlike ConstantModule.USER_AGENT, this one ends with the device model, SDK level and
     * release, for example "(Pixel,30,11)".
     */
    public static final String USER_AGENT;
    static {
        ConstantModule.USER_AGENT = "SSREADER/3.9.4.2010_ANDROID_2.6";
        ConstantModule.homeFolder = new File(Environment.getExternalStorageDirectory(), "elnoren/GalreRo");
        // PathUtil gets the same folder as a string, so the image cache and ConstantModule point
        // to one place.
        PathUtil.homeFolderPath = ConstantModule.homeFolder.getAbsolutePath();
        
        ConstantModule.packageName = "com.galrero";
        ConstantModule.provider_package_name = "com.galrero.dao";
        
        ScholarshipConfig.loginAction = "com.galrero.login";
        ScholarshipConfig.dialogLoginAction = "com.dialog.login";
        ConstantModule.BookShelfAction = "com.galrero.bookshelf.BookShelf";
        ConstantModule.ReaderExAction = "com.galrero.reader.ReaderEx";
        ConstantModule.BookDownloadManagerAction = "com.galrero.SsreaderBookDownloadManager";
        ConstantModule.HttpServerAction = "com.galrero.HttpAsyncService";
        // The host activity action is the bookshelf action, so both names open the same screen.
        ConstantModule.HostActivityAction = ConstantModule.BookShelfAction;

        ConstantModule.BooksProviderModel_ALL_BOOKS_URI = Uri.parse("content://" +
            ConstantModule.provider_package_name + "/books");
        ConstantModule.BooksProviderModel_BOOK_BY_ID_URI = Uri.parse("content://" +
        ConstantModule.provider_package_name + "/book/");

        ConstantModule.ShlefProviderModel_ALL_BOOKS_URI_S = Uri.parse("content://" +
            ConstantModule.provider_package_name + "/shelf/simple/books");
        ConstantModule.ShlefProviderModel_BOOK_BY_ID_URI_S = Uri.parse("content://" +
            ConstantModule.provider_package_name + "/shelf/simple/book/");
        ConstantModule.ShlefProviderModel_ALL_BOOKS_URI = Uri.parse("content://" +
            ConstantModule.provider_package_name + "/shelf/books");
        ConstantModule.ShlefProviderModel_BOOK_BY_ID_URI = Uri.parse("content://" +
            ConstantModule.provider_package_name + "/shelf/book/");
        ConstantModule.USER_ROOT_DIR = Environment.getExternalStorageDirectory() + "/elnoren/GalreRo/Users/";
        USER_AGENT = "SSREADER/3.9.4.2010_ANDROID_2.2(" + Build.MODEL + "," + Build.VERSION.SDK + "," + Build.VERSION.RELEASE + ")";
    }
    
	@Override
	public void onCreate() {
		super.onCreate();
		initBookShelf();
		
		// Set after super.onCreate, so the scholarship module gets the application only once base
		// start-up is done.
		ScholarshipConfig.context = this;
	}
    
    private void initBookShelf() {
		BookShelfManager bookShelfManager = BookShelfManager.getInstance();
		bookShelfManager.setCallBack(new BookShelfActionCallBackInstance());
	}

    /**
     * Left empty on purpose in effect: running the base version would overwrite the values the
     * static initializer set.
     */
    @Override
    protected void initGlobalVariables() {

    }

    @Override
    public void exit() {
        super.exit();

    }

}
