/*
 * Lists log files served over HTTP by the current gateway on port 8080, downloads them into the
 * local device log directory, and uploads that directory. Each resume starts a fresh load. A
 * background thread reads the root file list, and each directory entry starts its own thread to
 * read that directory's files. A synchronized counter, compared with the entry count, decides when
 * the collected names and files go to the list adapter. Worker threads reach the UI only through
 * messageHandler codes, which close the wait dialog and show result dialogs. Upload results are
 * shown when LogReceiver gets the upload broadcast actions.
 */
package net.zaltatro.uuwifi.ui.device;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ui.base.BaseActivity;
import app.util.DialogHelper;
import app.util.IntentUtils;
import app.util.KeyboardUtils;
import app.util.NetUtils;
import app.util.Permissions;
import app.util.PreferenceUtil;
import app.util.StatusBarUtils;
import app.util.ToastUtils;
import app.util.WaitDialog;
import app.log.Logger;
import app.monitor.FileUtils;
import app.api.AppUtils;
import app.api.LogType;
import app.adapter.DeviceLogAdapter;
import app.adapter.LogFileNameComparator;
import app.account.RemoteRequests;

import org.xutils.x;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.zaltatro.shanyu.R;
import net.zaltatro.uuwifi.UUWiFiDataApplication;
import net.zaltatro.uuwifi.bean.DeviceLogFileBean;

/**
 * Handles clicks on its own views and the adapter's per-group and per-file download callbacks.
 */
public class DeviceLogActivity extends BaseActivity implements View.OnClickListener, DeviceLogAdapter.OnLogActionListener {
    /**
     * Sets the order of each directory's files before they are stored in logFiles. It is created
     * in initViews.
     */
    public LogFileNameComparator sortComparator;

    /**
     * Holds the trimmed text typed in the upload dialog, which is appended to the uploaded log
     * name.
     */
    public String logTag;
    /**
     * Registered in initViews and unregistered in onDestroy through the same
     * LocalBroadcastManager.
     */
    public BroadcastReceiver uploadReceiver;

    @ViewInject(R.id.iv_left)
    public ImageView backButton;

    @ViewInject(R.id.tv_title)
    public TextView titleView;

    @ViewInject(R.id.tv_finish)
    public TextView finishView;

    /**
     * Holds the name of every top-level entry from the root list, in list order. It is changed
     * only on the main thread because the adapter holds this same list object.
     */
    public List<String> groupNames;
    /**
     * Maps each directory entry to its sorted files. Detail threads write to it concurrently,
     * hence the synchronized map. Entries listed as plain logs never get a key here.
     */
    public Map<String, List<DeviceLogFileBean.LogFile>> logFiles;
    public DeviceLogAdapter adapter;
    /**
     * Counts entries finished in the current load. onGroupCompleted resets it to 0 once it reaches
     * fileNum.
     */
    public int completedGroups;
    /**
     * Holds the entry count from the root list's file_num field, which is the target
     * completedGroups must reach.
     */
    public int fileNum;

    @ViewInject(R.id.list_view_expand)
    public ExpandableListView listView;

    @ViewInject(R.id.iv_go)
    public ImageView expandIcon;

    @ViewInject(R.id.ll_log_view)
    public LinearLayout logViewLayout;

    @ViewInject(R.id.ll_log_download)
    public LinearLayout logDownloadLayout;

    @ViewInject(R.id.btn_log_commit)
    public Button commitButton;

    /**
     * Carries results from worker threads so that dialogs and adapter updates run on the main
     * thread.
     */
    public Handler messageHandler;

