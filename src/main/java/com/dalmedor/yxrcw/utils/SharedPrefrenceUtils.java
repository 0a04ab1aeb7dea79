package com.dalmedor.yxrcw.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String values kept in the app's one preferences file (token, memberId, jobsId, orderType).
 */
public class SharedPrefrenceUtils {

    private static final String FILE_NAME = "yxrcw";

    public SharedPrefrenceUtils() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String def) {
        return prefs(context).getString(key, def);
    }

    // A null value removes the key.
    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }
}
