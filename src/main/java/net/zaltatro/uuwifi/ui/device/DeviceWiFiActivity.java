/*
 * Screen for viewing and changing a device's WiFi settings: the network name, the band, the
 * hide-SSID flag and the password. Clicks on the setting entries open confirmation or input
 * dialogs, and these run checks before starting a request on a worker thread. The worker posts a
 * numbered message to ActivityHandler, which updates the views or shows a toast on the handler's
 * thread. The band text "--", set when no device info arrives in the intent, blocks every setting
 * action. The view fields are null until setUpContentView has set the layout and run
 * x.view().inject.
 */
package net.zaltatro.uuwifi.ui.device;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import app.api.ApiClient;
import app.account.DeviceManager;
import app.log.Logger;
import app.ui.base.BaseActivity;
import app.util.AddressUtils;
import app.util.ExecutorUtils;
import app.util.IntentUtils;
import app.util.NetUtils;
import app.util.StatusBarUtils;
import app.util.StringUtils;
import app.util.ToastUtils;
import app.util.WaitDialog;
import org.xutils.x;
import org.xutils.view.annotation.ViewInject;

import java.io.IOException;
import java.lang.ref.WeakReference;

import net.zaltatro.shanyu.R;
import net.zaltatro.uuwifi.bean.DeviceInfoBean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * WiFi设置
 */