    /**
     * The no-argument Handler binds to the looper of the thread running this constructor, which
     * for an activity created by the system is the main thread.
     */
    public DeviceLogActivity() {
        this.uploadReceiver = new LogReceiver();
        // what: 1 group list failed, 2 all groups loaded, 3 group detail failed,
        // 4 group detail loaded, 5 download failed (arg1 = failed count), 6 download succeeded
        this.messageHandler = new Handler() {
            @Override
            public void handleMessage(final Message message) {
                super.handleMessage(message);
                // Codes 1 and 3 show the same load-failure dialog. Code 4 only logs, because other
                // directories may still be loading. Code 2 is the only place where loaded data
                // reaches the view: setData with the collected names and files, then every group
                // is opened.
                switch (message.what) {
                    case 1: {
                        WaitDialog.getInstance().dismiss();
                        Logger.getInstance().error("GROUP_FAIL");
                        DialogHelper.getInstance().showWithPositiveText(DeviceLogActivity.this.getString(R.string.dialog_device_log_fail), DeviceLogActivity.this.getString(R.string.activity_country_btn));
                        return;
                    }
                    case 2: {
                        WaitDialog.getInstance().dismiss();
                        DeviceLogActivity.this.adapter.setData(DeviceLogActivity.this.groupNames, DeviceLogActivity.this.logFiles);
                        DeviceLogActivity.this.expandGroups(DeviceLogActivity.this.groupNames);
                        Logger.getInstance().debug("GROUP_SUCCESS");
                        return;
                    }
                    case 3: {
                        WaitDialog.getInstance().dismiss();
                        DialogHelper.getInstance().showWithPositiveText(DeviceLogActivity.this.getString(R.string.dialog_device_log_fail), DeviceLogActivity.this.getString(R.string.activity_country_btn));
                        Logger.getInstance().error("FILES_FAIL");
                        return;
                    }
                    case 4: {
                        Logger.getInstance().debug("FILES_SUCCESS");
                        return;
                    }
                    case 5: {
                        WaitDialog.getInstance().dismiss();
                        String msg = null;
                        // For example, three failed files give arg1 3, and the text is "3"
                        // followed by the failure-count string. arg1 is 0 when downloadGroup finds
                        // no file list or downloadFile fails, which shows the generic failure
                        // text.
                        if (message.arg1 != 0) {
                            msg = message.arg1 + DeviceLogActivity.this.getString(R.string.dialog_device_log_download_fail_count);
                        } else {
                            msg = DeviceLogActivity.this.getString(R.string.dialog_device_download_fail);
                        }
                        DialogHelper.getInstance().showWithPositiveText(msg, DeviceLogActivity.this.getString(R.string.activity_country_btn));
                        Logger.getInstance().error("CONTENT_FAIL");
                        return;
                    }
                    case 6: {
                        WaitDialog.getInstance().dismiss();
                        DialogHelper.getInstance().showWithPositiveText(DeviceLogActivity.this.getString(R.string.dialog_device_download_success), DeviceLogActivity.this.getString(R.string.activity_country_btn));
                        Logger.getInstance().debug("CONTENT_SUCCESS");
                        return;
                    }
                }
            }
        };
    }

    /**
     * Expands group indexes 0 to size-1. The list is used only for its size, so it must match the
     * adapter's group count.
     */
    public void expandGroups(final List<String> list) {
        for (int size = list.size(), i = 0; i < size; ++i) {
            if (!this.listView.isGroupExpanded(i)) {
                this.listView.expandGroup(i);
            }
        }
    }

