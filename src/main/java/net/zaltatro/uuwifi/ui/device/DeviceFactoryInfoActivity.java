/*
 * Factory-test screen that shows info and setting fragments in one container, polls the active
 * network name, and connects to a device hotspot whose SN comes from a QR scan. initData adds both
 * fragments with the setting one hidden, matching the TYPE_INFO value set in initView.
 * showInfoPage and showSettingPage swap fragment visibility and tab selection through currentType.
 * While the screen is resumed, RefreshTask repeats every 3 s on MessageHandler, posting message
 * 1000 to refresh the Wi-Fi name and calling factoryHelper.connectDevice. A scan result goes to
 * connectWifi, which builds the SSID from snPrefix and the SN, enables a saved network or adds a
 * new one on a worker thread, and sends the outcome back as message 1002. Public getters and
 * setters hold entered values and log each set.
 */
package net.zaltatro.uuwifi.ui.device;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import net.zaltatro.app.base.BaseActivity;
import net.zaltatro.app.WifiSecurity;
import app.monitor.FileUtils;
import net.zaltatro.app.helper.WifiConfigHelper;
import app.util.DateUtils;
import app.util.DialogHelper;
import app.util.WaitDialog;
import app.util.IntentUtils;
import app.ui.base.BaseApplication;
import app.util.NetUtils;
import app.util.ExecutorUtils;
import app.util.ToastUtils;
import app.log.Logger;
import net.zaltatro.shanyu.R;
import app.account.DeviceManager;
import net.zaltatro.uuwifi.zxing.activity.CaptureActivity;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 出厂信息
 */
public class DeviceFactoryInfoActivity extends BaseActivity implements View.OnClickListener {

    // view binding
    @ViewInject(R.id.tv_wifi_name)
    private TextView wifiNameView;
    @ViewInject(R.id.tv_info)
    private TextView infoTab;
    @ViewInject(R.id.tv_setting)
    private TextView settingTab;
    @ViewInject(R.id.iv_scan)
    private ImageView scanButton;

    // Fragment manager
    private FragmentManager fragmentManager;
    // 信息 fragment
    private Fragment infoFragment;
    // 设置 fragment
    private Fragment settingFragment;
    // current page
    private PageType currentType;
    // wifi controller
    private WifiManager wifiManager;
    // factory helper
    private DeviceManager factoryHelper;
    // history wifi configurations
    private List<WifiConfiguration> configuredNetworks = new ArrayList<>();

    // log counter
    private int logCount = 0;
    // log file
    private File logFile = null;

    // 2g signal
    private String signal2g = null;
    // 4g signal
    private String signal4gDbm = null;
    // wifi signal
    private String wifiSignalDbm = null;
    // rom
    private String romInfo = null;
    // app
    private String appInfo = null;
    // sn prefix
    private String snPrefix = null;

