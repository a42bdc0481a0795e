package net.zaltatro.app.helper;

import android.net.wifi.WifiConfiguration;

import net.zaltatro.app.WifiSecurity;

/**
 * Builds the WifiConfiguration handed to WifiManager.addNetwork for a hot-spot the app joins by
 * itself.
 */
public class WifiConfigHelper {

    private static WifiConfigHelper instance;

    public static WifiConfigHelper getInstance() {
        synchronized (WifiConfigHelper.class) {
            if (instance == null) {
                instance = new WifiConfigHelper();
            }
            return instance;
        }
    }

    /**
     * SSID and key are wrapped in double quotes, as WifiManager expects for plain text.
     *
     * @param ssid     network name
     * @param password pre-shared key
     * @param hidden   true when the network does not broadcast its SSID
     * @param keyType  key management of the network
     * @return the configuration to add
     */
    public WifiConfiguration createConfig(String ssid, String password, boolean hidden,
                                          WifiSecurity.KeyType keyType) {
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"" + ssid + "\"";
        config.hiddenSSID = hidden;
        switch (keyType) {
            case KEY_WPA:
                config.preSharedKey = "\"" + password + "\"";
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
                config.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
                config.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
                config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
                config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
                config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
                config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
                config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
                config.status = WifiConfiguration.Status.ENABLED;
                break;
            default:
                break;
        }
        return config;
    }
}
