/*
 * Answers whether the app currently holds particular runtime permissions, and lets an Activity
 * request them. Most has*Permission methods first ask isOpAllowed, which can veto the result
 * through AppOpsManager. Only then do they check the permission itself, choosing the check by
 * device API level and the app's target SDK. hasWifiStatePermission skips the app-ops step. Every
 * check reads its Context from AppUtils.getContext, and isOpAllowed also depends on AppOpsGate and
 * DeviceInfo.getAppOpsStrings.
 */
package app.util;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.PermissionChecker;

import app.log.Logger;
import app.monitor.AppOpsGate;

import java.util.Arrays;

public class Permissions {

    /**
     * 通过请求的方式获取权限
     *
     * @param activity    activity
     * @param permissions permissions
     */
    public static void requestPermissions(final Activity activity, final String[] permissions) {
        // Request code 10 is fixed, so the Activity's onRequestPermissionsResult receives 10 for
        // every request made here. Any exception from the request is caught, printed and reported
        // with a toast instead of propagating.
        try {
            ActivityCompat.requestPermissions(activity, permissions, 10);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.show("permission denied");
        }
    }

    /**
     * Returns false as soon as app ops ignore the camera op; otherwise it picks one of three
     * checks. Example: a device on API 23 running an app that targets 22 takes the
     * PermissionChecker branch, while a device on API 21 asks PackageManager whether the
     * permission was granted at install.
     */
    public static boolean hasCameraPermission() {
        if (!isOpAllowed(AppOpsManager.OPSTR_CAMERA)) {
            return false;
        }
        int permissionState;
        // Context.checkSelfPermission exists only from API 23, so older devices fall back to
        // PackageManager.checkPermission with the app's own package name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // For an app targeting below 23 on a 23+ device, the plain check reports only the
            // install-time grant. PermissionChecker also consults app ops and can return
            // PERMISSION_DENIED_APP_OP, which fails the comparison below as well.
            if (AppUtils.getTargetSdkVersion() >= Build.VERSION_CODES.M) {
                permissionState = AppUtils.getContext().checkSelfPermission(Manifest.permission.CAMERA);
            } else {
                permissionState = PermissionChecker.checkSelfPermission(AppUtils.getContext(), Manifest.permission.CAMERA);
            }
        } else {
            permissionState = AppUtils.getContext().getPackageManager().checkPermission(Manifest.permission.CAMERA, AppUtils.getContext().getPackageName());
        }
        // Only PERMISSION_GRANTED counts, so every denial code yields false.
        return permissionState == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Uses the same three-way check as the camera method, for ACCESS_FINE_LOCATION, with the
     * fine-location app op checked first.
     */
    public static boolean hasFineLocationPermission() {
        if (!isOpAllowed(AppOpsManager.OPSTR_FINE_LOCATION)) {
            return false;
        }
        int permissionState;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (AppUtils.getTargetSdkVersion() >= Build.VERSION_CODES.M) {
                permissionState = AppUtils.getContext().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
            } else {
                permissionState = PermissionChecker.checkSelfPermission(AppUtils.getContext(), Manifest.permission.ACCESS_FINE_LOCATION);
            }
        } else {
            permissionState = AppUtils.getContext().getPackageManager()
                    .checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, AppUtils.getContext().getPackageName());
        }
        return permissionState == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Checks READ_CALENDAR behind the read-calendar app op; write access to the calendar is not
     * examined here.
     */
    public static boolean hasCalendarPermission() {
        if (!isOpAllowed(AppOpsManager.OPSTR_READ_CALENDAR)) {
            return false;
        }
        int permissionState;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (AppUtils.getTargetSdkVersion() >= Build.VERSION_CODES.M) {
                permissionState = AppUtils.getContext().checkSelfPermission(Manifest.permission.READ_CALENDAR);
            } else {
                permissionState = PermissionChecker.checkSelfPermission(AppUtils.getContext(), Manifest.permission.READ_CALENDAR);
            }
        } else {
            permissionState = AppUtils.getContext().getPackageManager().checkPermission(Manifest.permission.READ_CALENDAR, AppUtils.getContext().getPackageName());
        }
        return permissionState == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Checks READ_CALL_LOG behind the read-call-log app op, using the same branch selection by
     * device API and target SDK.
     */
    public static boolean hasCallLogPermission() {
        if (!isOpAllowed(AppOpsManager.OPSTR_READ_CALL_LOG)) {
            return false;
        }
        int permissionState;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (AppUtils.getTargetSdkVersion() >= Build.VERSION_CODES.M) {
                permissionState = AppUtils.getContext().checkSelfPermission(Manifest.permission.READ_CALL_LOG);
            } else {
                permissionState = PermissionChecker.checkSelfPermission(AppUtils.getContext(), Manifest.permission.READ_CALL_LOG);
            }
        } else {
            permissionState = AppUtils.getContext().getPackageManager().checkPermission(Manifest.permission.READ_CALL_LOG, AppUtils.getContext().getPackageName());
        }
        return permissionState == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Checks READ_CONTACTS only; write access is covered separately by hasWriteContactsPermission,
     * which uses its own app op.
     */
    public static boolean hasContactsPermission() {
        if (!isOpAllowed(AppOpsManager.OPSTR_READ_CONTACTS)) {
            return false;
        }
        int permissionState;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (AppUtils.getTargetSdkVersion() >= Build.VERSION_CODES.M) {
                permissionState = AppUtils.getContext().checkSelfPermission(Manifest.permission.READ_CONTACTS);
            } else {
                permissionState = PermissionChecker.checkSelfPermission(AppUtils.getContext(), Manifest.permission.READ_CONTACTS);
            }
        } else {
            permissionState = AppUtils.getContext().getPackageManager().checkPermission(Manifest.permission.READ_CONTACTS, AppUtils.getContext().getPackageName());
        }
        return permissionState == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Checks READ_SMS behind the read-SMS app op; permissions for sending or receiving SMS are not
     * covered.
     */
    public static boolean hasSmsPermission() {
        if (!isOpAllowed(AppOpsManager.OPSTR_READ_SMS)) {
            return false;
        }
        int permissionState;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (AppUtils.getTargetSdkVersion() >= Build.VERSION_CODES.M) {
                permissionState = AppUtils.getContext().checkSelfPermission(Manifest.permission.READ_SMS);
            } else {
                permissionState = PermissionChecker.checkSelfPermission(AppUtils.getContext(), Manifest.permission.READ_SMS);
            }
        } else {
            permissionState = AppUtils.getContext().getPackageManager().checkPermission(Manifest.permission.READ_SMS, AppUtils.getContext().getPackageName());
        }
        return permissionState == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Read and write storage are checked separately; this method uses the read op and
     * READ_EXTERNAL_STORAGE.
     */
    public static boolean hasExternalStoragePermission() {
        if (!isOpAllowed(AppOpsManager.OPSTR_READ_EXTERNAL_STORAGE)) {
            return false;
        }
        int permissionState;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (AppUtils.getTargetSdkVersion() >= Build.VERSION_CODES.M) {
                permissionState = AppUtils.getContext().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
            } else {
                permissionState = PermissionChecker.checkSelfPermission(AppUtils.getContext(), Manifest.permission.READ_EXTERNAL_STORAGE);
            }
        } else {
            permissionState = AppUtils.getContext().getPackageManager().checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE, AppUtils.getContext().getPackageName());
        }
        return permissionState == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Checks RECORD_AUDIO behind the record-audio app op, so a microphone op set to ignored
     * returns false even when the permission is granted.
     */
    public static boolean hasRecordAudioPermission() {
        if (!isOpAllowed(AppOpsManager.OPSTR_RECORD_AUDIO)) {
            return false;
        }
        int permissionState;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (AppUtils.getTargetSdkVersion() >= Build.VERSION_CODES.M) {
                permissionState = AppUtils.getContext().checkSelfPermission(Manifest.permission.RECORD_AUDIO);
            } else {
                permissionState = PermissionChecker.checkSelfPermission(AppUtils.getContext(), Manifest.permission.RECORD_AUDIO);
            }
        } else {
            permissionState = AppUtils.getContext().getPackageManager().checkPermission(Manifest.permission.RECORD_AUDIO, AppUtils.getContext().getPackageName());
        }
        return permissionState == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Unlike the other has* methods, this one has no isOpAllowed veto, so the result depends only
     * on the permission grant. ACCESS_WIFI_STATE is a normal permission, granted at install when
     * the manifest declares it.
     */
    public static boolean hasWifiStatePermission() {
        int permissionState;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (AppUtils.getTargetSdkVersion() >= Build.VERSION_CODES.M) {
                permissionState = AppUtils.getContext().checkSelfPermission(Manifest.permission.ACCESS_WIFI_STATE);
            } else {
                permissionState = PermissionChecker.checkSelfPermission(AppUtils.getContext(), Manifest.permission.ACCESS_WIFI_STATE);
            }
        } else {
            permissionState = AppUtils.getContext().getPackageManager().checkPermission(Manifest.permission.ACCESS_WIFI_STATE, AppUtils.getContext().getPackageName());
        }
        return permissionState == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Checks WRITE_CONTACTS behind the write-contacts app op, independently of the read check in
     * hasContactsPermission.
     */
    public static boolean hasWriteContactsPermission() {
        if (!isOpAllowed(AppOpsManager.OPSTR_WRITE_CONTACTS)) {
            return false;
        }
        int permissionState;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (AppUtils.getTargetSdkVersion() >= Build.VERSION_CODES.M) {
                permissionState = AppUtils.getContext().checkSelfPermission(Manifest.permission.WRITE_CONTACTS);
            } else {
                permissionState = PermissionChecker.checkSelfPermission(AppUtils.getContext(), Manifest.permission.WRITE_CONTACTS);
            }
        } else {
            permissionState = AppUtils.getContext().getPackageManager().checkPermission(Manifest.permission.WRITE_CONTACTS, AppUtils.getContext().getPackageName());
        }
        return permissionState == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Checks WRITE_EXTERNAL_STORAGE behind the write-storage app op; holding the read permission
     * does not affect this result.
     */
    public static boolean hasWriteExternalStoragePermission() {
        if (!isOpAllowed(AppOpsManager.OPSTR_WRITE_EXTERNAL_STORAGE)) {
            return false;
        }
        int permissionState;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (AppUtils.getTargetSdkVersion() >= Build.VERSION_CODES.M) {
                permissionState = AppUtils.getContext().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            } else {
                permissionState = PermissionChecker.checkSelfPermission(AppUtils.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        } else {
            permissionState = AppUtils.getContext().getPackageManager().checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, AppUtils.getContext().getPackageName());
        }
        return permissionState == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Checks BODY_SENSORS behind the body-sensors app op, using the same three-way branch as the
     * other methods.
     */
    public static boolean hasBodySensorsPermission() {
        if (!isOpAllowed(AppOpsManager.OPSTR_BODY_SENSORS)) {
            return false;
        }
        int permissionState;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (AppUtils.getTargetSdkVersion() >= Build.VERSION_CODES.M) {
                permissionState = AppUtils.getContext().checkSelfPermission(Manifest.permission.BODY_SENSORS);
            } else {
                permissionState = PermissionChecker.checkSelfPermission(AppUtils.getContext(), Manifest.permission.BODY_SENSORS);
            }
        } else {
            permissionState = AppUtils.getContext().getPackageManager().checkPermission(Manifest.permission.BODY_SENSORS, AppUtils.getContext().getPackageName());
        }
        return permissionState == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Returns false only when the op exists on this device and app ops report MODE_IGNORED for it,
     * or when the app-ops query throws. Every other path returns true.
     */
    public static boolean isOpAllowed(String op) {
        // With the gate disabled no op is consulted, so each has* method reduces to the permission
        // check alone.
        boolean isAppOpsGateEnabled = AppOpsGate.isEnabled();
        if (!isAppOpsGateEnabled) {
            return true;
        }

        String[] appOpsStrings = DeviceInfo.getAppOpsStrings();
        // The op table is flattened to its printed form and searched as a substring, so a printed
        // table that lists android:fine_location matches that op. If reflection returned null, the
        // text is "null", no op name matches and the method returns true.
        String appOpsStringArr = Arrays.toString(appOpsStrings);
        boolean isSupportAppOps = appOpsStringArr.contains(op);
        if (!isSupportAppOps) {
            return true;
        }

        if (AppUtils.isLogEnabled()) {
            Logger.getInstance().debug("checkOps One of the OPSTR_* constants -> " + op);
        }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                AppOpsManager appOpsManager = (AppOpsManager) AppUtils.getContext().getSystemService(Context.APP_OPS_SERVICE);
                // Outside an incoming binder call, Binder.getCallingUid returns this process's own
                // uid, so in ordinary use the app checks itself. checkOpNoThrow reports a denial
                // as a mode instead of throwing SecurityException.
                int mode = appOpsManager.checkOpNoThrow(op, Binder.getCallingUid(), AppUtils.getContext().getPackageName());
                // Only MODE_IGNORED counts as denied; MODE_ALLOWED, MODE_DEFAULT and MODE_ERRORED
                // all return true.
                return mode != AppOpsManager.MODE_IGNORED;
            }
            // Below KitKat the app-ops service is not queried, and the op counts as allowed.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This line is reached only after an exception, so a failed app-ops query denies the
        // permission.
        return false;
    }
}
