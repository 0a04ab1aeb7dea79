package com.dalmedor.yxrcw.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Date display for list rows.
 */
public class TimeUtils {

    // Keeps the date part, e.g. "2024-03-05 14:20:00" → "2024-03-05". Null or text that does not
    // start with a date is returned unchanged.
    public static String formatDate(String time) {
        if (time == null) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        format.setLenient(false);
        try {
            return format.format(format.parse(time.trim()));
        } catch (ParseException e) {
            return time;
        }
    }
}
