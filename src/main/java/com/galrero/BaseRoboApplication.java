/*
 * Android application class whose onCreate fills the shared ConstantModule settings, prepares the
 * home folder, derives a stored random number and a hashed device id, and unpacks bundled resource
 * archives on a background thread. The order inside onCreate matters: initGlobalVariables sets
 * homeFolder before initHomeFolder and the unzip steps read it, and a subclass can override that
 * method to keep values it set itself. Extraction compares a number kept in a version file under
 * the resources folder with a version string resource, and rewrites that file only after a
 * successful unzip. exit stops the pooled services, starts icon cleanup and clears the static
 * context.
 */
package com.galrero;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.webkit.CookieSyncManager;

import com.elnoren.ReaderApplication;
import com.elnoren.other.document.Global;
import com.elnoren.other.util.ConstantModule;
import com.gartetor.scholarship.dao.SaveLoginInfo;
import com.gartetor.util.L;
import com.gartetor.util.StringUtil;
import com.galrero.task.DeleteDatedIconTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.http.util.EncodingUtils;

public class BaseRoboApplication extends ReaderApplication {

	private final static String TAG = BaseRoboApplication.class.getSimpleName();
	
	/**
	 * Random non-zero number kept in preferences so it stays the same across launches; set in
	 * initModulesGlobalVariables.
	 */
	public static int HDD_INFO;

	/**
	 * Decimal string of a hash of the MAC address or device id, set in initModulesGlobalVariables.
	 */
	public static String UNIQUE_ID;// 机器唯一Id
	
	/**
	 * Set in onCreate and cleared in exit, so getContext returns null before start-up and after
	 * exit.
	 */
	private static Context context;

	@Override
	public void onCreate() {
		super.onCreate();
		context = this;
		CookieSyncManager.createInstance(this.getApplicationContext());
		// Must run first: the next two calls and unZipFontFile all read ConstantModule.homeFolder,
		// which this step sets.
		initGlobalVariables();
		initModulesGlobalVariables();
		initHomeFolder();

		unZipFontFile();
		initGlobal();
	}

