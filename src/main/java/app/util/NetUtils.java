/*
 * Reads the phone's network state through the ConnectivityManager and WifiManager obtained from
 * AppUtils' context. Most queries start from getActiveNetworkInfo and answer "" when a manager,
 * the active network or a connection is missing; getNetType answers "0" instead. getNetworkType
 * builds on getNetType, getActiveNetworkName on getWifiName, and getGatewayIp on intToIp.
 * getPhoneMac tries WifiInfo first and then falls back to the wlan0 network interface.
 */
package app.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Network state of the phone, read from the system connectivity and Wi-Fi services.
 */
public class NetUtils {

    public static ConnectivityManager getConnectivityManager() {
        return (ConnectivityManager) AppUtils.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public static WifiManager getWifiManager() {
        // Taken from the application context so the manager does not keep a reference to an
        // activity context.
        return (WifiManager) AppUtils.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    //当前活动网络
    public static NetworkInfo getActiveNetworkInfo() {
        ConnectivityManager manager = getConnectivityManager();
        // Null when the service is unavailable or when there is no active network.
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    //网络是否可用
    public static boolean isNetworkAvailable() {
        NetworkInfo info = getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    //是否连接WiFi
    public static boolean isWifiConnected() {
        NetworkInfo info = getActiveNetworkInfo();
        // Only the active network is checked, so a Wi-Fi link that is up but not the active
        // network gives false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * 网关ip，即WiFi DHCP下发的网关地址（设备的地址）。
     */
    public static String getGatewayIp() {
        WifiManager wifiManager = getWifiManager();
        if (wifiManager == null) {
            return "";
        }
        DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
        if (dhcpInfo == null) {
            return "";
        }
        // DhcpInfo.gateway is a packed int, which intToIp turns into dotted form.
        return intToIp(dhcpInfo.gateway);
    }

    //DhcpInfo中的地址是小端序
    public static String intToIp(int ip) {
        return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 24) & 0xFF);
    }

    /**
     * 当前WiFi名称（去掉引号的SSID），未连接WiFi时为空。
     */
    public static String getWifiName() {
        WifiManager wifiManager = getWifiManager();
        if (wifiManager == null) {
            return "";
        }
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // The system reports UNKNOWN_SSID when the name is not available; that case is treated the
        // same as having no Wi-Fi.
        if (wifiInfo == null || wifiInfo.getSSID() == null || WifiManager.UNKNOWN_SSID.equals(wifiInfo.getSSID())) {
            return "";
        }
        // Removes every double quote, including any that are part of the name itself.
        return wifiInfo.getSSID().replace("\"", "");
    }

    /**
     * 当前活动网络的名称：WiFi时为SSID，移动网络时为接入点名称。
     */
    public static String getActiveNetworkName() {
        NetworkInfo info = getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return getWifiName();
        }
        // Any non-Wi-Fi network takes its name from getExtraInfo with quotes removed, or "" when
        // there is none.
        return info.getExtraInfo() == null ? "" : info.getExtraInfo().replace("\"", "");
    }

    /**
     * 移动网络类型："2G"、"3G"、"4G"、"5G"，不是移动网络或类型未知时为"0"。
     */
    public static String getNetType() {
        NetworkInfo info = getActiveNetworkInfo();
        if (info == null || !info.isConnected() || info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return "0";
        }
        // Unlisted subtypes, including unknown ones, fall to default and return "0"; IWLAN is
        // counted as 4G.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return "3G";
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return "4G";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5G";
            default:
                return "0";
        }
    }

    /**
     * 网络类型："WiFi"，或移动网络的"2G"、"3G"、"4G"、"5G"，无网络时为空。
     */
    public static String getNetworkType() {
        NetworkInfo info = getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "WiFi";
        }
        String type = getNetType();
        // A connected network that is neither Wi-Fi nor a known mobile subtype ends up here as "".
        return "0".equals(type) ? "" : type;
    }

    /**
     * 手机WiFi网卡的mac，取不到时为空。
     */
    public static String getPhoneMac() {
        WifiManager wifiManager = getWifiManager();
        if (wifiManager != null) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            // 6.0起系统对应用只返回固定值02:00:00:00:00:00
            if (wifiInfo != null && !TextUtils.isEmpty(wifiInfo.getMacAddress())
                    && !"02:00:00:00:00:00".equals(wifiInfo.getMacAddress())) {
                return wifiInfo.getMacAddress();
            }
        }
        try {
            // The fallback path. Any failure while listing interfaces is caught below and gives
            // "".
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface networkInterface : interfaces) {
                if (!"wlan0".equalsIgnoreCase(networkInterface.getName())) {
                    continue;
                }
                byte[] address = networkInterface.getHardwareAddress();
                if (address == null || address.length == 0) {
                    // Returns as soon as wlan0 is found without an address; later interfaces are
                    // not checked.
                    return "";
                }
                StringBuilder builder = new StringBuilder();
                for (byte b : address) {
                    // %X formats a byte as an unsigned value, so bytes AC DE 48 00 11 22 become
                    // "AC:DE:48:00:11:22" in upper case.
                    builder.append(String.format(Locale.US, "%02X:", b));
                }
                // Drops the trailing colon left after the last byte.
                builder.deleteCharAt(builder.length() - 1);
                return builder.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
