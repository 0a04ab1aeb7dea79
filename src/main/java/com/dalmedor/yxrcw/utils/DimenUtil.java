package com.dalmedor.yxrcw.utils;

import android.content.Context;

/**
 * dp to pixel conversion.
 */
public class DimenUtil {

    public static int dp2px(Context context, double dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5);
    }
}
