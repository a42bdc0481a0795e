/*
 * Shows a device's current firmware version beside a package offered for its module type. It
 * fetches that package into a local folder, uploads it to the device through the network gateway,
 * and then follows the device's upgrade state until it finishes or fails. Device details come from
 * the launching intent and from later local broadcasts. Version data comes from the intent, a
 * preference-file cache, an ACTION_APP_VERSION_DEVICE broadcast, or a scan of the local package
 * folder. Worker threads for download, upload and status polling post message codes to UiHandler,
 * which runs the matching UI method on the main thread. The busy and downloading flags stop the
 * buttons from starting a second transfer, and the poll loop, countdown timer and loading popup
 * are started and stopped together.
 */
package net.zaltatro.uuwifi.ui.device;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.account.DeviceManager;
import app.account.RemoteRequests;
import app.api.ApiClient;
import app.device.log.DeviceLogDownloader;
import app.log.Logger;
import app.monitor.FileUtils;
import app.ui.base.BaseActivity;
import app.util.AddressUtils;
import app.util.AppUtils;
import app.util.DialogHelper;
import app.util.DisplayUtils;
import app.util.ErrorMessageUtils;
import app.util.ExecutorUtils;
import app.util.IntentUtils;
import app.util.Md5Utils;
import app.util.NetUtils;
import app.util.Permissions;
import app.util.PreferenceUtil;
import app.util.StatusBarUtils;
import app.util.ToastUtils;
import app.util.WaitDialog;

import com.alibaba.fastjson.JSON;

import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import net.zaltatro.shanyu.R;
import net.zaltatro.uuwifi.bean.CommonBean;
import net.zaltatro.uuwifi.bean.DeviceInfoBean;
import net.zaltatro.uuwifi.bean.UrlBean;
import net.zaltatro.uuwifi.bean.UrlVersionBean;

import org.json.JSONObject;

/**
 * 设备版本升级界面
 */
