/*
 * Runs an unattended carrier-switch test against the connected device and records each step on
 * screen and in a text file. PollTask calls connectDevice every 10 s. Each
 * ACTION_CONNECT_DEVICE_SUCCESS broadcast stores the device info and runs checkNetState, which
 * decides whether to switch. switchSim sends the next carrier id from a worker thread and reports
 * back through MessageHandler, whose codes all end in appendLog on the main thread. The test log
 * also gets the device log, downloaded after 240 s without a successful switch;
 * ACTION_LOG_SAVE_FINISH then zips it and triggers the next switch. canSwitch, lastSwitchTime,
 * currentIspId and attemptCount are shared between the main thread and the worker.
 */
package net.zaltatro.uuwifi.ui.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.zaltatro.app.base.BaseActivity;
import app.monitor.FileUtils;
import app.util.DateUtils;
import app.util.IntentUtils;
import app.ui.base.BaseApplication;
import app.util.ExecutorUtils;
import app.util.StringUtils;
import net.zaltatro.shanyu.R;
import app.device.log.DeviceLogDownloader;
import app.api.ApiClient;
import net.zaltatro.uuwifi.bean.DeviceInfoBean;
import app.account.DeviceManager;
import app.util.NetUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class DeviceSwitchSimTestActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.tv_title) private TextView titleText; // title

    @ViewInject(R.id.iv_left) private ImageView backButton; // 返回按钮
    @ViewInject(R.id.tv_info) private TextView infoText;
    @ViewInject(R.id.btn_test_start) private Button startButton;
    @ViewInject(R.id.btn_test_finish) private Button finishButton;
    @ViewInject(R.id.lst_info) private ListView logList;

    /**
     * Used only by PollTask to start connection attempts.
     */
    private DeviceManager connector;
    /**
     * Holds the latest device info from a connect broadcast. It is null until the first broadcast
     * arrives, and checkNetState does nothing while it is null.
     */
    private DeviceInfoBean.DataBean deviceInfo = null;
    /**
     * Stays -1 until device info arrives; getNextIspId maps this value, like any unlisted id, to
     * 46000.
     */
    private int currentIspId = -1;
    /**
     * Time of the last accepted switch, in ms. The initial -1, or any value at or below 0, makes
     * checkNetState switch at once. Only a success reply updates it, so after failures the timers
     * keep counting from the previous success.
     */
    private long lastSwitchTime = -1;
    private String testLogPath = null;
    private File file = null;
    /**
     * Incremented at the start of each switchSim call, so the log prefix and the zip name carry
     * the number of the attempt in progress or just finished.
     */
    private int attemptCount = 0;
    private String deviceLogDirPath = null;
    private boolean testRunning = false;
    /**
     * Prevents overlapping work. It is set false before a switch or a log download, and the switch
     * worker sets it true again once it has handled the reply or an IO/JSON error.
     */
    private boolean canSwitch = true;

    private List<String> logLines = new ArrayList<>();
    private ArrayAdapter logAdapter = null;

    /**
     * PollTask reschedules itself, so once posted it repeats every 10 s until onDestroy, the
     * finish button or MessageHandler removes it.
     */
    private Runnable pollRunnable = new PollTask();
    /**
     * Created during construction on the main thread, so messages from the worker are handled
     * there.
     */
    private Handler mHandler = new MessageHandler(this);
    private BroadcastReceiver receiver = new ActionReceiver();

    @Override
    protected void initLayout(Bundle savedInstanceState) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            com.readystatesoftware.systembartint.SystemBarTintManager tintManager = new com.readystatesoftware.systembartint.SystemBarTintManager(this);
            tintManager.setTintColor(ContextCompat.getColor(this, R.color.title_color));
            tintManager.setStatusBarTintEnabled(true);
        }

        // 保持屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.test_activity_switch_sim);
        x.view().inject(this);
    }

    @Override
    protected void initView() {
        backButton.setImageResource(R.drawable.ib_register_back);
        titleText.setText("切换运营商测试");
        startButton.setVisibility(View.GONE);
        finishButton.setVisibility(View.GONE);
        infoText.setText("正在进行测试切卡...");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the 10 s poll chain. Worker replies still in flight are dropped by MessageHandler
        // once the activity is destroyed.
        if (pollRunnable != null) {
            mHandler.removeCallbacks(pollRunnable);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The receiver is registered only while the screen is resumed, so connect and log-save
        // broadcasts that arrive while paused are missed even though polling continues. Every
        // resume also appends a new START marker to the test file.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
                IntentUtils.createIntentFilter("ACTION_CONNECT_DEVICE_SUCCESS", "ACTION_LOG_SAVE_FINISH"));
        FileUtils.appendLine(file, "******* START TEST SWITCH SIM CARD *******\n");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Each pause writes a FINISH marker, so the file holds one START/FINISH block per visible
        // period.
        FileUtils.appendLine(file, "******* FINISH TEST SWITCH SIM CARD *******\n");
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        connector = new DeviceManager();
        // The test log and the device-log directory both sit under the base path. The archive
        // directory created below receives the zipped device logs from onLogSaved.
        testLogPath = BaseApplication.getBasePath() + "SwitchSim.txt";
        deviceLogDirPath = BaseApplication.getBasePath() + "AutoSaveDevice" + File.separator;
        Log.d("TEST-SIM", "initData -> test log path: " + testLogPath + "\n, log device path: " + deviceLogDirPath);

        file = new File(testLogPath);
        FileUtils.createDir(BaseApplication.getArchivePath());
        FileUtils.createFile(testLogPath);

        // The adapter is backed directly by logLines, so appendLog only has to add to the list and
        // call notifyDataSetChanged.
        logAdapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1, logLines);
        logList.setAdapter(logAdapter);
        mHandler.post(pollRunnable); // 开始/结束按钮已隐藏，进入即开始测试
    }

    @Override
    protected void initListener() {
        startButton.setOnClickListener(this);
        finishButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Start posts the poll and disables itself; finish removes the poll and re-enables
            // start. Both also write the matching marker to the file.
            case R.id.btn_test_start:
                Log.d("TEST-SIM", "click btn start");
                FileUtils.appendLine(file, "******* START TEST SWITCH SIM CARD *******\n");
                mHandler.post(pollRunnable);
                testRunning = true;
                updateButtonState();
                break;
            case R.id.btn_test_finish:
                Log.d("TEST-SIM", "click btn finish");
                FileUtils.appendLine(file, "******* FINISH TEST SWITCH SIM CARD *******\n");
                mHandler.removeCallbacks(pollRunnable);
                testRunning = false;
                updateButtonState();
                break;
            case R.id.iv_left:
                finish();
                break;
        }
    }

    private void updateButtonState() {
        if (!testRunning) {
            startButton.setEnabled(true);
            finishButton.setEnabled(false);
            infoText.setText("未进行测试切卡...");
        } else {
            startButton.setEnabled(false);
            finishButton.setEnabled(true);
            infoText.setText("正在进行测试切卡...");
        }
    }

    private int getNextIspId(int currentIspId) {
        int rand = 2;
        // nextFloat lies in [0,1), so multiplying by 2 and truncating gives 0 or 1 with equal
        // chance; for example 0.73 becomes 1.46 and then 1.
        int randomNumer = (int) (new Random().nextFloat() * rand);
        // This is the result for ids outside the listed cases, including -1 before any device info
        // exists.
        int nextIspId = 46000;
        // With 1 / 0: 46001 and 46006 go to 46003 / 46000; 46000, 46002 and 46007 go to 46003 /
        // 46001; 46003, 46005 and 46011 go to 46001 / 46000.
        switch (currentIspId) {
            case 46001:
            case 46006:
                if (randomNumer != 0)
                    nextIspId = 46003;
                break;
            case 46000:
            case 46002:
            case 46007:
                if (randomNumer != 0) {
                    nextIspId = 46003;
                } else {
                    nextIspId = 46001;
                }
                break;
            case 46003:
            case 46005:
            case 46011:
                if (randomNumer != 0)
                    nextIspId = 46001;
                break;
        }
        return nextIspId;
    }

    private void updateCurrentIsp() {
        // When info is missing the previous currentIspId is kept, so the next target is computed
        // from the old value.
        if (deviceInfo == null) {
            Log.e("TEST-SIM", "get current mode fail");
        } else {
            currentIspId = deviceInfo.getIspid();
        }
    }

    private void switchSim() {
        attemptCount++;
        // The request runs on ExecutorUtils so the network call stays off the main thread; results
        // come back only as handler messages.
        ExecutorUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    int nextIspId = getNextIspId(currentIspId);
                    String info = logPrefix() + "," + "switch current sim is -> " + currentIspId + ", next sim -> "
                            + nextIspId;
                    // Message 1002 logs the planned switch before the request, so the log shows
                    // the attempt even if the call then fails.
                    mHandler.obtainMessage(1002, info).sendToTarget();
                    String ret = ApiClient.getInstance().setVpxNetSelected(NetUtils.getGatewayIp(), nextIspId);
                    Log.d("TEST-SIM", "net set callback -> " + ret);
                    // An empty reply counts as a failure and re-opens switching without changing
                    // lastSwitchTime.
                    if (TextUtils.isEmpty(ret)) {
                        String error = logPrefix() + ", vpxNetSelected callback empty";
                        mHandler.obtainMessage(1001, error).sendToTarget();
                        canSwitch = true;
                    } else {
                        JSONObject jo = new JSONObject(ret);
                        int code = jo.getInt("code");
                        // Codes 200 and 0 both count as success. Only then is lastSwitchTime
                        // reset, which restarts the 30, 120 and 240 s windows in checkNetState.
                        if (code == 200 || code == 0) {
                            lastSwitchTime = System.currentTimeMillis();
                            String success = logPrefix() + ", vpxNetSelected success";
                            mHandler.obtainMessage(1000, success).sendToTarget();
                        } else {
                            String error = logPrefix() + ", vpxNetSelected fail error code:" + code;
                            mHandler.obtainMessage(1001, error).sendToTarget();
                        }
                        canSwitch = true;
                    }
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                    mHandler.obtainMessage(1001, logPrefix() + ", vpxNetSelected error: " + e).sendToTarget();
                    canSwitch = true;
                }
            }
        });
    }

    private void showInfo(Message msg) {
        String info = (String) msg.obj;
        appendLog(info);
    }

    private void showError(Message msg) {
        String error = (String) msg.obj;
        appendLog(error);
    }

    private void showSuccess(Message msg) {
        String success = (String) msg.obj;
        appendLog(success);
    }

    /**
     * Runs on ACTION_LOG_SAVE_FINISH. It zips the device log directory into the archive, so
     * attempt 3 gives LOG_AUTO_SAVE-3.zip, and a zip error only prints a stack trace. It then
     * switches, and that switch is what sets canSwitch back to true after the 240 s path cleared
     * it.
     */
    private void onLogSaved() {
        String saveFinish = logPrefix() + ", save device log finish";
        appendLog(saveFinish);
        String targetPath = BaseApplication.getArchivePath() + "LOG_AUTO_SAVE-" + attemptCount + ".zip";
        try {
            FileUtils.zipFile(deviceLogDirPath, targetPath, "test");
        } catch (Exception e) {
            e.printStackTrace();
        }
        switchSim();
    }

    /**
     * Broadcasts without the KEY_ACTION_CONNECT_DEVICE extra are ignored. Otherwise the device
     * info and the current carrier are refreshed before the switch check.
     */
    private void onDeviceConnected(Intent data) {
        Log.d("TEST-SIM", "connect device success");
        if (IntentUtils.hasExtras(data, "KEY_ACTION_CONNECT_DEVICE")) {
            deviceInfo = (DeviceInfoBean.DataBean) data.getSerializableExtra("KEY_ACTION_CONNECT_DEVICE");
            updateCurrentIsp();
            checkNetState();
        }
    }

    /**
     * Checks run in order: switching allowed, device info present, first switch, 30 s guard. After
     * 30 s, nettype 4 at up to 120 s switches again. Past 240 s the device log is saved, and
     * onLogSaved switches once ACTION_LOG_SAVE_FINISH arrives. Other cases do nothing.
     */
    private void checkNetState() {
        Log.d("TEST-SIM", "check currnt net state");
        if (!canSwitch) {
            Log.d("TEST-SIM", "this time disenable switch sim card");
        } else if (deviceInfo == null) {
            Log.e("TEST-SIM", "checkCurrentNetState bean is empty");
        } else if (lastSwitchTime <= 0) {
            switchSim();
        } else if (!isOver30s(lastSwitchTime, System.currentTimeMillis())) {
            Log.e("TEST-SIM", "please wait for 30s");
        } else {
            // A switch 45 s ago with nettype 4 switches now. At 150 s neither branch runs and the
            // next poll checks again, and at 241 s the log download starts. The two branches never
            // both run, because within 120 s the 240 s test is false.
            if (deviceInfo.getNettype() == 4 && !isOver120s(lastSwitchTime, System.currentTimeMillis())) {
                appendLog(logPrefix() + ", interval time: "
                        + formatInterval(lastSwitchTime, System.currentTimeMillis()) + ", it will switch sim card");
                // canSwitch is cleared before switchSim, so polls that arrive during the request
                // stop at the first check.
                canSwitch = false;
                switchSim();
            }
            if (isOver240s(lastSwitchTime, System.currentTimeMillis())) {
                appendLog(logPrefix() + ", 4min timeout, it will save log and switch sim card");
                FileUtils.createDir(deviceLogDirPath);
                new DeviceLogDownloader().start();
                // canSwitch stays false until the switch started by onLogSaved completes, so later
                // polls cannot start a second download.
                canSwitch = false;
            }
        }
    }

    /**
     * Runs on the main thread, since its callers are MessageHandler and the broadcast receiver,
     * and it changes the adapter and list. Empty text is dropped. Otherwise the list scrolls to
     * the newest line and the line is also appended to the test file.
     */
    private void appendLog(String log) {
        if (!TextUtils.isEmpty(log)) {
            Log.d("TEST-SIM", log);
            logLines.add(log);
            logAdapter.notifyDataSetChanged();
            logList.setSelection(logLines.size() - 1);
            FileUtils.appendLine(file, log);
        }
    }

    private class PollTask implements Runnable {
        @Override
        public void run() {
            Log.d("TEST-SIM", "runnable connect device");
            connector.connectDevice();
            // Schedules the next run 10 s after this one.
            mHandler.postDelayed(this, 10 * 1000);
        }
    }

    /**
     * Elapsed time is truncated to whole seconds and must exceed 30, so 30.9 s gives 30 and false
     * while 31 s gives true. An end time before the start, such as after a clock change, returns
     * false.
     */
    private boolean isOver30s(long startTime, long endTime) {
        if (endTime < startTime)
            return false;
        int diff = (int) ((endTime - startTime) / 1000);
        return diff > (30);
    }

    /**
     * Applies the same rule with 120 s. In checkNetState a true result here blocks the nettype 4
     * switch.
     */
    private boolean isOver120s(long startTime, long endTime) {
        if (endTime < startTime)
            return false;
        int diff = (int) ((endTime - startTime) / 1000);
        return diff > (120);
    }

    /**
     * Applies the same rule with 240 s. A true result starts the device log download.
     */
    private boolean isOver240s(long startTime, long endTime) {
        if (endTime < startTime)
            return false;
        int diff = (int) ((endTime - startTime) / 1000);
        return diff > (240);
    }

    private String formatInterval(long startTime, long endTime) {
        // Counts whole seconds between the two times and passes them to
        // StringUtils.formatDuration.
        int diff = (int) ((endTime - startTime) / 1000);
        return StringUtils.formatDuration(diff);
    }

    private String getCurrentDate() {
        return DateUtils.formatDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
    }

    private String logPrefix() {
        // Prefixes every log line with the current time, then ", times: " and attemptCount.
        return getCurrentDate() + ", " + "times: " + attemptCount;
    }

    /**
     * Static, with a weak reference, so queued messages do not keep a finished activity alive.
     */
    private static class MessageHandler extends Handler {
        private final WeakReference<DeviceSwitchSimTestActivity> mActivity;

        public MessageHandler(DeviceSwitchSimTestActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            DeviceSwitchSimTestActivity activity = mActivity.get();
            // Once the activity is gone or closing, every pending message and callback on this
            // handler is removed, which also ends the PollTask chain.
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                removeCallbacksAndMessages(null);
            } else {
                // Codes 1002, 1001 and 1000 all only append the message text to the log; unknown
                // codes are ignored.
                switch (msg.what) {
                    case 1002:
                        activity.showInfo(msg);
                        break;
                    case 1001:
                        activity.showError(msg);
                        break;
                    case 1000:
                        activity.showSuccess(msg);
                        break;
                }
            }
        }
    }

    private class ActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The cases match the two actions registered in onResume; any other action has no
            // effect.
            switch (intent.getAction()) {
                case "ACTION_CONNECT_DEVICE_SUCCESS":
                    onDeviceConnected(intent);
                    break;
                case "ACTION_LOG_SAVE_FINISH":
                    onLogSaved();
            }
        }
    }
}
