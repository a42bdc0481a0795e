package app.util;

import java.security.SecureRandom;
import java.util.Locale;

/**
 * Makes a random MAC address for phones whose own one can't be read. The first octet is marked
 * locally administered and unicast, so it can't clash with a vendor address.
 */
public class MacGenerator {

    public final SecureRandom random = new SecureRandom();

    public String generateMac() {
        byte[] mac = new byte[6];
        random.nextBytes(mac);
        mac[0] = (byte) ((mac[0] & 0xFC) | 0x02);
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < mac.length; i++) {
            if (i > 0) {
                builder.append(':');
            }
            builder.append(String.format(Locale.US, "%02X", mac[i]));
        }
        return builder.toString();
    }
}
