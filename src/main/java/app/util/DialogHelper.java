/*
 * Shares one tip dialog across the app. init inflates the dialog_tip layout for an activity and
 * builds the AlertDialog. Each show method fills in the message and button texts, records a
 * position and displays the dialog at 80% of the screen width. A button click dismisses it and
 * passes that position to the registered DialogListener. Show methods return without effect until
 * init has run, and release drops the dialog and views so init is needed again.
 */
package app.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import net.zaltatro.shanyu.R;

public class DialogHelper implements View.OnClickListener {

    public static final String TAG = DialogHelper.class.getSimpleName();

    /**
     * 按钮点击事件监听回调接口
     */
    public interface DialogListener {
        /**
         * 确定按钮被点击
         */
        void onPositiveClick(int position);

        /**
         * 取消按钮被点击
         */
        void onNegativeClick(int position);
    }

    /**
     * Singleton holder; getInstance creates it lazily under the class lock.
     */
    public static DialogHelper instance = null;
    public AlertDialog dialog;
    public View dividerView;
    public TextView messageView;
    public Button positiveButton, negativeButton;
    /**
     * Captured once in init and read by setWidthRatio for the screen width.
     */
    public DisplayMetrics displayMetrics = null;
    public DialogListener listener;
    /**
     * Handed back to the listener on click; showWithPositiveText sets it to -1.
     */
    public int position = -1;

    public static DialogHelper getInstance() {
        synchronized (DialogHelper.class) {
            if (instance == null) {
                instance = new DialogHelper();
            }
        }
        return instance;
    }

    public void init(Activity activity) {
        displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        View view = View.inflate(activity, R.layout.dialog_tip, null);

        messageView = (TextView) view.findViewById(R.id.tv_msg);
        positiveButton = (Button) view.findViewById(R.id.btn_positive);
        negativeButton = (Button) view.findViewById(R.id.btn_negative);
        dividerView = (View) view.findViewById(R.id.view_line2);

        positiveButton.setOnClickListener(this);
        negativeButton.setOnClickListener(this);

        // Cancelable, so the back key closes the dialog without any listener call.
        dialog = new AlertDialog.Builder(activity, 0).setView(view)
                .setCancelable(true).create();
    }

    public void dismiss() {
        if (null != dialog && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Makes all four views visible again, undoing the hidden negative button and divider left by a
     * single-button show.
     */
    public final void showViews() {
        if (null != messageView && null != positiveButton && null != negativeButton
                && null != dividerView) {
            messageView.setVisibility(View.VISIBLE);
            positiveButton.setVisibility(View.VISIBLE);
            negativeButton.setVisibility(View.VISIBLE);
            dividerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // The dialog is dismissed before the listener runs, so the listener can show it again with
        // new content.
        int id = v.getId();
        if (id == R.id.btn_positive) {
            dialog.dismiss();
            if (null != listener) {
                listener.onPositiveClick(position);
            }
        } else if (id == R.id.btn_negative) {
            dialog.dismiss();
            if (null != listener) {
                listener.onNegativeClick(position);
            }
        }
    }

    public void setMessage(String txt) {
        // Guarded on dialog rather than messageView; init sets both and release clears both.
        if (null != dialog) {
            messageView.setText(txt);
        }
    }

    public void showWithPositiveText(String msg, String positive) {
        if (null == dialog) {
            return;
        }
        // A dialog that is already showing is dismissed and then shown again with the new content.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        showViews();
        // An empty text keeps whatever label the positive button last had.
        if (!android.text.TextUtils.isEmpty(positive)) {
            positiveButton.setText(positive);
        }
        position = -1;
        messageView.setText(msg);
        // Single-button layout: the negative button and divider are hidden after showViews made
        // them visible.
        negativeButton.setVisibility(View.GONE);
        dividerView.setVisibility(View.GONE);
        dialog.show();
        // Width is applied to the shown dialog's window; 0.8 of a 1080-pixel-wide screen gives 864
        // pixels.
        setWidthRatio(0.8f);
    }

    public void showWithPosition(String msg, int pos) {
        if (null == dialog) {
            return;
        }
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        showViews();
        position = -1;
        position = pos;
        messageView.setText(msg);
        dialog.show();
        setWidthRatio(0.8f);
    }

    public void showWithPositionAndButtons(String msg, int pos, String positiveButtonText,
            String negativeButtonText) {
        if (null == dialog) {
            return;
        }
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        showViews();
        position = pos;
        // Both labels are set as given, without the empty-text check the single-button variants
        // use.
        positiveButton.setText(positiveButtonText);
        negativeButton.setText(negativeButtonText);
        messageView.setText(msg);
        dialog.show();
        setWidthRatio(0.8f);
    }

    public void showWithPositionAndText(String msg, int pos, String positive) {
        if (null == dialog) {
            return;
        }
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        showViews();
        if (!android.text.TextUtils.isEmpty(positive)) {
            positiveButton.setText(positive);
        }
        // Unlike showWithPositiveText, the caller's position is kept for the click callback.
        position = pos;
        messageView.setText(msg);
        negativeButton.setVisibility(View.GONE);
        dividerView.setVisibility(View.GONE);
        dialog.show();
        setWidthRatio(0.8f);
    }

    /**
     * Keeps displayMetrics and the singleton itself; show methods return early until init runs
     * again.
     */
    public void release() {
        if (null != dialog && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
        messageView = null;
        positiveButton = null;
        negativeButton = null;
        dividerView = null;
        if (null != listener) {
            listener = null;
        }
    }

    /**
     * 输入的Ratio必须小于1.0，才有效
     */
    public final void setWidthRatio(float Ratio) {
        if (null == dialog || null == dialog.getWindow()) {
            Log.e(TAG, "setWidth getwidow null");
            return;
        }
        // Ratios of 1 or more leave the window at its current width.
        if (Ratio >= 1.0f) {
            return;
        }
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // displayMetrics comes from init, so the width follows the screen size at that time.
        params.width = (int) (displayMetrics.widthPixels * Ratio);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(params);
    }

    public void setListener(DialogListener listener) {
        this.listener = listener;
    }
}
