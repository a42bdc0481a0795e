/*
 * Shows the status and data packages of a portable Wi-Fi device, reached either directly over the
 * phone's Wi-Fi (device mode) or through a server query for a bound device name (interface mode).
 * DeviceManager, ApiDeviceQuery and RemoteRequests send the requests, and results return as local
 * broadcasts that ActionReceiver routes to handlers, which fill the views. connectMode,
 * interfaceName and refreshInterval decide what connectByMode asks for, and RefreshTask repeats it
 * through UiHandler while the fragment is shown. connectState marks results that follow a user
 * action, which lets them trigger follow-up requests and count failures. Resource flags choose
 * each build's entries and behaviour.
 */
package net.zaltatro.uuwifi.ui.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.api.AppUtils;
import app.api.ConnectType;
import app.api.LogType;
import app.api.PackageType;
import app.api.StoragePaths;
import app.account.ApiDeviceQuery;
import app.account.DeviceManager;
import app.account.RemoteRequests;
import app.net.client.DisplayUtils;
import app.net.client.PackageSelector;
import app.device.log.DeviceLogDownloader;
import app.log.Logger;
import app.monitor.FileUtils;
import app.monitor.WifiHelper;
import app.util.DateUtils;
import app.util.IntentUtils;
import app.util.NetUtils;
import app.util.PreferenceUtil;
import app.util.StatusBarUtils;
import app.util.ToastUtils;
import app.util.WaitDialog;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.zaltatro.app.base.BaseFragment;
import net.zaltatro.shanyu.R;
import net.zaltatro.uuwifi.UUWiFiDataApplication;
import net.zaltatro.uuwifi.bean.ApiDeviceInfoBean;
import net.zaltatro.uuwifi.bean.ApiDevicePkgBean;
import net.zaltatro.uuwifi.bean.DeviceFlowInfoBean;
import net.zaltatro.uuwifi.bean.DeviceInfoBean;
import net.zaltatro.uuwifi.bean.FragmentsAvailable;
import net.zaltatro.uuwifi.bean.UrlBean;
import net.zaltatro.uuwifi.ui.MainActivity;
import net.zaltatro.uuwifi.ui.account.FlowHistoryActivity;
import net.zaltatro.uuwifi.ui.account.PackageListActivity;
import net.zaltatro.uuwifi.ui.account.PackageOwnActivity;
import net.zaltatro.uuwifi.ui.device.DeviceClientsActivity;
import net.zaltatro.uuwifi.ui.device.DeviceControlActivity;
import net.zaltatro.uuwifi.ui.device.DeviceDebugActivity;
import net.zaltatro.uuwifi.ui.device.DeviceFactoryActivity;
import net.zaltatro.uuwifi.ui.device.DeviceInternetActivity;
import net.zaltatro.uuwifi.ui.device.DeviceLogActivity;
import net.zaltatro.uuwifi.ui.device.DeviceSelectNetActivity;
import net.zaltatro.uuwifi.ui.device.DeviceVersionActivity;
import net.zaltatro.uuwifi.ui.device.DeviceWiFiActivity;
import net.zaltatro.uuwifi.ui.setup.TermsOfServiceActivity;

/**
 * Acts as its own click listener and pull-to-refresh listener. The device state fields below are
 * shared by the request, broadcast and timer paths, all of which run through the handler and the
 * broadcast receiver.
 */
