/*
 * Drives a device control screen with three remote actions against the gateway address: switching
 * the power mode, restarting and closing the device. Each action shows the shared WaitDialog and
 * runs its request on ExecutorUtils off the main thread. Each reports back only by posting a
 * message code to ControlHandler, which dismisses the dialog and calls a show or update method on
 * the activity. The selected flag of powerView holds the power state: updatePowerMode seeds it
 * from the device info in the intent, togglePower reads it to choose the mode to send, and
 * updatePowerState flips it after a successful toggle.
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
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.api.ApiClient;
import app.ui.base.BaseActivity;
import app.log.Logger;
import app.util.ExecutorUtils;
import app.util.IntentUtils;
import app.util.NetUtils;
import app.util.PreferenceUtil;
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

public class DeviceControlActivity extends BaseActivity implements View.OnClickListener{
    @ViewInject(R.id.iv_left)
    public ImageButton backButton;
    @ViewInject(R.id.tv_title)
    public TextView titleView;
    @ViewInject(R.id.tv_power)
    public TextView powerView;
    @ViewInject(R.id.tv_ensure_close)
    public TextView ensureCloseView;
    @ViewInject(R.id.tv_ensure_restart)
    public TextView restartView;
    @ViewInject(R.id.ll_power)
    public LinearLayout powerLayout;
    @ViewInject(R.id.ll_device_operation)
    public LinearLayout operationLayout;
    /**
     * Created with the activity and holding only a weak reference, so results queued by worker
     * threads do not keep a finished activity reachable.
     */
    public ControlHandler handler = new ControlHandler(this);
    /**
     * Message codes posted to ControlHandler; they must stay distinct because they are case labels
     * of one switch in handleMessage.
     */
    private static final int REQUEST_CODE_POWER_OPERATE=2016;
    private static final int REQUEST_CODE_POWER_SUCCESS = 1;
    private static final int REQUEST_CODE_POWER_FAILED = 2;
    private static final int REQUEST_CODE_POWER_ON = 3;
    private static final int REQUEST_CODE_POWER_OFF_FAILED = 4;
    private static final int REQUEST_CODE_CLOSE = 5;
    private static final int REQUEST_CODE_CLOSE_FAILED = 6;
    private static final int REQUEST_CODE_DATA_ERROR = 2018;

    /**
     * Device passed under extra_device_info; it stays null when the extra is absent, and
     * closeDevice and powerOn then refuse to run.
     */
    public DeviceInfoBean.DataBean deviceData;

    @Override
    public void setUpContentView(Bundle args) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.colorTitleColor));
        }
        setContentView(R.layout.activity_device_control);
        x.view().inject(this);
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        backButton.setImageResource(R.drawable.icon_common_back);
        titleView.setText(R.string.activity_device_control_title);
        Intent intent = getIntent();
        if(IntentUtils.hasExtras(intent,"extra_device_info")){
            deviceData= (DeviceInfoBean.DataBean) intent.getSerializableExtra("extra_device_info");
        }
        updatePowerMode(deviceData);
    }

    @Override
    public void initViewState() {
        if(getResources().getBoolean(R.bool.device_ui_control_power)){
            powerLayout.setVisibility(View.VISIBLE);
        }else{
            powerLayout.setVisibility(View.GONE);
        }
        if(getResources().getBoolean(R.bool.device_ui_control_operate)){
            operationLayout.setVisibility(View.VISIBLE);
        }else{
            operationLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void initData() {
        backButton.setOnClickListener(this);
        powerView.setOnClickListener(this);
        restartView.setOnClickListener(this);
        ensureCloseView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                finish();
                break;
            case R.id.tv_power:
                togglePower();
                break;
            // Restart asks for confirmation first, and only the OK button reaches powerOn; the
            // power toggle and close run at once.
            case R.id.tv_ensure_restart:
                AlertDialog dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.activity_device_control_dialog_title)
                        .setMessage(R.string.activity_device_control_dialog_message)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                powerOn();
                            }
                        }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).setCancelable(true).create();
                dialog.show();
                break;
            case R.id.tv_ensure_close:
                closeDevice();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(handler!=null)
            handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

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

    /**
     * Built by a field initializer while the activity is constructed, so the no-argument Handler
     * binds to the main Looper and handleMessage runs on the UI thread.
     */
    public static class ControlHandler extends Handler {
        public final WeakReference<DeviceControlActivity> activityRef;

        public ControlHandler(DeviceControlActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            DeviceControlActivity activity = activityRef.get();
            // Dismissed before the null check, so the wait dialog closes even when the activity
            // has already been collected.
            WaitDialog.getInstance().dismiss();
            if(activity==null)
                return;
            // powerOn reports through POWER_ON and POWER_OFF_FAILED, which show the reboot toasts
            // rather than power toasts.
            switch (msg.what){
                case REQUEST_CODE_POWER_OPERATE:
                    ToastUtils.show(R.string.dialog_network_error);
                    break;
                case REQUEST_CODE_DATA_ERROR:
                    ToastUtils.show(R.string.dialog_data_error);
                    break;
                case REQUEST_CODE_POWER_SUCCESS:
                    activity.updatePowerState();
                    break;
                case REQUEST_CODE_POWER_FAILED:
                    activity.showControlFailed();
                    break;
                case REQUEST_CODE_CLOSE:
                    activity.showCloseSuccess();
                    break;
                case REQUEST_CODE_CLOSE_FAILED:
                    activity.showCloseFailed();
                    break;
                case REQUEST_CODE_POWER_ON:
                    activity.showRebootSuccess();
                    break;
                case REQUEST_CODE_POWER_OFF_FAILED:
                    activity.showRebootFailed();
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Needs a device with a non-empty id; otherwise only a toast appears and neither the dialog
     * nor the request starts. It sends rebootVpx with argument 2 to the gateway IP, and a null
     * reply, an I/O or JSON error or a code other than 200 or 0 all end in
     * REQUEST_CODE_CLOSE_FAILED.
     */
    public final void closeDevice(){
        if(deviceData==null||TextUtils.isEmpty(deviceData.getDevice())){
            ToastUtils.show(getString(R.string.conect_device_first));
            return;
        }
        WaitDialog.getInstance().showDefault();
        ExecutorUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String callback=ApiClient.getInstance().rebootVpx(NetUtils.getGatewayIp(),2);
                    Logger.getInstance().error("switch close callback -> " + callback);
                    if(callback==null){
                        handler.obtainMessage(REQUEST_CODE_CLOSE_FAILED).sendToTarget();
                        return;
                    }
                    JSONObject jsonObject = new JSONObject(callback);
                    // getInt throws JSONException when the reply lacks a code field, which leads
                    // to the failure message below.
                    int code = jsonObject.getInt("code");
                    if(code==200||code==0){
                        handler.obtainMessage(REQUEST_CODE_CLOSE).sendToTarget();
                    }else{
                        handler.obtainMessage(REQUEST_CODE_CLOSE_FAILED).sendToTarget();
                    }
                } catch (IOException e) {
                    handler.obtainMessage(REQUEST_CODE_CLOSE_FAILED).sendToTarget();
                    e.printStackTrace();
                } catch (JSONException e) {
                    handler.obtainMessage(REQUEST_CODE_CLOSE_FAILED).sendToTarget();
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The mode is chosen from powerView's state. If powerView is selected, mode 0 is sent.
     * Otherwise the stored KEY_POWER_MODE is sent, and any stored value of 60 or less (including
     * the default 0) is replaced by 1800. For example, a stored 30 sends 1800 and a stored 600
     * sends 600. So a mode above 60 is sent exactly when switching from unselected, matching the
     * greater-than-60 test in updatePowerMode.
     */
    public final void togglePower() {
        WaitDialog.getInstance().showDefault();
        ExecutorUtils.execute(new Runnable() {
            @Override
            public void run() {
                int mode = 0;
                if (!powerView.isSelected()) {
                    mode = PreferenceUtil.getInt2("KEY_POWER_MODE",0);
                    if(mode<=60){
                        mode=1800;
                    }
                }
                try {
                    String callback=ApiClient.getInstance().setVpxPowerMode(NetUtils.getGatewayIp(),mode);
                    Logger.getInstance().debug("switch power callback -> " + callback);
                    if(callback==null){
                        handler.obtainMessage(REQUEST_CODE_POWER_FAILED).sendToTarget();
                        return;
                    }
                    JSONObject  jsonObject = null;
                    jsonObject = new JSONObject(callback);
                    int code = jsonObject.getInt("code");
                    if (code == 200 || code == 0) {
                        // connectDeviceUdp is called on this worker thread before success is
                        // posted, so the toggle only shows as done after that call returns.
                        ApiClient.getInstance().connectDeviceUdp(NetUtils.getGatewayIp());
                        handler.obtainMessage(REQUEST_CODE_POWER_SUCCESS).sendToTarget();
                    } else {
                        handler.obtainMessage(REQUEST_CODE_POWER_FAILED).sendToTarget();
                    }
                } catch (IOException e) {
                    handler.obtainMessage(REQUEST_CODE_POWER_FAILED).sendToTarget();
                    e.printStackTrace();
                } catch (JSONException e) {
                    handler.obtainMessage(REQUEST_CODE_POWER_FAILED).sendToTarget();
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Same guard and reply handling as closeDevice, but it sends rebootVpx with argument 1 and
     * reports through REQUEST_CODE_POWER_ON or REQUEST_CODE_POWER_OFF_FAILED.
     */
    public final void powerOn() {
        if(deviceData==null||TextUtils.isEmpty(deviceData.getDevice())){
            ToastUtils.show(getString(R.string.conect_device_first));
            return;
        }
        WaitDialog.getInstance().showDefault();
        ExecutorUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String callback = ApiClient.getInstance().rebootVpx(NetUtils.getGatewayIp(), 1);
                    Logger.getInstance().debug("switch power callback -> " + callback);
                    if (callback == null) {
                        handler.obtainMessage(REQUEST_CODE_POWER_OFF_FAILED).sendToTarget();
                        return;
                    }
                    JSONObject jsonObject = new JSONObject(callback);
                    int code = jsonObject.getInt("code");
                    if (code == 200 || code == 0) {
                        handler.obtainMessage(REQUEST_CODE_POWER_ON).sendToTarget();
                    } else {
                        handler.obtainMessage(REQUEST_CODE_POWER_OFF_FAILED).sendToTarget();
                    }
                } catch (IOException e) {
                    handler.obtainMessage(REQUEST_CODE_POWER_OFF_FAILED).sendToTarget();
                    e.printStackTrace();
                } catch (JSONException e) {
                    handler.obtainMessage(REQUEST_CODE_POWER_OFF_FAILED).sendToTarget();
                    e.printStackTrace();
                }
            }
        });

    }

    public final void showControlFailed(){
        ToastUtils.show(getString(R.string.activity_device_control_fail));
    }

    public final void showCloseFailed(){
        ToastUtils.show(getString(R.string.activity_device_close_fail));
    }

    public final void showCloseSuccess(){
        ToastUtils.show(getString(R.string.activity_device_close_success));
    }

    public final void showRebootFailed(){
        ToastUtils.show(getString(R.string.activity_device_reboot_fail));
    }

    public final void showRebootSuccess(){
        ToastUtils.show(getString(R.string.activity_device_reboot_success));
    }

    /**
     * Flipping the flag decides what the next togglePower sends: 0 once selected, a mode above 60
     * once unselected.
     */
    public final void updatePowerState(){
        if(powerView.isSelected()){
            powerView.setSelected(false);
        }else{
            powerView.setSelected(true);
        }
        ToastUtils.show(getString(R.string.activity_device_control_success));
    }

    /**
     * Selected means a power mode above 60: a reported 1800 selects the view, and 60 or 0
     * unselects it. A null info leaves the view untouched.
     */
    public final void updatePowerMode(DeviceInfoBean.DataBean info){
        if(info!=null){
            if(info.getPowermode()>60){
                powerView.setSelected(true);
            }else{
                powerView.setSelected(false);
            }
        }
    }
}
