/*
 * Converts between px, sp and dp using the display density, and reports screen size. The metrics
 * object and the screen height and width are cached in static fields on first use.
 */
package app.util;

import android.util.DisplayMetrics;

public class DisplayUtils {

    public static DisplayMetrics displayMetrics;
    /**
     * -1 marks a value not yet read; once read, later size or rotation changes are not picked up.
     */
    public static int screenHeight = -1;
    public static int screenWidth = -1;

    public static DisplayMetrics getDisplayMetrics() {
        if (null == displayMetrics) {
            displayMetrics = AppUtils.getContext().getResources().getDisplayMetrics();
        }
        return displayMetrics;
    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 sp
     */
    public static int pxToSp(float pxValue) {
        final float scale = AppUtils.getContext().getResources().getDisplayMetrics().scaledDensity;
        // Adding 0.5 before truncating rounds positive results to the nearest integer.
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * 根据手机的分辨率从 sp(像素) 的单位 转成为 px
     */
    public static int spToPx(float spValue) {
        final float scale = AppUtils.getContext().getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * scale + 0.5f);
    }

    /**
     * 获取屏幕高度
     */
    public static int getScreenHeight() {
        if (screenHeight <= 0) {
            screenHeight = AppUtils.getContext().getResources().getDisplayMetrics().heightPixels;
        }
        return screenHeight;
    }

    /**
     * 获取屏幕宽度
     */
    public static int getScreenWidth() {
        if (screenWidth <= 0) {
            screenWidth = AppUtils.getContext().getResources().getDisplayMetrics().widthPixels;
        }
        return screenWidth;
    }

    /**
     * DP转换PX
     */
    public static int dpToPx(float dpValue) {
        float scale = AppUtils.getContext().getResources().getDisplayMetrics().density;
        // Example: 10 dp at density 2.75 gives 27.5, plus 0.5 is 28.0, which truncates to 28.
        return (int) (dpValue * scale + 0.5f);
    }

}
