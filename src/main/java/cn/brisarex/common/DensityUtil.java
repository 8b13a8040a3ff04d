/*
 * Converts a length in dp to whole pixels using the screen density.
 */
package cn.brisarex.common;

import android.content.Context;

/**
 * 屏幕密度转换
 */
public class DensityUtil {

    /**
     * dp 转为 px
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel: 3 dp at density 1.5 gives
        // 4.5 + 0.5 = 5.
        return (int) (dpValue * scale + 0.5f);
    }
}