    @Override
    public void initData() {
        this.logDownloadLayout.setOnClickListener(this);
        this.logViewLayout.setOnClickListener(this);
        this.commitButton.setOnClickListener(this);
        this.backButton.setOnClickListener(this);
        this.finishView.setOnClickListener(this);
        this.adapter.setListener(this);
        // Re-expanding inside the collapse callback keeps every group open, so tapping a group
        // header cannot hide its files.
        this.listView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(final int n) {
                if (!DeviceLogActivity.this.listView.isGroupExpanded(n)) {
                    DeviceLogActivity.this.listView.expandGroup(n);
                }
            }
        });
    }

    @Override
    public void initViewState() {
        // The back icon is set only when the only_device_log flag is false; otherwise the layout's
        // image stays.
        if (!this.getResources().getBoolean(R.bool.only_device_log)) {
            backButton.setImageResource(R.drawable.icon_common_back);
        }
        this.titleView.setText(R.string.str_activity_devicelog_title);
        this.finishView.setText(R.string.activity_device_log_upload);
        this.finishView.setVisibility(View.GONE);
        // Runtime permission requests exist from API 23. Only READ_EXTERNAL_STORAGE is asked for,
        // and only when the permission_storage flag is on and the permission is missing. An empty
        // list sends no request.
        if (Build.VERSION.SDK_INT >= 23) {
            ArrayList<String> list = new ArrayList<>();
            if (this.getResources().getBoolean(R.bool.permission_storage)) {
                if (!Permissions.hasExternalStoragePermission()) {
                    list.add("android.permission.READ_EXTERNAL_STORAGE");
                }
            }
            if (list.size() != 0) {
                Permissions.requestPermissions(this, list.toArray(new String[0]));
            }
        }
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.btn_log_commit: {
                // Upload is offered only when the device log directory holds files, since that
                // directory is what uploadLog sends.
                if (!FileUtils.isDirEmpty(AppUtils.getDeviceDir())) {
                    this.showUploadDialog();
                    break;
                }
                ToastUtils.show(this.getString(R.string.device_log_empty));
                break;
            }
            case R.id.iv_left: {
                this.finish();
                break;
            }
            case R.id.ll_log_download: {
                // Download-all needs a loaded root list. With no entries a toast is shown instead.
                if (this.groupNames.size() != 0) {
                    this.downloadAllLogs();
                    break;
                }
                ToastUtils.show(this, this.getString(R.string.activity_device_log_no_log));
                break;
            }
            case R.id.ll_log_view: {
                // Toggles the list's visibility and swaps the arrow icon to match.
                if (this.listView.getVisibility() == View.VISIBLE) {
                    this.listView.setVisibility(View.GONE);
                    this.expandIcon.setImageResource(R.drawable.icon_common_go_more);
                } else {
                    this.listView.setVisibility(View.VISIBLE);
                    this.expandIcon.setImageResource(R.drawable.icon_common_go_down);
                }
                // An empty list triggers a fresh load. The wait dialog is dismissed and not shown
                // again here, so only the result dialogs report the outcome.
                if (this.groupNames.size() == 0) {
                    WaitDialog.getInstance().dismiss();
                    this.loadFileList();
                }
                break;
            }
            default: {}
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.uploadReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(this.uploadReceiver);
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] array, final int[] array2) {
        super.onRequestPermissionsResult(requestCode, array, array2);
        // Only request code 10 is handled. Each permission's outcome is logged at error level,
        // whether granted or denied.
        if (requestCode == 10) {
            for (int i = 0; i < array2.length; ++i) {
                if (array2[i] == PackageManager.PERMISSION_DENIED) {
                    Logger.getInstance().error(array[i] + " permission denied");
                } else {
                    Logger.getInstance().error(array[i] + " permission granted");
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The dialog cannot be closed by touching outside. It stays up until message 1, 2 or 3
        // arrives.
        WaitDialog.getInstance().showDefault();
        WaitDialog.getInstance().setCanceledOnTouchOutside(false);
        this.loadFileList();
    }

    @Override
    public void onLeftFling() {
        // A fling in either direction closes the screen.
        super.onLeftFling();
        this.finish();
    }

    @Override
    public void onRightFling() {
        super.onRightFling();
        this.finish();
    }

    /**
     * Downloads every file of every directory entry on a worker thread.
     */
    public void downloadAllLogs() {
        WaitDialog.getInstance().show(this.getString(R.string.download_device_log));
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Emptying the directory first leaves it holding only this download's files, and
                // that directory is what uploadLog sends.
                FileUtils.clearDir(DeviceLogActivity.this.getLogDirectory());
                final File file = new File(DeviceLogActivity.this.getLogDirectory());
                if (!file.exists()) {
                    file.mkdirs();
                }
                int errCount = 0;
                final Map<String, List<DeviceLogFileBean.LogFile>> files;
                // Iterating a Collections.synchronizedMap requires holding its lock. Copying under
                // the lock gives the loop a snapshot that detail threads cannot change midway.
                synchronized (logFiles) {
                    files = new HashMap<String, List<DeviceLogFileBean.LogFile>>(logFiles);
                }
                // Each file is fetched with a blocking GET from server/group/name. A failure,
                // including a name rejected by localLogPath, only increments errCount, so the
                // remaining files are still tried.
                for (String groupName: files.keySet()) {
                    for (int i = 0; i < files.get(groupName).size(); i++) {
                        String path1 = getServerUrl() + "/" + groupName + "/" + files.get(groupName).get(i).getName();
                        Logger.getInstance().debug("device log downLoadLog all path:" + path1);
                        try {
                            RequestParams request = new RequestParams(path1);
                            request.setSaveFilePath(localLogPath(files.get(groupName).get(i).getName()));
                            x.http().getSync(request, File.class);
                        } catch (Throwable e) {
                            e.printStackTrace();
                            errCount++;
                        }
                    }
                }
                // For example, five files with two failures send message 5 with arg1 2; with no
                // failures, message 6 is sent.
                if (errCount == 0) {
                    DeviceLogActivity.this.messageHandler.obtainMessage(6).sendToTarget();
                } else {
                    DeviceLogActivity.this.messageHandler.obtainMessage(5, errCount, 0).sendToTarget();
                }
            }
        }).start();
    }

    @Override
    public void setUpContentView(final Bundle bundle) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            StatusBarUtils.setColor(this, this.getResources().getColor(R.color.colorTitleColor));
        }
        this.setContentView(R.layout.activity_deivce_log);
        // Injection runs after setContentView so the @ViewInject fields can find their views in
        // the inflated layout.
        x.view().inject(this);
    }

    public String getLogDirectory() {
        return AppUtils.getDeviceDir();
    }

    /**
     * Builds the save path for a downloaded file and throws IOException for any name that resolves
     * outside the log directory. Directory and name are joined with no separator added.
     */
    private String localLogPath(final String name) throws IOException {
        final String dir = this.getLogDirectory();
        // Canonical forms resolve ".." segments and symbolic links before the comparison. For
        // example, with directory "/x/logs/" and name "../a.log", the target becomes "/x/a.log",
        // which lacks the "/x/logs/" prefix, so the name is rejected.
        final String base = new File(dir).getCanonicalPath();
        final String target = new File(dir + name).getCanonicalPath();
        // The trailing separator stops a sibling such as "/x/logs2/a" from matching the prefix of
        // "/x/logs".
        final String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        if (!target.startsWith(prefix)) {
            throw new IOException("Invalid log file name: " + name);
        }
        // Returns the joined form, not the canonical one.
        return dir + name;
    }

    /**
     * Rebuilt on every call, so each request uses the gateway address current at that moment.
     */
    public final String getServerUrl() {
        return "http://" + NetUtils.getGatewayIp() + ":8080";
    }

    /**
     * Clears earlier results before requesting the root list. It runs on the main thread because
     * groupNames is shared with the adapter.
     */
    public final void loadFileList() {
        this.logFiles.clear();
        this.groupNames.clear();
        String serverUrl = getServerUrl() + "/file_list.json";
        this.loadLogList(serverUrl);
    }

    public final void showUploadDialog() {
        final View inflate = View.inflate(this, R.layout.dialog_device_commit_log, null);
        final EditText editText = (EditText) inflate.findViewById(R.id.et_content);
        editText.requestFocus();
        // The OK button stores the trimmed text as logTag and starts the upload. The dialog offers
        // no cancel button.
        new AlertDialog.Builder(this).setView(inflate).setPositiveButton(R.string.activity_country_btn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialogInterface, final int n) {
                dialogInterface.dismiss();
                editText.clearFocus();
                KeyboardUtils.toggleKeyboard();
                DeviceLogActivity.this.logTag = editText.getText().toString().trim();
                DeviceLogActivity.this.uploadLog();
            }
        }).create().show();
    }

    /**
     * Calls uploadLogAsync with the current device id, the saved phone number (empty when none),
     * the fixed value "AU", the built name, the device log directory and the LOG_DEVICE zip path.
     * The wait dialog is dismissed in showUploadSuccess or showUploadFailure.
     */
    public void uploadLog() {
        WaitDialog.getInstance().show(this.getString(R.string.upload_device_log));
        final String phoneNumber = PreferenceUtil.getString2("phonenum", "");
        final String feedbackLogName = app.util.AppUtils.getAppName() + "_device_log_" + this.logTag;
        final String logZipPath = AppUtils.getLogZipPath(LogType.LOG_DEVICE);
        final String deviceId = UUWiFiDataApplication.getCurrentDeviceId();
        new RemoteRequests().uploadLogAsync(deviceId, "", phoneNumber, "AU", feedbackLogName, AppUtils.getDeviceDir(), logZipPath, "icon_device_log");
    }

    /**
     * Reads the root file list on a worker thread and starts one detail load per directory entry.
     */
    public void loadLogList(final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final String response = x.http().getSync(new RequestParams(url), String.class);
                    Logger.getInstance().debug("getLogListType -> path:" + url + "\n comeback:" + response);
                    // An empty body is reported as message 1, like a failed request.
                    if (TextUtils.isEmpty(response)) {
                        DeviceLogActivity.this.messageHandler.obtainMessage(1).sendToTarget();
                        return;
                    }
                    final DeviceLogFileBean deviceLogFileBean = com.alibaba.fastjson.JSON.parseObject(response, DeviceLogFileBean.class);
                    Logger.getInstance().debug("device log group bean: " + deviceLogFileBean.toString());
                    // fileNum is set before any detail thread starts, so every onGroupCompleted
                    // call compares against the right total. file_num must not exceed the files
                    // array length; a larger value throws inside the loop and is reported as
                    // message 1.
                    DeviceLogActivity.this.fileNum = deviceLogFileBean.getFile_num();
                    for (int i = 0; i < DeviceLogActivity.this.fileNum; ++i) {
                        final DeviceLogFileBean.LogFile logFile = deviceLogFileBean.getFiles()[i];
                        final String name = logFile.getName();
                        // Posted to the main thread because the adapter reads groupNames there.
                        DeviceLogActivity.this.messageHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                DeviceLogActivity.this.groupNames.add(name);
                                DeviceLogActivity.this.adapter.setData(DeviceLogActivity.this.groupNames, DeviceLogActivity.this.logFiles);
                            }
                        });
                        final String type = logFile.getType();
                        // A directory entry is counted only after its detail thread stores its
                        // files; any other type is counted at once. A null type throws and is
                        // reported as message 1.
                        if (type.equals("dir")) {
                            final String path = getServerUrl() + "/file_list.json?dir=" + name;
                            loadGroupDetail(path, name);
                        } else {
                            // single log entries get no detail request
                            type.equals("log");
                            DeviceLogActivity.this.onGroupCompleted();
                        }
                    }
                    // With file_num of zero or less, no entry calls onGroupCompleted. Message 2 is
                    // sent here so the wait dialog closes and the empty list is shown.
                    if (DeviceLogActivity.this.fileNum <= 0) {
                        DeviceLogActivity.this.messageHandler.obtainMessage(2).sendToTarget();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    DeviceLogActivity.this.messageHandler.obtainMessage(1).sendToTarget();
                    return;
                } catch (Throwable e2) {
                    e2.printStackTrace();
                    DeviceLogActivity.this.messageHandler.obtainMessage(1).sendToTarget();
                }
            }
        }).start();
    }

    /**
     * Reads one directory's listing via file_list.json?dir=name on its own thread and stores the
     * files under groupName.
     */
    public final void loadGroupDetail(final String url, final String groupName) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final String response = x.http().getSync(new RequestParams(url), String.class);
                    Logger.getInstance().debug("device log getLogListType detail -> path:" + url + "\n comeback:" + response);
                    if (TextUtils.isEmpty(response)) {
                        DeviceLogActivity.this.messageHandler.obtainMessage(3).sendToTarget();
                        return;
                    }
                    final DeviceLogFileBean deviceLogFileBean = com.alibaba.fastjson.JSON.parseObject(response, DeviceLogFileBean.class);
                    Logger.getInstance().debug("device log file bean: " + deviceLogFileBean.toString());
                    final List<DeviceLogFileBean.LogFile> list = new ArrayList<DeviceLogFileBean.LogFile>();
                    Collections.addAll(list, deviceLogFileBean.getFiles());
                    // Sorting before storing means the adapter and every download loop see files
                    // in the comparator's order.
                    Collections.sort(list, DeviceLogActivity.this.sortComparator);
                    DeviceLogActivity.this.logFiles.put(groupName, list);
                    DeviceLogActivity.this.messageHandler.obtainMessage(4).sendToTarget();
                    // This count rises when a group's detail loads or a single log entry is
                    // listed. Reaching fileNum posts
                    // message 2, which hands the collected groups to the adapter, and the counter
                    // is reset to 0 for the next load.
                    DeviceLogActivity.this.onGroupCompleted();
                } catch (Exception e) {
                    // On failure, message 3 is sent and this entry is not counted toward fileNum.
                    e.printStackTrace();
                    DeviceLogActivity.this.messageHandler.obtainMessage(3).sendToTarget();
                    return;
                } catch (Throwable e2) {
                    e2.printStackTrace();
                    DeviceLogActivity.this.messageHandler.obtainMessage(3).sendToTarget();
                }
            }
        }).start();
    }

    /**
     * Synchronized because the list thread and every detail thread call it. For example, with
     * file_num 3 (two directories and one log), the log entry raises the count to 1, each finished
     * directory adds one, and the third call resets it to 0 and sends message 2.
     */
    private synchronized void onGroupCompleted() {
        this.completedGroups++;
        if (this.completedGroups == this.fileNum) {
            this.completedGroups = 0;
            this.messageHandler.obtainMessage(2).sendToTarget();
        }
    }

    @Override
    public void onPositiveClick(final int requestCode) {
        // 1000 is the code passed with the upload-success dialog in showUploadSuccess, so its
        // positive button closes the screen.
        if (requestCode == 1000) {
            this.finish();
        }
    }

    /**
     * Downloads the files of one directory entry on a worker thread, keeping files saved earlier.
     */
    public void downloadGroup(final String name) {
        WaitDialog.getInstance().showDefault();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final File file = new File(DeviceLogActivity.this.getLogDirectory());
                if (!file.exists()) {
                    file.mkdirs();
                }
                int errCount = 0;
                final List<DeviceLogFileBean.LogFile> files = logFiles.get(name);
                // A name with no stored file list, such as a plain log entry, fails at once with
                // arg1 0.
                if (files == null) {
                    DeviceLogActivity.this.messageHandler.obtainMessage(5, 0, 0).sendToTarget();
                    return;
                }
                for (int i = 0; i < files.size(); i++) {
                    final String path = getServerUrl() + "/" + name + "/" + files.get(i).getName();
                    Logger.getInstance().debug("device log downLoadLog all path:" + path);
                    // As in downloadAllLogs, each failure is counted and the loop goes on to the
                    // next file.
                    try {
                        final RequestParams httpRequest = new RequestParams(path);
                        httpRequest.setSaveFilePath(DeviceLogActivity.this.localLogPath(files.get(i).getName()));
                        File saveFile = x.http().getSync(httpRequest, File.class);
                    } catch (Throwable e) {
                        e.printStackTrace();
                        errCount++;
                    }
                }
                if (errCount == 0) {
                    DeviceLogActivity.this.messageHandler.obtainMessage(6).sendToTarget();
                } else {
                    DeviceLogActivity.this.messageHandler.obtainMessage(5, errCount, 0).sendToTarget();
                }
            }
        }).start();
    }

    @Override
    public void onGroupDownload(final String name) {
        Logger.getInstance().debug("downParentLog name:" + name);
        this.downloadGroup(name);
    }

    @Override
    public void onLogDownload(final String groupName, final String fileName) {
        Logger.getInstance().debug("downChildLog groupName:" + groupName + ", childName:" + fileName);
        this.downloadFile(groupName, fileName);
    }

    /**
     * Downloads one file from server/group/file into the log directory on a worker thread.
     */
    public void downloadFile(final String groupName, final String fileName) {
        WaitDialog.getInstance().showDefault();
        final String path = this.getServerUrl() + "/" + groupName + "/" + fileName;
        Logger.getInstance().debug("device log downLoadLog path:" + path);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final File file = new File(DeviceLogActivity.this.getLogDirectory());
                if (!file.exists()) {
                    file.mkdirs();
                }
                try {
                    final RequestParams httpRequest = new RequestParams(path);
                    httpRequest.setSaveFilePath(DeviceLogActivity.this.localLogPath(fileName));
                    final File file2 = x.http().getSync(httpRequest, File.class);
                    // Only a non-null File counts as success. A null result or any throwable falls
                    // through to message 5 with arg1 0.
                    if (file2 != null) {
                        DeviceLogActivity.this.messageHandler.obtainMessage(6).sendToTarget();
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (Throwable t) {
                    t.printStackTrace();
                }
                DeviceLogActivity.this.messageHandler.obtainMessage(5, 0, 0).sendToTarget();
            }
        }).start();
    }

    /**
     * Dispatches upload broadcasts by action string. The filter registered in initViews lists the
     * fail and success actions.
     */
    public class LogReceiver extends BroadcastReceiver {
        public LogReceiver() {}

        @Override
        public void onReceive(final Context context, final Intent intent) {
            switch (intent.getAction()) {
                case "ACTION_UPLOAD_LOG_PROGRESS": {
                    DeviceLogActivity.this.showUploadProgress(intent);
                    break;
                }
                case "ACTION_UPLOAD_LOG_SUCCESS": {
                    DeviceLogActivity.this.showUploadSuccess(intent);
                    break;
                }
                case "ACTION_UPLOAD_LOG_FAIL": {
                    DeviceLogActivity.this.showUploadFailure(intent);
                    break;
                }
            }
        }
    }

    public final void showUploadSuccess(final Intent intent) {
        WaitDialog.getInstance().dismiss();
        // Passes 1000, the code onPositiveClick checks before closing the screen.
        DialogHelper.getInstance().showWithPositionAndText(this.getString(R.string.str_activity_getdevicelog_upload_success), 1000, "");
    }

    public final void showUploadFailure(final Intent intent) {
        WaitDialog.getInstance().dismiss();
        // The wait dialog is closed in every case, but a dialog appears only when the intent
        // carries KEY_UPLOAD_LOG, whose text leads the failure message.
        if (!IntentUtils.hasExtras(intent, "KEY_UPLOAD_LOG")) {
            return;
        }
        DialogHelper.getInstance().showWithPositiveText(intent.getStringExtra("KEY_UPLOAD_LOG") + "\n" + this.getString(R.string.str_activity_getdevicelog_upload_fail), "");
    }

    public final void showUploadProgress(final Intent intent) {
        if (!IntentUtils.hasExtras(intent, "KEY_UPLOAD_LOG")) {
            return;
        }
        // The default -1 stands for a missing value. Values of 0 or below are ignored, so only a
        // positive percentage replaces the wait dialog text.
        final int intExtra = intent.getIntExtra("KEY_UPLOAD_LOG", -1);
        if (intExtra <= 0) {
            return;
        }
        WaitDialog.getInstance().show("上传进度：" + intExtra + " %");
    }

    /**
     * Creates the shared state. initData calls adapter.setListener, so the adapter must already
     * exist when it runs.
     */
    @Override
    public void initViews(Bundle bundle) {
        this.sortComparator = new LogFileNameComparator();
        this.completedGroups = 0;
        this.fileNum = 0;
        this.groupNames = new ArrayList<String>();
        // Synchronized because detail threads put entries while the main thread and download
        // threads read them.
        this.logFiles = Collections.synchronizedMap(new HashMap<String, List<DeviceLogFileBean.LogFile>>());
        // The adapter gets the same list and map objects that the load threads fill, so setData in
        // message 2 works on the shared collections.
        this.adapter = new DeviceLogAdapter(this.groupNames, this.logFiles);
        this.listView.setAdapter(this.adapter);
        this.expandGroups(this.groupNames);
        // Registered with the local broadcast manager; onDestroy removes the same receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(this.uploadReceiver, IntentUtils.createIntentFilter("ACTION_UPLOAD_LOG_FAIL", "ACTION_UPLOAD_LOG_SUCCESS"));
    }
}
