/*
 * Saves and reads one long "favorite version" value in a private SharedPreferences file through
 * two static helpers.
 */
package com.gartetor.scholarship.dao;

import android.content.Context;
import android.content.SharedPreferences;

public class UserSharedData {

    private static final String FILENAME = "user_shared_data";
    private static final String FAVORITE_VERSION = "favorite_version";

    public static void saveFavoriteVersion(Context con, long version) {
        SharedPreferences sp = con.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
        // commit writes synchronously, so the caller waits until the value is on disk.
        sp.edit().putLong(FAVORITE_VERSION, version).commit();
    }

    public static long getFavoriteVersion(Context con) {
        SharedPreferences sp = con.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
        // Returns 0 until a version has been saved.
        return sp.getLong(FAVORITE_VERSION, 0);
    }

}