public class DeviceWiFiActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Holds the activity weakly so that messages posted by worker threads do not keep a closed
     * screen alive. Codes: 1 password set, 2 password rejected (code in arg1), 3 bands rejected
     * (code in arg1), 4 bands set (band in arg1), 5 hide-SSID change accepted, 6 hide-SSID change
     * failed, 2016 network error or null reply, 2018 unparsable reply.
     */
    public static class ActivityHandler extends Handler {
        public final WeakReference<DeviceWiFiActivity> activityRef;

        public ActivityHandler(DeviceWiFiActivity activity) {
            activityRef = new WeakReference<DeviceWiFiActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            DeviceWiFiActivity activity = activityRef.get();
            // If the activity is gone or closing, all queued messages are dropped, so no late
            // worker reply touches the views of a dead screen.
            if (null == activity || activity.isFinishing() || activity.isDestroyed()) {
                removeCallbacksAndMessages(null);
                return;
            }
            // Every message ends the wait dialog opened before the request, including codes with
            // no case.
            WaitDialog.getInstance().dismiss();
            switch (msg.what) {
                case 1:
                    activity.showSetPwdSuccess(msg);
                    break;
                case 2:
                    activity.reportSetPwdFailure(msg.arg1);
                    break;
                case 3:
                    activity.showSetBandsFailure(msg.arg1);
                    break;
                case 4:
                    // arg1 holds the band position chosen in the spinner, written as digits so
                    // that showBandsDialog can parse it back as the spinner position next time.
                    activity.wifiBandsText.setText(String.valueOf(msg.arg1));
                    ToastUtils.show(R.string.activity_device_wifi_set_bands_success);
                    break;
                case 5:
                    activity.toggleHideSsid();
                    break;
                case 6:
                    activity.showHideSsidFailure();
                    break;
                case 2016:
                    ToastUtils.show(R.string.dialog_network_error);
                    break;
                case 2018:
                    ToastUtils.show(R.string.dialog_data_error);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 返回按钮
     */
    @ViewInject(R.id.iv_left)
    public ImageButton backButton;

    /**
     * Label whose text initViewState chooses, depending on whether the hide-SSID row is enabled.
     */
    @ViewInject(R.id.tv_ssid_tip)
    public TextView ssidTip;

    /**
     * 标题
     */
    @ViewInject(R.id.tv_title)
    public TextView titleText;

    /**
     * SSID昵称栏
     */
    @ViewInject(R.id.ll_ssid)
    public LinearLayout ssidLayout;

    /**
     * Row shown only when the device_ui_wifi_hide_ssid resource flag is true.
     */
    @ViewInject(R.id.ll_hide_ssid)
    public LinearLayout hideSsidLayout;

    /**
     * 无线频段栏
     */
    @ViewInject(R.id.rl_wifi_bands)
    public RelativeLayout wifiBandsLayout;

    /**
     * 当前WiFi昵称
     */
    @ViewInject(R.id.ll_ssid_name)
    public LinearLayout ssidNameLayout;

    /**
     * Starts with the active network name and is replaced by the name returned from
     * DeviceAlertSSIDActivity.
     */
    @ViewInject(R.id.tv_ssid_name)
    public TextView ssidNameText;

    /**
     * 当前无线频段
     */
    @ViewInject(R.id.tv_wifi_bands)
    public TextView wifiBandsText;

    /**
     * The selected state stands for the device's hide flag: selected means hidden. It is set from
     * getSsidhide() == 1, read by requestHideSsid to choose the value to send, and flipped only
     * after the device accepts the change.
     */
    @ViewInject(R.id.tv_hide_ssid)
    public TextView hideSsidView;

    /**
     * WiFi密码栏
     */
    @ViewInject(R.id.rl_wifi_pwd)
    public RelativeLayout wifiPwdLayout;

    /**
     * Clicking this opens the band dialog through onClick.
     */
    @ViewInject(R.id.tv_setting_bands)
    public TextView bandsSettingText;

    /**
     * Visible only when device_ui_wifi_modify_ssid is true; clicking it opens the SSID editor
     * through onClick.
     */
    @ViewInject(R.id.tv_setting_ssid_name)
    public TextView ssidSettingText;

    /**
     * Clicking this opens the password dialog through onClick.
     */
    @ViewInject(R.id.tv_setting_pwd)
    public TextView pwdSettingText;

    /**
     * Null when the intent has no "extra_device_info". In that case the band text is "--", and
     * that check keeps confirmHideSsid from reading devtype off a null object.
     */
    public DeviceInfoBean.DataBean deviceInfo = null;

    /**
     * Created along with the activity on the main thread, so worker replies are handled on the
     * thread that owns the views.
     */
    public Handler handler = new ActivityHandler(this);

    /**
     * Gateway IP read in initViews; it is the target of the password and band requests.
     */
    public String deviceId;


    /**
     * Checks run in this order: length 8 to 15 inclusive, then the letters-and-digits pattern,
     * then equality with the repeat entry. Each failure shows a toast and returns before the wait
     * dialog opens, so nothing is left to dismiss. For example, "abc1234" (7 characters) stops at
     * the first check.
     */
    public final void checkAndSetPwd(final String pwd, String repeatPwd) {
        if (pwd.length() < 8 || pwd.length() > 15) {
            ToastUtils.show(getString(R.string.wifi_pwd_length));
            return;
        }
        if (!AddressUtils.matches("[A-Za-z0-9]*", pwd)) {
            ToastUtils.show(getString(R.string.pwd_contain_letter_number));
            return;
        }
        if (!pwd.equals(repeatPwd)) {
            ToastUtils.show(R.string.activity_setpassword_tip4);
            return;
        }
        // The handler dismisses this dialog when the worker's message arrives; each path below
        // posts a message.
        WaitDialog.getInstance().showDefault();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String result = ApiClient.getInstance().setVpxWifiPwd(deviceId, pwd);
                    // A null reply is treated like an IOException and shows the network error.
                    if (null == result) {
                        handler.obtainMessage(2016).sendToTarget();
                        return;
                    }
                    try {
                        JSONObject jo = new JSONObject(result);
                        int code = jo.getInt("code");
                        // Both 200 and 0 count as success. Any other code goes in arg1 so the
                        // failure toast can show it.
                        if (code == 200 || code == 0) {
                            handler.obtainMessage(1).sendToTarget();
                            // The reconnect runs on the worker after the success message is
                            // queued, so the toast does not wait for it.
                            DeviceManager dm = new DeviceManager();
                            dm.connectDevice();
                        } else {
                            handler.obtainMessage(2, code, 0).sendToTarget();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        handler.obtainMessage(2018).sendToTarget();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    handler.obtainMessage(2016).sendToTarget();
                }
            }
        }).start();

    }


    /**
     * Un-hiding (view selected) is sent at once. Hiding first asks for confirmation and sends only
     * on the positive button.
     */
    public final void confirmHideSsid() {
        if (wifiBandsText.getText().toString().equals("--")) {
            ToastUtils.show(R.string.toast_device_connect);
            return;
        }
        // Device types whose name contains "U5" are refused before any request is made.
        if (!TextUtils.isEmpty(deviceInfo.getDevtype()) && deviceInfo.getDevtype().contains("U5")) {
            ToastUtils.show(R.string.dev_type_not_support);
            return;
        }
        if (hideSsidView.isSelected()) {
            requestHideSsid();
        } else {

            AlertDialog.Builder builder = new AlertDialog.Builder(DeviceWiFiActivity.this);
            builder.setMessage(R.string.activity_device_wifi_hide_ssid_tip)
                    .setCancelable(false)

                    .setNegativeButton(R.string.actvity_register_dialog_msg6, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButton(R.string.actvity_register_dialog_msg5, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            requestHideSsid();
                        }
                    }).show();
        }
    }

    public final void requestHideSsid() {
        WaitDialog.getInstance().showDefault();
        ExecutorUtils.execute(new Runnable() {
            @Override
            public void run() {
                // The requested value is the inverse of the current selection: selected (hidden)
                // sends 0, unselected sends 1.
                boolean hide = !hideSsidView.isSelected();
                int ssidhide = hide ? 1 : 0;
                try {
                    // The target is the gateway IP read now, not deviceId.
                    String result = ApiClient.getInstance().setVpxHideSsid(NetUtils.getGatewayIp(), ssidhide);
                    Logger.getInstance().debug("hide ssid callback -> " + result);
                    // A null reply, a rejected code, an IOException and a JSONException all map to
                    // message 6. Unlike the other requests, no separate network or data error is
                    // shown, and the view keeps its state.
                    if (null == result) {
                        handler.obtainMessage(6).sendToTarget();
                        return;
                    }
                    JSONObject jo = new JSONObject(result);
                    int code = jo.getInt("code");
                    if (code == 200 || code == 0) {
                        handler.obtainMessage(5).sendToTarget();
                    } else {
                        handler.obtainMessage(6).sendToTarget();
                    }
                } catch (IOException e) {
                    handler.obtainMessage(6).sendToTarget();
                    e.printStackTrace();
                } catch (JSONException e) {
                    handler.obtainMessage(6).sendToTarget();
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void initData() {
        // Every listener here is this activity, and onClick tells the sources apart by view id.
        backButton.setOnClickListener(this);
        wifiBandsLayout.setOnClickListener(this);
        wifiPwdLayout.setOnClickListener(this);
        hideSsidView.setOnClickListener(this);
        ssidNameLayout.setOnClickListener(this);
        pwdSettingText.setOnClickListener(this);
        bandsSettingText.setOnClickListener(this);
        ssidSettingText.setOnClickListener(this);
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // deviceInfo is set only from this extra; otherwise it stays null.
        if (IntentUtils.hasExtras(intent, "extra_device_info")) {
            deviceInfo = (DeviceInfoBean.DataBean) intent.getSerializableExtra("extra_device_info");
        }
        // Shows the name of the currently active network.
        String ssid = NetUtils.getActiveNetworkName();
        ssidNameText.setText(ssid);
        if (null != deviceInfo) {
            // The band number is shown as digits and later used as the spinner position in
            // showBandsDialog.
            int bands = deviceInfo.getWififreq();
            int ssidhide = deviceInfo.getSsidhide();
            if (ssidhide == 1) {
                hideSsidView.setSelected(true);
            } else {
                hideSsidView.setSelected(false);
            }
            wifiBandsText.setText(String.valueOf(bands));
        } else {
            // "--" is the marker that onClick, showBandsDialog, showPwdDialog and confirmHideSsid
            // check before acting.
            wifiBandsText.setText("--");
        }
        // The gateway IP is used as the device address for the password and band requests.
        deviceId = NetUtils.getGatewayIp();
    }

    /**
     * Toast text is the failure message, then the code label, then the number; code 401 ends the
     * text with "401".
     */
    public final void reportSetPwdFailure(int code) {
        ToastUtils.show(getString(R.string.activity_device_wifi_set_pwd_fail) + getResources().getString(R.string.code) + code);
    }

    @Override
    public void initViewState() {
        backButton.setImageResource(R.drawable.icon_common_back);
        titleText.setText(R.string.activity_device_wifi_title);
        // Resource booleans decide, per build, which rows and entries appear.
        if (getResources().getBoolean(R.bool.device_ui_wifi_ssid)) {
            ssidLayout.setVisibility(View.VISIBLE);
        } else {
            ssidLayout.setVisibility(View.GONE);
        }
        if (getResources().getBoolean(R.bool.device_ui_wifi_modify_bands)) {
            wifiBandsLayout.setVisibility(View.VISIBLE);
        } else {
            wifiBandsLayout.setVisibility(View.GONE);
        }

        // The same flag also switches the tip text between the two SSID setting strings.
        if (getResources().getBoolean(R.bool.device_ui_wifi_hide_ssid)) {
            hideSsidLayout.setVisibility(View.VISIBLE);
            ssidTip.setText(R.string.activity_device_wifi_ssid_setting);
        } else {
            hideSsidLayout.setVisibility(View.GONE);
            ssidTip.setText(R.string.wifi_ssid_setting);
        }
        if (getResources().getBoolean(R.bool.device_ui_wifi_modify_ssid)) {
            ssidSettingText.setVisibility(View.VISIBLE);
        } else {
            ssidSettingText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 107 matches the request code used when opening DeviceAlertSSIDActivity; only RESULT_OK
        // with a non-empty name changes the label.
        if (requestCode == 107 && resultCode == RESULT_OK) {
            String newAlterName = data.getStringExtra("extra_device_ssid");
            Logger.getInstance().debug("after alter ssid value -> " + newAlterName);
            if (!TextUtils.isEmpty(newAlterName)) {
                ssidNameText.setText(newAlterName);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                finish(); break;
            case R.id.tv_hide_ssid:
                confirmHideSsid();
                break;
            case R.id.tv_setting_bands:
                showBandsDialog();
                break;
            case R.id.tv_setting_pwd:
                showPwdDialog();
                break;
            case R.id.tv_setting_ssid_name:
                // The "--" marker means no device info, so the SSID editor is not opened.
                String curBands = wifiBandsText.getText().toString();
                if (curBands.equals("--")) {
                    ToastUtils.show(R.string.toast_device_connect);
                    return;
                }
                startActivityForResult(new Intent(DeviceWiFiActivity.this, DeviceAlertSSIDActivity.class), 107);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears pending replies at teardown; handleMessage also checks the activity state for
        // messages already being handled.
        if (null != handler) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onLeftFling() {
        // A left fling closes the screen, as the back button does.
        super.onLeftFling();
        finish();
    }

    @Override
    public void setUpContentView(Bundle savedInstanceState) {
        // The status bar colour is set only on API 21 and later.
        if (Build.VERSION.SDK_INT >= 21) {
            StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.colorTitleColor));
        }
        setContentView(R.layout.activity_device_wifi_setting);
        // Injection must follow setContentView so the ViewInject fields resolve against this
        // layout.
        x.view().inject(this);
    }

    /**
     * Follows the same reply handling as checkAndSetPwd. On success it posts 4 with the band in
     * arg1 so the handler can show the new value. The caller opens the wait dialog before this
     * runs.
     */
    public final void setWifiBands(final int bandNumber) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String result = ApiClient.getInstance().setVpxWifiFreq(deviceId, bandNumber);
                    if (null == result) {
                        handler.obtainMessage(2016).sendToTarget();
                        return;
                    }
                    try {
                        JSONObject jo = new JSONObject(result);
                        int code = jo.getInt("code");
                        if (code == 200 || code == 0) {
                            handler.obtainMessage(4, bandNumber, 0).sendToTarget();
                            DeviceManager dm = new DeviceManager();
                            dm.connectDevice();
                        } else {
                            handler.obtainMessage(3, code, 0).sendToTarget();
                        }
                    } catch (JSONException e) {
                        handler.obtainMessage(2018).sendToTarget();
                        e.printStackTrace();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    handler.obtainMessage(2016).sendToTarget();
                }
            }
        }).start();
    }

    public final void showBandsDialog() {
        // Kept in a one-element array so the anonymous listeners can change the chosen band.
        final int[] bands = {0};
        String curBands = wifiBandsText.getText().toString();
        if (curBands.equals("--")) {
            ToastUtils.show(R.string.toast_device_connect);
            return;
        }
        // Text that StringUtils.isDigits rejects falls back to position 0, so the spinner opens on
        // its first entry.
        if (!StringUtils.isDigits(curBands)) {
            Logger.getInstance().error("device wifi fraq is not digit");
            curBands = "0";
        }
        int index = Integer.parseInt(curBands);
        bands[0] = index;
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_wifi_bands, null);
        Spinner spinner = (Spinner) view.findViewById(R.id.sp_bands);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.spinner_wifi_band));
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        // The current band number is used directly as the position in spinner_wifi_band; band 2
        // preselects the third entry.
        spinner.setSelection(index);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                Logger.getInstance().debug("device info item selected: " + i + "; " + l);
                // Only the local choice changes here; nothing is sent until the positive button.
                bands[0] = i;
                // The field updates only once the device accepts the change (message 4).
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        AlertDialog alertDialog = builder.setView(view).setCancelable(false)
                .setNegativeButton(R.string.actvity_register_dialog_msg6, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(R.string.actvity_register_dialog_msg5, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The wait dialog opens before the request, and the handler closes it when
                        // the reply message arrives.
                        WaitDialog.getInstance().showDefault();
                        // 修改频段
                        setWifiBands(bands[0]);
                    }
                }).create();
        alertDialog.show();
    }

    /**
     * The wording depends on what was attempted: a selected view means un-hiding failed, otherwise
     * hiding failed.
     */
    public final void showHideSsidFailure() {
        if (hideSsidView.isSelected()) {
            ToastUtils.show(getString(R.string.activity_device_cancel_hide_ssid_fail));
        } else {
            ToastUtils.show(getString(R.string.activity_device_hide_ssid_fail));
        }
    }

    public final void showPwdDialog() {
        String frq = wifiBandsText.getText().toString();
        // Without device info the password dialog is not shown.
        if (frq.equals("--")) {
            ToastUtils.show(R.string.toast_device_connect);
            return;
        }
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_wifi_pwd, null);
        final EditText pwdEdit = (EditText) view.findViewById(R.id.et_pwd);
        final EditText repeatEdit = (EditText) view.findViewById(R.id.et_repeat_pwd);

        pwdEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // The keyboard's Next action moves focus to the repeat field; returning false
                // leaves the default handling in place.
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    pwdEdit.clearFocus();
                    repeatEdit.requestFocus();

                }
                return false;
            }
        });

        repeatEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Returns false, so the keyboard's default action is kept for the repeat field.
                return false;
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        AlertDialog alertDialog = builder.setView(view).setCancelable(false)
                .setNegativeButton(R.string.actvity_register_dialog_msg6, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(R.string.actvity_register_dialog_msg5, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Both entries are trimmed before checking, so " abc12345 " is checked as
                        // the 8-character "abc12345".
                        String pwd = pwdEdit.getText().toString().trim();
                        String repeatPwd = repeatEdit.getText().toString().trim();
                        checkAndSetPwd(pwd, repeatPwd);
                    }
                }).create();
        alertDialog.show();
    }

    public final void showSetBandsFailure(int errorCode) {
        // Same format as reportSetPwdFailure: failure text, code label, then the rejected code.
        String tip = getString(R.string.activity_device_wifi_set_bands_fail) + getResources().getString(R.string.code) + errorCode;
        ToastUtils.show(tip);
    }

    public final void showSetPwdSuccess(Message msg) {
        ToastUtils.show(R.string.activity_device_wifi_set_pwd_success);
    }

    /**
     * Called only after the device accepts the change, so the selection follows the device state;
     * the toast tells which way it changed.
     */
    public final void toggleHideSsid() {
        if (hideSsidView.isSelected()) {
            hideSsidView.setSelected(false);
            ToastUtils.show(getString(R.string.activity_device_cancel_hide_ssid));
        } else {
            hideSsidView.setSelected(true);
            ToastUtils.show(getString(R.string.activity_device_hide_ssid_success));
        }

    }

}
