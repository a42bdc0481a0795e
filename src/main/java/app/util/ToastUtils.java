/*
 * Shows short messages through a single reused Toast and cancels it 5 seconds after the latest
 * show call. The convenience overloads resolve strings or default the context and length, then all
 * lead into show(Context, String, int).
 */
package app.util;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

public class ToastUtils {


    /**
     * new Handler() binds to the Looper of the thread that first loads this class, so that thread
     * must have one, such as the main thread.
     */
    public static Handler handler = new Handler();

    public static Toast toast;

    public static Toast getToast() {
        return toast;
    }


    public static void show(Context context, String msg, int lengthShort) {
        // Removing the pending cancel first means a timer from an earlier message cannot cut the
        // new one short.
        handler.removeCallbacks(cancelRunnable);
        if (toast != null) {
            // The reused toast keeps the context and duration it was created with, so lengthShort
            // only matters on the first call.
            toast.setText(msg);
        } else {
            toast = Toast.makeText(context, msg, lengthShort);
        }
        // cancel the toast after 5 seconds
        handler.postDelayed(cancelRunnable, 5000);
        toast.show();
    }

    public static Runnable cancelRunnable = new Runnable() {
        @Override
        public void run() {
            // The toast is never null here, because the runnable is posted only after toast has
            // been assigned.
            ToastUtils.getToast().cancel();
        }
    };

    public static void show(int resourceId) {
        String msg = AppUtils.getContext().getString(resourceId);
        show(AppUtils.getContext(), msg, Toast.LENGTH_SHORT);
    }

    public static void show(String msg) {
        show(AppUtils.getContext(), msg, Toast.LENGTH_SHORT);
    }

    public static void show(Context context, String msg) {
        show(context, msg, Toast.LENGTH_SHORT);
    }

    public static void show(Context context, int resourceId, int lengthShort) {
        // The string is resolved through the application context, not through the context that was
        // passed in.
        String msg = AppUtils.getContext().getString(resourceId);
        show(context, msg, lengthShort);
    }


    public static void show(String msg, int lengthShort) {
        show(AppUtils.getContext(), msg, lengthShort);
    }


}