public class DeviceFragment extends BaseFragment implements
        View.OnClickListener, com.scwang.smartrefresh.layout.listener.OnRefreshListener {

    @ViewInject(R.id.tv_device_wifi) public TextView deviceWifiText;
    @ViewInject(R.id.ll_internet_mode) public LinearLayout internetModeLayout;
    @ViewInject(R.id.tv_internet_mode) public TextView internetModeText;
    @ViewInject(R.id.rl_version) public RelativeLayout versionLayout;
    @ViewInject(R.id.tv_version) public TextView versionText;
    @ViewInject(R.id.iv_version_red_point) public ImageView versionRedPoint;
    @ViewInject(R.id.ll_device_log) public LinearLayout deviceLogLayout;
    @ViewInject(R.id.ll_device_debug) public LinearLayout deviceDebugLayout;
    @ViewInject(R.id.ll_device_factory) public LinearLayout deviceFactoryLayout;
    @ViewInject(R.id.ll_device_control) public LinearLayout deviceControlLayout;
    @ViewInject(R.id.tv_device_control) public TextView deviceControlText;
    @ViewInject(R.id.ll_device_pack) public LinearLayout devicePackLayout;
    @ViewInject(R.id.tv_pack_info) public TextView packInfoText;
    @ViewInject(R.id.iv_package_info) public ImageView packageInfoIcon;
    @ViewInject(R.id.tv_buy_package) public TextView buyPackageText;

    @ViewInject(R.id.ll_device_terms) public LinearLayout deviceTermsLayout;

    /**
     * Firmware version of the current device, set by updateDeviceInfo or updateApiDeviceInfo and
     * compared in checkAppVersion. A null or empty value makes that check return early.
     */
    public String firmwareVersion = null;
    /**
     * Latest version info from the ACTION_APP_VERSION_DEVICE broadcast; createIntent passes it on
     * only to DeviceVersionActivity.
     */
    public UrlBean appVersionBean = null;

    /**
     * The build's OEM name from resources. onConnectDeviceSuccess drops any device whose OEM name
     * differs from it, ignoring case, unless this is a test build or the device brand counts as
     * special.
     */
    public String localOemName = null;

    /**
     * Package lists from the last flow-info or API package response, kept so openPackageOwn can
     * hand them to PackageOwnActivity. Each list is replaced only when its response carries it.
     */
    public List<DeviceFlowInfoBean.PkgInfosBean.DBean> monthPackList;
    public List<DeviceFlowInfoBean.RentListBean> dayPackList;
    public List<ApiDevicePkgBean.SuitesBean> apiPackList;

    /**
     * Created in onActivityCreated; their results reach this fragment as broadcasts delivered to
     * actionReceiver.
     */
    public DeviceManager flowRequester;
    public RemoteRequests versionChecker;
    public ApiDeviceQuery deviceInfoRequester;

    /**
     * Set only by a successful direct connection whose OEM name passes the checks in
     * onConnectDeviceSuccess, and cleared on failure. checkDeviceBound requires it as well as
     * deviceId.
     */
    public DeviceInfoBean.DataBean connectedDevice;

    /**
     * Device id shown in the title and sent with flow, package and version requests; an empty
     * value means no device.
     */
    public String deviceId;

    /**
     * Seconds between timer-driven connectByMode calls: 5 in device mode, 600 in interface mode.
     * RefreshTask reads it at each repost, so a change takes effect from the next delay.
     */
    public int refreshInterval = 5;

    /**
     * Passed as the device type to checkDeviceVersion when updateDeviceInfo clears the device.
     */
    private static final String ERROR_MSG_EMPTY = "*";

    /**
     * connectState values: -1 is idle, 1 is set on showing the fragment or on pull-to-refresh, 2
     * on picking a device in the dialog. Any positive value lets results trigger follow-up
     * requests and makes failed connections count; 2 also shows the wait dialog in interface mode.
     */
    private static final int CONNECT_STATE_DS = 1;
    private static final int CONNECT_STATE_ID = 2;
    public int connectState = -1;

    /**
     * Chooses the request path in connectByMode. It is set by updateConnectMode and switchConnect,
     * and read by the API handlers to decide between a full update and a usage-only update.
     */
    public ConnectType connectMode = null;

    @ViewInject(R.id.iv_left) public ImageView leftIcon;
    @ViewInject(R.id.tv_title) public TextView titleText;
    @ViewInject(R.id.tv_finish) public TextView finishText;
    @ViewInject(R.id.refresh_view) public SmartRefreshLayout refreshLayout;
    @ViewInject(R.id.view_status) public View statusView;
    @ViewInject(R.id.view_title) public RelativeLayout titleLayout;
    @ViewInject(R.id.layout_device_message) public FrameLayout messageLayout;
    @ViewInject(R.id.tv_bands) public TextView bandsText;
    @ViewInject(R.id.iv_signal) public ImageView signalIcon;
    @ViewInject(R.id.tv_operator) public TextView operatorText;
    @ViewInject(R.id.tv_signal_strength) public TextView signalStrengthText;
    @ViewInject(R.id.tv_power) public TextView powerText;
    @ViewInject(R.id.tv_tele_info) public TextView teleInfoText;
    @ViewInject(R.id.rl_device_wifi) public RelativeLayout deviceWifiLayout;
    @ViewInject(R.id.tv_wifi) public TextView wifiText;
    @ViewInject(R.id.tv_flow_data) public TextView flowDataText;
    @ViewInject(R.id.tv_flow_data_unit) public TextView flowDataUnitText;
    @ViewInject(R.id.tv_flow_month) public TextView flowMonthText;
    @ViewInject(R.id.tv_flow_month_unit) public TextView flowMonthUnitText;
    @ViewInject(R.id.tv_boot_time) public TextView bootTimeText;
    @ViewInject(R.id.tv_cpu_info) public TextView cpuInfoText;
    @ViewInject(R.id.tv_device_info_empty) public TextView deviceInfoEmptyText;
    @ViewInject(R.id.ll_device_info) public LinearLayout deviceInfoLayout;
    @ViewInject(R.id.ll_device_msg) public LinearLayout deviceMsgLayout;
    @ViewInject(R.id.ll_flow_info) public LinearLayout flowInfoLayout;
    @ViewInject(R.id.ll_device_history_flow) public LinearLayout deviceHistoryFlowLayout;
    @ViewInject(R.id.ll_select_net) public LinearLayout selectNetLayout;
    @ViewInject(R.id.tv_select_net) public TextView selectNetText;
    @ViewInject(R.id.ll_device_wifi) public LinearLayout deviceWifiSettingLayout;

    /**
     * Bound device name queried in interface mode; it defaults to the first bound name when none
     * is given.
     */
    public String interfaceName = "";
    /**
     * Bound device names from the application, reloaded each time the fragment becomes visible.
     * Its size drives the mode choice, the title arrow and the rows of the device dialog.
     */
    public List<String> boundDeviceNames = new ArrayList<>();

    /**
     * Row checked in the device dialog. It starts at 0, or at the row matching deviceId, and each
     * tap updates it before the positive button reads it.
     */
    public int selectedIndex = -1;

    @Override
    public void initViews() {
        titleText.setText(getResources().getString(R.string.activity_device_title));
        // main_fun_type 1 shows a back icon; onClick then sends a tap on that icon to the WEBVIEW
        // fragment.
        if (getResources().getInteger(R.integer.main_fun_type) == 1) {
            leftIcon.setImageResource(R.drawable.icon_common_back);
        }
        localOemName = getResources().getString(R.string.oemname);
        //如果没有wifi连接，显示空提示
        if (!NetUtils.isWifiConnected()) {
            // The empty prompt opens the system Wi-Fi settings when tapped (see onClick).
            deviceInfoEmptyText.setVisibility(View.VISIBLE);
            deviceInfoLayout.setVisibility(View.GONE);
        }
        // Shop builds show finishText as a small label, which later holds the last-update time.
        if (getResources().getBoolean(R.bool.app_fun_shop)) {
            finishText.setVisibility(View.VISIBLE);
            finishText.setText("");
            finishText.setTextSize(10F);
        }
        // Applies the per-build entry flags before any data arrives.
        updateViewVisibility();
    }

    @Override
    public void initListeners() {
        leftIcon.setOnClickListener(this);
        // The title gets a listener only when device binding is enabled; updateTitleArrow later
        // turns its click on or off depending on how many choices exist.
        if (getResources().getBoolean(R.bool.device_fun_bind_device_info)) {
            titleText.setOnClickListener(this);
        }
        refreshLayout.setOnRefreshListener(this);
        deviceLogLayout.setOnClickListener(this);
        deviceDebugLayout.setOnClickListener(this);
        versionLayout.setOnClickListener(this);
        deviceWifiSettingLayout.setOnClickListener(this);
        internetModeLayout.setOnClickListener(this);
        deviceControlLayout.setOnClickListener(this);
        devicePackLayout.setOnClickListener(this);
        selectNetLayout.setOnClickListener(this);
        buyPackageText.setOnClickListener(this);
        deviceInfoEmptyText.setOnClickListener(this);
        deviceFactoryLayout.setOnClickListener(this);
        deviceWifiLayout.setOnClickListener(this);
        deviceHistoryFlowLayout.setOnClickListener(this);
        deviceTermsLayout.setOnClickListener(this);
    }

    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * creates the fragment. The refresh timer and the state reset in scheduleStateReset both post
     * to it.
     */
    public UiHandler uiHandler = new UiHandler(this);

    /**
     * Message sent by RefreshTask on each cycle; UiHandler turns it into onConnectTimer.
     */
    private static final int MSG_UI_CONNECT = 1003;

    /**
     * Static, and holding the fragment through a weak reference, so queued messages do not keep a
     * destroyed fragment alive.
     */
    public static class UiHandler extends Handler {

        public final WeakReference<DeviceFragment> fragmentRef;

        public UiHandler(DeviceFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            DeviceFragment fragment = fragmentRef.get();
            // The fragment has been collected, so the message is dropped.
            if (null == fragment) {
                return;
            }
            switch (msg.what) {
                case MSG_UI_CONNECT:
                    fragment.onConnectTimer();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The requesters are created here, before connectByMode at the end of this method uses
        // them.
        flowRequester = new DeviceManager();
        versionChecker = new RemoteRequests();
        deviceInfoRequester = new ApiDeviceQuery();
        // In immersive layouts the status spacer gets the real status bar height, and the device
        // header is made the status bar height plus 100 dp tall so that it reaches under the
        // status bar.
        if (getResources().getBoolean(R.bool.main_ui_immersion)) {
            if (getResources().getBoolean(R.bool.device_ui_status_bar)) {
                LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, StatusBarUtils.getStatusBarHeight(getActivity()));
                statusView.setLayoutParams(layoutParam);
            }
            if (getResources().getBoolean(R.bool.device_ui_title)) {
                titleLayout.setVisibility(View.VISIBLE);
            } else {
                titleLayout.setVisibility(View.GONE);
            }
            if (getResources().getBoolean(R.bool.device_ui_immersion)) {
                LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        StatusBarUtils.getStatusBarHeight(getActivity()) + app.util.DisplayUtils.dpToPx(100.0F));
                deviceMsgLayout.setLayoutParams(layoutParam);
            }
        } else {
            // Non-immersive builds only decide whether the title bar is shown.
            if (getResources().getBoolean(R.bool.main_ui_status_bar)) {
                if (getResources().getBoolean(R.bool.device_ui_title)) {
                    titleLayout.setVisibility(View.VISIBLE);
                } else {
                    titleLayout.setVisibility(View.GONE);
                }
            }
        }
        // Picks the initial mode from the bound names held at this point; onHiddenChanged reloads
        // them from the application.
        updateConnectMode();

        // Responses arrive as these actions; onDestroy() unregisters the receiver. Any action added here
        // needs a case in ActionReceiver.
        android.support.v4.content.LocalBroadcastManager.getInstance(getActivity()).registerReceiver(actionReceiver, IntentUtils.createIntentFilter(
                "ACTION_CONNECT_DEVICE_SUCCESS", "ACTION_CONNECT_DEVICE_FAIL",
                "ACTION_DEVICE_INFO_FAIL", "ACTION_DEVICE_INFO_SUCCESS",
                "ACTION_TIMER", "ACTION_UPDATE_PACKAGE",
                "ACTION_APP_VERSION_DEVICE", "ACTION_LOGIN_SUCCESS",
                "ACTION_LOGOUT_SUCCESS", "ACTION_LOGOUT_FAIL",
                "ACTION_API_DEVICE_INFO_SUCCESS", "ACTION_API_DEVICE_INFO_FAIL",
                "ACTION_API_DEVICE_PKG_FAIL", "ACTION_API_DEVICE_PKG_SUCCESS"
        ));

        // -1 marks package data as not loaded yet; openPackageOwn opens only when the count is
        // positive.
        packageCount = -1;

        // First request for device data, sent in the mode chosen above.
        connectByMode();
    }

    /**
     * 根据类型和业务属性调整连接方式
     */
    public final void updateConnectMode() {
        // Without the bind feature the device is always reached directly. With it, direct mode is
        // used when the connect priority is not 1 and Wi-Fi is on, or when nothing is bound;
        // otherwise the first bound name is queried through the server every 10 minutes. Example:
        // priority 1, two bound names and Wi-Fi on give interface mode with the first name and
        // refreshInterval 600.
        if (!getResources().getBoolean(R.bool.device_fun_bind_device_info)) {
            connectMode = ConnectType.CONNECT_DEVICE;
            refreshInterval = 5;
        } else {
            if ((getResources().getInteger(R.integer.device_fun_priority_connect_type) != 1
                    && WifiHelper.getInstance().isWifiEnabled())
                    || boundDeviceNames.size() <= 0) {
                connectMode = ConnectType.CONNECT_DEVICE;
                refreshInterval = 5;
            } else {
                interfaceName = boundDeviceNames.get(0);
                connectMode = ConnectType.CONNECT_INTERFACE;
                refreshInterval = 10 * 60;
            }
        }
    }

    /**
     * Shows a drop-down arrow on the title, and makes the title clickable, only when there is more
     * than one device to choose from: the bound names, plus one for the Wi-Fi device when Wi-Fi is
     * on. Example: one bound name with Wi-Fi on counts 2, so the arrow appears; with Wi-Fi off it
     * counts 1, so the title is plain and not clickable.
     */
    public final void updateTitleArrow() {
        // Each broadcast handler and this method return early when isAdded() is false.
        if (!isAdded()) {
            return;
        }
        if (!getResources().getBoolean(R.bool.device_fun_bind_device_info)) {
            return;
        }
        int count = boundDeviceNames.size();
        if (WifiHelper.getInstance().isWifiEnabled()) {
            count++;
        }
        if (count > 1) {
            Drawable deviceNameDrawable = getResources().getDrawable(R.drawable.icon_common_arrow_down);
            // setCompoundDrawables needs explicit bounds, so the drawable's own minimum size is
            // used.
            deviceNameDrawable.setBounds(0, 0, deviceNameDrawable.getMinimumWidth(),
                    deviceNameDrawable.getMinimumHeight());
            titleText.setCompoundDrawables(null, null, deviceNameDrawable, null);
            titleText.setClickable(true);
            titleText.setGravity(Gravity.CENTER_VERTICAL);
        } else {
            titleText.setCompoundDrawables(null, null, null, null);
            titleText.setClickable(false);
        }
    }

    /**
     * Sends one request for the current mode, and the result arrives as a broadcast. Device mode
     * asks DeviceManager to connect to the device over Wi-Fi; interface mode asks the server for
     * the bound device by name. connectMode must be set before the first call, and
     * updateConnectMode does that in onActivityCreated.
     */
    public final void connectByMode() {
        switch (connectMode) {
            case CONNECT_DEVICE:
                flowRequester.connectDevice();
                break;
            case CONNECT_INTERFACE:
                // Only a pick from the dialog shows the wait dialog; onApiDeviceInfoSuccess or
                // onApiDeviceInfoFail dismisses it.
                if (connectState == CONNECT_STATE_ID) {
                    WaitDialog.getInstance().showDefault();
                }
                deviceInfoRequester.fetchDeviceInfo(interfaceName, "");
                break;
            default:
                break;
        }
    }

    /**
     * Layout for interface mode. The device-control entries are hidden because there is no direct
     * connection, and the version row stays visible but unclickable, with a plain background.
     * updateViewVisibility restores all of this when switching back to device mode.
     */
    public final void hideEntries() {
        selectNetLayout.setVisibility(View.GONE);
        deviceWifiSettingLayout.setVisibility(View.GONE);
        internetModeLayout.setVisibility(View.GONE);
        versionLayout.setVisibility(View.VISIBLE);
        deviceLogLayout.setVisibility(View.GONE);
        deviceControlLayout.setVisibility(View.GONE);
        deviceDebugLayout.setVisibility(View.GONE);
        deviceFactoryLayout.setVisibility(View.GONE);
        versionLayout.setClickable(false);
        versionLayout.setBackground(getResources().getDrawable(R.color.BaseColorBackGround));
    }

    /**
     * Each entry is shown when its own build flag or the test flag is set; the terms entry follows
     * only its own flag. The method ends by reapplying the business-user rows and making the
     * version row clickable again, which undoes hideEntries.
     */
    public final void updateViewVisibility() {
        if (getResources().getBoolean(R.bool.device_ui_package) || getResources().getBoolean(R.bool.app_fun_test)) {
            devicePackLayout.setVisibility(View.VISIBLE);
        } else {
            devicePackLayout.setVisibility(View.GONE);
        }
        if (getResources().getBoolean(R.bool.device_ui_history_flow) || getResources().getBoolean(R.bool.app_fun_test)) {
            deviceHistoryFlowLayout.setVisibility(View.VISIBLE);
        } else {
            deviceHistoryFlowLayout.setVisibility(View.GONE);
        }
        if (getResources().getBoolean(R.bool.device_ui_select_network) || getResources().getBoolean(R.bool.app_fun_test)) {
            selectNetLayout.setVisibility(View.VISIBLE);
        } else {
            selectNetLayout.setVisibility(View.GONE);
        }
        if (getResources().getBoolean(R.bool.device_ui_wifi_setting) || getResources().getBoolean(R.bool.app_fun_test)) {
            deviceWifiSettingLayout.setVisibility(View.VISIBLE);
        } else {
            deviceWifiSettingLayout.setVisibility(View.GONE);
        }
        if (getResources().getBoolean(R.bool.device_ui_net_setting) || getResources().getBoolean(R.bool.app_fun_test)) {
            internetModeLayout.setVisibility(View.VISIBLE);
        } else {
            internetModeLayout.setVisibility(View.GONE);
        }
        if (getResources().getBoolean(R.bool.device_ui_version) || getResources().getBoolean(R.bool.app_fun_test)) {
            versionLayout.setVisibility(View.VISIBLE);
        } else {
            versionLayout.setVisibility(View.GONE);
        }
        if (getResources().getBoolean(R.bool.device_ui_log) || getResources().getBoolean(R.bool.app_fun_test)) {
            deviceLogLayout.setVisibility(View.VISIBLE);
        } else {
            deviceLogLayout.setVisibility(View.GONE);
        }
        if (getResources().getBoolean(R.bool.device_ui_control) || getResources().getBoolean(R.bool.app_fun_test)) {
            deviceControlLayout.setVisibility(View.VISIBLE);
        } else {
            deviceControlLayout.setVisibility(View.GONE);
        }
        if (getResources().getBoolean(R.bool.device_ui_terms)) {
            deviceTermsLayout.setVisibility(View.VISIBLE);
        } else {
            deviceTermsLayout.setVisibility(View.GONE);
        }
        updateInfoVisibility(AppUtils.isBusinessUser());
        versionLayout.setClickable(true);
        versionLayout.setBackground(getResources().getDrawable(R.drawable.base_selector_solid_rect_pressed_before_back));
    }

    /**
     * Routes taps. Most device pages require checkDeviceBound, and navigateIfBound adds the
     * binding checks on top of it. The Wi-Fi settings, factory and terms entries open without any
     * check.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_title:
                showDeviceSelectDialog();
                break;
            case R.id.iv_left:
                // Only builds with the back icon navigate, and only while this fragment is
                // visible.
                if (getResources().getInteger(R.integer.main_fun_type) == 1 && isVisible()) {
                    ((MainActivity) getActivity()).navigateTo(FragmentsAvailable.WEBVIEW);
                }
                break;
            case R.id.rl_device_wifi:
                if (checkDeviceBound()) {
                    startActivity(createIntent(DeviceClientsActivity.class));
                }
                break;
            case R.id.tv_device_info_empty:
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                break;
            case R.id.ll_device_wifi:
                navigateIfBound(DeviceWiFiActivity.class);
                break;
            case R.id.rl_version:
                navigateIfBound(DeviceVersionActivity.class);
                break;
            case R.id.ll_device_factory:
                startActivity(createIntent(DeviceFactoryActivity.class));
                break;
            case R.id.ll_device_debug:
                if (checkDeviceBound()) {
                    startActivity(createIntent(DeviceDebugActivity.class));
                }
                break;
            case R.id.ll_device_log:
                if (checkDeviceBound()) {
                    startActivity(createIntent(DeviceLogActivity.class));
                }
                break;
            case R.id.ll_internet_mode:
                navigateIfBound(DeviceInternetActivity.class);
                break;
            case R.id.ll_device_history_flow:
                if (checkDeviceBound()) {
                    Intent intent = new Intent(getActivity(), FlowHistoryActivity.class);
                    intent.putExtra("EXTRA_DEVICE_ID", deviceId);
                    startActivity(intent);
                }
                break;
            case R.id.ll_device_control:
                navigateIfBound(DeviceControlActivity.class);
                break;
            case R.id.ll_select_net:
                navigateIfBound(DeviceSelectNetActivity.class);
                break;
            case R.id.tv_buy_package:// 套餐购买
                if (checkDeviceBound()) {
                    /* 检查设备配置 */
                    if (getResources().getBoolean(R.bool.buy_package_need_bind)) {
                        // When buying requires binding, an empty bound domain stops here with a
                        // toast.
                        String bindDeviceName = UUWiFiDataApplication.getSipDomain();
                        if (TextUtils.isEmpty(bindDeviceName)) {
                            ToastUtils.show(getString(R.string.buy_package_need_device));
                            return;
                        }
                    }
                    /* 打开购买页面 */
                    Intent intent = new Intent(getActivity(), PackageListActivity.class);
                    // PackageListActivity receives the device id and the device package type.
                    intent.putExtra("EXTRA_PACK_DEVICE", deviceId);
                    intent.putExtra("EXTRA_PACK_TYPE", PackageType.PACK_DEVICE);
                    startActivity(intent);
                }
                break;
            case R.id.ll_device_pack:// 套餐信息
                if (checkDeviceBound()) {
                    // Opens only once packages have been loaded (see openPackageOwn).
                    openPackageOwn();
                }
                break;

            case R.id.ll_device_terms:
                startActivity(new Intent(getActivity(), TermsOfServiceActivity.class));
                break;
            default:
                break;
        }
    }


    /**
     * Gate for device pages. It needs both a device id and a device from a direct connection, and
     * otherwise shows a toast and returns false. connectedDevice is only filled by
     * onConnectDeviceSuccess, so server data from interface mode alone does not satisfy it.
     */
    public final boolean checkDeviceBound() {
        if (TextUtils.isEmpty(deviceId) || connectedDevice == null) {
            ToastUtils.show(getString(R.string.conect_device_first));
            return false;
        }
        return true;
    }

    /**
     * After checkDeviceBound, opens clazz directly for test builds or when the device's OEM name
     * counts as a special brand. Otherwise, shop builds need the device id to match a bound
     * contact name. Other builds with device_ui_intent_need_bind set need the id to equal the
     * bound domain, ignoring case. A mismatch shows the bind-first toast.
     */
    public final void navigateIfBound(Class clazz) {
        if (checkDeviceBound()) {
            if (getResources().getBoolean(R.bool.app_fun_test)) {
                startActivity(createIntent(clazz));
                return;
            }
            if (AppUtils.isSpecialBrandLogin(connectedDevice.getOemname())) {
                startActivity(createIntent(clazz));
                return;
            }
            if (getResources().getBoolean(R.bool.app_fun_shop)) {
                List<String> boundList = UUWiFiDataApplication.getContactNames();
                if (boundList != null && boundList.size() > 0) {
                    // Example: a device ABCDEFGH1234 matches a bound name of 1234 through the
                    // second test.
                    for (String name : boundList) {
                        // 设备号整体或去掉前8位后与绑定列表匹配即可进入
                        if (connectedDevice.getDevice().equalsIgnoreCase(name)
                                || connectedDevice.getDevice().substring(8).equalsIgnoreCase(name)) {
                            startActivity(createIntent(clazz));
                            return;
                        }
                    }
                }
                // Reached when the bound list is empty or no name matched.
                ToastUtils.show(getString(R.string.bind_device_first));
            } else {
                if (getResources().getBoolean(R.bool.device_ui_intent_need_bind)) {
                    String bindDeviceName = UUWiFiDataApplication.getSipDomain();
                    if (TextUtils.isEmpty(bindDeviceName)
                            || !connectedDevice.getDevice().equalsIgnoreCase(bindDeviceName)) {
                        ToastUtils.show(getString(R.string.bind_device_first));
                        return;
                    }
                }
                startActivity(createIntent(clazz));
            }
        }
    }

    /**
     * Uploads the automatic device log folder if it has files. The upload goes under the stored
     * phone number, with a name built from the app name, and a new RemoteRequests is created for
     * each upload.
     */
    public final void uploadDeviceLog() {
        if (!FileUtils.isDirEmpty(AppUtils.getAutoDeviceDir())) {
            String phoneNumber = PreferenceUtil.getString2("phonenum", "");
            String logName = app.util.AppUtils.getAppName() + "_device_log";
            String zipFilePath = AppUtils.getLogZipPath(LogType.LoG_APP);
            new RemoteRequests().uploadLog(phoneNumber, "AU", logName,
                    AppUtils.getAutoDeviceDir(), zipFilePath, "device log");
        }
    }

    public int packageCount;

    /**
     * packageCount is -1 before any package response and 0 when none were found, and both cases do
     * nothing. Each list is attached only if it has been received.
     */
    public final void openPackageOwn() {
        if (packageCount > 0) {
            Intent intent = new Intent(getActivity(), PackageOwnActivity.class);
            if (null != monthPackList) {
                intent.putParcelableArrayListExtra("extra_device_month_pack_lst", (ArrayList) monthPackList);
            }
            if (null != dayPackList) {
                intent.putParcelableArrayListExtra("extra_device_day_pack_lst", (ArrayList) dayPackList);
            }
            if (null != apiPackList) {
                intent.putExtra("extra_device_api_pack_lst", (Serializable) apiPackList);
            }
            intent.putExtra("EXTRA_PACK_DEVICE", deviceId);
            startActivity(intent);
        }
    }

    /**
     * Builds a map from shortened display name to bound name, plus the current Wi-Fi network name
     * mapped to an empty string when Wi-Fi is on. The rows are the map's key set, so their order
     * follows HashMap iteration, and two names with the same display form collapse into the later
     * one. The positive button either returns to device mode for the Wi-Fi row or queries the
     * chosen bound name.
     */
    public final void showDeviceSelectDialog() {
        final Map<String, String> infoMap = new HashMap<>();
        for (String str : boundDeviceNames) {
            infoMap.put(DisplayUtils.prefixOemNameLen(str, 6), str);
        }
        if (WifiHelper.getInstance().isWifiEnabled()) {
            if (!TextUtils.isEmpty(NetUtils.getActiveNetworkName())) {
                infoMap.put(NetUtils.getActiveNetworkName(), "");
            }
        }
        AlertDialog.Builder singleChoiceDialog = new AlertDialog.Builder(getContext());
        singleChoiceDialog.setTitle(getResources().getString(R.string.device_selected) + ":");
        // Defaults to the first row; the loop below moves it to the row whose display name matches
        // the current device.
        selectedIndex = 0;
        final String[] keys = infoMap.keySet().toArray(new String[0]);
        if (!TextUtils.isEmpty(deviceId)) {
            String currentDeviceName = DisplayUtils.prefixOemNameLen(deviceId, 6);
            for (int i = 0; i < keys.length; i++) {
                if (keys[i].equals(currentDeviceName)) {
                    selectedIndex = i;
                    Logger.getInstance().debugTagged("BaseFragment",
                            "current wifi name item -> " + selectedIndex);
                }
            }
        }
        // A checked row only updates selectedIndex; nothing switches until the positive button is
        // pressed.
        singleChoiceDialog.setSingleChoiceItems(keys,
                selectedIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Logger.getInstance().debugTagged("BaseFragment",
                                "singleChoiceDialog selected which -> " + i);
                        selectedIndex = i;
                    }
                }
        );
        singleChoiceDialog.setPositiveButton(getResources().getString(R.string.base_sure),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // An index outside the key array is only logged as an error.
                        if (selectedIndex < keys.length && selectedIndex >= 0) {
                            // Marks the switch as a user pick for 2 s, so the wait dialog shows
                            // and the result triggers follow-up requests.
                            scheduleStateReset(CONNECT_STATE_ID);
                            String title = keys[selectedIndex];
                            Logger.getInstance().debugTagged("BaseFragment", "chose item -> " + title);
                            // The Wi-Fi row is taken only when its title equals the current
                            // network name. Any other title is a bound device, and its mapped name
                            // becomes interfaceName. A title mapped to an empty string makes
                            // switchConnect fall back to the first bound name.
                            if (WifiHelper.getInstance().isWifiEnabled()) {
                                String wifiSSID = NetUtils.getActiveNetworkName();
                                if (!TextUtils.isEmpty(wifiSSID)
                                        && !TextUtils.isEmpty(title)
                                        && title.equals(wifiSSID)) {
                                    switchConnect(ConnectType.CONNECT_DEVICE, "");
                                } else {
                                    switchConnect(ConnectType.CONNECT_INTERFACE,
                                            interfaceName = infoMap.get(title));
                                }
                            } else {
                                switchConnect(ConnectType.CONNECT_INTERFACE,
                                        interfaceName = infoMap.get(title));
                            }
                            // Clears the old device values while the new request is pending.
                            resetDeviceInfo();
                        } else {
                            Logger.getInstance().errorTagged("BaseFragment",
                                    "chose item -> " + selectedIndex);
                        }
                    }
                }
        );
        singleChoiceDialog.setNegativeButton(getResources().getString(R.string.base_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                }
        );
        singleChoiceDialog.show();
    }

    /**
     * Handles ACTION_UPDATE_PACKAGE by requesting usage and package data again for the current
     * device; with no device id nothing is sent.
     */
    public final void onDataUsageRequest(Intent data) {
        if (!isAdded()) {
            return;
        }
        if (!TextUtils.isEmpty(deviceId)) {
            flowRequester.fetchDeviceInfo(deviceId, "", "D,U,E,R");
        }
    }

    /**
     * Shows the red dot on the version row when DisplayUtils.isVersionOlder returns true for the
     * device firmware against the offered version, and hides it otherwise. It returns without
     * change if the bean, firmwareVersion or the offered version is missing, so a response that
     * arrives before device data leaves the dot as it was.
     */
    public final void checkAppVersion(UrlBean appVersion) {
        if (appVersion == null) {
            return;
        }
        if (TextUtils.isEmpty(firmwareVersion)) {
            return;
        }
        String appVersionNumber = appVersion.getVer();
        if (TextUtils.isEmpty(appVersionNumber)) {
            return;
        }
        if (DisplayUtils.isVersionOlder(firmwareVersion, appVersionNumber)) {
            versionText.setText(firmwareVersion);
            versionRedPoint.setVisibility(View.VISIBLE);
        } else {
            versionRedPoint.setVisibility(View.GONE);
        }
    }

    /**
     * Stores the offered version so createIntent can pass it to the version page, then updates the
     * red dot.
     */
    public final void handleAppVersion(Intent appData) {
        if (!isAdded()) {
            return;
        }
        if (IntentUtils.hasExtras(appData, "KEY_APP_VERSION")) {
            appVersionBean =
                    (UrlBean) appData.getSerializableExtra("KEY_APP_VERSION");
            if (appVersionBean != null) {
                checkAppVersion(appVersionBean);
            } else {
                Logger.getInstance().error("app version request success but bean is empty");
            }
        }
    }

    /**
     * Runs on each ACTION_TIMER broadcast. It uploads the automatic device log folder when that
     * folder has files, and otherwise only logs.
     */
    public final void onAutoLogCheck(Intent data) {
        if (!isAdded()) {
            return;
        }
        if (!FileUtils.isDirEmpty(AppUtils.getAutoDeviceDir())) {
            Logger.getInstance().debug("check auto device log has files");
            uploadDeviceLog();
        } else {
            Logger.getInstance().debug("check auto device log is empty");
        }
    }

    /**
     * Counts consecutive failed direct connections; reaching two switches to interface mode.
     */
    public int connectFailTime = 0;

    /**
     * Failures count only while connectState is positive, so failures from background timer polls
     * are ignored. Example: after pull-to-refresh, the first failure raises the count to 1 and
     * clears the device. A second failure reaches 2, tries interface mode, clears the screen and
     * resets the count. switchConnect only switches when binding is enabled and a bound name
     * exists, but the screen is cleared either way.
     */
    public final void onConnectDeviceFail(Intent data) {
        if (!isAdded()) {
            return;
        }
        if (connectState <= 0) {
            return;
        }
        connectFailTime++;
        if (IntentUtils.hasExtras(data, "KEY_ACTION_CONNECT_DEVICE")) {
            String reason = data.getStringExtra("KEY_ACTION_CONNECT_DEVICE");
            Logger.getInstance().error("connect device fail reason:" + reason);
        }
        // The device is cleared on every counted failure, so device pages are blocked at once.
        connectedDevice = null;
        deviceId = "";
        if (connectFailTime >= 2) {
            switchConnect(ConnectType.CONNECT_INTERFACE, "");
            updateDeviceInfo(null);
            connectFailTime = 0;
        }
    }

    /**
     * Accepts the connected device only if both OEM names are present and, unless this is a test
     * build or a special brand, the device's name equals localOemName ignoring case. A rejected
     * device is treated like a lost connection: interface mode is tried and the screen is cleared.
     * Acceptance resets connectState to -1, so later timer results do not repeat the follow-up
     * requests, and resets the failure count.
     */
    public final void onConnectDeviceSuccess(Intent data) {
        if (!isAdded()) {
            return;
        }
        if (IntentUtils.hasExtras(data, "KEY_ACTION_CONNECT_DEVICE")) {
            connectedDevice = (DeviceInfoBean.DataBean) data.getExtras()
                    .getSerializable("KEY_ACTION_CONNECT_DEVICE");
            if (connectedDevice != null) {
                String deviceName = connectedDevice.getOemname();
                if (TextUtils.isEmpty(localOemName) || TextUtils.isEmpty(deviceName)) {
                    connectedDevice = null;
                    switchConnect(ConnectType.CONNECT_INTERFACE, "");
                    Logger.getInstance().debug("local oemname is emtpy, drop the device message");
                    updateDeviceInfo(null);
                    return;
                } else {
                    if (getResources().getBoolean(R.bool.app_fun_test)
                            || AppUtils.isSpecialBrandLogin(deviceName)) {
                        updateDeviceInfo(connectedDevice);
                        connectState = -1;
                        connectFailTime = 0;
                        return;
                    } else {
                        if (!localOemName.equalsIgnoreCase(deviceName)) {
                            connectedDevice = null;
                            switchConnect(ConnectType.CONNECT_INTERFACE, "");
                            Logger.getInstance().debug("device oemname is not equal "
                                    + "local oemname, drop the device message");
                            updateDeviceInfo(null);
                        } else {
                            updateDeviceInfo(connectedDevice);
                            connectState = -1;
                            connectFailTime = 0;
                        }
                    }
                }
            } else {
                // A success broadcast without a device counts as a failure, but the count is
                // checked before it is raised. Starting from 0, the first two such broadcasts
                // raise it to 1 and 2, and the third one switches.
                if (connectFailTime >= 2) {
                    switchConnect(ConnectType.CONNECT_INTERFACE, "");
                    updateDeviceInfo(null);
                    connectFailTime = 0;
                } else {
                    connectFailTime++;
                }
                Logger.getInstance().error("connect success but bean is empty");
            }
            Logger.getInstance().debug("success"
                    + "  failTime "
                    + " " + connectFailTime);
        }
    }

    /**
     * Fills the screen from a direct connection result, or clears it for null. With a device and a
     * positive connectState, it also requests the device version check, then either flow data
     * (data builds) or server info plus packages (shop builds); the data flag wins when both are
     * set. With null and a positive connectState, it sends the version check with an empty id.
     */
    @SuppressLint("DefaultLocale")
    public final void updateDeviceInfo(DeviceInfoBean.DataBean data) {
        if (data == null) {
            if (connectState > 0) {
                versionChecker.checkDeviceVersion("", ERROR_MSG_EMPTY);
            }
            resetDeviceInfo();
            deviceInfoLayout.setVisibility(View.GONE);
            deviceInfoEmptyText.setVisibility(View.VISIBLE);
            titleText.setText(getResources().getString(R.string.activity_device_title));
            finishText.setText("");
            // Clears the app-wide current device, so other screens see no device.
            UUWiFiDataApplication.setCurrentDeviceId("");
            if (null != monthPackList) {
                monthPackList.clear();
            }
            return;
        }
        deviceInfoEmptyText.setVisibility(View.GONE);
        deviceInfoLayout.setVisibility(View.VISIBLE);
        deviceWifiText.setText(String.format("%s%s", getString(R.string.ssid), data.getWifissid()));
        // deviceId comes from the bean here, so checkDeviceBound can pass from this point.
        deviceId = data.getDevice();
        String deviceOemName = data.getOemname();
        UUWiFiDataApplication.setCurrentDeviceId(deviceId);
        if (!TextUtils.isEmpty(deviceId)) {
            // The title shows a name built from the OEM name and the id; finishText shows the
            // local time of this update.
            titleText.setText(DisplayUtils.prefixLast8(deviceOemName, deviceId));
            finishText.setText(DateUtils.formatDate(System.currentTimeMillis(),
                    "MM/dd HH:mm:ss"));
        }
        if (!TextUtils.isEmpty(deviceId) && connectState > 0) {
            versionChecker.checkDeviceVersion(deviceId, data.getDevtype());
            if (getResources().getBoolean(R.bool.app_fun_data)) {
                flowRequester.fetchDeviceInfo(deviceId, "", "D,U,E,R");
            } else if (getResources().getBoolean(R.bool.app_fun_shop)) {
                deviceInfoRequester.fetchDeviceInfo(deviceId, "");
                deviceInfoRequester.fetchDevicePkg("", deviceId);
            }
        }
        firmwareVersion = data.getVersion();
        if (!TextUtils.isEmpty(firmwareVersion)) {
            versionText.setText(firmwareVersion);
        } else {
            versionText.setText("--");
        }
        int power = data.getBattery();
        powerText.setText(String.valueOf(power));
        // Battery details in the form (charging:ecin/discharging:ecout/voltage).
        String teleInfo = "("
                + data.getCharging() + ":" + data.getEcin()
                + "/" + data.getDischarging() + ":" + data.getEcout() + "/" + data.getVoltage() + ")";
        teleInfoText.setText(teleInfo);
        // 信号图标与网络类型按固定值显示
        data.getSigint();
        data.getRsigdbm();
        data.getNettype();
        // -80 is above -97, so the icon always shows three bars; type 4 shows the 4G label.
        updateSignalByRssi(-80);
        updateNetworkType(4);
        operatorText.setText(data.getIspNameTip());
        // Signal details in the form (gstatus:gsigint/getsimst/rstatus:sigint).
        String signalInfo = "("
                + data.getGstatus() + ":" + data.getGsigint() + "/" + data.getGetsimst()
                + "/" + data.getRstatus() + ":" + data.getSigint() + ")";
        signalStrengthText.setText(signalInfo);
        // rstatus 3 marks the info layout as selected; any other value clears that state.
        if (data.getRstatus() == 3) {
            deviceInfoLayout.setSelected(true);
        } else {
            deviceInfoLayout.setSelected(false);
        }
        wifiText.setText(String.valueOf(data.getWificonnt()));
        // autolog 1 starts a new DeviceLogDownloader on each update that carries it.
        if (data.getAutolog() == 1) {
            new DeviceLogDownloader().start();
        }
        // A powermode above 60 is shown in whole units of 60 using integer division, so 150 shows
        // 2, and the value is stored in preferences. A value of 60 or less clears the text. The
        // text stays unchanged when powermode is above 60 but device_ui_control_close is off.
        if (data.getPowermode() > 60) {
            if (getResources().getBoolean(R.bool.device_ui_control_close)) {
                deviceControlText.setText(String.format("%d%s", data.getPowermode() / 60,
                        getString(R.string.power_mode_tip_2)));
            }
            PreferenceUtil.putInt2("KEY_POWER_MODE", data.getPowermode());
        } else {
            deviceControlText.setText("");
        }
        selectNetText.setText(data.getFirstMncTip());
        internetModeText.setText(data.getDataValTip());
        // A negative uptime leaves the last boot time on screen.
        if (data.getUptime() >= 0) {
            bootTimeText.setText(DisplayUtils.formatDurationSpans(data.getUptime()));
        }
        String cpuInfo = "(" + data.getCpuusage() + "%" + ")";
        cpuInfoText.setText(cpuInfo);
    }

    /**
     * null leaves the usage texts unchanged.
     */
    public final void updateUsageInfo(DeviceFlowInfoBean.UsageInfoBean usageInfo) {
        if (usageInfo != null) {
            flowDataText.setText(usageInfo.getShowDataTT());
            flowDataUnitText.setText(usageInfo.getUnitTT());
            flowMonthText.setText(usageInfo.getShowDataMT());
            flowMonthUnitText.setText(usageInfo.getUnitMT());
        }
    }

    /**
     * Interface-mode counterpart of updateDeviceInfo, filled from the server response. finishText
     * shows the server's last connect time rather than the local time. The package request is sent
     * on every response that has a device id, whatever connectState holds.
     */
    public final void updateApiDeviceInfo(ApiDeviceInfoBean data) {
        if (data == null || data.getDeviceInfo() == null) {
            resetDeviceInfo();
            deviceInfoLayout.setVisibility(View.GONE);
            deviceInfoEmptyText.setVisibility(View.VISIBLE);
            titleText.setText(getResources().getString(R.string.activity_device_title));
            UUWiFiDataApplication.setCurrentDeviceId("");
        } else {
            deviceInfoEmptyText.setVisibility(View.GONE);
            deviceInfoLayout.setVisibility(View.VISIBLE);
            String wifiName = data.getDeviceInfo().getWifissid();
            deviceWifiText.setText(String.format("%s%s", getString(R.string.ssid), wifiName));
            deviceId = data.getDeviceInfo().getDevice();
            String deviceOemName = data.getDeviceInfo().getOemname();
            UUWiFiDataApplication.setCurrentDeviceId(deviceId);
            if (!TextUtils.isEmpty(deviceId)) {
                titleText.setText(DisplayUtils.prefixLast8(deviceOemName, deviceId));
                finishText.setText(DateUtils.formatDate(data.getLastConnectTime(),
                        "MM/dd HH:mm:ss"));
            }
            if (!TextUtils.isEmpty(deviceId)) {
                deviceInfoRequester.fetchDevicePkg("", deviceId);
            }
            firmwareVersion = data.getDeviceInfo().getVerfw();
            if (!TextUtils.isEmpty(firmwareVersion)) {
                versionText.setText(firmwareVersion);
            } else {
                versionText.setText("--");
            }
            int power = data.getDeviceInfo().getBattery();
            powerText.setText(String.valueOf(power));
            int signal = data.getDeviceInfo().getSigint();
            int sigdbm = data.getDeviceInfo().getRsigdbm();
            int network = data.getDeviceInfo().getNettype();
            // A negative dBm value is mapped with the dBm thresholds; otherwise the raw signal
            // level picks the bars. Example: sigdbm -100 gives two bars, and sigdbm 0 with sigint
            // 18 also gives two.
            if (sigdbm < 0) {
                updateSignalByRssi(sigdbm);
            } else {
                updateSignalBars(signal);
            }
            updateNetworkType(network);
            operatorText.setText(data.getDeviceInfo().getIspNameTip());
            if (data.getDeviceInfo().getRstatus() == 3) {
                deviceInfoLayout.setSelected(true);
            } else {
                deviceInfoLayout.setSelected(false);
            }
            flowDataText.setText(data.getUsageInfo().getShowDataTT());
            flowDataUnitText.setText(data.getUsageInfo().getUnitTT());
            flowMonthText.setText(data.getUsageInfo().getShowDataMT());
            flowMonthUnitText.setText(data.getUsageInfo().getUnitMT());
            if (data.getDeviceInfo().getUptime() >= 0) {
                bootTimeText.setText(DisplayUtils.formatDurationSpans(data.getDeviceInfo().getUptime()));
            }
            wifiText.setText(String.valueOf(data.getDeviceInfo().getWificonnt()));
        }
    }

    /**
     * Only these texts and the package icon are reset; power, signal, units, boot time and the
     * title keep their last values.
     */
    public final void resetDeviceInfo() {
        deviceWifiText.setText("--");
        versionText.setText("--");
        packInfoText.setText("--");
        packageInfoIcon.setVisibility(View.GONE);
        selectNetText.setText("--");
        deviceControlText.setText("");
        internetModeText.setText("--");
        flowDataText.setText("--");
        flowMonthText.setText("--");
    }

    /**
     * Server package display for shop builds. packageCount becomes the number of suites so that
     * openPackageOwn can open, and a null response leaves it as it was. The suite shown is the one
     * PackageSelector.selectEarliestSuite returns, and its remaining value is cast to long before
     * formatting. The text changes only when device_package_info is set; package_ui_rest adds the
     * remaining amount before the expiry date.
     */
    public final void updatePackageFromApi(ApiDevicePkgBean data) {
        if (data == null || data.getSuites() == null) {
            packInfoText.setText("--");
        } else {
            packageCount = data.getSuites().size();
            ApiDevicePkgBean.SuitesBean packInfo = PackageSelector.selectEarliestSuite(data.getSuites());
            String packageFlow = getString(R.string.rest_flow)
                    + DisplayUtils.formatBytes((long) packInfo.getRemainValue());
            long invalidTime = packInfo.getInvalidDate();
            if (getResources().getBoolean(R.bool.device_package_info)) {
                if (getResources().getBoolean(R.bool.package_ui_rest)) {
                    packInfoText.setText(String.format("%s  %s%s", packageFlow,
                            getResources().getString(R.string.item_invalite_date),
                            DateUtils.formatDate(invalidTime, "yyyy-MM-dd")));
                } else {
                    packInfoText.setText(String.format("%s%s",
                            getResources().getString(R.string.item_invalite_date),
                            DateUtils.formatDate(invalidTime, "yyyy-MM-dd")));
                }
            }
        }
    }

    /**
     * Counts month and day packages, with null counting as 0, and shows one line for them when any
     * exist. Of the earliest month and rent packages, the rent package is shown when the month
     * package expires after the rent ends, and the month package otherwise. Example: a month
     * expiry later than the rent end shows today's rent usage and the rent end date; with no rent,
     * a month rest of 1,000,000,000 or more shows as unlimited.
     */
    public final void updatePackageInfo(List<DeviceFlowInfoBean.PkgInfosBean.DBean> monthPkg,
                                        List<DeviceFlowInfoBean.RentListBean> dayPkg) {
        packageCount = 0;
        if (null != monthPkg) {
            packageCount += monthPkg.size();
        }
        if (null != dayPkg) {
            packageCount += dayPkg.size();
        }
        if (packageCount > 0) {
            String flow = "";
            long invalidTime = 0;
            DeviceFlowInfoBean.PkgInfosBean.DBean defaultPkg = PackageSelector.selectEarliestDevicePkg(monthPkg);
            DeviceFlowInfoBean.RentListBean rentPkg = PackageSelector.selectEarliestRent(dayPkg);
            if (null != defaultPkg) {
                if (rentPkg != null && defaultPkg.getInvalidDate() > rentPkg.getEndDate()) {
                    flow = getString(R.string.today_used) + DisplayUtils.formatBytes((long) rentPkg.getTodayUsage());
                    invalidTime = rentPkg.getEndDate();
                } else {
                    if (getResources().getBoolean(R.bool.package_ui_no_limit)
                            || defaultPkg.getRest() >= 1000000000) {
                        flow = getString(R.string.rest_flow) + getString(R.string.unlimit_package);
                    } else {
                        flow = getString(R.string.rest_flow) + DisplayUtils.formatBytes((long) defaultPkg.getRest());
                    }
                    invalidTime = defaultPkg.getInvalidDate();
                }
            } else {
                if (null != rentPkg) {
                    flow = getString(R.string.today_used) + DisplayUtils.formatBytes((long) rentPkg.getTodayUsage());
                    invalidTime = rentPkg.getEndDate();
                }
            }
            if (getResources().getBoolean(R.bool.device_package_info)) {
                if (getResources().getBoolean(R.bool.package_ui_rest)) {
                    packInfoText.setText(String.format("%s  %s%s", flow,
                            getResources().getString(R.string.item_invalite_date),
                            DateUtils.formatDate(invalidTime, "yyyy-MM-dd")));
                } else {
                    packInfoText.setText(String.format("%s%s",
                            getResources().getString(R.string.item_invalite_date),
                            DateUtils.formatDate(invalidTime, "yyyy-MM-dd")));
                }
            }
            // With packages, the info icon shows and, where buying is enabled, the buy button
            // hides; with none, the reverse happens.
            packageInfoIcon.setVisibility(View.VISIBLE);
            if (getResources().getBoolean(R.bool.package_fun_buy)) {
                buyPackageText.setVisibility(View.GONE);
            }
        } else {
            packInfoText.setText("--");
            packageInfoIcon.setVisibility(View.GONE);
            if (getResources().getBoolean(R.bool.package_fun_buy)) {
                buyPackageText.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * Returns at once for a null list or when there is no current device; otherwise it scans for
     * the entry whose vid equals deviceId.
     */
    public final void updateDevices(List<DeviceFlowInfoBean.DevInfosBean> devices) {
        if (devices == null) {
            return;
        }
        if (TextUtils.isEmpty(deviceId)) {
            return;
        }
        for (DeviceFlowInfoBean.DevInfosBean device : devices) {
            String name = device.getVid();
            if (!TextUtils.isEmpty(name) && deviceId.equals(name)) {
                break;
            }
        }
    }

    /**
     * isVip comes from AppUtils.isBusinessUser, or is false after logout. Business users and test
     * builds see the signal, battery and CPU detail lines, and also the debug and factory entries;
     * other users see those entries only when their own flags are set. Broadcasts can arrive while
     * the fragment is detached, so the method returns early then.
     */
    public final void updateInfoVisibility(boolean isVip) {
        if (!isAdded()) {
            return;
        }
        if (getResources().getBoolean(R.bool.device_ui_info)) {
            messageLayout.setVisibility(View.VISIBLE);
            if (isVip || getResources().getBoolean(R.bool.app_fun_test)) {
                signalStrengthText.setVisibility(View.VISIBLE);
                teleInfoText.setVisibility(View.VISIBLE);
                cpuInfoText.setVisibility(View.VISIBLE);
            } else {
                signalStrengthText.setVisibility(View.GONE);
                teleInfoText.setVisibility(View.GONE);
                cpuInfoText.setVisibility(View.GONE);
            }
            if (getResources().getBoolean(R.bool.device_ui_usage)) {
                flowInfoLayout.setVisibility(View.VISIBLE);
            } else {
                flowInfoLayout.setVisibility(View.GONE);
            }
        } else {
            messageLayout.setVisibility(View.GONE);
        }
        if (getResources().getBoolean(R.bool.device_ui_debug) || isVip || getResources().getBoolean(R.bool.app_fun_test)) {
            deviceDebugLayout.setVisibility(View.VISIBLE);
        } else {
            deviceDebugLayout.setVisibility(View.GONE);
        }
        if (getResources().getBoolean(R.bool.device_ui_factory) || isVip || getResources().getBoolean(R.bool.app_fun_test)) {
            deviceFactoryLayout.setVisibility(View.VISIBLE);
        } else {
            deviceFactoryLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Maps dBm to bars: above -97 gives three, -104 to -97 two, -109 to -105 one, and -110 or
     * below none. Example: -100 gives two bars.
     */
    public final void updateSignalByRssi(int rssi) {
        if (rssi > -97) {
            signalIcon.setImageResource(R.drawable.icon_call_signal3);
        } else if (rssi > -105) {
            signalIcon.setImageResource(R.drawable.icon_call_signal2);
        } else if (rssi > -110) {
            signalIcon.setImageResource(R.drawable.icon_call_signal1);
        } else {
            signalIcon.setImageResource(R.drawable.icon_call_signal0);
        }
    }

    /**
     * Maps the signal level to bars: 15 or less gives one bar, 16 to 21 two, and above 21 three.
     */
    public final void updateSignalBars(int sigint) {
        if (sigint <= 15) {
            signalIcon.setImageResource(R.drawable.icon_call_signal1);
        } else if (sigint > 15 && sigint <= 21) {
            signalIcon.setImageResource(R.drawable.icon_call_signal2);
        } else if (sigint > 21) {
            signalIcon.setImageResource(R.drawable.icon_call_signal3);
        } else {
            signalIcon.setImageResource(R.drawable.icon_call_signal0);
        }
    }

    /**
     * Types 2 to 5 show the matching 2G to 5G label together with the icon; 0 and any other value
     * hide both.
     */
    public final void updateNetworkType(int network) {
        switch (network) {
            case 0:
                bandsText.setVisibility(View.GONE);
                signalIcon.setVisibility(View.GONE);
                break;

            case 2:
                bandsText.setVisibility(View.VISIBLE);
                bandsText.setText(R.string.popwindow_uuwifi_network_2g);
                signalIcon.setVisibility(View.VISIBLE);
                break;

            case 3:
                bandsText.setVisibility(View.VISIBLE);
                bandsText.setText(R.string.popwindow_uuwifi_network_3g);
                signalIcon.setVisibility(View.VISIBLE);
                break;

            case 4:
                bandsText.setVisibility(View.VISIBLE);
                bandsText.setText(R.string.popwindow_uuwifi_network_4g);
                signalIcon.setVisibility(View.VISIBLE);
                break;
            case 5:
                bandsText.setVisibility(View.VISIBLE);
                bandsText.setText(R.string.popwindow_uuwifi_network_5g);
                signalIcon.setVisibility(View.VISIBLE);
                break;

            default:
                bandsText.setVisibility(View.GONE);
                signalIcon.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Logs the reason. Both update calls return at once for null, so the last usage and package
     * values stay on screen.
     */
    public final void onDeviceFlowInfoFail(Intent data) {
        if (!isAdded()) {
            return;
        }
        if (IntentUtils.hasExtras(data, "KEY_ACTION_DEVICE_INFO")) {
            String errorMessage = data.getStringExtra("KEY_ACTION_DEVICE_INFO");
            Logger.getInstance().error("device flow inf error reason:" + errorMessage);
        }
        updateUsageInfo(null);
        updateDevices(null);
    }

    /**
     * Registered in onActivityCreated and unregistered in onDestroy.
     */
    public BroadcastReceiver actionReceiver = new ActionReceiver();

    /**
     * Routes each registered action to its handler, and each handler returns early when the
     * fragment is no longer attached. Login success reapplies visibility for the current user
     * type; logout success and logout failure both hide the business rows.
     */
    public class ActionReceiver extends BroadcastReceiver {

        public ActionReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent data) {
            String action = data.getAction();
            switch (action) {
                case "ACTION_CONNECT_DEVICE_SUCCESS":
                    onConnectDeviceSuccess(data);
                    break;

                case "ACTION_CONNECT_DEVICE_FAIL":
                    onConnectDeviceFail(data);
                    break;

                case "ACTION_DEVICE_INFO_FAIL":
                    onDeviceFlowInfoFail(data);
                    break;

                case "ACTION_DEVICE_INFO_SUCCESS":
                    onDeviceFlowInfoSuccess(data);
                    break;

                case "ACTION_API_DEVICE_INFO_SUCCESS":
                    onApiDeviceInfoSuccess(data);
                    break;

                case "ACTION_API_DEVICE_INFO_FAIL":
                    onApiDeviceInfoFail(data);
                    break;

                case "ACTION_API_DEVICE_PKG_SUCCESS":
                    onApiDevicePkgSuccess(data);
                    break;

                case "ACTION_API_DEVICE_PKG_FAIL":
                    onApiDevicePkgFail(data);
                    break;

                case "ACTION_UPDATE_PACKAGE":
                    onDataUsageRequest(data);
                    break;

                case "ACTION_APP_VERSION_DEVICE":
                    handleAppVersion(data);
                    break;

                case "ACTION_TIMER":
                    onAutoLogCheck(data);
                    break;

                case "ACTION_LOGIN_SUCCESS":
                    updateInfoVisibility(AppUtils.isBusinessUser());
                    break;

                case "ACTION_LOGOUT_SUCCESS":
                    updateInfoVisibility(false);
                    break;

                case "ACTION_LOGOUT_FAIL":
                    updateInfoVisibility(false);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Use of a server response in device mode: only the usage texts are taken, because the device
     * fields come from the direct connection.
     */
    public final void updateUsageFromApi(ApiDeviceInfoBean data) {
        if (data != null && data.getDeviceInfo() != null) {
            flowDataText.setText(data.getUsageInfo().getShowDataTT());
            flowDataUnitText.setText(data.getUsageInfo().getUnitTT());
            flowMonthText.setText(data.getUsageInfo().getShowDataMT());
            flowMonthUnitText.setText(data.getUsageInfo().getUnitMT());
        }
    }

    /**
     * Dismisses the wait dialog shown for a dialog pick. Interface mode takes the whole response,
     * while device mode takes only its usage. connectState goes back to -1, so later timer results
     * do not repeat follow-up requests. Without the extra, interface mode clears the screen.
     */
    public final void onApiDeviceInfoSuccess(Intent data) {
        if (!isAdded()) {
            return;
        }
        WaitDialog.getInstance().dismiss();
        if (IntentUtils.hasExtras(data, "KEY_API_DEVICE_INFO")) {
            ApiDeviceInfoBean responseBean = (ApiDeviceInfoBean)
                    data.getSerializableExtra("KEY_API_DEVICE_INFO");
            if (connectMode == ConnectType.CONNECT_INTERFACE) {
                updateApiDeviceInfo(responseBean);
            } else {
                if (connectMode == ConnectType.CONNECT_DEVICE) {
                    updateUsageFromApi(responseBean);
                }
            }
            connectState = -1;
        } else {
            Logger.getInstance().errorTagged("BaseFragment", "actApiDeviceInfoSuccess bean is empty");
            if (connectMode == ConnectType.CONNECT_INTERFACE) {
                updateApiDeviceInfo(null);
            }
        }
    }

    /**
     * Dismisses the wait dialog and logs the reason. Only interface mode clears the screen,
     * because device mode still has its direct data.
     */
    public final void onApiDeviceInfoFail(Intent data) {
        if (!isAdded()) {
            return;
        }
        WaitDialog.getInstance().dismiss();
        String errorMessage = IntentUtils.hasExtras(data, "KEY_API_DEVICE_INFO") ?
                data.getStringExtra("KEY_API_DEVICE_INFO") : "";
        Logger.getInstance().errorTagged("BaseFragment", "actApiDeviceInfoFail -> " + errorMessage);
        if (connectMode == ConnectType.CONNECT_INTERFACE) {
            updateApiDeviceInfo(null);
        }
    }

    /**
     * Keeps the suites for openPackageOwn, then updates the package line; a missing extra resets
     * it.
     */
    public final void onApiDevicePkgSuccess(Intent data) {
        if (!isAdded()) {
            return;
        }
        if (IntentUtils.hasExtras(data, "KEY_API_DEVICE_PKG")) {
            ApiDevicePkgBean responseBean = (ApiDevicePkgBean)
                    data.getSerializableExtra("KEY_API_DEVICE_PKG");
            if (responseBean != null) {
                apiPackList = responseBean.getSuites();
            }
            updatePackageFromApi(responseBean);
        } else {
            Logger.getInstance().errorTagged("BaseFragment", "actApiDevicePkgSuccess bean is empty");
            updatePackageFromApi(null);
        }
    }

    /**
     * The failure reason is logged and the package line is reset to --.
     */
    public final void onApiDevicePkgFail(Intent data) {
        if (!isAdded()) {
            return;
        }
        String errorMessage = IntentUtils.hasExtras(data, "KEY_API_DEVICE_PKG") ?
                data.getStringExtra("KEY_API_DEVICE_PKG") : "";
        Logger.getInstance().errorTagged("BaseFragment", "actApiDevicePkgFail -> " + errorMessage);
        updatePackageFromApi(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Injects the @ViewInject fields from the inflated view; they stay null until this runs.
        View view = inflater.inflate(R.layout.fragment_device, container, false);
        x.view().inject(this, view);
        return view;
    }

    /**
     * Each list or value is replaced only when its extra is present, so a partial response keeps
     * earlier lists. updatePackageInfo then always runs on the lists currently held.
     */
    public final void onDeviceFlowInfoSuccess(Intent data) {
        if (!isAdded()) {
            return;
        }
        if (IntentUtils.hasExtras(data, "KEY_ACTION_DEVICE_INFO_RENT")) {
            dayPackList = data.getParcelableArrayListExtra("KEY_ACTION_DEVICE_INFO_RENT");
        }
        if (IntentUtils.hasExtras(data, "KEY_ACTION_DEVICE_INFO_PKG")) {
            monthPackList = data.getParcelableArrayListExtra("KEY_ACTION_DEVICE_INFO_PKG");
        }
        updatePackageInfo(monthPackList, dayPackList);
        if (IntentUtils.hasExtras(data, "KEY_ACTION_DEVICE_INFO_USEAGE")) {
            DeviceFlowInfoBean.UsageInfoBean usageInfo =
                    (DeviceFlowInfoBean.UsageInfoBean) data.getParcelableExtra("KEY_ACTION_DEVICE_INFO_USEAGE");
            // A usage extra that is present but null leaves the usage texts unchanged and logs an
            // error.
            if (usageInfo != null) {
                updateUsageInfo(usageInfo);
            } else {
                updateUsageInfo(null);
                Logger.getInstance().error("device flow info request success but bean is empty");
            }
        }
        if (IntentUtils.hasExtras(data, "KEY_ACTION_DEVICE_INFO_DEV")) {
            ArrayList devices = data.getParcelableArrayListExtra("KEY_ACTION_DEVICE_INFO_DEV");
            if (devices != null) {
                updateDevices(devices);
            } else {
                updateDevices(null);
                Logger.getInstance().error("device flow info request success but list is empty");
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Started when the fragment is shown, and removed when it is hidden or destroyed.
     */
    public Runnable refreshTask = new RefreshTask();

    /**
     * Reposts itself first, reading refreshInterval each time, then triggers a connect. Example:
     * in device mode it fires every 5000 ms; after a switch to interface mode the next delay is
     * 600000 ms, or ten minutes.
     */
    public class RefreshTask implements Runnable {

        public RefreshTask() {
        }

        @Override
        public void run() {
            uiHandler.postDelayed(this, refreshInterval * 1000);
            uiHandler.sendEmptyMessage(MSG_UI_CONNECT);
        }
    }

    /**
     * Sets connectState for a 2 s window, after which a posted runnable sets it back to -1.
     * Results arriving inside the window trigger follow-up requests and failure counting; later
     * results are treated as background polls.
     */
    public final void scheduleStateReset(int timeoutState) {
        connectState = timeoutState;
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                connectState = -1;
            }
        }, 2000L);
    }

    /**
     * Builds a page intent that carries the connected device when there is one. The version page
     * also gets the offered app version, matched by simple class name.
     */
    public final Intent createIntent(Class clazz) {
        Intent result = new Intent(getActivity(), clazz);
        if (this.connectedDevice != null) {
            result.putExtra("extra_device_info", this.connectedDevice);
        }
        if (clazz.getSimpleName().equals(DeviceVersionActivity.class.getSimpleName())) {
            if (appVersionBean != null) {
                result.putExtra("extra_device_version", appVersionBean);
            }
        }
        return result;
    }

    /**
     * Called by UiHandler for each timer message. connectState is left as it is, so background
     * results trigger follow-up requests only if a user action set it.
     */
    public final void onConnectTimer() {
        connectByMode();
    }

    /**
     * Showing the fragment sets connectState to 1 with no timeout, connects at once in device
     * mode, and starts the timer after refreshInterval. Interface mode waits for the timer or a
     * user action. Bound names are reloaded before the title arrow is updated. Hiding the fragment
     * stops the timer.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            connectState = CONNECT_STATE_DS; //设定初始值
            if (connectMode == ConnectType.CONNECT_DEVICE) {
                connectByMode();
            }
            if (null != uiHandler) {
                if (null != refreshTask) {
                    uiHandler.postDelayed(refreshTask, refreshInterval * 1000);
                }
            }
            boundDeviceNames = UUWiFiDataApplication.getContactNames();
            updateTitleArrow();
        } else {
            if (null != uiHandler) {
                if (null != refreshTask) {
                    uiHandler.removeCallbacks(refreshTask);
                }
            }
        }
    }

    /**
     * Stops the refresh timer and unregisters the broadcast receiver, so no timer or broadcast
     * callbacks reach the destroyed fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        uiHandler.removeCallbacks(refreshTask);
        if (actionReceiver != null) {
            android.support.v4.content.LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(actionReceiver);
        }
    }

    /**
     * Ends the pull animation after 2 s, opens a 2 s user-action window, and requests fresh data
     * for the current mode.
     */
    @Override
    public void onRefresh(com.scwang.smartrefresh.layout.api.RefreshLayout layout) {
        refreshLayout.finishRefresh(2000);
        scheduleStateReset(CONNECT_STATE_DS);
        connectByMode();
    }

    /**
     * Changes mode and requests data at once. Interface mode needs the bind feature and at least
     * one bound name; it hides the device-only entries, uses name or else the first bound name,
     * and polls every 10 minutes. Device mode needs Wi-Fi on; it restores the entries and polls
     * every 5 s. If the condition fails, nothing changes.
     */
    public final void switchConnect(ConnectType type, String name) {
        switch (type) {
            case CONNECT_INTERFACE:
                if (getResources().getBoolean(R.bool.device_fun_bind_device_info) && boundDeviceNames.size() > 0) {
                    hideEntries();
                    if (TextUtils.isEmpty(name)) {
                        interfaceName = boundDeviceNames.get(0);
                    } else {
                        interfaceName = name;
                    }
                    connectMode = ConnectType.CONNECT_INTERFACE;
                    refreshInterval = 10 * 60;
                    connectByMode();
                }
                break;
            case CONNECT_DEVICE:
                if (WifiHelper.getInstance().isWifiEnabled()) {
                    updateViewVisibility();
                    connectMode = ConnectType.CONNECT_DEVICE;
                    refreshInterval = 5;
                    connectByMode();
                }
                break;
            default:
                break;
        }
    }
}
