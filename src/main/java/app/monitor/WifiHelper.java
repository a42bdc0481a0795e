/*
 * Wraps the system WifiManager, taken from the application context, to report whether Wi-Fi is on
 * and the current connection's signal strength. It also reports the frequency and channel of a
 * network found by SSID in the last scan results. Each query method checks the Wi-Fi state
 * permission and returns -1 when it is missing. Each also fetches the manager again if the field
 * is null.
 */
package app.monitor;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import app.util.AppUtils;
import app.util.Permissions;

import java.util.List;

/**
 * WifiHelper 
 * 
 */
public class WifiHelper {
    
    public static final String TAG = WifiHelper.class.getSimpleName();
    
    public static WifiHelper instance;
    
    public WifiManager wifiManager = null;
    
    public static WifiHelper getInstance() {
        synchronized (WifiHelper.class) {
            if (instance == null) {
                instance = new WifiHelper();
            }
        }
        return instance;
    }
    
    public WifiHelper() {
        wifiManager = (WifiManager) AppUtils.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }
    
    public boolean isWifiEnabled() {
        if (wifiManager == null) {
            wifiManager = (WifiManager) AppUtils.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        }
        return wifiManager.isWifiEnabled();
    }
    
    public int getRssi(String ssid) {
        if (!Permissions.hasWifiStatePermission()) {
            Log.e(TAG, "it has access wifi state permission ?");
            return -1;
        }
        
        if (wifiManager == null) { 
            wifiManager = (WifiManager) AppUtils.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        }
        
        // Signal strength of the current connection in dBm.
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();  
        if (wifiInfo == null) {
            return -1;
        }
        return wifiInfo.getRssi();//不用转换，RSSI本身就是负数  
    }
    
    public int getChannel(String ssid) {
        if (!Permissions.hasWifiStatePermission()) {
            Log.e(TAG, "it has access wifi state permission ?");
            return -1;
        }
        
        if (wifiManager == null) { 
            wifiManager = (WifiManager) AppUtils.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        }
        
        // The result is 0 both when no scan result matches and when the frequency lies outside the
        // bands mapped below; -1 comes only from a missing permission.
        int channel = 0;
        int frequency = getFrequency(ssid);
        if (frequency != -1) {
            channel = frequencyToChannel(frequency);
        }
        return channel;
    }
    
    public int getFrequency(String ssid) {
        if (!Permissions.hasWifiStatePermission()) {
            Log.e(TAG, "it has access wifi state permission ?");
            return -1;
        }
        
        if (wifiManager == null) { 
            wifiManager = (WifiManager) AppUtils.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        }
        
        // Uses the results of the most recent system scan without starting a new one; the first
        // SSID that matches, ignoring case, wins, and -1 means no match.
        List<ScanResult> scanResults = wifiManager.getScanResults();
        if (scanResults == null) {
            return -1;
        }
        for(ScanResult result : scanResults) {
            if(AppUtils.isLogEnabled()) {
                Log.d(TAG, "wifi scan result -> " + result.toString());
            }
            if(result.SSID.equalsIgnoreCase(ssid)) {
                return result.frequency;
            }
        }
        return -1;
    }
    
    public final int frequencyToChannel(int freq) {
        if (freq >= 2412 && freq <= 2484) {
            // 2484 MHz is channel 14 and sits off the 5 MHz grid; the rest of the band counts from
            // 2412 as channel 1, so 2437 gives 25 / 5 + 1 = 6.
            if (freq == 2484) {
                return 14;
            }
            return (freq - 2412) / 5 + 1;
        }
        if (freq >= 5170 && freq <= 5825) {
            // 5 GHz channels are numbered from 5170 MHz as 34 in 5 MHz steps: 5180 gives 36 and
            // 5825 gives 165. Frequencies outside both ranges return 0.
            return (freq - 5170) / 5 + 34;
        }
        return 0;
    }
}
