package app.monitor;

import android.os.Build;

/**
 * Whether permissions are also checked against app ops. AppOpsManager exists from Android 4.4
 * (API 19); below that there are no ops to check.
 */
public class AppOpsGate {

    public static boolean isEnabled() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }
}
