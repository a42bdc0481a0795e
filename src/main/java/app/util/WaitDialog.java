/*
 * Holds one spinner ProgressDialog through a lazily created shared instance. init must be called
 * with a Context before show or showDefault has any effect. Every method checks for a null dialog,
 * so calls made before init or after release do nothing. showDefault uses the wait message read
 * from resources during init.
 */
package app.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import net.zaltatro.shanyu.R;

public class WaitDialog {
    public static WaitDialog instance;
    public ProgressDialog dialog;
    public String waitMessage = null;

    public static WaitDialog getInstance() {
        // The null check and the creation both happen under the class lock, so only one instance
        // is ever built.
        synchronized (WaitDialog.class) {
            if (instance == null) {
                instance = new WaitDialog();
            }
            return instance;
        }
    }


    public void init(Context mContext) {
        dialog = new ProgressDialog(mContext);
        dialog.setIndeterminate(true);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // The user can dismiss the spinner with back or with a tap outside it, unless
        // setCanceledOnTouchOutside changes this later.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        // Stored for showDefault.
        waitMessage = mContext.getResources().getString(R.string.base_wait);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            dialog.create();
        }
    }

    public void show(String message) {
        if (dialog == null) {
            return;
        }

        // The message is set in both branches, so a dialog that is already showing just updates
        // its text.
        if (!dialog.isShowing()) {
            dialog.setMessage(message);
            dialog.show();
        } else {
            dialog.setMessage(message);
        }
    }

    /**
     * Unlike show, this does nothing while the dialog is already visible. An empty waitMessage
     * leaves whatever message was set last.
     */
    public void showDefault() {
        if (dialog != null && !dialog.isShowing()) {
            if (!TextUtils.isEmpty(waitMessage)) {
                dialog.setMessage(waitMessage);
            }
            dialog.show();
        }
    }


    public void dismiss() {
        if (dialog == null || !dialog.isShowing()) {
            return;
        }

        dialog.dismiss();
    }

    public void setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        }
    }

    /**
     * Set the message to be displayed in the dialog.
     */
    public void setMessage(String waitMessage) {
        if (null != dialog)
            dialog.setMessage(waitMessage);
    }

    /**
     * After release, init must be called again before the dialog can be shown.
     */
    public void release() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
