package app.util;

import android.text.TextUtils;

import java.text.DecimalFormat;

import net.zaltatro.shanyu.R;

public class StringUtils {

    /**
     * determines whether a string consists of only letters ,assumes that the string is non-null
     * 
     * @return true if the string consists of only letters otherwise returns false
     */
    public static boolean isLetters(String value) {
        // An empty string returns false, because "+" needs at least one character; the same holds
        // in isDigits.
        return value.matches("[a-zA-Z]+");
    }

    /**
     * determines whether a string consists of only 0~9,assumes that the string is non-null
     * 
     * @return true if the string consists of only 0~9 otherwise returns false
     */
    public static boolean isDigits(String value) {
        return value.matches("[0-9]+");
    }

    /**
     * Check whether the string contains Chinese characters
     */
    public static boolean containsChinese(String s) {
        // Basic CJK Unified Ideographs range, tested one char at a time.
        String pat = "[\u4e00-\u9fa5]";
        for (int i = 0; i < s.length(); i++) {
            String str = String.valueOf(s.charAt(i));
            if (str.matches(pat)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Maps keypad digits to upper-case letter classes, e.g. "23" gives "[ABC][DEF]". Empty input,
     * or any character outside 2-9, gives "".
     */
    public static String t9ToRegex(String t9) {
        boolean matches = t9.matches("[2-9]+");
        if (!matches) {
            // t9 string is invalid
            return "";
        }
        String regex = "";
        for (int i = 0; i < t9.length(); i++) {
            switch (t9.charAt(i)) {
                case '2':
                    regex += "[ABC]";
                    break;
                case '3':
                    regex += "[DEF]";
                    break;
                case '4':
                    regex += "[GHI]";
                    break;
                case '5':
                    regex += "[JKL]";
                    break;
                case '6':
                    regex += "[MNO]";
                    break;
                case '7':
                    regex += "[PQRS]";
                    break;
                case '8':
                    regex += "[TUV]";
                    break;
                case '9':
                    regex += "[WXYZ]";
                    break;

                default:
                    break;
            }
        }
        return regex;
    }

    /**
     * @return ip like "xxx.xxx.xxx.xxx", built from the lowest byte first
     */
    public static String longToIp(long longIp) {

        int[] ip = new int[] { (int) (longIp >> 24 & 0xFF), (int) (longIp >> 16 & 0xFF),
                (int) (longIp >> 8 & 0xFF), (int) (longIp & 0xFF) };
        StringBuilder sb = new StringBuilder();

        sb.append(Integer.toString(ip[3])).append(".").append(Integer.toString(ip[2])).append(".")
                .append(Integer.toString(ip[1])).append(".").append(Integer.toString(ip[0]));

        return sb.toString();

    }

    /**
     * format number ,round; returns "0" for negative counts
     */
    public static String formatCount(int count) {

        if (count < 0) {
            return "0";
        } else if (count >= 1000 * 1000) {
            double gCount = (1.0d * count / 1000) / 1000;
            return formatWithPattern("0.00", gCount) + " G";
        } else if (count >= 1000) {
            double mCount = 1.0d * count / 1000;
            return formatWithPattern("0.00", mCount) + " M";
        } else {
            return count + " K";
        }
    }

    /**
     * 设置格式保留
     * 
     * @param partten 格式
     * @param arg 数字
     */

    public static String formatWithPattern(String partten, long arg) {
        DecimalFormat df = new DecimalFormat(partten);
        return df.format(arg);
    }

    public static String formatWithPattern(String partten, double arg) {
        DecimalFormat df = new DecimalFormat(partten);
        return df.format(arg);
    }

    /**
     * 将时间长度转换为小时，分钟，秒的形式
     * 
     * @param seconds 秒
     */

    public static String formatDuration(int seconds) {
        if (seconds < 0) {
            return "0";
        }

        String value = "";

        if (seconds >= 3600) {

            value = (seconds / 3600) + AppUtils.getContext().getString(R.string.base_unit_hour);
            // The compound assignment leaves only the remainder below one hour in seconds, which
            // the seconds part on the next line relies on.
            value += ((seconds %= 3600) / 60) != 0 ? seconds / 60
                    + AppUtils.getContext().getString(R.string.base_unit_minute) : "";
            value += (seconds % 60) != 0 ? seconds % 60
                    + AppUtils.getContext().getString(R.string.base_unit_second) : "";
            return value;
        }

        if (seconds >= 60) {

            value = seconds / 60 + AppUtils.getContext().getString(R.string.base_unit_minute);
            value += (seconds % 60) != 0 ? seconds % 60
                    + AppUtils.getContext().getString(R.string.base_unit_second) : "";

            return value;
        }

        return seconds + AppUtils.getContext().getString(R.string.base_unit_second);
    }

    /**
     * Returns a part of the string
     */

    public static String takeLast(String source, int count) {
        if (TextUtils.isEmpty(source)) {
            return "";
        }
        return source.length() >= count ? source.substring(source.length() - count) : source;
    }
}
