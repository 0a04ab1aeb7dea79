package com.dalmedor.yxrcw.utils;

import com.orhanobut.logger.Logger;

/**
 * Debug logging over Logger (adapters are added in YXApplication).
 * Messages are never used as format strings, and null or invalid JSON only logs a note.
 */
public class LoggerUtils {

    public static void d(String tag, Object msg) {
        Logger.t(tag).d(msg);
    }

    public static void d(String msg) {
        Logger.d((Object) msg);
    }

    public static void e(String tag, String msg) {
        Logger.t(tag).e(msg);
    }

    public static void json(String tag, String json) {
        Logger.t(tag).json(json);
    }
}
