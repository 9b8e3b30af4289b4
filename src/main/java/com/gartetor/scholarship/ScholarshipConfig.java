/*
 * Mutable static settings with no accessors or locking. By default, resourceChannelCount 7 matches
 * the length of resourceChannelItem, which holds the indexes 0 to 6.
 */
package com.gartetor.scholarship;

import android.content.Context;

public class ScholarshipConfig {
	public static Context context;
	public static boolean isAddResourceToFavorite = true;

	public static String titledWebviewerAction;
	public static String dialogLoginAction;
	public static String loginAction;

	public static int resourceChannelCount = 7;// 内联配置对应的tab数量
	public static int[] resourceChannelItem = new int[] { 0, 1, 2, 3, 4, 5, 6 };
	public static boolean isUseAction4TitledWebviewer = false;
}
