/*
 * Lets the user rename the device's Wi-Fi SSID and hands the accepted name back to the calling
 * screen. A click on the confirm button validates the text, and submitSsid then sends it to the
 * gateway on a background executor. The result comes back to the main thread as a Message on
 * handler: what 1 is success and carries the name, what 2 is failure and may carry error text.
 * showSuccess records the name in resultSsid, and the back button returns it under
 * "extra_device_ssid" only when a name was recorded.
 */
package net.zaltatro.uuwifi.ui.device;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import app.api.ApiClient;
import app.ui.base.BaseActivity;
import app.util.AddressUtils;
import app.util.AppUtils;
import app.util.ErrorMessageUtils;
import app.util.ExecutorUtils;
import app.util.NetUtils;
import app.util.StatusBarUtils;
import app.util.ToastUtils;
import app.util.WaitDialog;

import org.xutils.x;
import org.xutils.view.annotation.ViewInject;

import java.io.IOException;
import java.lang.ref.WeakReference;

import net.zaltatro.shanyu.R;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceAlertSSIDActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.iv_left)
    public ImageButton backButton;
    @ViewInject(R.id.tv_title)
    public TextView            titleView;
    @ViewInject(R.id.ev_ssid_name)
    public EditText editSsid;
    @ViewInject(R.id.btn_ensure)
    public Button btnEnsure;
    /**
     * Created when the activity is constructed on the main thread, so its messages run there. It
     * holds the activity only through a weak reference.
     */
    public ActivityHandler handler = new ActivityHandler(this);
    /**
     * Last SSID the gateway accepted on this screen; null until the first success.
     */
    public String resultSsid = null;

    @Override
    public void initViewState() {

    }

    @Override
    public void initData() {
        backButton.setOnClickListener(this);
        btnEnsure.setOnClickListener(this);
    }

    @Override
    public void setUpContentView(Bundle arguments) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.colorTitleColor));
        }
        setContentView(R.layout.activity_alert_ssidname);
        // Fills the @ViewInject fields, which are null before this call; the methods that set
        // listeners and text depend on it.
        x.view().inject(this);
    }

    @Override
    public void initViews(Bundle arguments) {
        backButton.setImageResource(R.drawable.icon_common_back);
        titleView.setText(R.string.activity_device_ssid_title);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                // Only a non-empty recorded name produces RESULT_OK with data; otherwise the
                // activity finishes without setting a result.
                if (!TextUtils.isEmpty(resultSsid)) {
                    Intent resultData = new Intent();
                    resultData.putExtra("extra_device_ssid", resultSsid);
                    setResult(Activity.RESULT_OK, resultData);
                }
                finish();
                break;
            case R.id.btn_ensure:
                validateAndSubmit();
                break;
            default:
                break;
        }
    }

    /**
     * Checks run in order: the trimmed length must be 5 to 15 inclusive, then AddressUtils.matches
     * tests the text against a pattern of letters, digits, underscore and hyphen. For example
     * "home" (4 characters) stops at the length check, while "my_wifi-5" (9 characters) goes on to
     * the pattern check.
     */
    public final void validateAndSubmit() {
        String ssidName = editSsid.getText().toString().trim();
        if (ssidName.length() < 5 || ssidName.length() > 15) {
            ToastUtils.show(getString(R.string.ssid_name_length));
            return;
        }
        if (!AddressUtils.matches("[A-Za-z0-9_-]*", ssidName)) {
            ToastUtils.show(getString(R.string.ssid_name_illegitimate));
            return;
        }
        submitSsid(ssidName);
    }

    public final void submitSsid(final String ssidName) {
        // The wait dialog is shown first, and ActivityHandler dismisses it when any result message
        // is handled.
        WaitDialog.getInstance().showDefault();
        if (TextUtils.isEmpty(ssidName)) {
            ToastUtils.show(this, getString(R.string.ssid_not_empty));
            return;
        }
        // Cleared before the request so that a failed retry does not return an earlier name.
        resultSsid = null;
        ExecutorUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Runs off the main thread. A null reply becomes a what-2 message whose text
                    // is the callback_empty string.
                    String data = ApiClient.getInstance().setVpxSsidName(NetUtils.getGatewayIp(), ssidName);
                    if (data == null) {
                        data = AppUtils.getContext().getString(R.string.callback_empty);
                        getHandler(DeviceAlertSSIDActivity.this).obtainMessage(2, data).sendToTarget();
                        return;
                    }
                    JSONObject jsonObject = new JSONObject(data);
                    int code = jsonObject.getInt("code");
                    // A "code" of 200 or 0 counts as success. Any other code sends what 2 with no
                    // object, and showFailure turns that into its default text. A body that is not
                    // JSON or has no "code" lands in the JSONException branch.
                    if (code == 200 || code == 0) {
                        getHandler(DeviceAlertSSIDActivity.this).obtainMessage(1, ssidName).sendToTarget();
                    } else {
                        getHandler(DeviceAlertSSIDActivity.this).obtainMessage(2).sendToTarget();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // I/O and JSON errors both reach the user as a what-2 message with the text
                    // from ErrorMessageUtils.
                    String errMsg = ErrorMessageUtils.getErrorMessage(e);
                    getHandler(DeviceAlertSSIDActivity.this).obtainMessage(2, errMsg).sendToTarget();
                } catch (JSONException e) {
                    e.printStackTrace();
                    String errMsg = ErrorMessageUtils.getErrorMessage(e);
                    getHandler(DeviceAlertSSIDActivity.this).obtainMessage(2, errMsg).sendToTarget();
                }
            }
        });
    }

    @Override
    public void onLeftFling() {
        super.onLeftFling();
        finish();
    }

    public final void showSuccess(Message msg) {
        // msg.obj is the name sent with what 1. An empty value leaves the earlier resultSsid
        // untouched, but the success toast still shows.
        String ssidName = (String) msg.obj;
        if (!TextUtils.isEmpty(ssidName)) {
            resultSsid = ssidName;
        }
        ToastUtils.show(getString(R.string.alert_ssid_name_success));
    }

    public final void showFailure(Message msg) {
        String errData = (String) msg.obj;
        // Falls back to the generic failure string when the message carries no text, as it does
        // for a rejected code.
        String ssidFailure = TextUtils.isEmpty(errData) ? getString(R.string.setting_ssid_name_fail) : errData;
        ToastUtils.show(ssidFailure);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Drops queued result messages so that none is handled after the activity is
            // destroyed.
            handler.removeCallbacksAndMessages(null);
        }
    }

    public static class ActivityHandler extends Handler {
        public final WeakReference<DeviceAlertSSIDActivity> activityRef;

        public ActivityHandler(DeviceAlertSSIDActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            DeviceAlertSSIDActivity activity = activityRef.get();
            // The dialog is dismissed before the reference is checked, so it closes even when the
            // activity has already been collected.
            WaitDialog.getInstance().dismiss();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case 1:
                    DeviceAlertSSIDActivity.handleSuccess(activity, msg);
                    break;
                case 2:
                    DeviceAlertSSIDActivity.handleFailure(activity, msg);
                    break;
            }
        }
    }

    public static ActivityHandler getHandler(DeviceAlertSSIDActivity parent) {
        return parent.handler;
    }

    public static void handleSuccess(DeviceAlertSSIDActivity activity, Message msg) {
        activity.showSuccess(msg);
    }

    public static void handleFailure(DeviceAlertSSIDActivity activity, Message msg) {
        activity.showFailure(msg);
    }
}