public class DeviceVersionActivity extends BaseActivity implements
    PopupWindow.OnDismissListener, View.OnClickListener {

  /**
   * DeviceActionReceiver maps each local broadcast action to one of these codes before
   * dispatching. They are used in a separate switch from the UiHandler message codes, so equal
   * values there do not clash.
   */
  private final static int APP_VERSION_DEVICE = 0;
  private final static int APP_VERSION_FAIL = 1;
  private final static int CONNECT_DEVICE_SUCCESS = 2;
  private final static int CONNECT_DEVICE_FAIL = 3;

  @ViewInject(R.id.ll_title)
  RelativeLayout titleLayout;
  @ViewInject(R.id.iv_left)
  ImageButton backButton;
  @ViewInject(R.id.tv_title)
  TextView titleText;

  @ViewInject(R.id.tv_current_version)
  TextView currentVersionText;
  @ViewInject(R.id.tv_server_version)
  TextView serverVersionView;
  @ViewInject(R.id.tv_version_desc)
  TextView versionDescView;
  @ViewInject(R.id.tv_update_file)
  TextView updateFileView;

  @ViewInject(R.id.btn_download_package)
  Button downloadButton;
  @ViewInject(R.id.btn_version_upgrade)
  Button versionUpgradeButton;
  @ViewInject(R.id.ll_force)
  LinearLayout forceLayout;
  @ViewInject(R.id.btn_forced_upgrade)
  Button forcedUpgradeButton;

  /**
   * Message codes that worker threads post to uiHandler and UiHandler.handleMessage routes. They
   * must stay distinct from each other and from position (0x000A). APP_DOWNLOAD_FINISHED (5)
   * equals APP_DOWNLOAD_SUCCESS, so a finished download is handled as a success.
   */
  private static final int APP_DOWNLOAD_START = 0x0003;
  private static final int APP_DOWNLOAD_PROGRESS = 0x0004;
  private static final int APP_DOWNLOAD_SUCCESS = 0x0005;
  private static final int APP_DOWNLOAD_ERROR = 0x0006;
  private static final int UPLOAD_SUCCESS = 0x0009;
  private static final int DEVICE_UPLOAD_DEVICE = 0x0010;
  private static final int DEVICE_START_UPDATE_SUCCESS = 0x000B;
  private static final int DEVICE_UPLOAD_FAIL = 0x0011;
  private static final int DEVICE_REBOOT_ERROR = 0x000E;
  private static final int QUERY_DEVICE_FAIL = 0x0012;

  /**
   * Built during field initialisation on the main thread, so its callbacks run there. Workers post
   * results through it, and it also schedules pollRunnable.
   */
  private Handler uiHandler = new UiHandler(this);

  /**
   * The version string of the selected package. After a successful upgrade, showRebootPrompt
   * copies it into the current-version label.
   */
  private String serverVersion;
  private String deviceVersion;
  private String deviceId = null;
  private String deviceType = null;
  /**
   * A value of -1 means unknown. A normal upgrade is refused unless charging is exactly 1 or the
   * level is at least 20, so an unknown level of -1 also blocks it.
   */
  private int batteryLevel = -1;
  private int charging = -1;
  /**
   * Set by showLoadingPopup and cleared by dismissLoadingPopup. While it or downloading is set,
   * onClick refuses queries, downloads and upgrades.
   */
  private boolean busy = false;                                            // 正在获取数据
  private boolean downloading = false;                                     // 下载安装包
  /**
   * Counts consecutive bad poll replies. pollUpgradeState reports failure once the count reaches
   * 3, and progress or success replies reset it. Access is synchronized because every poll runs on
   * its own thread.
   */
  private int retryCount = 0;
  /**
   * Stays null until createLoadingPopup inflates the popup layout at the end of initViews.
   */
  private TextView progressText;                                           // 升级进度
  private PopupWindow loadingPopup;
  /**
   * deviceQuery sends the server version check. pollHelper reconnects to the device whenever
   * connectivity changes.
   */
  private RemoteRequests deviceQuery;
  private DeviceManager pollHelper;

  /**
   * The device most recently reported by the intent or a connect broadcast. uploadPackageToDevice
   * needs it to carry a device id.
   */
  private DeviceInfoBean.DataBean deviceInfo = null;
  /**
   * This can be an entry from versionInfo, or an entry that scanLocalPackages built with only a
   * file name and module type, so it has no URL, version or MD5. While it is null, every action
   * button stays disabled.
   */
  private UrlVersionBean selectedVersion = null;                           // 原始数据
  /**
   * The full per-module package list. When the device type is unknown, downloadPackages fetches
   * every entry in it.
   */
  private UrlBean versionInfo = null;

  private BroadcastReceiver deviceActionReceiver = new DeviceActionReceiver();
  private BroadcastReceiver connectivityReceiver = new ConnectivityReceiver();
  /**
   * Set when the download button had to fetch version data first. A later version reply then
   * starts the download on its own, and both success and failure replies clear the flag.
   */
  private boolean queryPending = false;

  @Override
  public void onLeftFling() {
    super.onLeftFling();
    finish();
  }

  @Override
  public void initData() {
    // Wires every clickable view to the single onClick dispatcher below.
    backButton.setOnClickListener(this);
    serverVersionView.setOnClickListener(this);
    downloadButton.setOnClickListener(this);
    versionUpgradeButton.setOnClickListener(this);
    forcedUpgradeButton.setOnClickListener(this);
  }

  @Override
  public void initViewState() {
    backButton.setImageResource(R.drawable.icon_common_back);
    titleText.setText(R.string.activity_device_version_title);
    // 显示强制升级入口
    if (app.api.AppUtils.isBusinessUser() || getResources().getBoolean(R.bool.app_fun_test)) {
      // A forced upgrade skips the battery check, so its controls appear only for business users
      // or when the test-function resource flag is set.
      forceLayout.setVisibility(View.VISIBLE);
    }

    // On API 23 and above, requests storage read access when the resource flag asks for it and it
    // is not yet held. If the list stays empty, nothing is requested.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      List<String> permissions = new ArrayList<>();
      if (getResources().getBoolean(R.bool.permission_storage)
          && !Permissions.hasExternalStoragePermission()) {
        permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
      }
      if (permissions.size() != 0) {
        Permissions.requestPermissions(this, permissions.toArray(new String[0]));
      }
    }
  }

  @Override
  public void onClick(View v) {
    // Each action is refused with a toast while busy or downloading. The back icon closes an open
    // loading popup before it will finish the screen.
    switch (v.getId()) {
      case R.id.iv_left:
        if (loadingPopup != null && loadingPopup.isShowing()) {
          dismissLoadingPopup();
        } else {
          finish();
        }
        break;
      case R.id.tv_server_version:
        if (!busy && !downloading) {
          queryServerVersion();
        } else {
          ToastUtils.show(getString(R.string.transport_data_ing));
        }
        break;
      case R.id.btn_download_package:         // 下载安装包
        if (!busy && !downloading) {
          downloadPackage();
        } else {
          ToastUtils.show(getString(R.string.transport_data_ing));
        }
        break;
      case R.id.btn_version_upgrade:          // 升级：正常升级
        if (!busy && !downloading) {
          startUpgrade(false);
        } else {
          ToastUtils.show(getString(R.string.transport_data_ing));
          return;
        }
        break;
      case R.id.btn_forced_upgrade:           // 升级：强制升级
        if (!busy && !downloading) {
          startUpgrade(true);
        } else {
          ToastUtils.show(getString(R.string.transport_data_ing));
          return;
        }
        break;
    }
  }

  @Override
  public void setUpContentView(Bundle arguments) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.colorTitleColor));
    }
    setContentView(R.layout.activity_device_version_upgrade);
    // Injection must follow setContentView so that the @ViewInject fields find their views in the
    // inflated layout.
    x.view().inject(this);
  }

  @Override
  public void initViews(Bundle savedInstanceState) {
    deviceQuery = new RemoteRequests();
    pollHelper = new DeviceManager();

    // Version-query results and device connect or disconnect events arrive on the app-local bus.
    // System connectivity changes use a normal registration. onDestroy unregisters both.
    IntentFilter filter = IntentUtils.createIntentFilter(
        "ACTION_APP_VERSION_DEVICE", "ACTION_APP_VERSION_FAIL",
        "ACTION_APP_VERSION_DEVICE",
        "ACTION_CONNECT_DEVICE_SUCCESS",
        "ACTION_CONNECT_DEVICE_FAIL");
    LocalBroadcastManager.getInstance(this).registerReceiver(deviceActionReceiver, filter);
    filter = IntentUtils.createIntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
    registerReceiver(connectivityReceiver, filter);

    Intent intent = getIntent();
    // 直接读取传入的设备信息
    if (IntentUtils.hasExtras(intent, "extra_device_info")) {
      deviceInfo = (DeviceInfoBean.DataBean) intent.getSerializableExtra(
          "extra_device_info");
    }
    // Runs even without the extra, so the fields get their no-device defaults, including
    // deviceType "*", before the version lookups below read deviceType.
    setDeviceInfo(deviceInfo);

    // version bundle
    if (IntentUtils.hasExtras(intent, "extra_device_version")) {
      versionInfo = (UrlBean) intent.getSerializableExtra("extra_device_version");
    }
    // Falls back to the version list cached in a preference file when the intent carried none.
    if (versionInfo == null) {
      versionInfo = (UrlBean) PreferenceUtil.getObjectFromFile(
          "title_device_version_info",
          "key_device_version_info");
    }

    // Must follow setDeviceInfo because matching uses deviceType. For example, with no device the
    // type is "*" and the "U2" entry is chosen.
    selectVersionInfo(versionInfo);
    // 扫描本地版本文件
    if (selectedVersion == null) {
      // With no matching server entry, the newest package already stored in the module's folder is
      // used instead.
      scanLocalPackages(deviceType);
    }
    showVersionInfo(selectedVersion);
    updateButtons(selectedVersion);

    // Created last. progressText is assigned here, so code that writes progress must not run
    // before this point.
    createLoadingPopup();
  }

  /**
   * Builds the loading popup once. It cannot be touched or focused, showLoadingPopup displays it,
   * and dismissing it calls onDismiss to undo the window dimming.
   */
  private void createLoadingPopup() {
    Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.progress_loading);
    View view = View.inflate(this, R.layout.dialog_update_loading, null);
    ImageView progressView = (ImageView) view.findViewById(R.id.iv_loading);
    progressText = (TextView) view.findViewById(R.id.tv_progress);
    progressView.startAnimation(operatingAnim);
    loadingPopup = new PopupWindow(this);
    loadingPopup.setContentView(view);
    loadingPopup.setInputMethodMode(16);
    loadingPopup.setOutsideTouchable(false);
    loadingPopup.setFocusable(false);
    loadingPopup.setTouchable(false);
    loadingPopup.setWidth(DisplayUtils.dpToPx(250.0f));
    loadingPopup.setHeight(DisplayUtils.dpToPx(100.0f));
    loadingPopup.setBackgroundDrawable(new BitmapDrawable());
    loadingPopup.setOnDismissListener(this);
  }

  @Override
  public void onDismiss() {
    StatusBarUtils.setWindowAlpha(this, 1.0f);
    StatusBarUtils.setDimAmount(this, 1.0f);
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Back first closes an open loading popup and consumes the key. Otherwise it finishes the
    // activity and lets the superclass handle the key too.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      if (loadingPopup != null && loadingPopup.isShowing()) {
        dismissLoadingPopup();
        return true;
      }
      finish();
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  public void onPositiveClick(int which) {
    // Dialog id 12 comes from two places: the file-exists prompt in downloadPackage and the
    // missing-file prompt in startUpgrade. Confirming either one re-downloads after deleting the
    // whole upgrade folder.
    switch (which) {
      case 12:
        downloadPackages(true);
        break;
    }
  }

  @Override
  public void onNegativeClick(int which) {

  }

  @Override
  public void onPause() {
    super.onPause();
  }

  @Override
  public void onResume() {
    super.onResume();
    WaitDialog.getInstance().setCanceledOnTouchOutside(false);
  }

  @Override
  public void onDestroy() {
    // 删除消息队列
    if (uiHandler != null) {
      // Clearing every queued message and callback also ends the self-reposting pollRunnable
      // chain.
      uiHandler.removeCallbacksAndMessages(null);
    }
    if (deviceActionReceiver != null) {
      LocalBroadcastManager.getInstance(this).unregisterReceiver(deviceActionReceiver);
    }
    if (connectivityReceiver != null) {
      unregisterReceiver(connectivityReceiver);
    }
    if (countDownTimer != null) {
      countDownTimer.cancel();
    }
    if (loadingPopup != null && loadingPopup.isShowing()) {
      loadingPopup.dismiss();
    }
    super.onDestroy();
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // Grant results are only logged, and only for request code 10. Other request codes are passed
    // to the superclass alone.
    if (requestCode == 10) {
      for (int i = 0; i < grantResults.length; i++) {
        if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
          Logger.getInstance().error(permissions[i] + " permission denied");
        } else {
          Logger.getInstance().info(permissions[i] + " permission granted");
        }
      }
    }
  }

  // 新版本数据
  private void onAppVersionSuccess(Intent intent) {
    // While a download runs, its own progress uses the wait dialog, so the dialog is left open.
    if (!downloading) {
      WaitDialog.getInstance().dismiss();
    }
    if (IntentUtils.hasExtras(intent, "KEY_APP_VERSION")) {
      versionInfo = (UrlBean) intent.getSerializableExtra("KEY_APP_VERSION");
      // selectedVersion changes only when an entry matches the module type. Otherwise the earlier
      // choice stays and is shown again.
      selectVersionInfo(versionInfo);
      showVersionInfo(selectedVersion);
      updateButtons(selectedVersion);
    }
    // If the download button triggered this query, the download continues now that a package may
    // be known. The flag is cleared whatever happens.
    if (queryPending && selectedVersion != null) {
      downloadPackages(false);
    }
    queryPending = false;
  }

  private void onAppVersionFail(Intent intent) {
    // Clearing the pending flag keeps a failed query from starting a download on a later success
    // reply.
    queryPending = false;
    if (!downloading) {
      WaitDialog.getInstance().dismiss();
    }
    if (IntentUtils.hasExtras(intent, "KEY_APP_VERSION")) {
      String errorMsg = intent.getStringExtra("KEY_APP_VERSION");
      Logger.getInstance().error("get version fail reason:" + errorMsg);
      if (!TextUtils.isEmpty(errorMsg)) {
        ToastUtils.show(errorMsg);
      }
    }
  }

  // 查询服务器版本数据
  private void queryServerVersion() {
    // The server-version label queries only when nothing is selected yet, so a tap on a known
    // version does nothing. An empty device id is sent as null.
    if (selectedVersion == null) {
      WaitDialog.getInstance().showDefault();
      String deviceId = null;
      if (!TextUtils.isEmpty(this.deviceId)) {
        deviceId = this.deviceId;
      }
      deviceQuery.checkDeviceVersion(deviceId, deviceType);
    }
  }

  // 显示版本信息
  private void showVersionInfo(UrlVersionBean versionInfo) {
    // When versionInfo is present but a field is empty, the view keeps its previous text rather
    // than being blanked.
    if (versionInfo == null) {
      serverVersionView.setText("--");
      versionDescView.setText("");
      return;
    }

    serverVersion = versionInfo.getVer();
    if (!TextUtils.isEmpty(serverVersion)) {
      serverVersionView.setText(serverVersion);
    }
    String verDesc = versionInfo.getVerDesc();
    if (!TextUtils.isEmpty(verDesc)) {
      versionDescView.setText(verDesc);
    }
  }

  // 选择版本信息
  private void selectVersionInfo(UrlBean versionInfo) {
    // Picks the first entry whose module type equals the device type, ignoring case. For example,
    // with deviceType null, empty or "*", the lookup uses "U2", and an entry typed "u2" matches.
    if (versionInfo == null) {
      return;
    }

    String moduleType = deviceType;
    if (TextUtils.isEmpty(moduleType) || moduleType.equalsIgnoreCase("*")) {
      moduleType = "U2";
    }
    List<UrlVersionBean> urlVersionBeanList = versionInfo.getVersionInfos();
    if (urlVersionBeanList == null) {
      return;
    }

    for (UrlVersionBean versionBean : urlVersionBeanList) {
      String compareType = versionBean.getModuleType();
      if (!TextUtils.isEmpty(compareType) && compareType.equalsIgnoreCase(moduleType)) {
        selectedVersion = versionBean;
        break;
      }
    }
  }

  private void onConnectDevice(Intent intent) {
    // A connect broadcast replaces the device details, which updates the current version, id,
    // battery, charging and type in one step.
    if (IntentUtils.hasExtras(intent, "KEY_ACTION_CONNECT_DEVICE")) {
      deviceInfo =
          (DeviceInfoBean.DataBean) intent.getSerializableExtra(
              "KEY_ACTION_CONNECT_DEVICE");
      setDeviceInfo(deviceInfo);
    }
  }

  // 初始化数据
  private void setDeviceInfo(DeviceInfoBean.DataBean deviceInfo) {
    // Copies the device fields and shows "--" when the version is empty. With no device, the
    // fields reset to placeholders and the type becomes "*", which the lookups treat as "U2".
    if (deviceInfo != null) {
      deviceVersion = deviceInfo.getVersion();
      deviceId = deviceInfo.getDevice();
      batteryLevel = deviceInfo.getBattery();
      deviceInfo.getOemname();
      charging = deviceInfo.getCharging();
      deviceType = deviceInfo.getDevtype();
      if (!TextUtils.isEmpty(deviceVersion)) {
        currentVersionText.setText(deviceVersion);
      } else {
        currentVersionText.setText("--");
      }
    } else {
      deviceVersion = "";
      deviceId = "";
      currentVersionText.setText("--");
      batteryLevel = -1;
      charging = -1;
      deviceType = "*";
    }
  }

  // 断开设备数据
  private void onDeviceDisconnected(Intent intent) {
    // Dropping the device makes a later upload stop at the no-device check, because deviceInfo
    // itself is left as it was but the id field is cleared.
    setDeviceInfo(null);
  }

  // 是否为新版本
  private boolean isNewerVersion(String server) {
    // Compares against the displayed label, not deviceVersion. A label of "--" splits into one
    // segment, so a two-part server version such as "1.2" returns false.
    if (TextUtils.isEmpty(server) || TextUtils.isEmpty(currentVersionText.getText())) {
      return false;
    }
    String current = currentVersionText.getText().toString();
    String[] arrCurrent = current.split("\\.");
    String[] arrServer = server.split("\\.");
    // Versions with different segment counts are never treated as newer. For example, "1.2"
    // against "1.2.0" returns false.
    if (arrCurrent.length != arrServer.length) {
      return false;
    }
    // Segments are compared left to right and the first difference decides. For example, current
    // "1.2.9" against server "1.3.0" returns true at the second segment, and equal versions return
    // false.
    for (int i = 0; i < arrCurrent.length; i++) {
      try {
        int currentValue = Integer.parseInt(arrCurrent[i]);
        int serverValue = Integer.parseInt(arrServer[i]);
        if (serverValue > currentValue) {
          return true;
        }
        if (serverValue < currentValue) {
          return false;
        }
      } catch (NumberFormatException e) {
        e.printStackTrace();
      }
    }

    return false;
  }

  // 获取本地升级包目录
  private String getPackageDir(String moduleType) {
    // Builds "<upgrade path>/<moduleType>/" with a trailing separator so a file name can be
    // appended directly. The module type must already be resolved, for example "U2".
    return AppUtils.getUpgradePath()
        + File.separator + moduleType + File.separator;
  }

  // 下载升级包判断条件
  private void downloadPackage() {
    // 寻找本地升级包，未找到尝试联网获取升级包信息
    if (selectedVersion == null) {
      // With no selected package, this queries the server first and marks the download as pending
      // so that the reply resumes it.
      WaitDialog.getInstance().showDefault();
      String deviceId = null;
      if (!TextUtils.isEmpty(this.deviceId)) {
        deviceId = this.deviceId;
      }
      queryPending = true;
      deviceQuery.checkDeviceVersion(deviceId, deviceType);
      return;
    }
    // A package needs a file name before its local copy can be checked or a download can be saved.
    if (TextUtils.isEmpty(selectedVersion.getFileName())) {
      ToastUtils.show(
          getString(R.string.activity_device_version_file_url_null));
      return;
    }
    // An existing local copy triggers dialog 12. Confirming it re-downloads after clearing the
    // upgrade folder.
    boolean copyExist =
        FileUtils.isFileExist(
            getPackageDir(selectedVersion.getModuleType()), selectedVersion.getFileName());
    if (copyExist) {
      String content =
          getString(R.string.activity_device_version_file_exist);
      DialogHelper.getInstance().showWithPositionAndButtons(
          content, 12,
          getString(R.string.activity_device_version_file_re_download),
          getString(R.string.title_top_finish)
      );
    } else {
      // A fresh download needs a download URL, which entries built by scanLocalPackages never
      // carry.
      if (!downloading) {
        if (!TextUtils.isEmpty(selectedVersion.getDownloadURL())) {
          downloadPackages(false);
        } else {
          ToastUtils.show(getString(R.string.activity_device_version_file_url_null));
        }
      } else {
        ToastUtils.show(R.string.popwindow_device_update_down);
      }
    }
  }

  private void onRebootIntent(Intent intent) {
    // Every connectivity broadcast asks pollHelper to reconnect to the device, for example after
    // it reboots into new firmware.
    pollHelper.connectDevice();
  }

  /********************************************* download app package *********************************************/
  private static final int APP_DOWNLOAD_FINISHED = 5;

  /**
   * With no specific device type, every entry in versionInfo is fetched into its own module
   * folder. Otherwise only the selected entry is fetched, and only if it has a file name. An empty
   * list still runs the worker and ends with the finished message.
   */
  private void downloadPackages(boolean reDownload) {
    List<UrlVersionBean> downloadPackages = new ArrayList<>();
    if (TextUtils.isEmpty(deviceType) || deviceType.equals("*")) {
      if (versionInfo != null) {
        downloadPackages = versionInfo.getVersionInfos();
      }
    } else if (selectedVersion != null && !TextUtils.isEmpty(selectedVersion.getFileName())) {
      downloadPackages.add(selectedVersion);
    }
    // Catches the case where getVersionInfos returned null. In that case downloading is never set.
    if (downloadPackages == null) {
      Logger.getInstance().error("download pkg url is empty");
      return;
    }
    // Copied into final locals so the anonymous worker can read them.
    final boolean clearFirst = reDownload;
    final List<UrlVersionBean> packages = downloadPackages;
    // Set on the calling thread before the worker starts, so a second tap is refused at once. The
    // worker clears it at the end.
    downloading = true;
    ExecutorUtils.execute(new Runnable() {
      @Override
      public void run() {
        // show waiting download progress
        uiHandler.obtainMessage(APP_DOWNLOAD_START).sendToTarget();
        if (clearFirst) {
          // A re-download deletes the entire upgrade path, including the folders of other module
          // types, before fetching anything.
          FileUtils.deleteFile(AppUtils.getUpgradePath());
        }
        List<String> errorInfo = new ArrayList<>();
        uiHandler.obtainMessage(APP_DOWNLOAD_PROGRESS).sendToTarget();
        // Packages are fetched one after another, each with a 60 000 ms connect timeout. A failure
        // is recorded and the loop moves on, so one bad package does not stop the others.
        for (UrlVersionBean bean : packages) {
          RequestParams request = new RequestParams(bean.getDownloadURL());
          String downPath =
              getPackageDir(bean.getModuleType()) + bean.getFileName();
          request.setSaveFilePath(downPath);
          request.setConnectTimeout(60 * 1000);      // 1min
          try {
            File result =
                x.http()
                    .getSync(request, File.class);
            // A file whose hash does not match is deleted so it cannot later pass the file-exists
            // check used for upgrading.
            if (!checkMd5(result, bean.getMd5())) {
              result.delete();
              errorInfo.add(bean.getFileName() + " device pkg check md5 fail");
            }
          } catch (Throwable e) {
            e.printStackTrace();
            errorInfo.add(bean.getFileName() + " device pkg download error");
          }
        }

        // The error message carries the list of per-file reasons. Otherwise code 5 reaches
        // onDownloadSuccess.
        if (errorInfo.size() > 0) {
          uiHandler.obtainMessage(APP_DOWNLOAD_ERROR, errorInfo).sendToTarget();
        } else {
          uiHandler.obtainMessage(APP_DOWNLOAD_FINISHED).sendToTarget();
        }
        downloading = false;
      }
    });
  }

  // 校验MD5
  private boolean checkMd5(File file, String md5) {
    // An entry with no expected MD5 is accepted without comparison. Otherwise the computed hash
    // must equal the expected string exactly, including letter case.
    String result = Md5Utils.md5File(file);
    if (TextUtils.isEmpty(md5)) {
      return true;
    }
    if (TextUtils.isEmpty(result) || !result.equals(md5)) {
      return false;
    } else {
      return true;
    }
  }

  // 扫描本地升级包
  private void scanLocalPackages(String moduleType) {
    // Picks the file with the highest numeric version token among names ending in "tgz" or "apk".
    // An unknown or wildcard type searches the "U2" folder.
    if (TextUtils.isEmpty(moduleType) || moduleType.equalsIgnoreCase("*")) {
      moduleType = "U2";
    }
    File packageDir = new File(getPackageDir(moduleType));
    String[] packageNames = packageDir.list();
    // A missing or empty folder leaves selectedVersion null, so the buttons stay disabled.
    if (packageNames == null || packageNames.length == 0) {
      return;
    }

    String packageName = "";    // 升级包
    // Starting at 0 means a file whose token is 0 is never chosen. On ties, the name listed first
    // is kept.
    int version = 0;            // 版本号
    for (String name : packageNames) {
      if (name.endsWith("tgz")) {
        String[] elements = name.split("\\.");  // 以分割符 "." 分割
        // 倒数第二段须为数字版本号，如 2017041000198.V1002.1.tgz ，否则将无法参与手动升级
        if (AddressUtils.isNumeric(elements[elements.length - 2])) {
          int update = Integer.parseInt(elements[elements.length - 2]);
          if (update > version) {
            version = update;
            packageName = name;
          }
        } else {
          Logger.getInstance().error("error version name format: " + name);
        }
      }
      if (name.endsWith("apk")) {
        // Apk names also split on underscores. For example, "pkg_12.apk" gives ["pkg", "12",
        // "apk"], whose second-to-last part is version 12.
        String[] elements = name.split("\\.|_");// 以分割符 "." 与 "_" 分割
        if (AddressUtils.isNumeric(elements[elements.length - 2])) {
          int update = Integer.parseInt(elements[elements.length - 2]);
          if (update > version) {
            version = update;
            packageName = name;
          }
        } else {
          Logger.getInstance().error("error version name format: " + name);
        }
      }
    }
    if (!TextUtils.isEmpty(packageName)) {
      // The built entry has only a file name and module type. It can drive an upgrade, but the
      // download button stays off because there is no URL.
      selectedVersion = new UrlVersionBean();
      selectedVersion.setFileName(packageName);
      selectedVersion.moduleType = moduleType;
    }
  }

  /**
   * Decides which buttons work. Download needs a URL and a server version newer than the displayed
   * one. Both upgrade buttons need the package file to exist locally, and then its name and size
   * are shown.
   */
  private void updateButtons(UrlVersionBean versionInfo) {
    if (versionInfo == null) {
      downloadButton.setSelected(false);
      versionUpgradeButton.setSelected(false);
      forcedUpgradeButton.setSelected(false);
      downloadButton.setEnabled(false);
      versionUpgradeButton.setEnabled(false);
      forcedUpgradeButton.setEnabled(false);
    } else {
      if (!TextUtils.isEmpty(versionInfo.getDownloadURL()) &&
          isNewerVersion(versionInfo.getVer())) {     // 有下载URL且服务器版本较新
        downloadButton.setSelected(true);
        downloadButton.setEnabled(true);
      } else {
        downloadButton.setSelected(false);
        downloadButton.setEnabled(false);
      }

      boolean copyExist =
          (!TextUtils.isEmpty(versionInfo.getFileName())) &&
              FileUtils.isFileExist(
                  getPackageDir(versionInfo.getModuleType()), versionInfo.getFileName());
      if (copyExist) {
        String fullPath = getPackageDir(versionInfo.getModuleType()) + versionInfo.getFileName();
        String fileSize = FileUtils.getFileSize(fullPath);
        String fileInfo = versionInfo.getFileName() + " (" + fileSize + ")";
        updateFileView.setText(fileInfo);
        versionUpgradeButton.setSelected(true);
        versionUpgradeButton.setEnabled(true);
        forcedUpgradeButton.setSelected(true);
        forcedUpgradeButton.setEnabled(true);
      } else {                                    // 没有找到安装包
        versionUpgradeButton.setSelected(false);
        versionUpgradeButton.setEnabled(false);
        forcedUpgradeButton.setSelected(false);
        forcedUpgradeButton.setEnabled(false);
      }
    }
  }

  /**
   * Holds the activity weakly so pending messages from workers do not keep a finished screen
   * alive.
   */
  private static class UiHandler extends Handler {

    private final WeakReference<DeviceVersionActivity> activityRef;

    public UiHandler(DeviceVersionActivity activity) {
      activityRef = new WeakReference<>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
      DeviceVersionActivity activity = activityRef.get();
      // Once the activity is gone or finishing, every queued message, including the poll callback,
      // is dropped and nothing touches the views.
      if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
        removeCallbacksAndMessages(null);
        return;
      }
      switch (msg.what) {
        case APP_DOWNLOAD_START:
          activity.showStartDownloading();
          break;
        case APP_DOWNLOAD_PROGRESS:
          activity.showDownloadProgress(msg);
          break;
        case APP_DOWNLOAD_ERROR:
          activity.showDownloadErrors(msg);
          break;
        case APP_DOWNLOAD_SUCCESS:    // 下载成功
          activity.onDownloadSuccess();
          break;

        case DEVICE_UPLOAD_DEVICE:
          activity.startDownloadProgress();
          break;
        case DEVICE_START_UPDATE_SUCCESS:
          activity.startCountDown();
          break;
        case UPLOAD_SUCCESS:
          activity.showUploadSuccess();
          break;
        case DEVICE_UPLOAD_FAIL:
          activity.showUploadFail(msg);
          break;
        case DEVICE_REBOOT_ERROR:
          activity.showRebootPrompt();
          break;

        case position:
          // arg1 carries the device state code and arg2 the percent, both taken from a poll reply.
          activity.showProgress(msg.arg1, msg.arg2);
          break;
        case QUERY_DEVICE_FAIL:
          activity.showQueryFail(msg);
          break;
      }
    }
  }

  private void showStartDownloading() {
    // Opens the wait dialog that download progress updates and that onAppVersionSuccess leaves
    // open during a download.
    WaitDialog.getInstance().show(getString(R.string.start_download));
  }

  private void showDownloadProgress(Message msg) {
    WaitDialog.getInstance().setMessage(getString(R.string.progress_download));
  }

  /**
   * Closes the wait dialog and shows every collected failure reason, one per line, in a single
   * confirm dialog.
   */
  private void showDownloadErrors(Message msg) {
    WaitDialog.getInstance().dismiss();
    List<String> errors = new ArrayList<>();
    errors = (List<String>) msg.obj;
    String message = "";
    for (String text : errors) {
      message = message + text + "\n";
    }
    DialogHelper.getInstance().showWithPositiveText(
        message, getString(R.string.base_sure));
  }

  private void onDownloadSuccess() {
    // Re-evaluates the buttons so the upgrade buttons turn on now that the package file exists.
    WaitDialog.getInstance().dismiss();
    ToastUtils.show(R.string.activity_device_update_download_success);
    updateButtons(selectedVersion);
  }

  /********************************************* upload app package *********************************************/
  private boolean countDownRunning;
  /**
   * 60 300 ms with 1 s ticks. The extra 300 ms makes the first tick show 60S rather than 59S.
   * countDownRunning stops repeated saving-complete replies from restarting it.
   */
  private CountDownTimer countDownTimer = new UpgradeCountDownTimer(60 * 1000 + 300, 1000);

  private void startUpgrade(boolean isForce) {
    // With no selection, no file name or no local file, this offers dialog 12, whose confirm
    // downloads the package first.
    if (selectedVersion == null ||
        TextUtils.isEmpty(selectedVersion.getFileName()) ||
        !FileUtils.isFileExist(getPackageDir(selectedVersion.getModuleType()), selectedVersion.getFileName())) {
      String content = getString(R.string.activity_device_file_no_exist);
      DialogHelper.getInstance().showWithPositionAndButtons(
          content, 12,
          getString(R.string.download), getString(R.string.title_top_finish));
    } else {
      uploadPackageToDevice(isForce);
    }
  }

  // 上传升级包到设备
  private void uploadPackageToDevice(boolean isForce) {
    // The upload needs a device id and a package name. Only a forced upgrade skips the battery
    // rule that follows.
    if (deviceInfo == null || TextUtils.isEmpty(deviceInfo.getDevice())) {
      ToastUtils.show(R.string.activity_device_info_no_device);
      return;
    }
    if (selectedVersion == null || TextUtils.isEmpty(selectedVersion.getFileName())) {
      ToastUtils.show(getString(R.string.activity_device_version_file_url_null));
      return;
    }
    // 非强制升级时，未充电且电量低于20%不允许升级
    if (!isForce && charging != 1 && batteryLevel < 20) {
      ToastUtils.show(getString(R.string.device_battery));
      return;
    }
    ExecutorUtils.execute(new Runnable() {
      @Override
      public void run() {
        File file = new File(getPackageDir(selectedVersion.getModuleType()),
            selectedVersion.getFileName());
        // Sends the package with PUT to port 8080 on the current gateway address, as a body part
        // named after the file, with a 120 s connect timeout.
        String url = "http://" + NetUtils.getGatewayIp() + ":8080/vad";
        // Posted before the transfer begins, so the popup and status polling already run while the
        // upload is in progress.
        uiHandler.obtainMessage(DEVICE_UPLOAD_DEVICE).sendToTarget();
        RequestParams request = new RequestParams(url);
        request.setConnectTimeout(120 * 1000);
        request.addBodyParameter(file.getName(), file);
        try {
          String result = x.http().requestSync(HttpMethod.PUT, request, String.class);
          Logger.getInstance().debug("device info upload result: " + result + ";\n url:" + url);
          // An empty reply counts as a failure, which closes the popup and stops polling.
          if (TextUtils.isEmpty(result)) {
            String message = getString(R.string.error_request_empty);
            uiHandler.obtainMessage(DEVICE_UPLOAD_FAIL, message).sendToTarget();
            return;
          }
          CommonBean bean = JSON.parseObject(result, CommonBean.class);
          // The upload is accepted when the code field is 200 or getCode() returns 0. Any other
          // result is reported with its code and reason.
          if (bean.code != 200 && bean.getCode() != 0) {
            String error = "code:" + bean.code + ",reason:" + bean.reason;
            Logger.getInstance().error("pkg upload error -> " + error);
            uiHandler.obtainMessage(DEVICE_UPLOAD_FAIL, error).sendToTarget();
          } else {
            uiHandler.obtainMessage(UPLOAD_SUCCESS, bean).sendToTarget();
          }
        } catch (Exception e) {
          String message = ErrorMessageUtils.getErrorMessage(e);
          uiHandler.obtainMessage(DEVICE_UPLOAD_FAIL, message).sendToTarget();
          e.printStackTrace();
        } catch (Throwable e) {
          e.printStackTrace();
        }
      }
    });
  }

  private void startDownloadProgress() {
    // Resets the retry count, shows the popup (which sets busy), starts polling after 200 ms, and
    // labels the progress 0.0%.
    resetRetryCount();
    showLoadingPopup();
    uiHandler.postDelayed(pollRunnable, 200);
    progressText.setText(getResources().getString(R.string.popwindow_device_update_down));
    progressText.append(" 0.0%");
  }

  private void startCountDown() {
    // Polling reports saving at 100% every second, so this guard keeps the countdown from
    // restarting each time.
    if (!countDownRunning) {
      countDownRunning = true;
      countDownTimer.start();
    }
  }

  private void showUploadSuccess() {
    progressText.setText(R.string.activity_device_version_upload_success);
  }

  private void showUploadFail(Message msg) {
    // A failed upload closes the popup, clears busy and stops the poll loop.
    dismissLoadingPopup();
    String message = (String) msg.obj;
    if (TextUtils.isEmpty(message)) {
      message = getString(R.string.dialog_device_upload_fail);
    }
    DialogHelper.getInstance().showWithPositiveText(message, getString(R.string.base_sure));
    uiHandler.removeCallbacks(pollRunnable);
  }

  private void showRebootPrompt() {
    // Reached when polling reports state 1 or 5. The label takes the server version as the
    // device's new version, and the poll loop and countdown stop.
    if (!TextUtils.isEmpty(serverVersion)) {
      currentVersionText.setText(serverVersion);
    }
    dismissLoadingPopup();
    DialogHelper.getInstance().showWithPositionAndText(
        getString(R.string.device_reboot),
        15, getResources().getString(R.string.activity_country_btn));
    uiHandler.removeCallbacks(pollRunnable);
    if (countDownTimer != null) {
      countDownTimer.cancel();
    }
    countDownRunning = false;
  }

  private void showProgress(int result, int progress) {
    // For example, state 3 with progress 42 shows "Uploading   42%".
    String message = stateText(result);
    progressText.setText(message + "   " + progress + "%");
  }

  private String stateText(int state) {
    // Maps the device's state codes to labels. Unlisted codes such as 5 give an empty label.
    switch (state) {
      case 1:
        return "OK";
      case 2:
        return "FAIL";
      case 3:
        return "Uploading";
      case 4:
        return "Saving";
      default:
        return "";
    }
  }

  private void showQueryFail(Message msg) {
    // Ends the poll loop and countdown like the other terminal paths, then starts a device log
    // download.
    dismissLoadingPopup();
    String message = null;
    if (msg != null) {
      message = (String) msg.obj;
    }
    if (TextUtils.isEmpty(message)) {
      message = getString(R.string.query_state_fail);
    }
    DialogHelper.getInstance().showWithPositiveText(message, getString(R.string.base_sure));
    uiHandler.removeCallbacks(pollRunnable);
    if (countDownTimer != null) {
      countDownTimer.cancel();
    }
    countDownRunning = false;
    DeviceLogDownloader logDownloader = new DeviceLogDownloader();
    logDownloader.start();
  }

  /**
   * The message code for a progress update that carries state and percent in arg1 and arg2.
   */
  private static final int position = 0x000A;
  private Runnable pollRunnable = new PollRunnable();

  /**
   * Reposts itself every second until something removes it from uiHandler. Every run starts a new
   * thread, so replies can overlap, which is why retryCount access is synchronized.
   */
  private class PollRunnable implements Runnable {

    @Override
    public void run() {
      pollUpgradeState();
      if (uiHandler != null) {
        uiHandler.postDelayed(this, 1000);
      }
    }
  }

  private synchronized int incrementRetryCount() {
    return ++retryCount;
  }

  private synchronized void resetRetryCount() {
    retryCount = 0;
  }

  /**
   * Reads the device's upgrade status from the gateway on a new thread. Empty replies, failure
   * states and unknown states add a retry and report failure on the third. Success and progress
   * reset the count.
   */
  private void pollUpgradeState() {
    new Thread(new Runnable() {
      @Override
      public void run() {
        try {
          String response = "";
          try {
            response =
                ApiClient.getInstance().getDeviceUpgradeStatus(NetUtils.getGatewayIp());
          } catch (Throwable e) {
            e.printStackTrace();
          }
          if (TextUtils.isEmpty(response)) {
            if (incrementRetryCount() >= 3) {
              String message = getString(R.string.error_request_empty);
              uiHandler.obtainMessage(QUERY_DEVICE_FAIL, message).sendToTarget();
            }
          } else {
            // Malformed JSON or a missing "state" or "progress" key throws and is reported through
            // the catch below on the first occurrence, without retries.
            JSONObject object = new JSONObject(response);
            int state = object.getInt("state");     // 1:ok 2:fail 3:uploading 4:saving
            int progress = object.getInt("progress");
            if (state == 2) {               // fail
              if (incrementRetryCount() >= 3) {
                object.getInt("code");
                String reason = object.getString("reason");
                String message = getString(R.string.upgrade_fail) + ",reason:" + reason;
                uiHandler.obtainMessage(QUERY_DEVICE_FAIL, message).sendToTarget();
              }
            } else if (state == 1 || state == 5) {
              resetRetryCount();
              uiHandler.obtainMessage(DEVICE_REBOOT_ERROR).sendToTarget();
            } else if (state == 4 && progress == 100) {
              uiHandler.obtainMessage(DEVICE_START_UPDATE_SUCCESS).sendToTarget();
            } else if (state == 3 || state == 4) {
              resetRetryCount();
              uiHandler.obtainMessage(position, state, progress).sendToTarget();
            } else {
              if (incrementRetryCount() >= 3) {
                String message = getString(R.string.upgrade_fail) + ",state:" + state;
                uiHandler.obtainMessage(QUERY_DEVICE_FAIL, message).sendToTarget();
              }
            }
          }
        } catch (Exception e) {
          String message = ErrorMessageUtils.getErrorMessage(e);
          uiHandler.obtainMessage(QUERY_DEVICE_FAIL, message).sendToTarget();
          e.printStackTrace();
        }
      }
    }).start();
  }

  private void showLoadingPopup() {
    // Centres the popup horizontally and places it a quarter of the remaining height below the
    // title bar. For example, with a 1080 px screen and a 750 px popup, the x offset is 165. busy
    // is set even if it was already showing.
    if (loadingPopup != null && !loadingPopup.isShowing()) {
      loadingPopup.showAsDropDown(
          titleLayout, (DisplayUtils.getScreenWidth() - loadingPopup.getWidth()) / 2,
          (DisplayUtils.getScreenHeight() - loadingPopup.getHeight()) / 4);
      StatusBarUtils.setWindowAlpha(this, 0.7f);
      StatusBarUtils.setDimAmount(this, 0.3f);
    }
    busy = true;
  }

  private void dismissLoadingPopup() {
    // busy is cleared even when no popup was showing, so this always unlocks the buttons.
    if (loadingPopup != null && loadingPopup.isShowing()) {
      loadingPopup.dismiss();
    }
    busy = false;
  }

  /**
   * Measures the device's apply step after saving finishes. Ticks show the remaining seconds, and
   * reaching the end is reported as a failed status query.
   */
  private class UpgradeCountDownTimer extends CountDownTimer {

    /**
     * @param millisInFuture    The number of millisInFuture in the future from the call to {@link
     *                          #start()} until the countdown is done and {@link #onFinish()} is
     *                          called.
     * @param countDownInterval The interval along the way to receive {@link #onTick(long)}
     *                          callbacks.
     */
    public UpgradeCountDownTimer(long millisInFuture, long countDownInterval) {
      super(millisInFuture, countDownInterval);
    }

    @Override
    public void onTick(long millisUntilFinished) {
      // For example, 45 300 ms remaining shows "(45S)" because integer division drops the rest.
      String message = getString(R.string.device_upgrading)
          + " (" + millisUntilFinished / 1000 + "S)";
      progressText.setText(message);
    }

    @Override
    public void onFinish() {
      dismissLoadingPopup();
      String content = getString(R.string.query_state_fail);
      DialogHelper.getInstance().showWithPositiveText(content, getString(R.string.base_sure));
      uiHandler.removeCallbacks(pollRunnable);
      countDownRunning = false;
    }
  }

  /********************************************* device and network monitor *********************************************/

  private class DeviceActionReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
      // Turns the action string into a code first. Unknown actions keep -1 and fall through both
      // switches with no effect.
      String action = intent.getAction();
      int type = -1;  // init value
      switch (action) {
        case "ACTION_APP_VERSION_DEVICE":
          type = APP_VERSION_DEVICE;
          break;
        case "ACTION_APP_VERSION_FAIL":
          type = APP_VERSION_FAIL;
          break;
        case "ACTION_CONNECT_DEVICE_SUCCESS":
          type = CONNECT_DEVICE_SUCCESS;
          break;
        case "ACTION_CONNECT_DEVICE_FAIL":
          type = CONNECT_DEVICE_FAIL;
          break;
      }

      switch (type) {
        case APP_VERSION_DEVICE:
          Logger.getInstance().debug("ACTION_APP_VERSION_DEVICE");
          onAppVersionSuccess(intent);
          break;
        case APP_VERSION_FAIL:
          Logger.getInstance().debug("ACTION_APP_VERSION_FAIL");
          onAppVersionFail(intent);
          break;
        case CONNECT_DEVICE_SUCCESS:
          Logger.getInstance().debug("ACTION_CONNECT_DEVICE_SUCCESS");
          onConnectDevice(intent);
          break;
        case CONNECT_DEVICE_FAIL:
          Logger.getInstance().debug("ACTION_CONNECT_DEVICE_FAIL");
          onDeviceDisconnected(intent);
          break;
      }
    }
  }

  private class ConnectivityReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
      // Any connectivity change, however it happened, leads to onRebootIntent.
      String action = intent.getAction();
      switch (action) {
        case ConnectivityManager.CONNECTIVITY_ACTION:
          Logger.getInstance().debug("ConnectivityManager.CONNECTIVITY_ACTION");
          onRebootIntent(intent);
          break;
      }
    }
  }
}
