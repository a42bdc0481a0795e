package util.logging.config;

import android.util.Log;

import org.xutils.x;

/**
 * Log level of the cloud SDK (xUtils), as an Android log priority (Log.VERBOSE 2 to Log.ASSERT 7).
 * The SDK writes its debug output only when the level lets DEBUG messages through.
 */
public class LogConfig {

    public static int level = Log.INFO;

    public static void setLevel(int level) {
        LogConfig.level = level;
        x.Ext.setDebug(level <= Log.DEBUG);
    }
}
