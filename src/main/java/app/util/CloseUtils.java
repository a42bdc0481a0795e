/*
 * Closes any Closeable, doing nothing for null and printing rather than rethrowing an IOException
 * from close.
 */
package app.util;

import java.io.Closeable;
import java.io.IOException;

public class CloseUtils {

    //关闭流，忽略关闭时的异常
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
