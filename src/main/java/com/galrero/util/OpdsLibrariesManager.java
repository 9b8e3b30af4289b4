/*
 * Keeps first-run state for the catalog list in one SharedPreferences file and seeds the library
 * table at startup. Each is* check returns false on its first call, commits its flag as 1 at once,
 * and returns true afterwards, so asking a check consumes it. initOpdsLibraryData chains these
 * checks to insert each built-in catalog once, keyed by the MD5 of its URL, and to delete one old
 * entry once.
 */
package com.galrero.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.elnoren.util.Md5Util;
import com.galrero.ApplicationConfig;
import com.galrero.dao.SqliteLibraryDao;
import com.galrero.document.OpdsLibraryInfo;

public class OpdsLibrariesManager {

	public static final String OPDS_SHUCANG_URL = "http://www.shucang.org/s";
	public static final String OPDS_SHUKU_URL = "http://epub.5read.com/lucicat.php";
	public static final String OPDS_SHUKU2_URL = "http://epubrss.superlib.com/lucicat.php";
	
	public static String OPDS_LIBRARIES = "书仓";
	
	/**
	 * Preference file shared by every method in this class.
	 */
	private static String SHUCANGFILENAME = "opds_libraries_info";
	//书仓opds目录元素名
	public static String TITLE = "title";
	public static String SUMMARY = "summary";
	public static String LINKHERF = "linkherf";
	public static String INDEX = "index";
	public static String COUNT = "count";
	public static String ISREADED = "isreaded";
	public static String IS_SUPERLIB_ADDED = "isSuperlibAdded";
	public static String IS_SUPERLIB_RSS_ADDED = "isSuperlibRssAdded";
	public static String IS_FEEDBOOKS_DELETED = "isFeedBooksDeleted";
	
	
	/**
	 * 保存订阅资源
	 * @param context
	 * @param index
	 * @param title
	 * @param summary
	 * @param linkherf
	 */
	public static void saveOpdsLibrary(Context context,int index,String title,String summary,String linkherf){
		// Keys are the base names with the index appended; for example, index 2 writes "title2",
		// "summary2", "linkherf2" and "index2". The count rises by one per call, so saving the
		// same index twice overwrites its entries but counts it twice.
		SharedPreferences sp = context.getSharedPreferences(OpdsLibrariesManager.SHUCANGFILENAME, Context.MODE_PRIVATE);
		sp.edit().putInt(INDEX+index, index)
		.putString(TITLE+index, title)
		.putString(SUMMARY+index, summary)
		.putString(LINKHERF+index, linkherf)
		.putInt(OpdsLibrariesManager.COUNT, sp.getInt(COUNT, 0)+1)
		.commit();
	}
		
		
	/**
	 * On the first call ISREADED is 0, so 1 is committed and false is returned. Later calls read 1
	 * and return true. The other three checks follow the same pattern with their own keys.
	 */
	public static boolean isOpdsLibraryiesLoaded(Context context){
		boolean isloaded = false;
		SharedPreferences sp = context.getSharedPreferences(SHUCANGFILENAME, Context.MODE_PRIVATE);
		if(sp.getInt(ISREADED, 0)==0){
			sp.edit().putInt(ISREADED, 1).commit();
		}else if(sp.getInt(ISREADED, 0)==1){
			isloaded = true;
		}
		return isloaded;
	}
	
	public static boolean isSuperLibraryLoaded(Context context){
		boolean isloaded = false;
		SharedPreferences sp = context.getSharedPreferences(SHUCANGFILENAME, Context.MODE_PRIVATE);
		if(sp.getInt(IS_SUPERLIB_ADDED, 0)==0){
			sp.edit().putInt(IS_SUPERLIB_ADDED, 1).commit();
		}else if(sp.getInt(IS_SUPERLIB_ADDED, 0)==1){
			isloaded = true;
		}
		return isloaded;
	}
	
	public static boolean isSuperLibraryRssLoaded(Context context){
		boolean isloaded = false;
		SharedPreferences sp = context.getSharedPreferences(SHUCANGFILENAME, Context.MODE_PRIVATE);
		if(sp.getInt(IS_SUPERLIB_RSS_ADDED, 0)==0){
			sp.edit().putInt(IS_SUPERLIB_RSS_ADDED, 1).commit();
		}else if(sp.getInt(IS_SUPERLIB_RSS_ADDED, 0)==1){
			isloaded = true;
		}
		return isloaded;
	}
	
	public static boolean isFeedBooksDeleted(Context context){
		boolean isloaded = false;
		SharedPreferences sp = context.getSharedPreferences(SHUCANGFILENAME, Context.MODE_PRIVATE);
		if(sp.getInt(IS_FEEDBOOKS_DELETED, 0)==0){
			sp.edit().putInt(IS_FEEDBOOKS_DELETED, 1).commit();
		}else if(sp.getInt(IS_FEEDBOOKS_DELETED, 0)==1){
			isloaded = true;
		}
		return isloaded;
	}
	
	public static void initOpdsLibraryData(Context context,SqliteLibraryDao libraryDao){
		// Because && short-circuits, the first-run flag is consumed only when the table is empty;
		// a non-empty table leaves it unset for a later call. This seed also requires
		// isVisibleBookStore.
		if(libraryDao.getAll().size()==0&&!OpdsLibrariesManager.isOpdsLibraryiesLoaded(context)){
			if(ApplicationConfig.isVisibleBookStore){
				OpdsLibraryInfo libraryInfo = new OpdsLibraryInfo(
						"书仓",
						"书仓在线书房，移动阅读，分享互助.",
						OpdsLibrariesManager.OPDS_SHUCANG_URL,
						Md5Util.strToMd5(OpdsLibrariesManager.OPDS_SHUCANG_URL),
						OpdsLibrariesManager.OPDS_SHUCANG_URL+"/search.php?query={searchTerms}"
				);
					libraryDao.insertOrUpdate(libraryInfo);
			}

		}
		// These two run whatever the table holds, and each inserts its catalog only once. Each
		// search template appends a {searchTerms} placeholder to the catalog URL.
		if(!OpdsLibrariesManager.isSuperLibraryLoaded(context)){
			OpdsLibraryInfo libraryInfo = new OpdsLibraryInfo(
					"书库",
					"海量图书，您的随身书房",
					OpdsLibrariesManager.OPDS_SHUKU_URL,
					Md5Util.strToMd5(OpdsLibrariesManager.OPDS_SHUKU_URL),
					OpdsLibrariesManager.OPDS_SHUKU_URL + "?query={searchTerms}", 0);
			libraryDao.insertOrUpdate(libraryInfo);
		}
		if(!OpdsLibrariesManager.isSuperLibraryRssLoaded(context)){
			OpdsLibraryInfo libraryInfo = new OpdsLibraryInfo(
					"爱看书苑",
					"最新热门图书",
					OpdsLibrariesManager.OPDS_SHUKU2_URL,
					Md5Util.strToMd5(OpdsLibrariesManager.OPDS_SHUKU2_URL),
					OpdsLibrariesManager.OPDS_SHUKU2_URL + "?query={searchTerms}", 0);
			libraryDao.insertOrUpdate(libraryInfo);
		}
		// Runs the delete on the first call only. The key is the MD5 of a fixed catalog URL,
		// matching how the seeded entries are keyed.
		if(!OpdsLibrariesManager.isFeedBooksDeleted(context)){
			String feedBookPath = Md5Util.strToMd5("http://www.feedbooks.com/catalog.atom");
			libraryDao.delete(feedBookPath);
		}
	}
	


}
