/*
 * Adjusts an activity window's status bar, navigation bar and window attributes. Colour changes
 * need API 21 and do nothing below it; the translucent flag needs API 19. The colour setters clear
 * FLAG_TRANSLUCENT_STATUS and add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS, because the window paints a
 * status bar colour only with that flag set and the translucent flag cleared. The alpha setters
 * keep the bar's current RGB and change only its alpha through withAlpha.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Status bar, navigation bar and window settings of an activity.
 */
public class StatusBarUtils {

    //状态栏高度（px）
    public static int getStatusBarHeight(Context context) {
        // Looks up the framework dimension by name; getIdentifier returns 0 when it does not
        // exist, and the height is then 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return context.getResources().getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    /**
     * 设置状态栏颜色，5.0及以上有效。
     */
    public static void setStatusBarColor(Activity activity, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        }
    }

    /**
     * Same as setStatusBarColor.
     */
    public static void setColor(Activity activity, int color) {
        setStatusBarColor(activity, color);
    }

    /**
     * Same as setStatusBarColor.
     */
    public static void setStatusColor(Activity activity, int color) {
        setStatusBarColor(activity, color);
    }

    /**
     * 透明状态栏，布局延伸到状态栏下。
     */
    public static void setStatusBarTransparent(Activity activity) {
        Window window = activity.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // LAYOUT_FULLSCREEN lets the content draw under the status bar, and LAYOUT_STABLE
            // keeps the layout insets fixed when the bars show or hide.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // On API 19 and 20 only the translucent flag is available, and the layout extends
            // under the bar through it.
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * 半透明状态栏，4.4及以上有效。
     */
    public static void setTranslucent(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    //全屏，隐藏状态栏
    public static void setFullScreen(Activity activity) {
        // Passing the same value as mask changes only the fullscreen flag and leaves the window's
        // other flags as they are.
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    //窗口透明度，1为不透明
    public static void setWindowAlpha(Activity activity, float alpha) {
        Window window = activity.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.alpha = alpha;
        // The attributes object is a copy of the window's settings, so the change takes effect
        // only once it is written back here.
        window.setAttributes(params);
    }

    //窗口后方的变暗程度
    public static void setDimAmount(Activity activity, float dimAmount) {
        Window window = activity.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // 0 means no dimming and 1 means fully dark; the value matters only while the window has
        // FLAG_DIM_BEHIND.
        params.dimAmount = dimAmount;
        window.setAttributes(params);
    }

    /**
     * 状态栏颜色的透明度，颜色不变，5.0及以上有效。
     */
    public static void setStatusBarAlpha(Activity activity, float alpha) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            // Reads the current colour first, so the RGB set earlier by setStatusBarColor is kept.
            window.setStatusBarColor(withAlpha(window.getStatusBarColor(), alpha));
        }
    }

    /**
     * 导航栏颜色的透明度，颜色不变，5.0及以上有效。
     */
    public static void setNavigationBarAlpha(Activity activity, float alpha) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            window.setNavigationBarColor(withAlpha(window.getNavigationBarColor(), alpha));
        }
    }

    private static int withAlpha(int color, float alpha) {
        // Clamps alpha to the range 0 to 1, then scales it: 0.5 gives 127.5, which rounds to 128;
        // 1.5 gives 255; -0.2 gives 0.
        int a = Math.round(Math.max(0f, Math.min(1f, alpha)) * 255);
        return Color.argb(a, Color.red(color), Color.green(color), Color.blue(color));
    }
}