	private void initHomeFolder(){

		if(!ConstantModule.homeFolder.exists()){
			ConstantModule.homeFolder.mkdirs();
		}

		// An empty .nomedia file tells the Android media scanner to skip this folder, so the book
		// images and fonts stay out of the gallery.
		File nomedia = new File(ConstantModule.homeFolder, ".nomedia");
		if(!nomedia.exists()){

			try {
				nomedia.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * 初始化各个模块的全局静态变量值
	 */
	private void initModulesGlobalVariables() {
		HDD_INFO = getHDDInfo();
		UNIQUE_ID = getDeviceUniqueId();
		
		// The id is saved only when it is non-empty and nothing is stored yet, so the first id
		// saved is kept even if the device later reports a different one.
		if (!StringUtil.isEmpty(UNIQUE_ID) && !SaveLoginInfo.isHasUniqueId(getApplicationContext())){
			SaveLoginInfo.saveUniqueId(this.getApplicationContext(), UNIQUE_ID);
		}
		L.i(TAG, "HDDINFO:" + HDD_INFO + ", Integer.toString(uniqueId.hashCode()):" + UNIQUE_ID);
	}

	private String getDeviceUniqueId() {
		String uniqueId = "";
		//1 MAC地址
		String mac = getLocalMacAddress();
		if(mac != null && mac.length() > 0){
			uniqueId = mac;
		} 
		else{
			//2 IMEI
			String devId = getDeviceId_2();
			if(devId != null && devId.length() > 0){
				uniqueId = devId;
			}
		}
		
		// Whichever source won, only its hash leaves this method, as a decimal string, so the raw
		// address or id is never stored in UNIQUE_ID.
		return Integer.toString(uniqueId.hashCode());
	}

	private int getHDDInfo() {
		SharedPreferences preferences = getSharedPreferences("ssreader",
				Context.MODE_PRIVATE);
		int HDDINFO = preferences.getInt("HDDINFO", 0);
		// Zero means "not yet stored", so the loop draws again until the value is non-zero;
		// otherwise the next launch would treat it as missing and make a new one.
		if (HDDINFO == 0) {
			Random r = new Random(System.nanoTime());
			while (HDDINFO == 0) {
				HDDINFO = r.nextInt();
			}
			// commit writes synchronously, so the value is on disk before onCreate goes on.
			preferences.edit().putInt("HDDINFO", HDDINFO).commit();
		}
		return HDDINFO;
	}

	/**
	 * 初始化全局变量
	 */
	protected void initGlobalVariables() {
		ConstantModule.isLibrary = false;
		ConstantModule.homeFolder = new File(
				Environment.getExternalStorageDirectory(), "elnoren/iLibrary");
		ConstantModule.USER_AGENT = "SSREADER/3.9.4.2010_ANDROID_2.6";
		ConstantModule.SS_VER = "android2.2_SSREADER/4.0.0.0001";
		ConstantModule.ReaderExAction = "com.gartetor.reader.ReaderEx";
		ConstantModule.packageName = "com.superlib";
		ConstantModule.PathRequestActivityAction = "com.elnoren.pathserver.PathRequestActivity";
		ConstantModule.BookShelfAction = "com.elnoren.bookshelf.BookShelf";
		ConstantModule.HttpServerAction = "com.gartetor.HttpAsyncService";
		ConstantModule.BookDownloadManagerAction = "com.gartetor.SsreaderBookDownloadManager";
		ConstantModule.HostActivityAction = "com.gartetor.ui.LocalResourceHostActivity";
		ConstantModule.SettingsActivityAction = "com.elnoren.widget.SettingsActivity";
		ConstantModule.SettingsActivityItemAccount = 0;
		ConstantModule.BooksProviderModel_ALL_BOOKS_URI = Uri
				.parse("content://com.gartetor.dao/books");
		ConstantModule.BooksProviderModel_BOOK_BY_ID_URI = Uri
				.parse("content://com.gartetor.dao/book/");

		ConstantModule.ShlefProviderModel_ALL_BOOKS_URI_S = Uri
				.parse("content://com.gartetor.dao/shelf/simple/books");
		ConstantModule.ShlefProviderModel_BOOK_BY_ID_URI_S = Uri
				.parse("content://com.gartetor.dao/shelf/simple/book/");
		ConstantModule.ShlefProviderModel_ALL_BOOKS_URI = Uri
				.parse("content://com.gartetor.dao/shelf/books");
		ConstantModule.ShlefProviderModel_BOOK_BY_ID_URI = Uri
				.parse("content://com.gartetor.dao/shelf/book/");
	}

	/**
	 * Returns an empty string when the Wi-Fi service or its connection info is missing;
	 * getMacAddress itself may still return null, which the caller checks.
	 */
	private String getLocalMacAddress() {
		WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		if (wifi == null) { 
			return "";
		}
		WifiInfo info = wifi.getConnectionInfo();
		if (info == null) {
			return "";
		}
		return info.getMacAddress();
	}

	private String getDeviceId_2() {
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String deviceId = tm.getDeviceId();
		return deviceId;
	}

	/**
	 * 解压字体文件
	 */
	private void unZipFontFile() {
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		if (sdCardExist) {
			final File configFileDir = new File(ConstantModule.homeFolder,
					"resources");
			final File skinFileDir = new File(ConstantModule.homeFolder,
					"skin_res");
			// The wanted resource version comes from a string resource, so it must hold a plain
			// integer.
			final int newVersion = Integer.valueOf(getResources().getString(
					R.string.resources_version));
			int localVer = 0;
			if (configFileDir.exists() && configFileDir.isDirectory()) {
				localVer = getLocalResVersion(configFileDir.getAbsolutePath());
			}
			// Extraction runs when either folder is missing or the stored version is older. For
			// example, with a stored version of 3 and a resource version of 4, both archives are
			// unpacked again.
			if (!configFileDir.exists()
					|| (!configFileDir.isDirectory()) || !skinFileDir.exists()
					|| (!skinFileDir.isDirectory()) || localVer < newVersion) {
				// Extraction runs on its own thread so onCreate is not blocked. The version file
				// is written only after unzip succeeds.
				Thread thread = new Thread() {
					@Override
					public void run() {
						InputStream dataSource = getResources().openRawResource(
								R.raw.resources);
						if (dataSource != null) {
							boolean unzipped = unzip(dataSource,
									ConstantModule.homeFolder.getAbsolutePath());
							if (unzipped)
								setLocalResVersion(
										configFileDir.getAbsolutePath(), newVersion);
						}
						// The background archive is unpacked after the resources archive on the
						// same thread, whether or not the first unzip succeeded.
						copyDefaultReadBk();
					}
				};
				thread.start();
			}
		}
	}

	/**
	 * 添加官方自定义的阅读背景
	 */
	private void copyDefaultReadBk() {
		InputStream dataSource = getResources()
				.openRawResource(R.raw.skin_res);
		if (dataSource != null) {
			unzip(dataSource, ConstantModule.homeFolder.getAbsolutePath());
		}

	}

	/**
	 * Returns 0 when the whole string was written and -1 on any exception; the bytes use the
	 * platform's default charset.
	 */
	public int writeFileSdcard(String fileName, String msg) {
		try {
			FileOutputStream fout = new FileOutputStream(fileName);
			byte[] bytes = msg.getBytes();
			try {
				fout.write(bytes);
			} finally {
				fout.close();
			}
			return 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * Reads the number of bytes available() reports in one read and decodes them as UTF-8; any
	 * exception yields an empty string.
	 */
	public String readFileSdcard(String fileName) {
		String res = "";
		try {
			FileInputStream fin = new FileInputStream(fileName);
			int length = fin.available();
			byte[] buffer = new byte[length];
			fin.read(buffer);
			res = EncodingUtils.getString(buffer, "UTF-8");
			fin.close();
			return res;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

	/**
	 * Creates the version file when it is missing, then returns writeFileSdcard's code; if the
	 * file still cannot be created, nothing is written and 0 is returned.
	 */
	private int setLocalResVersion(String resDir, int newVer) {
		int rtVer = 0;
		String versionPath = resDir + "/version";
		File configFile = new File(resDir, "version");
		if (!configFile.exists() || (!configFile.isFile())) {
			try {
				configFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (configFile.exists() && configFile.isFile()) {
			rtVer = writeFileSdcard(versionPath, newVer + "");
		}
		return rtVer;
	}

	/**
	 * A missing version file is created empty, and an empty file counts as version 0, which forces
	 * extraction in unZipFontFile.
	 */
	private int getLocalResVersion(String resDir) {
		int rtVer = 0;
		String versionPath = resDir + "/version";
		File configFile = new File(resDir, "version");
		if (!configFile.exists() || !configFile.isFile()) {
			try {
				configFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (configFile.exists() && configFile.isFile()) {
			String sVer = readFileSdcard(versionPath);
			if (!sVer.equals("")) {
				rtVer = Integer.valueOf(sVer);
			} else {
				rtVer = 0;
			}
		}
		return rtVer;
	}

	/**
	 * 解压zip输入流到指定目录
	 * @param zipStream zip输入流
	 * @param outputDirectory 输出目录
	 * @return 是否全部解压成功
	 */
	private boolean unzip(InputStream zipStream, String outputDirectory) {
		// Closing this stream in the finally block also closes the raw resource stream passed in.
		ZipInputStream in = new ZipInputStream(zipStream);
		try {
			File file = new File(outputDirectory);
			if (!file.exists()) {
				// mkdir makes only one level, both here and for directory entries, so a nested
				// folder is made only when its parent exists, as it does when the archive lists
				// directories before their contents.
				file.mkdir();
			}
			ZipEntry entry = in.getNextEntry();
			while (entry != null) {
				if (entry.isDirectory()) {
					String name = entry.getName();
					// Zip directory names end with a slash, so the last character is dropped
					// before building the folder path.
					name = name.substring(0, name.length() - 1);
					file = new File(outputDirectory + File.separator + name);
					file.mkdir();
				} else {
					file = new File(outputDirectory + File.separator
							+ entry.getName());
					file.createNewFile();
					FileOutputStream out = new FileOutputStream(file);
					int len = 1024;
					byte buffer[] = new byte[len];
					int readLen = 0;
					try {
						// read returns -1 at the end of the current entry, not of the whole
						// archive, so each file gets only its own bytes.
						while ((readLen = in.read(buffer)) != -1) {
							out.write(buffer, 0, readLen);
						}
					} finally {
						out.close();
					}
				}
				entry = in.getNextEntry();
			}
			// True is returned only after every entry is written; the first IOException stops the
			// loop and yields false.
			return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	// 初始化版本配置
	private void initGlobal() {
		try {
			Global.localVersion = this.getPackageManager().getPackageInfo(
					this.getPackageName(), 0).versionCode;
			Global.localVerName = this.getPackageManager().getPackageInfo(
					this.getPackageName(), 0).versionName;
			// The server version is fixed at 1 here; package lookup failures are printed and leave
			// the Global fields as they were.
			Global.serverVersion = 1;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void exit() {
		super.exit();

		// Each service name in the pool is resolved to a class and stopped; a name with no
		// matching class is printed and skipped.
		for (String serviceName : serviceNamePool) {
			try {
				stopService(new Intent(this, Class.forName(serviceName)));
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
		DeleteDatedIconTask task = new DeleteDatedIconTask();
		task.execute();
		// Cleared last, so getContext returns null from now on.
		context = null;
	}
	public static Context getContext() {
		
		return context;
	}
}
