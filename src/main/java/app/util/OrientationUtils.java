/*
 * Turns integer and string codes into display text: screen orientation constants into their names
 * for the logs, and Alipay and WeChat pay result codes into localized messages read from string
 * resources through AppUtils' context. Unknown values never throw: an orientation falls back to
 * "UNKNOWN(n)" and a pay code to its unknown message. Each *ErrorMessage method returns exactly
 * what the matching message method returns.
 */
package app.util;

import android.content.pm.ActivityInfo;

import net.zaltatro.shanyu.R;

/**
 * Names of screen orientations for the logs, and the texts shown for Alipay and WeChat pay
 * results.
 */
public class OrientationUtils {

    //屏幕方向常量的名称
    public static String orientationName(int orientation) {
        // Each case matches one ActivityInfo constant; any other value, for example 42, gives
        // "UNKNOWN(42)".
        switch (orientation) {
            case ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED:
                return "UNSPECIFIED";
            case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
                return "LANDSCAPE";
            case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
                return "PORTRAIT";
            case ActivityInfo.SCREEN_ORIENTATION_USER:
                return "USER";
            case ActivityInfo.SCREEN_ORIENTATION_BEHIND:
                return "BEHIND";
            case ActivityInfo.SCREEN_ORIENTATION_SENSOR:
                return "SENSOR";
            case ActivityInfo.SCREEN_ORIENTATION_NOSENSOR:
                return "NOSENSOR";
            case ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE:
                return "SENSOR_LANDSCAPE";
            case ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT:
                return "SENSOR_PORTRAIT";
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
                return "REVERSE_LANDSCAPE";
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT:
                return "REVERSE_PORTRAIT";
            case ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR:
                return "FULL_SENSOR";
            case ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE:
                return "USER_LANDSCAPE";
            case ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT:
                return "USER_PORTRAIT";
            case ActivityInfo.SCREEN_ORIENTATION_FULL_USER:
                return "FULL_USER";
            case ActivityInfo.SCREEN_ORIENTATION_LOCKED:
                return "LOCKED";
            default:
                return "UNKNOWN(" + orientation + ")";
        }
    }

    /**
     * 支付宝支付结果状态码对应的提示：9000 成功，8000 处理中，4000 失败，5000 重复请求，
     * 6001 用户取消，6002 网络出错，6004 结果未知。
     */
    public static String getAliPayMessage(String resultStatus) {
        int resId;
        // A switch on a null String throws NullPointerException, so null is mapped to "", which
        // falls through to default.
        switch (resultStatus == null ? "" : resultStatus) {
            case "9000":
                resId = R.string.pay_ali_success;
                break;
            case "8000":
                resId = R.string.pay_ali_processing;
                break;
            case "4000":
                resId = R.string.pay_ali_failed;
                break;
            case "5000":
                resId = R.string.pay_ali_repeat;
                break;
            case "6001":
                resId = R.string.pay_ali_cancel;
                break;
            case "6002":
                resId = R.string.pay_ali_network_error;
                break;
            // Any status without its own case takes the unknown text; this includes 6004, which is
            // listed in the javadoc.
            default:
                resId = R.string.pay_ali_unknown;
                break;
        }
        // Read through the application context, so the text follows the app's current locale.
        return AppUtils.getContext().getString(resId);
    }

    /**
     * Gives the same text as getAliPayMessage for every status, success included.
     */
    public static String getAliPayErrorMessage(String resultStatus) {
        return getAliPayMessage(resultStatus);
    }

    /**
     * 微信支付结果码对应的提示：0 成功，-1 错误，-2 用户取消。
     */
    public static String getWxPayMessage(int errCode) {
        int resId;
        // Codes other than 0, -1 and -2 give the unknown text.
        switch (errCode) {
            case 0:
                resId = R.string.pay_wx_success;
                break;
            case -1:
                resId = R.string.pay_wx_error;
                break;
            case -2:
                resId = R.string.pay_wx_cancel;
                break;
            default:
                resId = R.string.pay_wx_unknown;
                break;
        }
        return AppUtils.getContext().getString(resId);
    }

    /**
     * Gives the same text as getWxPayMessage for every code, success included.
     */
    public static String getWxPayErrorMessage(int errCode) {
        return getWxPayMessage(errCode);
    }
}
