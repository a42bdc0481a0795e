/*
 * Static helpers that read application-wide facts: package name, version data, storage paths,
 * debug flags, and whether a package is installed or a service is running. Every Context-based
 * method goes through getContext. getContext throws a RuntimeException when BaseApplication has no
 * context, so these helpers only work once the application has set it. Path getters other than the
 * cache and databases directories delegate to BaseApplication.
 */
package app.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import app.ui.base.BaseApplication;

public class AppUtils {

    public static final String TAG = "a";

    public static Context getContext() {
        if (BaseApplication.getAppContext() == null) {
            throw new RuntimeException("application extend BaseApplication ?");
        }
        return BaseApplication.getAppContext();
    }

    public static String getAppName() {
        String packageName = getPackageName();
        // Takes the last dot-separated segment and upper-cases it, e.g. "com.example.notes" gives
        // "NOTES"; an empty segment falls back to "app".
        List<String> list = Arrays.asList(packageName.split("\\."));
        String name = list.get(list.size() - 1).toUpperCase();
        if (!TextUtils.isEmpty(name)) {
            return name;
        }
        return "app";
    }

    public static int getTargetSdkVersion() {
        return getContext().getApplicationInfo().targetSdkVersion;
    }

    public static int getVersionCode() {
        PackageManager packageManager = getContext().getPackageManager();
        PackageInfo packageInfo;
        int versionCode = -1;
        try {
            // Returns -1 when the package is not found.
            packageInfo = packageManager.getPackageInfo(getContext().getPackageName(), PackageManager.GET_ACTIVITIES);
            versionCode = packageInfo.versionCode;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    public static String getVersionName() {
        PackageManager packageManager = getContext().getPackageManager();
        PackageInfo packageInfo;
        // Stays null when the package lookup fails.
        String versionName = null;
        try {
            packageInfo = packageManager.getPackageInfo(getContext().getPackageName(), 1);
            versionName = packageInfo.versionName;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    public static String getBasePath() {
        return BaseApplication.getBasePath();
    }

    public static String getCacheDirPath() {
        return getContext().getCacheDir().getAbsolutePath();
    }

    public static String getCommonPath() {
        return BaseApplication.getCommonPath();
    }

    public static String getCrashPath() {
        return BaseApplication.getCrashPath();
    }

    public static String getDatabasesDir() {
        // Built from the parent of the files directory plus "databases", e.g. "<data>/files"
        // becomes "<data>/databases". CityDatabase copies its file here.
        String databasesDir = getContext().getFilesDir().getParent();
        String DB_DIR_NAME = "databases";
        return databasesDir + File.separator + DB_DIR_NAME;
    }

    public static String getLogPath() {
        return BaseApplication.getLogPath();
    }

    public static String getPackageName() {
        return getContext().getPackageName();
    }

    public static String getUpgradePath() {
        return BaseApplication.getUpgradePath();
    }

    public static String getArchivePath() {
        return BaseApplication.getArchivePath();
    }

    public static boolean isDebuggable() {
        // Tests the FLAG_DEBUGGABLE bit of the application flags, independent of isLogEnabled
        // below.
        return (0 != (getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
    }

    public static boolean isLogEnabled() {
        // The logging switch comes from BaseApplication debug mode, not from the debuggable flag.
        return BaseApplication.isDebugMode();
    }

    public static boolean isAppInstalled(String packageName) {
        boolean exist = false;
        // A null or empty name skips the scan and reports false.
        if (!TextUtils.isEmpty(packageName)) {
            List<ApplicationInfo> pckInfos = getContext().getPackageManager()
                    .getInstalledApplications(PackageManager.GET_META_DATA);
            // An empty list is logged as a failed query before returning false.
            if (pckInfos.size() == 0) {
                Log.e(TAG, "this get package info fail.");
                return false;
            }
            for (ApplicationInfo pck : pckInfos) {
                // Logs each entry only when the app is debuggable, calling isDebuggable again for
                // every entry.
                if (isDebuggable()) {
                    Log.d(TAG, "app util isAppInstalled app info -> " + pck.packageName
                            + pck.processName);
                }
                // Exact, case-sensitive match on package name; the loop stops at the first hit.
                if (pck.packageName.equals(packageName)) {
                    exist = true;
                    break;
                }
            }
        }
        return exist;
    }

    public static boolean isServiceRunning(String serviceName) {
        ActivityManager am = (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);
        // Only the first 100 running services returned by the system are examined.
        List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(100);
        if (services == null || services.size() == 0) {
            Log.e(TAG, "this get running service info fail.");
            return false;
        }
        for (ActivityManager.RunningServiceInfo service : services) {
            // serviceName must be the fully qualified class name, because it is compared exactly
            // with the component's class name.
            if (service.service.getClassName().equals(serviceName)) {
                return true;
            }
        }
        return false;
    }
}
