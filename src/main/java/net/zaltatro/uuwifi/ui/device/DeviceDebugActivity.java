/*
 * Shows a connected device's live status (dial-up module, data network, Wi‑Fi, battery and
 * versions) and lets the user edit the APN settings and the enabled 2G/3G/4G modes, then send them
 * to the device. bindDevice fills every view from a DeviceInfoBean.DataBean and stores each
 * editable value twice: once as the current value and once as an init* baseline. The toggle clicks
 * and text watchers change only the current values and then call hasChanges. The finish and delete
 * actions are visible only while some current value differs from its baseline. Finish runs
 * submitConfig on a worker thread, and on success the current values become the new baseline;
 * delete rebinds the stored bean to discard edits. Pull‑to‑refresh asks the presenter to
 * reconnect, and ConnectReceiver rebinds the bean and ends the refresh when the local connect
 * broadcast arrives.
 */
package net.zaltatro.uuwifi.ui.device;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

import app.ui.base.BaseActivity;
import app.log.Logger;
import app.util.IntentUtils;
import app.util.NetUtils;
import app.util.PreferenceUtil;
import app.util.StatusBarUtils;
import app.util.StringUtils;
import app.api.ApiClient;
import app.account.DeviceManager;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Arrays;

import net.zaltatro.shanyu.R;
import net.zaltatro.uuwifi.bean.DeviceInfoBean;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceDebugActivity extends BaseActivity implements View.OnClickListener, com.scwang.smartrefresh.layout.listener.OnRefreshListener {

    @ViewInject(R.id.iv_left)
    public ImageView backIcon;

    @ViewInject(R.id.tv_title)
    public TextView titleText;

    @ViewInject(R.id.tv_finish)
    public TextView finishText;

    @ViewInject(R.id.tv_delete)
    public TextView deleteText;

    @ViewInject(R.id.refresh_view)
    public SmartRefreshLayout refreshLayout;

    @ViewInject(R.id.tv_start_signal)
    public TextView startSignalText;

    @ViewInject(R.id.tv_start_id)
    public TextView startIdText;

    @ViewInject(R.id.tv_start_up_flow)
    public TextView startUpFlowText;

    @ViewInject(R.id.tv_start_down_flow)
    public TextView startDownFlowText;

    @ViewInject(R.id.tv_start_mode)
    public TextView startModeText;

    @ViewInject(R.id.iv_start_2G)
    public ImageView start2GIcon;

    @ViewInject(R.id.iv_start_3G)
    public ImageView start3GIcon;

    @ViewInject(R.id.tv_flow_signal)
    public TextView flowSignalText;

    @ViewInject(R.id.tv_flow_id)
    public TextView flowIdText;

    @ViewInject(R.id.tv_flow_up_flow)
    public TextView flowUpFlowText;

    @ViewInject(R.id.tv_flow_down_flow)
    public TextView flowDownFlowText;

    @ViewInject(R.id.rl_flow_speed)
    public RelativeLayout flowSpeedLayout;

    @ViewInject(R.id.tv_flow_speed)
    public TextView flowSpeedText;

    @ViewInject(R.id.rl_flow_up_speed)
    public RelativeLayout flowUpSpeedLayout;

    @ViewInject(R.id.tv_flow_up_speed)
    public TextView flowUpSpeedText;

    @ViewInject(R.id.rl_flow_down_speed)
    public RelativeLayout flowDownSpeedLayout;

    @ViewInject(R.id.tv_flow_down_speed)
    public TextView flowDownSpeedText;

    @ViewInject(R.id.tv_flow_mode)
    public TextView flowModeText;

    @ViewInject(R.id.tv_imei)
    public TextView imeiText;

    @ViewInject(R.id.iv_flow_2G)
    public ImageView flow2GIcon;

    @ViewInject(R.id.iv_flow_3G)
    public ImageView flow3GIcon;

    @ViewInject(R.id.iv_flow_4G)
    public ImageView flow4GIcon;

    @ViewInject(R.id.tv_wifi_signal)
    public TextView wifiSignalText;

    @ViewInject(R.id.tv_wifi_count)
    public TextView wifiCountText;

    @ViewInject(R.id.tv_wifi_bands)
    public TextView wifiBandsText;

    @ViewInject(R.id.tv_device_power)
    public TextView devicePowerText;

    @ViewInject(R.id.tv_device_time)
    public TextView deviceTimeText;

    @ViewInject(R.id.tv_device_cpu)
    public TextView deviceCpuText;

    @ViewInject(R.id.tv_charging)
    public TextView chargingText;

    @ViewInject(R.id.tv_discharging)
    public TextView dischargingText;

    @ViewInject(R.id.tv_voltage)
    public TextView voltageText;

    @ViewInject(R.id.tv_ecin)
    public TextView ecinText;

    @ViewInject(R.id.tv_ecout)
    public TextView ecoutText;

    @ViewInject(R.id.tv_hardware)
    public TextView hardwareText;

    @ViewInject(R.id.tv_fota_version)
    public TextView fotaVersionText;

    @ViewInject(R.id.tv_apk_version)
    public TextView apkVersionText;

    @ViewInject(R.id.et_point)
    public EditText pointEdit;

    @ViewInject(R.id.et_phone)
    public EditText phoneEdit;

    @ViewInject(R.id.et_account)
    public EditText accountEdit;

    @ViewInject(R.id.et_pwd)
    public EditText pwdEdit;

    /**
     * Current toggle states; every change also sets the matching icon's selected state, because
     * getStartModeString and getFlowModeString read the icons, not these flags.
     */
    public boolean start2GChecked;

    public boolean start3GChecked;

    public boolean flow2GChecked;

    public boolean flow3GChecked;

    public boolean flow4GChecked;

    public DeviceManager presenter;

    /**
     * Last bean bound; delete rebinds it to revert edits, and a successful connect broadcast
     * replaces it. It stays null when the intent had no device extra, and bindDevice then does
     * nothing.
     */
    public DeviceInfoBean.DataBean deviceBean = null;

    /**
     * Created with the activity, registered in initViews and unregistered in onDestroy.
     */
    public BroadcastReceiver connectReceiver = new DeviceDebugActivity.ConnectReceiver();

    /**
     * phoneNum and accountPwd are read from preferences in bindDevice, with the literal "null" as
     * the default, and passed as credentials to setVpxSet.
     */
    public String phoneNum;

    public String accountPwd;

    /**
     * APN baseline values compared by hasChanges through equals; they start as empty strings so a
     * comparison before any bind has non-null receivers.
     */
    public String initApnPoint = "";
    public String initApnPhone = "";
    public String initApnUser = "";
    public String initApnPwd = "";

    /**
     * Current APN values, kept up to date by the trimmed text of the four edit boxes.
     */
    public String apnPoint = "";
    public String apnPhone = "";
    public String apnUser = "";
    public String apnPwd = "";
    @Override
    public void setUpContentView(Bundle bundle) {
        if (Build.VERSION.SDK_INT >= 21) {
            StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.colorTitleColor));
        }
        setContentView(R.layout.activity_device_debug);
        x.view().inject(this);
    }

    @Override
    public void initViewState() {
        backIcon.setImageResource(R.drawable.icon_common_back);

        titleText.setText(getResources().getString(R.string.activity_device_debug_title));
        finishText.setText(getResources().getString(R.string.actionbar_finish));
        deleteText.setText(getResources().getString(R.string.actvity_register_dialog_msg6));

        // Both actions start hidden; only updateActionButtons(hasChanges()) shows them.
        finishText.setVisibility(View.INVISIBLE);
        deleteText.setVisibility(View.INVISIBLE);//默认不可见
    }

    @Override
    public void initData() {
        backIcon.setOnClickListener(this);

        finishText.setOnClickListener(this);
        deleteText.setOnClickListener(this);

        flow2GIcon.setOnClickListener(this);
        flow3GIcon.setOnClickListener(this);
        flow4GIcon.setOnClickListener(this);

        start2GIcon.setOnClickListener(this);
        start3GIcon.setOnClickListener(this);

        refreshLayout.setOnRefreshListener(this);

        // Each watcher stores the trimmed text, so spaces typed around the value don't count as an
        // edit: with a baseline of "cmnet", the text "cmnet " trims to "cmnet" and hasChanges
        // stays false.
        pointEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                apnPoint = editable.toString().trim();

                updateActionButtons(hasChanges());
            }
        });

        accountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                apnUser = editable.toString().trim();

                updateActionButtons(hasChanges());
            }
        });

        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                apnPhone = editable.toString().trim();

                updateActionButtons(hasChanges());
            }
        });

        pwdEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                apnPwd = editable.toString().trim();

                updateActionButtons(hasChanges());
            }
        });

        // On the keyboard's Next action, the current field drops focus and the next one is made
        // focusable. Returning false leaves the event unconsumed, so the default handling of the
        // action still runs.
        pointEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                if (i == EditorInfo.IME_ACTION_NEXT) {
                    pointEdit.clearFocus();
                    phoneEdit.setFocusable(true);
                }
                return false;
            }
        });

        phoneEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                if (i == EditorInfo.IME_ACTION_NEXT) {
                    phoneEdit.clearFocus();
                    accountEdit.setFocusable(true);
                }
                return false;
            }
        });

        accountEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                if (i == EditorInfo.IME_ACTION_NEXT) {
                    accountEdit.clearFocus();
                    pwdEdit.setFocusable(true);
                }
                return false;
            }
        });

        pwdEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                return false;
            }
        });
    }

    @Override
    public void initViews(Bundle bundle) {
        // The presenter is reused for every pull‑to‑refresh connect request.
        presenter = new DeviceManager();

        Intent intent = getIntent();
        if (IntentUtils.hasExtras(intent, "extra_device_info")) {
            deviceBean = (DeviceInfoBean.DataBean) intent.getSerializableExtra("extra_device_info");

        }

        // Registered through LocalBroadcastManager, so only broadcasts sent inside this app
        // process with these two actions reach the receiver.
        android.support.v4.content.LocalBroadcastManager.getInstance(this).registerReceiver(connectReceiver,
                IntentUtils.createIntentFilter("ACTION_CONNECT_DEVICE_SUCCESS", "ACTION_CONNECT_DEVICE_FAIL"));

        // With no bean extra, deviceBean is null and the views keep their layout defaults.
        bindDevice(deviceBean);
    }

    /**
     * Builds a semicolon list in the fixed order 2, 3, 4 from the selected flow icons. For
     * example, with 2G off and 3G and 4G on, 2 is skipped, "3" is set and then ";4" is appended,
     * giving "3;4". With none selected the result is "".
     */
    public final String getFlowModeString() {
        String flowMode = "";
        if (flow2GIcon.isSelected()) {
            flowMode = "2";
        }
        if (flow3GIcon.isSelected()) {
            if (TextUtils.isEmpty(flowMode)) {
                flowMode = "3";
            } else {
                flowMode += ";3";
            }
        }
        if (flow4GIcon.isSelected()) {
            if (TextUtils.isEmpty(flowMode)) {
                flowMode = "4";
            } else {
                flowMode += ";4";
            }
        }
        return flowMode;
    }

    /**
     * Same scheme as getFlowModeString, but for the two start icons: both on gives "2;3", only 3G
     * gives "3", none gives "".
     */
    public final String getStartModeString() {
        String startMode = "";
        if (start2GIcon.isSelected()) {
            startMode = "2";
        }
        if (start3GIcon.isSelected()) {
            if (TextUtils.isEmpty(startMode)) {
                startMode = "3";
            } else {
                startMode += ";3";
            }
        }
        return startMode;
    }

    /**
     * Finish and delete always share one visibility, since both only make sense while edits are
     * pending.
     */
    public final void updateActionButtons(boolean finish) {
        deleteText.setVisibility(finish ? View.VISIBLE : View.INVISIBLE);
        finishText.setVisibility(finish ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Toggle baselines, set by bindDevice from the device and refreshed after a successful submit.
     */
    public boolean initStart2G;
    public boolean initStart3G;
    public boolean initFlow2G;
    public boolean initFlow3G;
    public boolean initFlow4G;

    /**
     * Compares state against the baseline, not against how many times something was clicked.
     * Toggling 3G on and then off again makes start3GChecked equal initStart3G, so the result is
     * false and the actions hide again.
     */
    public final boolean hasChanges() {
        //比较之前和现在的checked状态,相等返回false
        return (initStart2G != start2GChecked || initStart3G != start3GChecked
        || initFlow2G != flow2GChecked || initFlow3G != flow3GChecked || initFlow4G != flow4GChecked)

                || (!initApnPoint.equals(apnPoint) || !initApnPhone.equals(apnPhone)
                || !initApnUser.equals(apnUser) || !initApnPwd.equals(apnPwd));
    }

    //绑定设备
    public final void bindDevice(DeviceInfoBean.DataBean bean) {
        // A null bean leaves every view and every value unchanged.
        if (bean == null) {
            return;
        }

        // Devices whose devtype is "U3" (in any letter case) show separate upload and download
        // speed rows; all others show the single combined speed row.
        if (bean.getDevtype().equalsIgnoreCase("U3")) {
            flowSpeedLayout.setVisibility(View.GONE);
            flowUpSpeedLayout.setVisibility(View.VISIBLE);
            flowDownSpeedLayout.setVisibility(View.VISIBLE);
        } else {
            flowSpeedLayout.setVisibility(View.VISIBLE);
            flowUpSpeedLayout.setVisibility(View.GONE);
            flowDownSpeedLayout.setVisibility(View.GONE);
        }

        phoneNum = PreferenceUtil.getString2("phonenum", "null");
        accountPwd = PreferenceUtil.getString2("pwd", "null");
        bean.getDevice();
        bean.getVersion();
        bean.getRev();
        int battery = bean.getBattery();
        int cpuusage = bean.getCpuusage();
        int uptime = bean.getUptime();
        bean.getDatatype();
        bean.getDatatval();
        bean.getIspid();
        bean.getIspname();
        bean.getSigint();
        bean.getSigtype();
        bean.getSimst();
        int datadown = bean.getDatadown();
        int dataup = bean.getDataup();
        String cellid = bean.getCellid();
        int rate = bean.getRate();
        int rateup = bean.getRateup();
        int ratedown = bean.getRatedown();
        bean.getNettype();
        String netenb = bean.getNetenb();
        String rimei = bean.getRimei();
        String gcellid = bean.getGcellid();
        int gsigint = bean.getGsigint();
        int gdataup = bean.getGdataup();
        int gdatadown = bean.getGdatadown();
        int gnettype = bean.getGnettype();
        String gnetenb = bean.getGnetenb();
        bean.getWificonnt(); //wifi终端连接数量
        bean.getWifisig(); //wifi信号强度
        bean.getWififreq(); //wifi 频段


        // For type "L" or "R" the APN values stay empty, so the edit boxes and their baselines are
        // all "".
        String type = bean.getType();

        String apn = "";
        String apnnum = "";
        String apnpwd = "";
        String apnusr = "";

        if (!type.equalsIgnoreCase("L") && !type.equalsIgnoreCase("R")) {
            apn = bean.getApn();
            apnnum = bean.getApnnum();
            apnusr = bean.getApnusr();
            apnpwd = bean.getApnpwd();
        }

        //设置默认值
        start2GChecked = false;
        // Every toggle, its icon and its baseline are cleared before parsing. A mode missing from
        // this bean must not stay selected from an earlier bind, for example when delete reverts
        // edits.
        start3GChecked = false;
        start2GIcon.setSelected(false);
        start3GIcon.setSelected(false);
        initStart2G = false;
        initStart3G = false;

        flow2GChecked = false;
        flow3GChecked = false;
        flow4GChecked = false;
        flow2GIcon.setSelected(false);
        flow3GIcon.setSelected(false);
        flow4GIcon.setSelected(false);
        initFlow2G = false;
        initFlow3G = false;
        initFlow4G = false;


        // Current and baseline APN values are set equal, so a fresh bind never counts as a pending
        // edit.
        apnPoint = apn;
        apnPhone = apnnum;
        apnUser = apnusr;
        apnPwd = apnpwd;
        initApnPoint = apn;
        initApnPhone = apnnum;
        initApnUser = apnusr;
        initApnPwd = apnpwd;
        /**拨号模块区域**/
        startSignalText.setText(gsigint + " (0~31)");
        // The cell id, like the IMEI, is written only when non-empty; otherwise the view keeps its
        // previous text.
        if (!TextUtils.isEmpty(gcellid)) {
            startIdText.setText(gcellid);
        }
        // Negative counters are shown as 0 before formatting; for example, gdataup of -1 is shown
        // as the formatted value of 0.
        startUpFlowText.setText(StringUtils.formatCount(gdataup < 0 ? 0 : gdataup));
        startDownFlowText.setText(StringUtils.formatCount(gdatadown < 0 ? 0 : gdatadown));
        // The dial‑up network type is shown with a " G" suffix, so 4 is shown as "4 G".
        startModeText.setText(gnettype + " G");

        if (!TextUtils.isEmpty(rimei)) {
            imeiText.setText(rimei);
        }

        // gnetenb is split on ";", so "2;3" selects both start icons. Only the tokens "2" and "3"
        // are recognised here; any other token is ignored. Each match sets the icon, the current
        // flag and the baseline together.
        String[] startModes = gnetenb.split(";");
        Logger.getInstance().info("startMode: " + Arrays.toString(startModes));
        for (String mode : startModes) {
            if (mode.equalsIgnoreCase("2")) {
                start2GIcon.setSelected(true);
                start2GChecked = true;
                initStart2G = true;
            } else if (mode.equalsIgnoreCase("3")) {
                start3GIcon.setSelected(true);
                start3GChecked = true;
                initStart3G = true;
            }
        }

        /**网络模块区域**/

        flowSignalText.setText(bean.getShowSigint());
        // Written only when non-empty, as with the dial‑up cell id.
        if (!TextUtils.isEmpty(cellid)) {
            flowIdText.setText(cellid);
        }
        flowUpFlowText.setText(StringUtils.formatCount(dataup < 0 ? 0 : dataup));
        flowDownFlowText.setText(StringUtils.formatCount(datadown < 0 ? 0 : datadown));
        flowSpeedText.setText(StringUtils.formatCount(rate < 0 ? 0 : rate));
        // The separate upload and download speed rows get a "/S" suffix; the combined speed row
        // above does not.
        flowUpSpeedText.setText(String.format("%s/S", StringUtils.formatCount(rateup < 0 ? 0 : rateup)));
        flowDownSpeedText.setText(String.format("%s/S", StringUtils.formatCount(ratedown < 0 ? 0 : ratedown)));

        flowModeText.setText(bean.getSigtype());
        // Same parsing as the start modes, but here "2", "3" and "4" are recognised. For example,
        // "3;4" selects the 3G and 4G icons only.
        String[] flowModes = netenb.split(";");
        Logger.getInstance().debug("flowMode: " + Arrays.toString(flowModes));
        for (String mode : flowModes) {
            if (mode.equalsIgnoreCase("2")) {
                flow2GIcon.setSelected(true);
                flow2GChecked = true;
                initFlow2G = true;
            } else if (mode.equalsIgnoreCase("3")) {
                flow3GIcon.setSelected(true);
                flow3GChecked = true;
                initFlow3G = true;
            } else if (mode.equalsIgnoreCase("4")) {
                flow4GIcon.setSelected(true);
                flow4GChecked = true;
                initFlow4G = true;
            }
        }

        /**wifi模块区域**/
        wifiSignalText.setText(bean.getShowWifisig());
        wifiCountText.setText(bean.getShowWifiCount());
        wifiBandsText.setText(bean.getShowWifiChannel());

        /**设备模块区域**/
        devicePowerText.setText(battery + " %");
        // Uptime goes through StringUtils.formatDuration, while battery and CPU are shown raw with
        // a " %" suffix.
        deviceTimeText.setText(StringUtils.formatDuration(uptime));
        deviceCpuText.setText(cpuusage + " %");

        // Charging and discharging texts overwrite the views only when non-empty.
        String chargingInfo = bean.getShowCharging();
        if (!TextUtils.isEmpty(chargingInfo)) {
            chargingText.setText(chargingInfo);
        }
        String dischargingInfo = bean.getShowDischarging();
        if (!TextUtils.isEmpty(dischargingInfo)) {
            dischargingText.setText(dischargingInfo);
        }
        voltageText.setText(bean.getShowVoltage());
        ecinText.setText(bean.getShowEcin());
        ecoutText.setText(bean.getShowEcount());

        String hardware = bean.getHardware();
        if (!TextUtils.isEmpty(hardware)) {

            hardwareText.setText(hardware);
        }
        //设备版本区域
        fotaVersionText.setText(bean.getVerfw());
        apkVersionText.setText(bean.getVersion());

        // The edit boxes are filled last, after the baselines are set. The watcher callbacks that
        // these setText calls trigger then find matching values (for text without surrounding
        // spaces) and keep the actions hidden.
        pointEdit.setText(apn);
        phoneEdit.setText(apnnum);
        accountEdit.setText(apnusr);
        pwdEdit.setText(apnpwd);
    }

    /**
     * The request runs on a new thread because Android does not allow network I/O on the main
     * thread. All view and state changes are posted back with runOnUiThread.
     */
    public final void submitConfig() {
        Thread t = new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        // The gateway address of the current network is used as the device's
                        // address for the request.
                        String gatewayip = NetUtils.getGatewayIp(); //获取网关地址
                        final String start_mode = getStartModeString();
                        final String flow_mode = getFlowModeString();
                        try {
                            //模块开机网络及模块数据流量切换网络
                            String resp = ApiClient.getInstance().setVpxSet(gatewayip, phoneNum, accountPwd, "G", apnPoint, apnPhone, apnUser, apnPwd,
                                    start_mode, flow_mode);
                            // A response code of 200 or 0 counts as success; any other code, or a
                            // body that isn't JSON with an int "code", counts as failure.
                            try {
                                int code = new JSONObject(resp).getInt("code");
                                if (code == 200 || code == 0) {
                                    // On success the submitted values become the new baseline, so
                                    // hasChanges returns false until the next edit, and the
                                    // actions are hidden.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            initStart2G = start2GChecked;
                                            initStart3G = start3GChecked;
                                            initFlow2G = flow2GChecked;
                                            initFlow3G = flow3GChecked;
                                            initFlow4G = flow4GChecked;
                                            initApnPoint = apnPoint;
                                            initApnPhone = apnPhone;
                                            initApnUser = apnUser;
                                            initApnPwd = apnPwd;
                                            updateActionButtons(false);
                                            showMessageDialog(getResources().getString(R.string.str_activity_devicesetting_tip_success), R.layout.dialog_register, true);
                                        }
                                    });
                                    // After a successful save, a fresh DeviceManager starts a new
                                    // device connection.
                                    new DeviceManager().connectDevice();
                                } else {
                                    // On a failure code the actions are hidden but the baselines
                                    // keep their old values. Any later edit that calls hasChanges
                                    // will therefore show the actions again while the unsaved
                                    // values still differ.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            updateActionButtons(false);
                                            showMessageDialog(getResources().getString(R.string.str_activity_devicesetting_tip_fail), R.layout.dialog_register, true);
                                        }
                                    });
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                // Parse and I/O failures only show the failure dialog and leave
                                // the action buttons as they were.
                                showSubmitFailure();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            showSubmitFailure();
                        }
                    }
                }
        );
        t.start();
    }

    /**
     * Called from the worker thread, so the dialog is posted to the UI thread before it is shown.
     */
    private void showSubmitFailure() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showMessageDialog(getResources().getString(R.string.str_activity_devicesetting_tip_fail), R.layout.dialog_register, true);
            }
        });
    }

    /**
     * The layout given in resId must contain a TextView with id tv_message. The dialog itself is
     * always built with setCancelable(false); the cancelable argument only decides whether the
     * countdown runs.
     */
    public final void showMessageDialog(final String msg, int resId, boolean cancelable) {
        View dialogView = LayoutInflater.from(this).inflate(resId, null);
        final TextView messageText = (TextView) dialogView.findViewById(R.id.tv_message);
        messageText.setText(msg);
        final AlertDialog.Builder dialog = new AlertDialog.Builder(this)
                .setView(dialogView)
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.activity_country_btn),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                dialogInterface.dismiss();
                            }
                        });
        dialog.show();
        if (cancelable) {

            // The countdown runs for 3200 ms with a 1000 ms interval. Each tick puts the whole
            // remaining seconds in front of the message: about 3200 ms left gives "3 S" plus the
            // message, then roughly 2 and 1. When it finishes, forceShowDialog is called with the
            // builder.
            CountDownTimer timer = new CountDownTimer(1000 * 3 + 200, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    long mss = millisUntilFinished / 1000;
                    messageText.setText(mss + " S" + msg);
                }

                @Override
                public void onFinish() {
                    forceShowDialog(dialog);
                }
            };
            timer.start();
        }
    }

    /**
     * Looks up a field named mShowing declared on the superclass of the builder's class and sets
     * it to true through reflection. Any reflection exception is printed and swallowed, so this
     * method never throws.
     */
    public final void forceShowDialog(AlertDialog.Builder builder) {
        try {
            Field field = builder.getClass().getSuperclass().getDeclaredField("mShowing");
            field.setAccessible(true);
            //通过反射将mShowing变量设为true
            field.set(builder, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * The base class's left‑fling gesture closes the screen, just like the back icon.
     */
    @Override
    public void onLeftFling() {
        super.onLeftFling();
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_left:
                finish();
                break;
            case R.id.iv_start_2G:
                // Each toggle flips its flag and icon together, then rechecks whether any edit is
                // pending.
                boolean ck2 = !start2GChecked;
                start2GIcon.setSelected(ck2);
                start2GChecked = ck2;
                updateActionButtons(hasChanges());
                break;
            case R.id.iv_start_3G:
                boolean ck3 = !start3GChecked;
                start3GIcon.setSelected(ck3);
                start3GChecked = ck3;
                updateActionButtons(hasChanges());
                break;
            case R.id.iv_flow_2G:
                boolean cc2 = !flow2GChecked;
                flow2GIcon.setSelected(cc2);
                flow2GChecked = cc2;
                updateActionButtons(hasChanges());
                break;
            case R.id.iv_flow_3G:
                boolean cc3 = !flow3GChecked;
                flow3GIcon.setSelected(cc3);
                flow3GChecked = cc3;
                updateActionButtons(hasChanges());
                break;
            case R.id.iv_flow_4G:
                boolean cc4 = !flow4GChecked;
                flow4GIcon.setSelected(cc4);
                flow4GChecked = cc4;
                updateActionButtons(hasChanges());
                break;
            case R.id.tv_finish:
                //save changes
                submitConfig();
                break;
            case R.id.tv_delete:
                // Rebinding the stored bean restores every toggle and APN field to the values the
                // bean holds, discarding edits. If deviceBean is null, nothing happens.
                bindDevice(deviceBean);
                break;
        }
    }

    public final void onConnectSuccess(Intent intent) {
        // The broadcast is ignored unless refreshLayout.isRefreshing() is true. Otherwise the bean is rebound
        // before refreshLayout.finishRefresh() is called.
        if (refreshLayout.isRefreshing()) {

            if (IntentUtils.hasExtras(intent, "KEY_ACTION_CONNECT_DEVICE")) {
                // deviceBean is overwritten, so a later delete reverts to this newer bean. If the
                // extra holds null, deviceBean becomes null and delete stops doing anything.
                deviceBean = (DeviceInfoBean.DataBean) intent.getExtras().getSerializable("KEY_ACTION_CONNECT_DEVICE");
                if (deviceBean != null) {
                    bindDevice(deviceBean);
                } else {
                    Logger.getInstance().error("connect success but bean is empty");
                }
            }

            refreshLayout.finishRefresh();
        }
    }

    public final void onConnectFail(Intent intent) {
        // Calls refreshLayout.finishRefresh() only when refreshLayout.isRefreshing() is true, the same condition as
        // onConnectSuccess.
        if (refreshLayout.isRefreshing()) {
            refreshLayout.finishRefresh();
        }
    }

    @Override
    public void onRefresh(RefreshLayout refreshController) {
        // The spinner keeps going until ConnectReceiver handles a success or fail broadcast and
        // finishRefresh is called.
        presenter.connectDevice();
    }
    /**
     * An inner, non-static class, so it can call the activity's handlers directly. It dispatches
     * on the action string and ignores any other action.
     */
    public class ConnectReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "ACTION_CONNECT_DEVICE_SUCCESS":
                    onConnectSuccess(intent);
                    break;
                case "ACTION_CONNECT_DEVICE_FAIL":
                    onConnectFail(intent);
                    break;
            }
        }

    }
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (connectReceiver != null) {
            // Unregistering removes the receiver from LocalBroadcastManager's registry, which
            // would otherwise keep a reference to this activity after it is destroyed.
            android.support.v4.content.LocalBroadcastManager.getInstance(this).unregisterReceiver(connectReceiver);
        }
    }
}
