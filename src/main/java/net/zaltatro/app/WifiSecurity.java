package net.zaltatro.app;

/**
 * Security settings of a Wi-Fi network that the app joins by itself.
 */
public class WifiSecurity {

    /**
     * Key management of the network; KEY_WPA is a WPA/WPA2 pre-shared key.
     */
    public enum KeyType {
        KEY_WPA
    }
}
