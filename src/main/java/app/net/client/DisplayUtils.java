/*
 * Static helpers for display text and app-private storage: decimal, money and size formatting,
 * device-name suffixes, dotted version comparison, UTF-8 strings saved to and read from the app's
 * private files, and a spanned duration label. The methods share no state; the ones that use
 * resources or files go through the application context from AppUtils.
 */
package app.net.client;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;

import app.log.Logger;
import app.util.AppUtils;
import app.util.CloseUtils;
import app.util.StringUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.RoundingMode;
import java.text.DecimalFormat;

import net.zaltatro.shanyu.R;

public class DisplayUtils {
    public static String formatDecimal(float data) {
        // Two decimal places with HALF_UP rounding: 1.234f gives "1.23" and 2.5f gives "2.50". The
        // float is widened to its exact binary value first, so 1.005f gives "1.00".
        DecimalFormat df = new DecimalFormat("0.00");
        df.setRoundingMode(RoundingMode.HALF_UP);
        return df.format(data);
    }

    /**
     * Amounts of 1000 or more show whole thousands by integer division, so 2500 gives "￥2" and the
     * remainder is dropped. Smaller amounts pass amount/1000.0 to the "0.00" pattern, so 250
     * passes 0.25.
     */
    public static String formatFenAsYuan(int currentFee) {
        String fee;
        if (currentFee >= 1000) {
            fee = "￥" + currentFee / 1000;
        } else {
            fee = "￥" + StringUtils.formatWithPattern("0.00", currentFee / 1000.0);
        }
        return fee;
    }

    // 为 null、空白或 "null" 时返回 true
    public static boolean isNullOrBlank(String text) {
        return text == null || "".equalsIgnoreCase(text.trim()) || "null".equalsIgnoreCase(text.trim());
    }

    /**
     * Same branches and arithmetic as formatFenAsYuan, so both return equal strings for every
     * input.
     */
    public static String formatFenAsYuanAlt(int currentFee) {
        String fee;
        if (currentFee >= 1000) {
            fee = "￥" + currentFee / 1000;
        } else {
            fee = "￥" + StringUtils.formatWithPattern("0.00", currentFee / 1000.0);
        }
        return fee;
    }

    /**
     * Thresholds step by 1000 with suffixes M, G and T, and integer division truncates: 1500 gives
     * "1G" and 2,500,000 gives "2T".
     */
    public static String formatBytesCoarse(long bytes) {
        //保留整数
        String result;
        if (bytes >= 1000000L) {
            result = bytes / 1000L / 1000L + "T";
        } else if (bytes >= 1000L) {
            result = bytes / 1000L + "G";
        } else {
            result = bytes + "M";
        }
        return result;
    }

    /**
     * Same scheme starting one unit lower, from K to T: 999 gives "999K", 1500 gives "1M" and
     * 2,000,000,000 gives "2T".
     */
    public static String formatBytes(long bytes) {
        //保留整数
        String result;
        if (bytes >= 1000000000L) {
            result = bytes / 1000L / 1000L / 1000L + "T";
        } else if (bytes >= 1000000L) {
            result = bytes / 1000L / 1000L + "G";
        } else if (bytes >= 1000L) {
            result = bytes / 1000L + "M";
        } else {
            result = bytes + "K";
        }
        return result;
    }

    /**
     * Writes content as UTF-8 into the app's private files directory, replacing any file of that
     * name; path must be a plain file name for openFileOutput. IO errors are printed and
     * swallowed, so the caller gets no failure signal.
     */
    public static void saveStringToFile(String path, String content) {
        FileOutputStream outputStream = null;
        try {
            outputStream = AppUtils.getContext().openFileOutput(path, AppUtils.getContext().MODE_PRIVATE);
            byte[] buffer = content.getBytes("UTF-8");
            outputStream.write(buffer);
            Logger.getInstance().debug("saveStringToFile:   -> ");
            outputStream.flush();
            outputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closes the stream when write or flush throws before the explicit close.
            CloseUtils.closeQuietly(outputStream);
        }
    }

    /**
     * Returns prefix plus the last 8 characters; for example, "ABCDEFGHIJ" gives prefix +
     * "CDEFGHIJ". An empty id, or one shorter than 8, gives "" without the prefix.
     */
    public static String prefixLast8(String prefix, String deviceId) {
        if (TextUtils.isEmpty(deviceId)) return "";

        String modelSuffix = "";
        if (deviceId.length() >= 8) //取最后8位
            modelSuffix = prefix + deviceId.substring(deviceId.length() - 8, deviceId.length());
        return modelSuffix;
    }

    /**
     * Returns true only when serverVersion is newer; an empty input or a different number of
     * dotted parts gives false. Leading parts that are not digits on both sides are skipped, but
     * the last part must be digits on both sides or the result is false.
     */
    public static boolean isVersionOlder(String currentVersion, String serverVersion) {
        if (TextUtils.isEmpty(currentVersion) || TextUtils.isEmpty(serverVersion)) return false;

        String[] headSplit = currentVersion.split("\\.");
        String[] serverSplit = serverVersion.split("\\.");

        //不是标准格式的版本号一律不检测升级O(∩_∩)O
        if (headSplit.length != serverSplit.length) return false;

        // Parts are compared from the first; the first numeric part that differs decides.
        for (int i = 0; i < headSplit.length - 1; i++) {
            if (StringUtils.isDigits(headSplit[i]) && StringUtils.isDigits(serverSplit[i])) {
                int current = Integer.parseInt(headSplit[i]), server = Integer.parseInt(serverSplit[i]);
                if (current != server) return current < server;
            }
        }

        // "1.2.9" vs "1.3.0" returns true at the second part. "1.2.3" vs "1.2.10" reaches here and
        // compares 3 < 10 numerically, giving true; equal versions give false.
        String currentSuffix = headSplit[headSplit.length - 1];
        String serverSuffix = serverSplit[serverSplit.length - 1];
        if (!StringUtils.isDigits(currentSuffix) || !StringUtils.isDigits(serverSuffix))
            return false;

        return Integer.parseInt(currentSuffix) < Integer.parseInt(serverSuffix);
    }

