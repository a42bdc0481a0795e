/*
 * Gathers device and runtime facts: a snapshot of running processes parsed from the ps command,
 * the default locale as language_country, the AppOpsManager op-name table read by reflection, and
 * a map of Build fields. The methods are independent static calls and share no state.
 * Permissions.isOpAllowed uses getAppOpsStrings to decide whether an op name exists on this
 * device. getLocaleInfo and getAppOpsStrings log only when AppUtils.isLogEnabled() is true.
 */
package app.util;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class DeviceInfo {
    public static final String TAG = "s";

    /**
     * Runs ps, reads its stdout line by line and returns one ProcessBean per line that splits into
     * exactly nine non-empty tokens. On IOException it prints the trace and returns whatever was
     * collected so far, which may be an empty list.
     */
    public static List<ProcessBean> listProcesses() {
        List<ProcessBean> processes = new ArrayList<>();
        Process ps = null;
        InputStreamReader inputReader = null;
        BufferedReader bufferedReader = null;

        try {
            ps = Runtime.getRuntime().exec("ps");
            inputReader = new InputStreamReader(ps.getInputStream());
            bufferedReader = new BufferedReader(inputReader);

            String line;
            while ((line = bufferedReader.readLine()) != null) {
                // Splitting on a single space yields empty strings wherever columns are padded
                // with several spaces, so the loop below drops those and keeps only real column
                // values.
                String[] result = line.split(" ");
                List<String> param = new ArrayList<>();
                for (String s1 : result) {
                    if (!TextUtils.isEmpty(s1)) {
                        param.add(s1);
                    }
                }
                // Only nine-column rows are kept; a line with any other token count, such as a
                // header or a name containing spaces, is dropped. Column 7 is skipped and column 8
                // becomes the name: for tokens a b c d e f g h i the bean gets a through g and
                // name i.
                if (param.size() == 9) {
                    processes.add(new ProcessBean(
                            param.get(0),
                            param.get(1),
                            param.get(2),
                            param.get(3),
                            param.get(4),
                            param.get(5),
                            param.get(6),
                            param.get(8)));
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The readers are closed and the child process destroyed in finally, so this cleanup
            // also runs when reading fails partway.
            CloseUtils.closeQuietly(bufferedReader);
            CloseUtils.closeQuietly(inputReader);
            if (ps != null) {
                ps.destroy();
            }
        }
        return processes;
    }

    /**
     * Holds one parsed ps row as raw strings; nothing is converted to numbers, so callers must
     * parse pid, ppid or vsize themselves.
     */
    public static class ProcessBean {
        public String root;
        public String pid;
        public String ppid;
        public String vsize;
        public String rss;
        public String wchan;
        public String pc;
        public String name;

        public ProcessBean(String root, String pid, String ppid, String vsize, String rss, String wchan, String pc, String name) {
            this.root = root;
            this.pid = pid;
            this.ppid = ppid;
            this.vsize = vsize;
            this.rss = rss;
            this.wchan = wchan;
            this.pc = pc;
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public String getPid() {
            return pid;
        }

        public String getPpid() {
            return ppid;
        }

        @Override
        public String toString() {
            return "ProcessBean -> root:" + root + "; pid:" + pid + "; ppid:" + ppid
                    + "; vsize:" + vsize + ";\n rss:" + rss + "; wchan:" + wchan + "; pc:" + pc
                    + "; name:" + name + ";\n";
        }
    }

    /**
     * 国家语言信息
     *
     * @return country_language
     */
    public static String getLocaleInfo() {
        // The detailed log is limited to API 21 and above because Locale.getScript and
        // getDisplayScript are not available on older Android.
        Locale locale = Locale.getDefault();
        if (AppUtils.isLogEnabled() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Log.i(TAG, "Local -> country: " + locale.getCountry() + ", display country: " + locale.getDisplayCountry()
                    + ",\n display language: " + locale.getLanguage() + ", display language:" + locale.getDisplayLanguage()
                    + ",\n display name: " + locale.getDisplayName()
                    + ",\n script:" + locale.getScript() + ", display script:" + locale.getDisplayScript()
                    + ",\n variant: " + locale.getVariant() + ", display variant:" + locale.getDisplayVariant()
                    + ",\n iso3 country:" + locale.getISO3Country() + ",\n iso3 language:" + locale.getISO3Language()
                    + ",\n toString:" + locale.toString());
        }
        // Joins language and country with an underscore, for example en and US give en_US; a
        // locale with no country gives en_ with a trailing underscore.
        return locale.getLanguage() + "_" + locale.getCountry();
    }

    /**
     * Reads the private static sOpToString table from AppOpsManager by reflection. Returns null if
     * the class or field is missing or access is refused; any other exception, such as a failed
     * cast, propagates to the caller.
     */
    public static String[] getAppOpsStrings() {
        String[] appOpsStrings = null;
        try {
            Class<?> appOpsMgrCls = Class.forName("android.app.AppOpsManager");
            Field localField = appOpsMgrCls.getDeclaredField("sOpToString");
            localField.setAccessible(true);
            // The field is static, so the object passed to get is ignored and only the field's
            // class matters.
            appOpsStrings = (String[]) localField.get(appOpsMgrCls);
            if (AppUtils.isLogEnabled()) {
                Log.d(TAG, "AppOpsManager sOpToString -> " + Arrays.toString(appOpsStrings));
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        return appOpsStrings;
    }

    /**
     * Builds a new HashMap of Build properties under Build_ keys, plus an IMEI entry taken from
     * NetUtils.getPhoneMac. Iteration order is not defined, and the set of keys depends on the API
     * level.
     */
    public static Map<String, String> getDeviceInfoMap() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("IMEI", NetUtils.getPhoneMac());
        map.put("Build_ID", Build.ID);
        map.put("Build_DISPLAY", Build.DISPLAY);
        map.put("Build_PRODUCT", Build.PRODUCT);
        map.put("Build_DEVICE", Build.DEVICE);
        map.put("Build_BOARD", Build.BOARD);
        map.put("Build_MANUFACTURER", Build.MANUFACTURER);
        map.put("Build_BRAND", Build.BRAND);
        map.put("Build_MODEL", Build.MODEL);
        map.put("Build_BOOTLOADER", Build.BOOTLOADER);
        map.put("Build_HARDWARE", Build.HARDWARE);
        map.put("Build_SERIAL", Build.SERIAL);
        map.put("Build_HOST", Build.HOST);
        map.put("Build_USER", Build.USER);
        // Build.TIME is a long, so it is stored as its decimal string.
        map.put("Build_TIME", String.valueOf(Build.TIME));
        map.put("Build_FINGERPRINT", Build.FINGERPRINT);
        // The three ABI keys are added only on API 21 and above; on older devices they are absent
        // rather than empty.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            map.put("Build_SUPPORTED_ABIS", Arrays.toString(Build.SUPPORTED_ABIS));
            map.put("Build_SUPPORTED_32_BIT_ABIS", Arrays.toString(Build.SUPPORTED_32_BIT_ABIS));
            map.put("Build_SUPPORTED_64_BIT_ABIS", Arrays.toString(Build.SUPPORTED_64_BIT_ABIS));
        }
        map.put("Build_VERSION_INCREMENTAL", Build.VERSION.INCREMENTAL);
        map.put("Build_VERSION_RELEASE", Build.VERSION.RELEASE);
        map.put("Build_VERSION_SDK_INT", String.valueOf(Build.VERSION.SDK_INT));
        map.put("Build_VERSION_CODENAME", String.valueOf(Build.VERSION.CODENAME));
        // BASE_OS and SECURITY_PATCH exist only from API 23, so below that level these two keys
        // are missing from the map.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            map.put("Build_VERSION_BASE_OS", Build.VERSION.BASE_OS);
            map.put("Build_VERSION_SECURITY_PATCH", Build.VERSION.SECURITY_PATCH);
        }
        return map;
    }
}