    // refresh task for state
    private Runnable refreshTask = new RefreshTask();
    /**
     * Created during field initialisation, so it is bound to the Looper of the thread that
     * constructs the activity, the main thread. Both the refresh loop and the worker's result
     * messages are delivered on it.
     */
    private MessageHandler messageHandler = new MessageHandler(this);

    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.test_activity_factory_info);
        x.view().inject(this);
    }

    @Override
    protected void initView() {
        // default -> info page
        currentType = PageType.TYPE_INFO;
        // Selects the info tab to match the fragment that initData leaves visible.
        updateTabState(currentType);
    }

    @Override
    @SuppressLint("WifiManagerLeak")
    protected void initData(Bundle savedInstanceState) {
        // factory info helper
        factoryHelper = new DeviceManager();
        // fragment manager
        fragmentManager = getSupportFragmentManager();
        // info fragment
        if (infoFragment == null) {
            // Null checks keep an existing fragment instance if this method runs again on the same
            // object.
            infoFragment = new FactoryInfoFragment();
        }
        // setting fragment
        if (settingFragment == null) {
            settingFragment = new FactorySettingFragment();
        }
        // add fragment
        fragmentManager.beginTransaction()
                .add(R.id.fly_device, infoFragment, "factory_info")
                .add(R.id.fly_device, settingFragment, "factory_setting")
                .hide(settingFragment)
                .commitAllowingStateLoss();
        // wifi manager
        wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        // configurations
        configuredNetworks = wifiManager.getConfiguredNetworks();

        DialogHelper
                .getInstance()
                .init(this);
        WaitDialog
                .getInstance()
                .init(this);

        // log
        logFile = new File(BaseApplication.getBasePath() + "AutoConnectWifi.txt");
        // The log file must exist before logMessage appends to it. Every setter below logs, so
        // they depend on this having run.
        FileUtils.createFile(logFile.getAbsolutePath());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // start refresh
        messageHandler.post(refreshTask);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // stop refresh
        messageHandler.removeCallbacks(refreshTask);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DialogHelper
                .getInstance()
                .dismiss();
        WaitDialog
                .getInstance()
                .dismiss();
    }

    @Override
    protected void initListener() {
        infoTab.setOnClickListener(this);
        settingTab.setOnClickListener(this);
        scanButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 扫一扫
            case R.id.iv_scan:
                // Request code 1001 is matched in onActivityResult to handle the scanned SN.
                startActivityForResult(new Intent(this, CaptureActivity.class), 1001);
                break;
            case R.id.tv_info:
                showInfoPage();
                break;
            case R.id.tv_setting:
                showSettingPage();
                break;
        }
    }

    /**
     * show setting page & hide info page
     */
    private void showSettingPage() {
        // 是否已经显示
        if (currentType != PageType.TYPE_SETTING) {
            // 隐藏 & 显示
            fragmentManager.beginTransaction()
                    .hide(infoFragment)
                    .show(settingFragment)
                    .commitAllowingStateLoss();
            // 显示的是设置
            currentType = PageType.TYPE_SETTING;
            // update ui state
            updateTabState(currentType);
        }
    }

    /**
     * show info page & hide setting page
     */
    private void showInfoPage() {
        // 是否已经显示
        if (currentType != PageType.TYPE_INFO) {
            // 显示 & 隐藏
            fragmentManager.beginTransaction()
                    .hide(settingFragment)
                    .show(infoFragment)
                    .commitAllowingStateLoss();
            // 显示的是信息
            currentType = PageType.TYPE_INFO;
            // update ui state
            updateTabState(currentType);
        }
    }

    /**
     * update ui state
     *
     * @param current current page type
     */
    private void updateTabState(PageType current) {
        if (current == PageType.TYPE_INFO) {
            infoTab.setSelected(true);
            settingTab.setSelected(false);
        } else if (current == PageType.TYPE_SETTING) {
            infoTab.setSelected(false);
            settingTab.setSelected(true);
        }
    }

    /**
     * select
     *
     * @param pageType page type
     */
    public void selectPage(PageType pageType) {
        // Both checks run, but a given value matches at most one, so at most one page switch
        // happens.
        if (pageType == PageType.TYPE_INFO) {
            showInfoPage();
        }
        if (pageType == PageType.TYPE_SETTING) {
            showSettingPage();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // 扫描二维码返回
            case 1001:
                // if has result
                if (IntentUtils.hasExtras(data, "result")) {
                    String sn = data.getStringExtra("result");
                    // log
                    logMessage(buildLogPrefix() + ", scan device sn -> " + sn);

                    // connect wifi
                    ToastUtils.show("sn: -> " + sn);
                    connectWifi(sn);
                } else {
                    // log
                    logMessage(buildLogPrefix() + ", scan device sn result empty");
                }
                break;
        }
    }

    /**
     * write log message to log file
     *
     * @param message string
     */
    private void logMessage(String message) {
        Logger.getInstance().infoTagged("Factory", message);
        // Appends each message to the log file and also sends it to the tagged logger.
        FileUtils.appendLine(logFile, message);
    }

    /**
     * last six characters
     *
     * @return last six characters
     */
    public static String lastSixDigits(String sn) {
        // Returns the tail of the SN. "AB1234567890" (12 chars) gives "567890", while "12345" is
        // returned whole. A null sn throws, which connectWifi avoids by checking for empty first.
        return sn.length() > 6 ? sn.substring(sn.length() - 6)
                : sn;
    }

    /**
     * connect specific hot-spot
     *
     * @param deviceSn device sn
     */
    private void connectWifi(final String deviceSn) {
        // An empty or null SN shows a dialog and skips the connection. Otherwise a wait dialog
        // stays up until handleConnectResult dismisses it.
        if (TextUtils.isEmpty(deviceSn)) {
            DialogHelper
                    .getInstance()
                    .showWithPositiveText("未获取到SN号码", getString(R.string.base_sure));
        } else {
            WaitDialog
                    .getInstance()
                    .show("请稍后...");
            // The Wi-Fi calls run off the main thread. Their result comes back only through
            // message 1002 on messageHandler.
            ExecutorUtils.execute(new Runnable() {
                @Override
                public void run() {
                    // sn prefix
                    String prefix = getSnPrefix();
                    // 设备热点的名称: 前缀 + SN 后六位
                    String wifiSsid = (TextUtils.isEmpty(prefix)
                            ? "MiFi" : prefix)
                            + lastSixDigits(deviceSn);
                    ToastUtils.show("ssid -> " + wifiSsid);
                    configuredNetworks = wifiManager.getConfiguredNetworks();
                    boolean hasConfigured = false;
                    // The worker skips the loop when this returns null, which falls through to
                    // creating a new config.
                    if (configuredNetworks != null) {
                        for (WifiConfiguration config : configuredNetworks) {
                            // Saved configurations store plain-text SSIDs wrapped in double
                            // quotes, so the quotes are stripped before comparing with the built
                            // name.
                            if (config.SSID
                                    .replace("\"", "")
                                    .equals(wifiSsid)) {
                                // has configured wifi
                                hasConfigured = true;
                                logMessage("config -> " + config.toString());
                                // 激活网络
                                boolean result = wifiManager.enableNetwork(config.networkId, true);
                                // handle result
                                messageHandler
                                        .obtainMessage(1002, result)
                                        .sendToTarget();
                                logMessage("enabled history network ssid -> " + wifiSsid + ", result -> " + result);
                                break;
                            }
                        }
                    }
                    // Reached only when no saved network matched. A new WPA configuration with a
                    // fixed key is then added and enabled.
                    if (!hasConfigured) {
                        // has no configured wifi
                        WifiConfiguration config = WifiConfigHelper.getInstance().createConfig(wifiSsid, "12345678", false, WifiSecurity.KeyType.KEY_WPA);
                        logMessage("config -> " + config.toString());
                        // open wifi connect
                        int networkId = wifiManager.addNetwork(config);
                        // 激活网络
                        boolean hasEnable = wifiManager.enableNetwork(networkId, true);
                        // handle result
                        messageHandler
                                .obtainMessage(1002, hasEnable)
                                .sendToTarget();
                        logMessage("enabled new create network ssid -> " + wifiSsid + ", result -> " + hasEnable);
                    }
                }
            });
        }
    }

    /**
     * current time & date
     *
     * @return time & date
     */
    private String getCurrentDate() {
        return DateUtils.formatDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * build log prefix
     *
     * @return prefix
     */
    private String buildLogPrefix() {
        // Post-increment means the first prefix reads "times: 0" and each later call counts up by
        // one.
        return getCurrentDate() + ", times: " + logCount++;
    }

    //---------------------------------------- Message Handler ----------------------------------------

    /**
     * handle connect result message
     *
     * @param message message
     */
    private void handleConnectResult(Message message) {
        // Dismisses the wait dialog shown by connectWifi whether the connection succeeded or not.
        // A failure dialog is shown only for false.
        WaitDialog
                .getInstance()
                .dismiss();
        // cast
        boolean result = (boolean) message.obj;
        Logger.getInstance().debugTagged("Factory", "connect wifi result -> " + result);
        if (!result) {
            DialogHelper
                    .getInstance()
                    .showWithPositiveText("连接热点失败，请手动连接该热点", getString(R.string.base_sure));
        }
    }

    //---------------------------------------- Others ----------------------------------------

    /**
     * update wifi name
     */
    private void updateWifiName() {
        // device wifi name
        wifiNameView.setText(NetUtils.getActiveNetworkName());
    }

    //---------------------------------------- Setting Info Setter ----------------------------------------

    /**
     * 获取输入的 2g 信号
     *
     * @return 2g 信号
     */
    public String getSignal2g() {
        return signal2g;
    }

    /**
     * set 2g signal value
     *
     * @param signal2g signal 2g
     */
    public void setSignal2g(String signal2g) {
        // set signal 2g
        logMessage("set input 2g signal -> " + signal2g);
        // Each setter logs before storing, so the log file records every value entered, including
        // null.
        this.signal2g = signal2g;
    }

    /**
     * 获取输入的 4g 信号
     *
     * @return 4g 信号
     */
    public String getSignal4gDbm() {
        return signal4gDbm;
    }

    /**
     * set 4g signal dbm
     *
     * @param signal4gDbm signal 4g
     */
    public void setSignal4gDbm(String signal4gDbm) {
        // set signal 4g
        logMessage("set input 4g signal dbm -> " + signal4gDbm);
        this.signal4gDbm = signal4gDbm;
    }

    /**
     * 获取 wifi 信号 dbm
     *
     * @return wifi signal dbm
     */
    public String getWifiSignalDbm() {
        return wifiSignalDbm;
    }

    /**
     * set wifi signal
     *
     * @param wifiSignalDbm signal
     */
    public void setWifiSignalDbm(String wifiSignalDbm) {
        logMessage("set input wifi signal dbm -> " + wifiSignalDbm);
        this.wifiSignalDbm = wifiSignalDbm;
    }

    /**
     * get 输入的 rom 信息
     *
     * @return rom
     */
    public String getRomInfo() {
        return romInfo;
    }

    /**
     * set rom info
     *
     * @param romInfo rom
     */
    public void setRomInfo(String romInfo) {
        logMessage("set input rom -> " + romInfo);
        this.romInfo = romInfo;
    }

    /**
     * get 输入的 app
     *
     * @return app
     */
    public String getAppInfo() {
        return appInfo;
    }

    /**
     * set app info
     *
     * @param appInfo app
     */
    public void setAppInfo(String appInfo) {
        logMessage("set input app -> " + appInfo);
        this.appInfo = appInfo;
    }

    /**
     * get 输入的 prefix
     *
     * @return prefix
     */
    public String getSnPrefix() {
        return snPrefix;
    }

    /**
     * set sn prefix
     *
     * @param snPrefix prefix
     */
    public void setSnPrefix(String snPrefix) {
        logMessage("set input prefix -> " + snPrefix);
        // The stored prefix is read on the worker thread by connectWifi when it builds the SSID.
        this.snPrefix = snPrefix;
    }

    //---------------------------------------- Inner Class ----------------------------------------

    /**
     * page type
     */
    public enum PageType {

        /**
         * currentType takes these two values. selectPage and updateTabState branch on them, and a
         * value matching neither changes nothing.
         */
        TYPE_INFO,
        TYPE_SETTING

    }

    /**
     * 刷新任务，定时刷新 wifi 名称
     */
    private class RefreshTask implements Runnable {

        @Override
        public void run() {
            // Asks the handler for a name refresh instead of touching views here. connectDevice is
            // then called on the handler's thread each cycle.
            messageHandler
                    .obtainMessage(1000)
                    .sendToTarget();
            factoryHelper
                    .connectDevice();
            // refresh time: 3 s
            messageHandler.postDelayed(this,
                    3000L);
        }
    }

    private static class MessageHandler extends Handler {

        /**
         * The weak reference lets the activity be collected while messages are still queued.
         * Messages that arrive after that are dropped by the null check.
         */
        private final WeakReference<DeviceFactoryInfoActivity> activityRef;

        public MessageHandler(DeviceFactoryInfoActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            DeviceFactoryInfoActivity activity = this.activityRef.get();
            if (activity != null) {
                // 1000 comes from RefreshTask and 1002 from the connectWifi worker; any other code
                // is ignored.
                switch (msg.what) {
                    // update device wifi name
                    case 1000:
                        activity.updateWifiName();
                        break;

                    // handle connect result
                    case 1002:
                        activity.handleConnectResult(msg);
                        break;
                }
            }
        }
    }

}
