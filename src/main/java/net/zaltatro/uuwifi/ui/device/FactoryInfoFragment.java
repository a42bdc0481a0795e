/*
 * Shows a connected device's details and marks values that fail the checks entered on the settings
 * page. A local broadcast receiver, registered in onActivityCreated and removed in onDestroyView,
 * passes the device bean from an "ACTION_CONNECT_DEVICE_SUCCESS" intent to showDeviceInfo. That
 * method fills six text views. For each value it reads the current check from the hosting
 * DeviceFactoryInfoActivity, where FactorySettingFragment stores it, and an empty check means the
 * value is shown plain. The fragment must be hosted by DeviceFactoryInfoActivity, since every
 * check read casts getActivity() to it.
 */
package net.zaltatro.uuwifi.ui.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.zaltatro.app.base.BaseFragment;
import app.log.Logger;
import app.monitor.WifiHelper;
import app.util.IntentUtils;
import app.util.NetUtils;
import app.util.StringUtils;
import net.zaltatro.shanyu.R;
import app.api.AppUtils;
import net.zaltatro.uuwifi.bean.DeviceInfoBean;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class FactoryInfoFragment extends BaseFragment {

    @ViewInject(R.id.tv_sn)
    private TextView snText;

    /*
     2G信号强度
    */
    @ViewInject(R.id.tv_2g)
    private TextView text2g;

    /*
   4G信号强度
    */
    @ViewInject(R.id.tv_4g)
    private TextView text4g;

    /*
        wifi信号强度
    */
    @ViewInject(R.id.tv_wifi)
    private TextView textWifi;

    /*
       rom
    */
    @ViewInject(R.id.tv_rom)
    private TextView textRom;

    /*
       app
    */
    @ViewInject(R.id.tv_app)
    private TextView textApp;

    /**
     * One receiver instance is kept so that the object unregistered in onDestroyView is the same
     * one registered in onActivityCreated.
     */
    private BroadcastReceiver receiver = new ActionReceiver();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.test_fragment_factory_info, container, false);
        // Binds the @ViewInject fields to the inflated view; until this runs every TextView field
        // is null, so showDeviceInfo must not be reached before it.
        x.view().inject(this, view);
        return view;
    }

    @Override
    public void initViews() {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registers with the in-process LocalBroadcastManager for the device-connected action, so
        // updates arrive only between this call and onDestroyView, while the views exist.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, IntentUtils.createIntentFilter("ACTION_CONNECT_DEVICE_SUCCESS"));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
    }

    @Override
    public void initListeners() {

    }

    private void handleConnectFail(Intent intent) {

    }

    private void handleConnectSuccess(Intent intent) {
        // Without the extra, the views keep what they showed; with the extra present but holding
        // null, showDeviceInfo clears every field.
        if (IntentUtils.hasExtras(intent, "KEY_ACTION_CONNECT_DEVICE")) {
            DeviceInfoBean.DataBean infoBean = (DeviceInfoBean.DataBean) intent.getSerializableExtra("KEY_ACTION_CONNECT_DEVICE");
            showDeviceInfo(infoBean);
        }
    }

    /**
     * Fills each view from the bean and compares it with the check stored on the activity. The
     * activity values are read on every call, so newly entered checks apply from the next device
     * broadcast.
     */
    private void showDeviceInfo(DeviceInfoBean.DataBean infoBean) {
        if (infoBean == null) {
            snText.setText("");
            text2g.setText("");
            text4g.setText("");
            textRom.setText("");
            textApp.setText("");
            textWifi.setText("");
        } else {
            String sn = infoBean.getDevice();
            snText.setText("设备SN：" + sn);

            // The 2G value turns red when it is below the entered threshold. For example,
            // threshold "20" with gsigint 15 is red. Input that StringUtils.isDigits rejects is
            // shown without highlighting.
            int sigdbm = infoBean.getGsigint();
            // An empty 2G check skips both the log line and the comparison.
            String input = ((DeviceFactoryInfoActivity) getActivity()).getSignal2g();
            if (TextUtils.isEmpty(input)) {
                text2g.setText(String.valueOf(sigdbm));
            } else {
                Logger.getInstance().debugTagged("Factory", "gSigdbm -> " + sigdbm + ", input2G -> " + input);
                if (StringUtils.isDigits(input) && sigdbm < Integer.parseInt(input)) {
                    text2g.setText(AppUtils.createColoredSizedText(String.valueOf(sigdbm), android.graphics.Color.parseColor("red"), 20));
                } else {
                    text2g.setText(String.valueOf(sigdbm));
                }
            }

            // The 4G value is negated before display and compare, so a reported -95 shows as 95.
            // Here red means the negated value is above the check: check "90" with 95 is red, the
            // opposite direction to the 2G test.
            int sigdbm4g = 0 - infoBean.getRsigdbm();
            input = ((DeviceFactoryInfoActivity) getActivity()).getSignal4gDbm();
            if (TextUtils.isEmpty(input)) {
                text4g.setText(String.valueOf(sigdbm4g));
            } else {
                Logger.getInstance().debugTagged("Factory", "sigdbm -> " + sigdbm4g + ", input4G -> " + input);
                if (StringUtils.isDigits(input) && sigdbm4g > Integer.parseInt(input)) {
                    text4g.setText(AppUtils.createColoredSizedText(String.valueOf(sigdbm4g), android.graphics.Color.parseColor("red"), 20));
                } else {
                    text4g.setText(String.valueOf(sigdbm4g));
                }
            }

            // Wi-Fi strength comes from the phone's own RSSI for the active network, not from the
            // bean, and is negated the same way: -60 shows as 60, which stays plain against check
            // "70".
            int wifidbm =0-WifiHelper.getInstance().getRssi(NetUtils.getActiveNetworkName());
            input = ((DeviceFactoryInfoActivity) getActivity()).getWifiSignalDbm();
            if (TextUtils.isEmpty(input)) {
                textWifi.setText(String.valueOf(wifidbm));
            } else {
                Logger.getInstance().debugTagged("Factory", "wifidbm -> " + wifidbm + ", inputWifi -> " + input);
                if (StringUtils.isDigits(input) && wifidbm > Integer.parseInt(input)) {
                    textWifi.setText(AppUtils.createColoredSizedText(String.valueOf(wifidbm), android.graphics.Color.parseColor("red"), 20));
                } else {
                    textWifi.setText(String.valueOf(wifidbm));
                }
            }

            // A ROM mismatch is marked only when input is present and is neither equal to nor
            // contained in the ROM string. For example, "v1.2.3-abc" against "1.2.3" is shown
            // plain. The ROM string is lowercased for the compare, as the settings page lowercases this input.
            String rom = infoBean.getVerfw();
            // A missing ROM version is shown as is, and no check is read.
            if(TextUtils.isEmpty(rom)) {
                textRom.setText(rom);
            } else {
                input = ((DeviceFactoryInfoActivity) getActivity()).getRomInfo();
                if(!TextUtils.isEmpty(input) && !rom.toLowerCase().equals(input) && !rom.toLowerCase().contains(input)) {
                    // Mismatches use a different colour from the red signal warnings.
                    textRom.setText(AppUtils.createColoredSizedText(rom, android.graphics.Color.parseColor("#f13800"), 20));
                } else {
                    textRom.setText(rom);
                }
            }

            String app = infoBean.getVersion();
            if(TextUtils.isEmpty(app)) {
                textApp.setText(app);
            } else {
                input = ((DeviceFactoryInfoActivity) getActivity()).getAppInfo();
                // Unlike ROM, the app version compare is case-sensitive, so "V2" against version
                // "v2.0" is marked, while "2.0" against "v2.0.1" is contained and shown plain.
                if(!TextUtils.isEmpty(input) && !app.equals(input) && !app.contains(input)) {
                    textApp.setText(AppUtils.createColoredSizedText(app, android.graphics.Color.parseColor("#f13800"), 20));
                } else {
                    textApp.setText(app);
                }
            }
        }
    }

    /**
     * Dispatches by action string to the success or failure handler; any other action is ignored.
     */
    private class ActionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "ACTION_CONNECT_DEVICE_SUCCESS":
                    handleConnectSuccess(intent);
                    break;

                case "ACTION_CONNECT_DEVICE_FAIL":
                    handleConnectFail(intent);
                    break;
            }
        }
    }
}
