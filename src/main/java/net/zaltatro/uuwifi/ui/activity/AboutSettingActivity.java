package net.zaltatro.uuwifi.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ui.base.BaseActivity;
import app.log.Logger;
import app.util.AppUtils;
import app.util.ErrorMessageUtils;
import app.util.IntentUtils;
import app.util.StatusBarUtils;
import app.net.client.DisplayUtils;
import app.util.ToastUtils;
import app.util.WaitDialog;
import app.api.BrandConfig;

import app.account.RemoteRequests;

import org.xutils.x;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;

import android.support.v4.content.LocalBroadcastManager;

import org.xutils.common.Callback;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;

import net.zaltatro.shanyu.R;
import net.zaltatro.uuwifi.bean.UrlBean;
import net.zaltatro.uuwifi.ui.setup.TermsOfServiceActivity;

public class AboutSettingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 对应xml里面最最顶上的那个导航栏
     */
    @ViewInject(R.id.iv_left)
    public ImageView iv_left;
    @ViewInject(R.id.tv_title)
    public TextView tv_title;
    /**
     * 对应xml里面的那个“检查新版本”
     */
    @ViewInject(R.id.ll_version)
    public LinearLayout ll_version;
    /**
     * 对应软件当前的版本号
     */
    @ViewInject(R.id.tv_version)
    public TextView tv_version;
    /**
     * 对应 检查新版本后的提示
     */
    @ViewInject(R.id.tv_version_tip)
    public TextView tv_version_tip;
    /**
     * 对应意见反馈
     */
    @ViewInject(R.id.tv_feedback)
    public TextView tv_feedback;
    @ViewInject(R.id.tv_help)
    public TextView tv_help;
    /**
     * 对应服务条款
     */
    @ViewInject(R.id.tv_protocol)
    public TextView tv_protocol;
    /**
     * 对应底部版权
     */
    @ViewInject(R.id.tv_copyright)
    public TextView tv_copyright;

    //版本查询及App版本bean
    public RemoteRequests mAppUpdater;
    /**
     * Stays null until a successful version broadcast; checkAppUpdate reads null as "no answer
     * yet, ask the server again".
     */
    public UrlBean mAppVersion;
    /**
     * Starts true, so nothing is downloaded unless applyVersion finds the local version older.
     */
    public boolean isLatestVersion = true;

    /**
     * 当前版本名称
     */
    public String appVersionName = null;
    /**
     * 服务器返回的版本名称的末段
     */
    public String appVersionName2 = "0";

    /**
     * Registered in initViews and unregistered in onDestroy; it handles both version actions.
     */
    public BroadcastReceiver mVersionReceiver = new VersionReceiver();
    /**
     * 版本升级相应的handler
     */
    public UiHandler mUiHandler = new UiHandler(this);


    @Override
    public void setUpContentView(Bundle bundle) {
        if (Build.VERSION.SDK_INT >= 21) {
            StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.colorTitleColor));
        }
        setContentView(R.layout.activity_about_setting);
        x.view().inject(this);
    }

    @Override
    public void initViews(Bundle savedState) {
        // Must be created before the version request below and before any later checkAppUpdate
        // call.
        mAppUpdater = new RemoteRequests();

        //获取应用程序的当前版本名称
        appVersionName = AppUtils.getVersionName();
        tv_version.setText(appVersionName);
        // Registered before the request is sent below, so the reply has a receiver waiting.
        LocalBroadcastManager.getInstance(this).registerReceiver(mVersionReceiver, IntentUtils.createIntentFilter("ACTION_APP_VERSION_FAIL", "ACTION_APP_VERSION_APP"));
        //查询服务器app的版本
        if (getResources().getBoolean(R.bool.help_fun_update_apk)) {
            //查询服务器app的版本
            if (getResources().getBoolean(R.bool.login_fun_use_old_interface)) {
                // The old interface uses checkAppVersion; otherwise checkVersion is called with
                // the app's version type.
                mAppUpdater.checkAppVersion();
            } else {
                mAppUpdater.checkVersion(app.api.AppUtils.getVersionType());
            }
        } else {
            // With updates turned off the version row is disabled, and checkAppUpdate does
            // nothing.
            ll_version.setEnabled(false);
        }
    }

    @Override
    public void initData() {
        iv_left.setOnClickListener(this);
        ll_version.setOnClickListener(this);
        tv_feedback.setOnClickListener(this);
        tv_help.setOnClickListener(this);
        tv_protocol.setOnClickListener(this);
    }

    @Override
    public void initViewState() {
        iv_left.setImageResource(R.drawable.icon_common_back);
        tv_title.setText(getString(R.string.actvity_register_tip3));
        if (getResources().getBoolean(R.bool.app_fun_help)) {
            tv_help.setVisibility(View.VISIBLE);
        } else {
            tv_help.setVisibility(View.GONE);
        }
        tv_copyright.setText(getString(R.string.activity_about_setting_version_tip5) + "\n" + getString(R.string.activity_about_setting_version_tip4));
    }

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
            case R.id.ll_version:
                checkAppUpdate();
                break;
            //意见反馈
            case R.id.tv_feedback:
                startActivity(new Intent(this, ProblemreturnActivity.class));
                break;
            case R.id.tv_help:
                Intent intent = new Intent(this, HelpActivity.class);
                startActivity(intent);
                break;
            //服务条款
            case R.id.tv_protocol:
                Intent intentToTermsOfService = new Intent(this, TermsOfServiceActivity.class);
                startActivity(intentToTermsOfService);
                break;
        }
    }

    /**
     * Runs only when updates are enabled, and goes through three stages: no server answer yet,
     * already latest, or download.
     */
    public final void checkAppUpdate() {
        if (getResources().getBoolean(R.bool.help_fun_update_apk)) {
            // No answer yet, because the request is still pending or it failed: show the wait
            // dialog and ask again with checkVersion whatever login_fun_use_old_interface says;
            // applyVersion or handleVersionFail hides the dialog.
            if (mAppVersion == null) {
                WaitDialog.getInstance().showDefault();
                mAppUpdater.checkVersion(app.api.AppUtils.getVersionType());
                return;
            }
            if (isLatestVersion) {
                ToastUtils.show(R.string.activity_about_setting_version_tip6);
                return;
            }
            // Any file already at the target path is deleted before downloading; if the delete
            // fails, a toast is shown and no download starts.
            File apkFile = new File(getApkPath());
            if (apkFile.exists()) {
                if (apkFile.delete()) {
                    downloadApk();
                } else {
                    ToastUtils.show(getString(R.string.delete_apk_fail));
                }
            } else {
                downloadApk();
            }
        }

    }

    public class VersionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "ACTION_APP_VERSION_APP":
                    handleVersionIntent(intent);
                    break;
                case "ACTION_APP_VERSION_FAIL":
                    handleVersionFail(intent);
                    break;
                default:
                    break;
            }
        }
    }

    public final void handleVersionIntent(Intent intent) {
        if (IntentUtils.hasExtras(intent, "KEY_APP_VERSION")) {
            // Only sets mAppVersion when the intent carries the extra; a null bean is logged and
            // leaves the earlier state as it was.
            mAppVersion = (UrlBean) intent.getSerializableExtra("KEY_APP_VERSION");
            if (mAppVersion != null) {
                applyVersion(mAppVersion);
            } else {
                Logger.getInstance().error("app version request success but bean is empty");
            }
        }
    }

    public final void applyVersion(UrlBean urlBean) {
        // Closes the wait dialog that a retry from checkAppUpdate may have opened.
        hideLoading();
        // With the old interface, server code 11 marks the app as latest without changing the tip
        // text.
        if (getResources().getBoolean(R.bool.login_fun_use_old_interface) && urlBean.getCode() == 11) {
            //无可用版本
            isLatestVersion = true;
        } else {
            if (urlBean == null) {
                return;
            }

            //服务器返回的版本名称
            String currentAppVersionName = urlBean.getVer();
            Logger.getInstance().debug("current version：" + appVersionName + "\nserver version: " + currentAppVersionName);
            if (TextUtils.isEmpty(appVersionName)) {
                isLatestVersion = true;
                tv_version_tip.setText(getResources().getString(R.string.activity_about_setting_version_tip2));
                return;
            }

            if (TextUtils.isEmpty(currentAppVersionName)) {
                return;
            }

            // split takes a regex, so the dot is escaped to split on literal dots.
            String strVersionName[] = appVersionName.split("\\.");
            String sVersionName[] = currentAppVersionName.split("\\.");

            // Versions are compared only when the segment counts match: local 1.2.3 against server
            // 1.2.4 stores "4" in appVersionName2 and asks DisplayUtils.isVersionOlder, while 1.2
            // against 1.2.4 is simply treated as latest and keeps the earlier suffix.
            if (strVersionName.length == sVersionName.length) {
                // This last server segment names the downloaded file through getApkPath.
                appVersionName2 = sVersionName[sVersionName.length - 1];
                if (DisplayUtils.isVersionOlder(appVersionName, currentAppVersionName)) {
                    //当前不是最新版本
                    isLatestVersion = false;
                    tv_version_tip.setText(R.string.activity_about_setting_version_tip3);
                    // Red tip and version text mark that an update is available.
                    tv_version_tip.setTextColor(getResources().getColor(android.R.color.holo_red_light));
                    tv_version.setTextColor(getResources().getColor(android.R.color.holo_red_light));
                } else {
                    isLatestVersion = true;
                    tv_version_tip.setText(getResources().getString(R.string.activity_about_setting_version_tip2));
                }
            } else {
                isLatestVersion = true;
                tv_version_tip.setText(getResources().getString(R.string.activity_about_setting_version_tip2));
            }

        }
    }

    public final void handleVersionFail(Intent intent) {
        hideLoading();
        // The toast appears only when the extra is present and updates are enabled; mAppVersion
        // stays null, so the next tap on the version row asks again.
        if (IntentUtils.hasExtras(intent, "KEY_APP_VERSION")) {
            String error = intent.getStringExtra("KEY_APP_VERSION");
            Logger.getInstance().error("get app version fail -> " + error);
            if (!getResources().getBoolean(R.bool.help_fun_update_apk)) {
                return;
            }
            ToastUtils.show(getString(R.string.app_server_version_fail));
        }
    }

    public final void hideLoading() {
        WaitDialog.getInstance().dismiss();
    }

    public final void showLoading() {
        WaitDialog.getInstance().show(getString(R.string.start_download));
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops version broadcasts arriving after destroy.
        if (mVersionReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mVersionReceiver);
        }
        if (mUiHandler != null) {
            // Drops queued download messages so none is handled after this activity is destroyed.
            mUiHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Needs mAppVersion, which checkAppUpdate guarantees before calling; progress and state go to
     * the handler as message codes.
     */
    public void downloadApk() {
        Logger.getInstance().debugTagged("APK download path : ", mAppVersion.getDownloadURL());

        RequestParams request = new RequestParams(mAppVersion.getDownloadURL());
        // No resume of a partial file: each download starts from the beginning.
        request.setAutoResume(false);
        // The same path checkAppUpdate cleared before calling.
        request.setSaveFilePath(getApkPath());
        x.http().get(request, new Callback.ProgressCallback<File>() {

            @Override
            public void onStarted() {
                // 14 opens the wait dialog with the start-download text.
                mUiHandler.obtainMessage(14).sendToTarget();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                String error = ErrorMessageUtils.getErrorMessage(ex);
                // 11 carries the error text for a toast.
                mUiHandler.obtainMessage(11, error).sendToTarget();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onSuccess(File result) {
                mUiHandler.obtainMessage(10).sendToTarget();
                // The install is started here directly, not through the handler.
                installApk(result.getAbsolutePath());
            }

            @Override
            public void onWaiting() {
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                // For example 512 of 2048 bytes gives 25.0, shown as "25.0 %".
                double percent = current * 100.0 / total;
                mUiHandler.obtainMessage(13, percent).sendToTarget();
            }

            @Override
            public void onFinished() {
                // 12 closes the wait dialog when the request ends.
                mUiHandler.obtainMessage(12).sendToTarget();
            }

        });
    }

    public final String getApkPath() {
        // With app name A and suffix "4" the file is the archive path followed by A_4.apk; before
        // any server version the suffix is "0".
        return AppUtils.getArchivePath() + AppUtils.getAppName() + "_" + appVersionName2 + ".apk";
    }

    /**
     * Static and holding only a WeakReference, so queued messages don't keep a destroyed activity
     * alive; messages that arrive after it is collected are ignored.
     */
    public static class UiHandler extends Handler {

        public final WeakReference<AboutSettingActivity> activityRef;

        public UiHandler(AboutSettingActivity activity) {
            // The no-argument Handler binds to the looper of the thread that builds it; the field
            // initializer runs on the main thread.
            super();
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            AboutSettingActivity activity = activityRef.get();
            if (activity != null) {
                // 10 下载完成，11 下载出错，12 下载结束，13 下载进度，14 开始下载
                switch (msg.what) {
                    case 10:
                        activity.onDownloadComplete();
                        break;
                    case 11:
                        activity.showDownloadError(msg);
                        break;
                    case 12:
                        activity.hideLoading();
                        break;
                    case 13:
                        activity.showDownloadProgress(msg);
                        break;
                    case 14:
                        activity.showLoading();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    public final void showDownloadProgress(Message msg) {
        // msg.obj is the boxed double from onLoading.
        double progress = (double) msg.obj;
        // One decimal place, so 33.333 shows as 33.3.
        DecimalFormat df = new DecimalFormat("0.0");
        String percent = df.format(progress);
        WaitDialog.getInstance().setMessage(getString(R.string.download_progress) + percent + " %");
    }

    public final void showDownloadError(Message msg) {
        String error = (String) msg.obj;
        // Falls back to the generic download-error string when the callback produced no message.
        ToastUtils.show(TextUtils.isEmpty(error) ? getString(R.string.download_error) : error);
    }

    public final void onDownloadComplete() {
    }

    public void installApk(String path) {
        // Passes the brand's FileProvider authority along with the path.
        IntentUtils.installApk(this, path, BrandConfig.fileProviderAuthority);
    }

}
