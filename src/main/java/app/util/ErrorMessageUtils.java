/*
 * Turns a Throwable into a user-facing message. Common network, I/O, null and JSON failures map to
 * resource strings. A throwable whose text carries an error code is returned as its own text.
 */
package app.util;

import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.json.JSONException;

import net.zaltatro.shanyu.R;

public class ErrorMessageUtils {

    public static String getErrorMessage(Throwable e) {
        String error = e.toString();
        // A throwable whose toString (class name plus message) contains "errorCode" is returned
        // raw, ahead of any type check.
        if (error.contains("errorCode")) {
            return error;
        }
        // UnknownHostException and SocketTimeoutException are IOExceptions, so they have to be
        // tested before the general IOException branch.
        if (e instanceof UnknownHostException) {
            return AppUtils.getContext().getString(R.string.base_exception_unknow_host);
        } else if (e instanceof SocketException) {
            return AppUtils.getContext().getString(R.string.base_exception_socket);
        } else if (e instanceof SocketTimeoutException) {
            return AppUtils.getContext().getString(R.string.base_exception_socket_timeout);
        } else if (e instanceof IOException) {
            return AppUtils.getContext().getString(R.string.base_exception_io);
        } else if (e instanceof NullPointerException) {
            return AppUtils.getContext().getString(R.string.base_exception_nullpointer);
        } else if (e instanceof JSONException) {
            return AppUtils.getContext().getString(R.string.base_exception_json);
        } else {
            return AppUtils.getContext().getString(R.string.base_exception);
        }
    }

}
