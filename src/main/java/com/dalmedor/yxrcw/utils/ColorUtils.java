package com.dalmedor.yxrcw.utils;

import java.util.Locale;
import java.util.Random;

/**
 * Random colours for tag backgrounds.
 */
public class ColorUtils {

    private static final Random RANDOM = new Random();

    // "#RRGGBB", readable by Color.parseColor.
    public static String getRandColorCode() {
        return String.format(Locale.US, "#%06X", RANDOM.nextInt(0x1000000));
    }
}
