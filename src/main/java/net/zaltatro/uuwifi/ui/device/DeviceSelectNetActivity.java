/*
 * Lets the user pick how a device reaches the internet (automatic or one of three carrier codes)
 * and waits until the device reports the change. A button click opens a confirmation dialog. A
 * positive answer runs switchNetwork on a background executor, which calls ApiClient at the
 * gateway IP and posts message 10 or 9 to mHandler. On success, handleSelectResult highlights the
 * choice and, for a carrier, starts PollRunnable after 30 seconds plus a countdown shown in the
 * wait dialog. Polling ends when ConnectReceiver delivers device info with a new nonzero ispid,
 * when the countdown finishes, or when the activity is destroyed.
 */
package net.zaltatro.uuwifi.ui.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import app.api.ApiClient;
import app.account.DeviceManager;
import app.ui.base.BaseActivity;
import app.log.Logger;
import app.util.DialogHelper;
import app.util.ErrorMessageUtils;
import app.util.ExecutorUtils;
import app.util.IntentUtils;
import app.util.NetUtils;
import app.util.StatusBarUtils;
import app.util.ToastUtils;
import app.util.WaitDialog;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import java.io.IOException;
import java.lang.ref.WeakReference;

import net.zaltatro.shanyu.R;
import net.zaltatro.uuwifi.bean.DeviceInfoBean;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceSelectNetActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Delay before the first poll after a successful carrier switch; later polls repeat every 5
     * seconds.
     */
    private static final int FETCH_NETWORK_TIME = 30 * 1000;
    private static final String ACTION_CONNECT_DEVICE_SUCCESS = "ACTION_CONNECT_DEVICE_SUCCESS";
    /**
     * The handler holds only a weak reference, so queued messages and pending polls do not keep a
     * destroyed activity alive.
     */
    public Handler mHandler = new ActivityHandler(this);
    public CountDownTimer mCountDownTimer;
    /**
     * Registered in initViews and unregistered in onDestroy.
     */
    public BroadcastReceiver mConnectReceiver = new ConnectReceiver();
    public Runnable mPollRunnable = new PollRunnable();

    @ViewInject(R.id.iv_left)
    public ImageButton mLeftBtn;
    @ViewInject(R.id.tv_title)
    public TextView mTitleText;
    @ViewInject(R.id.iv_net_auto)
    public ImageView mAutoNet;
    @ViewInject(R.id.iv_net_unicom)
    public ImageView mUnicomNet;
    @ViewInject(R.id.iv_net_teltecom)
    public ImageView mTelcomNet;

    @ViewInject(R.id.iv_net_mobile)
    public ImageView mChinaNet;

    /**
     * 设备信息
     */
    public DeviceInfoBean.DataBean mDeviceInfo = null;
    /**
     * Text shown in the wait dialog while a carrier switch is confirmed; it stays null until
     * handleSelectResult sets it.
     */
    public String mSelecting;
    /**
     * Last ispid seen from the device, or -1 before any device info arrives;
     * handleConnectBroadcast compares new reports against it.
     */
    public int mIspId = -1;
    /**
     * Code of the highlighted mode, or -1 before any device info; onClick compares against it so
     * reselecting the current mode does nothing.
     */
    public int mNetworkType = -1;

    @Override
    public void onLeftFling() {
        super.onLeftFling();
        finish();
    }

    @Override
    public void onRightFling() {
        super.onRightFling();
        finish();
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
        super.onDestroy();
        // Drops pending poll runs and switch results so nothing touches the views after destroy.
        mHandler.removeCallbacksAndMessages(null);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mConnectReceiver);
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
    }

    @Override
    public void initData() {
        mLeftBtn.setOnClickListener(this);
        mAutoNet.setOnClickListener(this);
        mChinaNet.setOnClickListener(this);
        mTelcomNet.setOnClickListener(this);
        mUnicomNet.setOnClickListener(this);
        // The confirmation dialogs report back through onPositiveClick and onNegativeClick with
        // the code passed to showWithPosition.
        DialogHelper.getInstance().setListener((DialogHelper.DialogListener) this);
    }

    @Override
    public void initViewState() {
        mLeftBtn.setImageResource(R.drawable.icon_common_back);
        mTitleText.setText(R.string.activity_device_internet_mode_title);
    }

    @Override
    public void setUpContentView(Bundle parameters) {
        // Status bar coloring is applied only on API 21 and later.
        if (Build.VERSION.SDK_INT >= 21) { // >= 5.0
            StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.colorTitleColor));
        }
        setContentView(R.layout.activity_device_select_net);
        // Injection must follow setContentView so the @ViewInject fields resolve before initData
        // and initViewState use them.
        x.view().inject(this);
    }

    public class SelectCountDownTimer extends CountDownTimer {
        public SelectCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates the remaining time, e.g. 49300 ms shows as "49S".
            String info = mSelecting + "  (" + millisUntilFinished / 1000 + "S)";
            WaitDialog.getInstance().setMessage(info);
        }

        @Override
        public void onFinish() {
            // Ends polling when the countdown runs out, even if the device never reported a new
            // ispid.
            stopPolling();
        }
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        LocalBroadcastManager.getInstance(this).registerReceiver(mConnectReceiver,
                IntentUtils.createIntentFilter(new String[]{ACTION_CONNECT_DEVICE_SUCCESS}));
        Intent intent = getIntent();
        if (IntentUtils.hasExtras(intent, "extra_device_info")) {
            mDeviceInfo = (DeviceInfoBean.DataBean)
                    intent.getSerializableExtra("extra_device_info");
        }
        if (mDeviceInfo != null) {
            mIspId = mDeviceInfo.getIspid();
        }
        // Highlights the device's current mode from the launch intent; with no extra, nothing is
        // highlighted and mNetworkType stays -1.
        applyDeviceInfo(mDeviceInfo);
        // Runs about 50.3 seconds, ticking each second; it is created here but started only by
        // handleSelectResult, so polling lasts about 20 seconds past the 30-second delay.
        mCountDownTimer = new SelectCountDownTimer(50300, 1000);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                finish();
                break;
            case R.id.iv_net_auto:
                // The mode code doubles as the dialog's request code, so onPositiveClick learns
                // which mode was confirmed.
                if (mNetworkType != 0) {
                    String extraInfo = getString(R.string.switch_net_auto);
                    DialogHelper.getInstance().showWithPosition(extraInfo, 0);
                }
                break;
            case R.id.iv_net_mobile:
                if (mNetworkType != 46000) {
                    String extraInfo = getString(R.string.switch_net_mobile);
                    DialogHelper.getInstance().showWithPosition(extraInfo, 46000);
                }
                break;
            case R.id.iv_net_teltecom:
                if (mNetworkType != 46003) {
                    String extraInfo = getString(R.string.switch_net_teltecom);
                    DialogHelper.getInstance().showWithPosition(extraInfo, 46003);
                }
                break;
            case R.id.iv_net_unicom:
                if (mNetworkType != 46001) {
                    String extraInfo = getString(R.string.switch_net_unicom);
                    DialogHelper.getInstance().showWithPosition(extraInfo, 46001);
                }
                break;
        }
    }

    /**
     * 选择网络类型
     *
     * @param network 网络类型
     */
    public final void setSelectedNetwork(int network) {
        clearSelection();
        mNetworkType = network;
        switch (network) {
            case 0:
                mAutoNet.setSelected(true);
                break;
            case 46000:
                mChinaNet.setSelected(true);
                break;
            case 46001:
                mUnicomNet.setSelected(true);
                break;
            case 46003:
                mTelcomNet.setSelected(true);
                break;
            default:
                Logger.getInstance().debug("internet selected error network: " + network);
                break;
        }
    }

    public final void clearSelection() {
        mUnicomNet.setSelected(false);
        mTelcomNet.setSelected(false);
        mAutoNet.setSelected(false);
        mChinaNet.setSelected(false);
    }

    @Override
    public void onPositiveClick(int requestCode) {
        // A request code of -1 is ignored and triggers no switch.
        if (requestCode == -1) {
            return;
        }
        switchNetwork(requestCode);
    }

    @Override
    public void onNegativeClick(int requestCode) {

    }

    /**
     * 切换网络
     */
    public final void switchNetwork(final int which) {
        // The wait dialog stays up until handleSelectResult, showSelectError or stopPolling
        // dismisses it.
        WaitDialog.getInstance().showDefault();
        ExecutorUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // This runs on the executor thread, so every outcome goes back to the UI
                    // thread as a handler message instead of touching views here.
                    String result = ApiClient.getInstance().setVpxNetSelected(
                            NetUtils.getGatewayIp(), which);
                    if (TextUtils.isEmpty(result)) {
                        String message = getString(R.string.callback_empty);
                        mHandler.obtainMessage(9,
                                message).sendToTarget();
                        return;
                    }
                    JSONObject obj = new JSONObject(result);
                    int code = obj.getInt("code");
                    // Both 200 and 0 count as success; the chosen code travels boxed in msg.obj
                    // with what 10.
                    if (code == 200 || code == 0) {
                        mHandler.obtainMessage(10,
                                which).sendToTarget();
                    } else {
                        // A missing "desc" throws JSONException, which the catch below also
                        // reports as failure message 9.
                        String errorDesc = obj.getString("desc");
                        String message = "code\uff1a" + code + ",reason:" + errorDesc;
                        mHandler.obtainMessage(9,
                                message).sendToTarget();
                    }
                } catch (IOException e) {
                    String errorMessage = ErrorMessageUtils.getErrorMessage(e);
                    mHandler.obtainMessage(9,
                            errorMessage).sendToTarget();
                    e.printStackTrace();
                } catch (JSONException e) {
                    String errorMessage = ErrorMessageUtils.getErrorMessage(e);
                    mHandler.obtainMessage(9,
                            errorMessage).sendToTarget();
                    e.printStackTrace();
                }
            }
        });
    }

    public final void handleSelectResult(Message msg) {
        // Unboxes the Integer code posted by switchNetwork.
        int type = (int) msg.obj;
        setSelectedNetwork(type);
        ToastUtils.show(R.string.str_activity_devicesetting_tip_success);
        // Auto mode (0) closes the dialog at once and starts no polling; each carrier code builds
        // a "selecting" message and falls through to polling.
        switch (type) {
            case 0:
                WaitDialog.getInstance().dismiss();
                return;
            case 46000:
                mSelecting = getString(R.string.select_ing) + "\n" +
                        getString(R.string.net_mobile);
                break;
            case 46001:
                mSelecting = getString(R.string.select_ing) + "\n" +
                        getString(R.string.net_unicom);
                break;
            case 46003:
                mSelecting = getString(R.string.select_ing) + "\n" +
                        getString(R.string.net_teltecom);
                break;
        }
        WaitDialog.getInstance().setMessage(mSelecting);
        Logger.getInstance().error(mSelecting);
        // The first device refresh waits 30 seconds; PollRunnable then reschedules itself.
        mHandler.postDelayed(mPollRunnable, FETCH_NETWORK_TIME);
        // The countdown starts only when a selecting message exists, since onTick shows it.
        if (!TextUtils.isEmpty(mSelecting)) {
            if (mCountDownTimer != null) {
                mCountDownTimer.start();
            }
        }
    }

    /**
     * 停止轮询
     */
    public final void stopPolling() {
        // Reached from the countdown's onFinish or from a changed ispid; it cancels the timer
        // without clearing it, so the same timer can be restarted by a later switch.
        WaitDialog.getInstance().dismiss();
        mHandler.removeCallbacks(mPollRunnable);
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
    }

    public class ConnectReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case ACTION_CONNECT_DEVICE_SUCCESS:
                    handleConnectBroadcast(intent);
                    break;
            }
        }
    }

    /**
     * 处理连接广播
     *
     * @param intent 接收意图
     */
    public final void handleConnectBroadcast(Intent intent) {
        // The device info extra is read under KEY_ACTION_CONNECT_DEVICE, as DeviceManager puts it, and
        // broadcasts without it are ignored.
        if (!IntentUtils.hasExtras(intent,
                "KEY_ACTION_CONNECT_DEVICE")) {
            return;
        }
        mDeviceInfo = (DeviceInfoBean.DataBean) intent
                .getSerializableExtra("KEY_ACTION_CONNECT_DEVICE");
        // Refreshes the highlighted mode from every report, before deciding whether the switch is
        // complete.
        applyDeviceInfo(mDeviceInfo);
        if (mDeviceInfo != null) {
            int ispId = mDeviceInfo.getIspid();
            Logger.getInstance().debug(
                    "switch net ,get refresh id:" + ispId + ", ispid:" + mIspId);
            // An ispid of 0, or the same id, keeps polling; a new nonzero id becomes the baseline
            // and ends it. For example, mIspId 3 and a report of 5 set mIspId to 5 and stop
            // polling.
            if (ispId != 0 && ispId != mIspId) {
                mIspId = ispId;
                stopPolling();
            }
        }
    }

    public class PollRunnable implements Runnable {
        @Override
        public void run() {
            // Each poll creates a new DeviceManager and asks it to connect; the result reaches
            // this activity only through ConnectReceiver.
            new DeviceManager().connectDevice();
            //轮询再次执行
            mHandler.postDelayed(mPollRunnable, 5000);
        }
    }

    public final void applyDeviceInfo(DeviceInfoBean.DataBean deviceInfo) {
        if (deviceInfo != null) {
            mNetworkType = deviceInfo.getFirstmnc();
            // A firstmnc of -1 is shown as automatic mode.
            if (mNetworkType == -1){
                mNetworkType = 0;
            }
            setSelectedNetwork(mNetworkType);
        }
    }

    public final void showSelectError(Message msg) {
        WaitDialog.getInstance().dismiss();
        String message = (String) msg.obj;
        // A null or empty reason falls back to the generic failure text.
        if (TextUtils.isEmpty(message)) {
            message = getString(R.string.str_activity_devicesetting_tip_fail);
        }
        ToastUtils.show(message);
    }

    public static class ActivityHandler extends Handler {
        public final WeakReference<DeviceSelectNetActivity> activityRef;

        public ActivityHandler(DeviceSelectNetActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final DeviceSelectNetActivity activity = activityRef.get();
            // Once the activity is gone or finishing, all queued messages are dropped instead of
            // updating dead views.
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                removeCallbacksAndMessages(null);
                return;
            }
            switch (msg.what) {
                // 数据异常
                case 2018:
                    // Closes the wait dialog and shows the data-error prompt.
                    WaitDialog.getInstance().dismiss();
                    String errorPrompt = activity
                            .getString(R.string.dialog_data_error);
                    ToastUtils.show(errorPrompt);
                    break;
                case 2016:// 网络异常
                    // Closes the wait dialog and shows the network-error prompt.
                    WaitDialog.getInstance().dismiss();
                    errorPrompt = activity.getString(R.string.dialog_network_error);
                    ToastUtils.show(errorPrompt);
                    break;
                case 10: // network switch succeeded
                    activity.handleSelectResult(msg);
                    break;
                case 9: // network switch failed
                    activity.showSelectError(msg);
                    break;
            }
        }
    }
}