    /**
     * Reads the whole private file in 1 KB chunks and decodes it as UTF-8; a missing file or read
     * error returns "" rather than null.
     */
    public static String readStringFromFile(String path) {
        StringBuilder sb = new StringBuilder();
        try {
            FileInputStream fis = AppUtils.getContext().openFileInput(path);
            BufferedInputStream bis = new BufferedInputStream(fis);
            byte[] buf = new byte[1024]; // 缓冲池占用的空间[1KB]
            int readLen = 0; // 读取缓冲的长度
            ByteArrayOutputStream content = new ByteArrayOutputStream();
            while ((readLen = fis.read(buf)) > 0) {
                content.write(buf, 0, readLen);
            }
            sb.append(new String(content.toByteArray(), "UTF-8"));
            Logger.getInstance().debug("getStringFromFile:   -> \n" + sb.toString());
            fis.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * Same as prefixLast8, with the oemname string resource as the prefix.
     */
    public static String prefixOemName(String deviceId) {
        if (TextUtils.isEmpty(deviceId)) return "";
        String modelSuffix = "";
        if (deviceId.length() >= 8) //取最后8位
            modelSuffix = AppUtils.getContext().getString(R.string.oemname) + deviceId.substring(deviceId.length() - 8);
        return modelSuffix;
    }

    /**
     * Generalizes prefixOemName to the last len characters, so len 8 gives the same result; an id
     * shorter than len gives "".
     */
    public static String prefixOemNameLen(String deviceId, int len) {
        if (TextUtils.isEmpty(deviceId)) return "";
        String modelSuffix = "";
        if (deviceId.length() >= len) //取最后len位
            modelSuffix = AppUtils.getContext().getString(R.string.oemname) + deviceId.substring(deviceId.length() - len);
        return modelSuffix;
    }

    /**
     * Builds a two-unit label from whole seconds, using the largest unit the duration strictly
     * exceeds, and sizes each unit word at 36 px with AbsoluteSizeSpan while the digits keep the
     * view's size. The lower unit is truncated, not rounded.
     */
    public static SpannableStringBuilder formatDurationSpans(int durationSeconds) {
        SpannableStringBuilder savingBuilder = null;

        int fontSize = 36;
        String topUnit0 = "";
        String bottomUnit0 = "";
        // The test is strict, so exactly 86400 seconds falls to the hour branch and shows
        // "24小时0分". For example, 90061 s gives 1 day with remainder 3661, which is 1 hour, so
        // "1天1小时"; the leftover 61 seconds are dropped.
        if (durationSeconds > 24 * 3600) {
            int topWhole = durationSeconds / 24 / 3600;
            int topRemainder = durationSeconds % (24 * 3600);
            int bottomWhole = topRemainder / 3600;
            topUnit0 = topWhole + "天";
            bottomUnit0 = bottomWhole + "小时";
            savingBuilder = new SpannableStringBuilder(topUnit0);
            savingBuilder.setSpan(
                    new AbsoluteSizeSpan(fontSize), topUnit0.length() - 1, topUnit0.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            savingBuilder.append(bottomUnit0);
            // The span ends at the full text length and starts 2 back, because "小时" is two
            // characters, while the day word needs only 1.
            savingBuilder.setSpan(
                    new AbsoluteSizeSpan(fontSize), topUnit0.length() + bottomUnit0.length() - 2, topUnit0.length() + bottomUnit0.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else if (durationSeconds > 3600) {
            int topWhole = durationSeconds / 3600;
            int topRemainder = durationSeconds % 3600;
            int bottomWhole = topRemainder / 60;
            topUnit0 = topWhole + "小时";
            bottomUnit0 = bottomWhole + "分";
            savingBuilder = new SpannableStringBuilder(topUnit0);
            // The start backs off 2 to cover "小时", the only two-character unit; the minute and
            // second words each cover 1.
            savingBuilder.setSpan(
                    new AbsoluteSizeSpan(fontSize), topUnit0.length() - 2, topUnit0.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            savingBuilder.append(bottomUnit0);
            savingBuilder.setSpan(
                    new AbsoluteSizeSpan(fontSize), topUnit0.length() + bottomUnit0.length() - 1, topUnit0.length() + bottomUnit0.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else if (durationSeconds > 60) {
            int topWhole = durationSeconds / 60;
            int topRemainder = durationSeconds % 60;
            int bottomWhole = topRemainder;
            topUnit0 = topWhole + "分";
            bottomUnit0 = bottomWhole + "秒";
            savingBuilder = new SpannableStringBuilder(topUnit0);
            savingBuilder.setSpan(
                    new AbsoluteSizeSpan(fontSize), topUnit0.length() - 1, topUnit0.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            savingBuilder.append(bottomUnit0);
            savingBuilder.setSpan(
                    new AbsoluteSizeSpan(fontSize), topUnit0.length() + bottomUnit0.length() - 1, topUnit0.length() + bottomUnit0.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            // Durations up to and including 60 seconds, and zero or negative values, show seconds
            // only; for example, 60 gives "60秒".
            topUnit0 = durationSeconds + "秒";
            bottomUnit0 = "";
            savingBuilder = new SpannableStringBuilder(topUnit0);
            savingBuilder.setSpan(
                    new AbsoluteSizeSpan(fontSize), topUnit0.length() - 1, topUnit0.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return savingBuilder;
    }
}
