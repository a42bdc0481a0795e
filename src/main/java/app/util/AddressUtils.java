/*
 * Validates strings as digit runs, signed decimals, phone numbers, IPv4 addresses and private IPv4
 * ranges; every check returns false on null or empty input rather than throwing.
 */
package app.util;

import android.text.TextUtils;
import android.util.Patterns;

import java.util.regex.Pattern;

/**
 * Checks on numbers and addresses typed or received as text.
 */
public class AddressUtils {

    public static final Pattern IPV4 = Pattern.compile(
            "^((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)$");

    //整串是否匹配正则
    public static boolean matches(String regex, String text) {
        if (text == null) {
            return false;
        }
        return Pattern.matches(regex, text);
    }

    //是否全为数字
    public static boolean isNumeric(String text) {
        return !TextUtils.isEmpty(text) && matches("[0-9]+", text);
    }

    //是否为数（可带负号和小数部分）
    public static boolean isNumber(String text) {
        // Accepts -12 and 3.5; rejects "3.", ".5" and "+1".
        return !TextUtils.isEmpty(text) && matches("-?[0-9]+(\\.[0-9]+)?", text);
    }

    //是否为电话号码
    public static boolean isPhoneNumber(CharSequence text) {
        return !TextUtils.isEmpty(text) && Patterns.PHONE.matcher(text).matches();
    }

    //是否为合法的IPv4地址
    public static boolean isValidIp(String ip) {
        return !TextUtils.isEmpty(ip) && IPV4.matcher(ip).matches();
    }

    //是否为内网地址：10.0.0.0/8、172.16.0.0/12、192.168.0.0/16
    public static boolean isIntranetIp(String ip) {
        // Validating first guarantees four numeric octets, so the split and the parseInt calls
        // cannot fail.
        if (!isValidIp(ip)) {
            return false;
        }
        String[] parts = ip.split("\\.");
        int first = Integer.parseInt(parts[0]);
        int second = Integer.parseInt(parts[1]);
        return first == 10
                || (first == 172 && second >= 16 && second <= 31)
                || (first == 192 && second == 168);
    }
}
