/*
 * Lets the user choose a device's internet mode (letters A, L, R or G) and its APN settings,
 * talking to the gateway on background threads. Clicking a mode row changes modeType at once,
 * keeps the old value, and shows a dialog tagged 300; confirming sends the mode, and cancelling
 * restores the old value. Any other confirmed tag is sent as a SIM type, and success starts a
 * countdown plus a repeating reconnect task. Background work reports back only through MainHandler
 * messages. Device info from the launch intent or a local broadcast refreshes the UI through
 * bindDeviceInfo, and a changed ispid ends the wait.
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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.account.DeviceManager;
import app.api.ApiClient;
import app.log.Logger;
import app.ui.base.BaseActivity;
import app.util.DialogHelper;
import app.util.ErrorMessageUtils;
import app.util.ExecutorUtils;
import app.util.IntentUtils;
import app.util.NetUtils;
import app.util.PreferenceUtil;
import app.util.StatusBarUtils;
import app.util.ToastUtils;
import app.util.WaitDialog;

import org.xutils.view.annotation.ViewInject;

import java.io.IOException;
import java.lang.ref.WeakReference;

import net.zaltatro.shanyu.R;
import net.zaltatro.uuwifi.bean.DeviceInfoBean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置上网模式
 */

public class DeviceInternetActivity extends BaseActivity implements
		View.OnClickListener {

	@ViewInject(R.id.iv_left)
	public ImageButton ivLeft;
	@ViewInject(R.id.tv_title)
	public TextView tvTitle;
	@ViewInject(R.id.tv_mode_val)
	public TextView tvMode;

	@ViewInject(R.id.rl_mode_auto)
	public RelativeLayout rlAutoMode;
	@ViewInject(R.id.cb_select_auto)
	public CheckBox cbAuto;
	@ViewInject(R.id.rl_mode_remote)
	public RelativeLayout rlRemoteMode;
	@ViewInject(R.id.cb_select_remote)
	public CheckBox cbRemote;
	@ViewInject(R.id.rl_mode_local)
	public RelativeLayout rlLocalMode;
	@ViewInject(R.id.cb_select_local)
	public CheckBox cbLocal;
	@ViewInject(R.id.rl_mode_start)
	public RelativeLayout rlStartMode;
	@ViewInject(R.id.cb_select_start)
	public CheckBox cbStart;
	
	@ViewInject(R.id.btn_apn_sure)
	public Button btnSetApn;
	@ViewInject(R.id.et_point)
	public EditText etPoint;
	@ViewInject(R.id.et_phone)
	public EditText etPhone;
	@ViewInject(R.id.et_account)
	public EditText etAccout;
	@ViewInject(R.id.et_pwd)
	public EditText etPwd;
	@ViewInject(R.id.ll_apn_set)
	public LinearLayout llApnSet;
	
	/**
	 * Set from device data by bindDeviceInfo, and changed by onClick before the user confirms, so
	 * it can briefly hold a mode the device does not have yet.
	 */
	public String modeType = "";// A,L,R,G
	/**
	 * Holds the mode from before the last row click, so onNegativeClick can roll back to it.
	 */
	private String previousModeType = "";
	public String gatewayIp;
	/**
	 * Stays -1 until device info supplies a value; onConnectDevice compares each broadcast ispid
	 * against it to detect a network switch.
	 */
	public int ispId = -1;

	/**
	 * The no-argument Handler constructor binds to the looper of the thread that builds the
	 * activity, so messages from worker threads run on that thread.
	 */
	public Handler handler = new MainHandler(this);

	/**
	 * Message codes: 1 is mode success, 2 is mode failure with the code in arg1, 3 is APN failure
	 * with the code in arg1, 4 is APN success, 9 is a toast with its text in obj, 10 carries the
	 * SIM type in obj, 2016 is a network error and 2018 is a parse error.
	 */
	public static class MainHandler extends Handler {
		// 避免内存泄露
		public final WeakReference<DeviceInternetActivity> activityRef;

		public MainHandler(DeviceInternetActivity activity) {
			this.activityRef = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {

			DeviceInternetActivity activity = activityRef.get();
			if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {

				switch (msg.what) {
				case 1:
					activity.onModeSetSuccess();
					WaitDialog.getInstance().dismiss();
					break;
				case 2:
					activity.showModeSetFail(msg.arg1);
					WaitDialog.getInstance().dismiss();
					break;
				// The wait dialog is not dismissed here because showApnSetFail dismisses it
				// itself.
				case 3:
					activity.showApnSetFail(msg.arg1);
					break;
				case 4:
					activity.onLocalApnSetSuccess();
					break;
				case 9:
					activity.showMessageToast(msg);
					break;
				case 10:
					activity.updateNetwork(msg);
					break;
				case 2016:
					WaitDialog.getInstance().dismiss();
					ToastUtils.show(activity
							.getString(R.string.dialog_network_error));
					break;
				case 2018:
					WaitDialog.getInstance().dismiss();
					ToastUtils.show(activity
							.getString(R.string.dialog_data_error));
					break;
				default:
					break;
				}
				return;
			}
			// Once the activity is finishing or gone, every queued message and callback is
			// dropped, including the self-reposting heartbeat.
			removeCallbacksAndMessages(null);
		}
	}

	public DeviceInfoBean.DataBean deviceInfo = null;

	@Override
	public void setUpContentView(Bundle arg0) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			StatusBarUtils.setStatusBarColor(this,
					getResources().getColor(R.color.colorTitleColor));
		}
		setContentView(R.layout.activity_device_internet);
		org.xutils.x.view().inject(this);
	}

	@Override
	public void initViews(Bundle arg0) {
		// Registered here and unregistered in onDestroy, so broadcasts only reach a live activity.
		LocalBroadcastManager.getInstance(this).registerReceiver(connectReceiver,
				IntentUtils.createIntentFilter(new String[]{"ACTION_CONNECT_DEVICE_SUCCESS"}));

		Intent intent = getIntent();
		if (IntentUtils.hasExtras(intent, "extra_device_info")) {
			deviceInfo = (DeviceInfoBean.DataBean) intent
					.getSerializableExtra("extra_device_info");
		}
		if (deviceInfo != null) {
			ispId = deviceInfo.getIspid();
		}
		bindDeviceInfo(deviceInfo);
		gatewayIp = NetUtils.getGatewayIp();

		// The timer is created here but only started by updateNetwork; with 50300 ms and 1000 ms
		// ticks, the first tick shows 50 seconds.
		countDownTimer = new RefreshCountdownTimer(50300, 1000);
	}

	@Override
	public void initData() {
		ivLeft.setOnClickListener(this);
		rlAutoMode.setOnClickListener(this);
		rlRemoteMode.setOnClickListener(this);
		rlLocalMode.setOnClickListener(this);
		rlStartMode.setOnClickListener(this);
		btnSetApn.setOnClickListener(this);
	}

	@Override
	public void initViewState() {
		ivLeft.setImageResource(R.drawable.icon_common_back);
		tvTitle.setText(R.string.activity_device_internet_mode_title);
		// Whether the start-mode row appears depends on a boolean resource, not on the device.
		boolean containsStartModel = getResources().getBoolean(R.bool.device_ui_net_start_mode);
		if(containsStartModel) {
			rlStartMode.setVisibility(View.VISIBLE);
		} else {
			rlStartMode.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_left:
			finish();
			break;
		case R.id.rl_mode_auto:
			// Clicking the current mode does nothing; otherwise the old mode is saved for rollback
			// before the new letter is set.
			if (!modeType.equals("A")) {
				previousModeType = modeType;
				modeType = "A";

				// Tag 300 is how onPositiveClick and onNegativeClick recognise a mode-change
				// dialog.
				DialogHelper.getInstance().showWithPosition(
						getString(R.string.activity_device_internet_mode_A),300);
			}
			break;
		case R.id.rl_mode_remote:
			if (!modeType.equals("R")) {
				previousModeType = modeType;
				modeType = "R";

				DialogHelper.getInstance().showWithPosition(
						getString(R.string.activity_device_internet_mode_R),300);
				
				// The APN inputs are emptied whenever R or L is newly chosen, so values from
				// another mode are not sent.
				clearApnFields();
			}
			break;
		case R.id.rl_mode_local:
			if (!modeType.equals("L")) {
				previousModeType = modeType;
				modeType = "L";

				DialogHelper.getInstance().showWithPosition(
						getString(R.string.activity_device_internet_mode_L),300);
				
				clearApnFields();
			}
			break;
		case R.id.rl_mode_start:
			if (!modeType.equals("G")) {
				previousModeType = modeType;
				modeType = "G";

				DialogHelper.getInstance().showWithPosition(
						getString(R.string.activity_device_internet_mode_G),300);
			}
			break;
		case R.id.btn_apn_sure:
			applyApnSettings();
			break;
		default:
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stopping the countdown and clearing the handler prevent ticks and heartbeat reconnects
		// after the activity is gone.
		if (countDownTimer != null) {
			countDownTimer.cancel();
			countDownTimer = null;
		}
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
		if (connectReceiver != null) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(connectReceiver);
		}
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
	public void onPositiveClick(int tag) {
		// Tag -1 is ignored; any tag other than 300 is treated as a SIM type for setNetModeRemote.
		if (tag != -1) {
	        if(tag == 300){
	            setNetModeLocal(modeType);
	        }else{
	            setNetModeRemote(tag);
	        }
		}

	}

	@Override
	public void onNegativeClick(int tag) {
		if (tag == 300) {
			// Only mode dialogs roll back, because only they changed modeType before confirmation.
			modeType = previousModeType;
		}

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
	 * 设置网络模式
	 */
	public final void setNetModeLocal(final String type) {
		WaitDialog.getInstance().showDefault();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Sends the chosen letter to the gateway IP read in initViews; a null reply
					// counts as a network error (2016).
					String strResult = ApiClient.getInstance().setVpxInternetMode(gatewayIp, type);

					if (strResult == null) {
						handler.obtainMessage(2016)
								.sendToTarget();
						return;
					}

					int code = 0;

					JSONObject json;
					try {
						json = new JSONObject(strResult);
						code = json.getInt("code");
					} catch (JSONException e) {
						e.printStackTrace();
						handler.obtainMessage(2018)
								.sendToTarget();
						return;
					}
					// A missing code key throws JSONException above and gives 2018; 0 and 200 are
					// both success.
					if (code == 200 || code == 0) {
						handler.obtainMessage(1).sendToTarget();
						// The success message is posted first, then the device is reconnected on
						// this same worker thread.
						DeviceManager dn = new DeviceManager();
						dn.connectDevice();
					} else {
						// The server code travels in arg1 so showModeSetFail can display it.
						handler.obtainMessage(2, code, 0).sendToTarget();
					}

				} catch (IOException e) {
					e.printStackTrace();
					handler.obtainMessage(2016)
							.sendToTarget();
				}
			}
		}).start();
	}

	/**
	 * 设置远程模式
	 */
	public final void setNetModeRemote(final int SIMType) {
		WaitDialog.getInstance().showDefault();

		ExecutorUtils.execute(new Runnable() {
			@Override
			public void run() {
				try {
					// Reads the gateway IP again here instead of using the gatewayIp field.
					String result = ApiClient.getInstance().setVpxNetSelected(NetUtils.getGatewayIp(), SIMType);
					// A null or empty reply becomes message 9 with a fixed explanation string.
					if (TextUtils.isEmpty(result)) {
						String desc = getString(R.string.callback_empty);
						handler.obtainMessage(9, desc).sendToTarget();
						return;
					}

					JSONObject jsonObject = new JSONObject(result);
					int code = jsonObject.getInt("code");
					if (code == 0 || code == 200) {
						// The SIM type is boxed into obj; updateNetwork casts it back to Integer.
						handler.obtainMessage(10, SIMType).sendToTarget();
					} else {
						// If desc is missing, getString throws JSONException, which the catch
						// below turns into message 9 as well.
						String desc = "code：" + code + ",reason:"
								+ jsonObject.getString("desc");
						handler.obtainMessage(9, desc).sendToTarget();
					}
				} catch (IOException e) {
					String tip = ErrorMessageUtils.getErrorMessage(e);
					handler.obtainMessage(9, tip).sendToTarget();
					e.printStackTrace();
				} catch (JSONException e) {
					String tip = ErrorMessageUtils.getErrorMessage(e);
					handler.obtainMessage(9, tip).sendToTarget();
					e.printStackTrace();
				}
			}
		});
	}

	public final void applyApnSettings() {
		WaitDialog.getInstance().showDefault();
		
		ExecutorUtils.execute(new Runnable() {
			@Override
			public void run() {
				// Stored account credentials default to empty strings; the four APN inputs are
				// read and trimmed on the worker thread.
				String gateway = NetUtils.getGatewayIp();
				String uid = PreferenceUtil.getString2("phonenum", "");
				String pwd = PreferenceUtil.getString2("pwd", "");
				String pointName = etPoint.getText().toString().trim();
				String phone = etPhone.getText().toString().trim();
				String account = etAccout.getText().toString().trim();
				String apnPassword = etPwd.getText().toString().trim();
				try {
					// The current modeType is sent with the APN values, so it should match the
					// mode the device is actually in.
					String responseText = ApiClient.getInstance().setVpxApn(gateway, uid, pwd, modeType,pointName, phone, account, apnPassword);
					Logger.getInstance().debugTagged("ClientUtil", "apn set callback -> " + responseText);
					
					if (TextUtils.isEmpty(responseText)) {
						handler.obtainMessage(2016).sendToTarget();
						return;
					}
					
					JSONObject jsobj = new JSONObject(responseText);
					int code = jsobj.getInt("code");
					if(code == 200 || code == 0) {
						// After a successful APN save, a UDP connect to the gateway runs before
						// the success message is posted.
						ApiClient.getInstance().connectDeviceUdp(NetUtils.getGatewayIp());
						handler.obtainMessage(4).sendToTarget();
					} else {
						handler.obtainMessage(3, code, 0).sendToTarget();
					}
				} catch (IOException e) {
					e.printStackTrace();
					handler.obtainMessage(2016).sendToTarget();
				} catch (JSONException e) {
					handler.obtainMessage(2018).sendToTarget();
					e.printStackTrace();
				}
			}
		});
	}
	
	public final void clearApnFields() {
		etPoint.setText("");
		etAccout.setText("");
		etPwd.setText("");
		etPhone.setText("");
	}

	public final void onModeSetSuccess() {
		ToastUtils.show(getString(R.string.activity_device_internet_mode_set_success));
		updateModeChecks(modeType);
		// The APN panel is shown only for L and R; every other mode hides it.
		if (modeType.equals("L") || modeType.equals("R")) {
			llApnSet.setVisibility(View.VISIBLE);
		} else {
			llApnSet.setVisibility(View.GONE);
		}
	}

	public final void showModeSetFail(int code) {
		ToastUtils.show(getString(R.string.activity_device_internet_mode_set_fail)+ 
				getString(R.string.code) + code);
	}
	
	public final void showApnSetFail(int code) {
		WaitDialog.getInstance().dismiss();
		ToastUtils.show(getString(R.string.activity_device_internet_apn_set_fail) + ",code=" + code);
	}

	public CountDownTimer countDownTimer;
	public String selectingText = null;

	public class RefreshCountdownTimer extends CountDownTimer {

		public RefreshCountdownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Shows the remaining whole seconds, for example 50300 ms left gives "(50S)".
			String text = selectingText + "  (" + (millisUntilFinished / 1000)
					+ "S)";
			WaitDialog.getInstance().setMessage(text);
		}

		@Override
		public void onFinish() {
			// When the countdown runs out, stopTimers closes the dialog and stops the heartbeat.
			stopTimers();

		}
	}

	/**
	 * The timer is cancelled but not nulled, so a later updateNetwork can start it again.
	 */
	public final void stopTimers() {
		WaitDialog.getInstance().dismiss();
		handler.removeCallbacks(heartbeatTask);
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
	}

	/**
	 * 每 5 秒重新连接一次设备
	 */
	public class HeartbeatTask implements Runnable {
		@Override
		public void run() {
			DeviceManager dn = new DeviceManager();
			dn.connectDevice();
			handler.postDelayed(this, 5000);
		}
	}

	public Runnable heartbeatTask = new HeartbeatTask();

	public final void updateNetwork(Message msg) {
		int selectType = (Integer) msg.obj;
		ToastUtils.show(R.string.str_activity_devicesetting_tip_success);

		switch (selectType) {
		// Type 0 only closes the dialog, with no countdown or heartbeat.
		case 0:
			WaitDialog.getInstance().dismiss();
			return;
		// Each of these three SIM types picks a label; any other type keeps the previous
		// selectingText.
		case 46000:
			selectingText = getString(R.string.select_ing) + "\n"
					+ getString(R.string.net_mobile);
			break;
		case 46001:
			selectingText = getString(R.string.select_ing) + "\n"
					+ getString(R.string.net_unicom);
			break;
		case 46003:
			selectingText = getString(R.string.select_ing) + "\n"
					+ getString(R.string.net_teltecom);
			break;
		default:
			break;
		}

		WaitDialog.getInstance().setMessage(selectingText);

		Logger.getInstance().error(selectingText);

		// The heartbeat first runs 30 seconds after this, then every 5 seconds.
		handler.postDelayed(heartbeatTask, 30000);
		// The countdown starts only when a label exists, so an unknown first type gives a waiting
		// dialog with no countdown.
		if (!TextUtils.isEmpty(selectingText) && countDownTimer != null) {
			countDownTimer.start();
		}
	}

	public final void onLocalApnSetSuccess() {
		WaitDialog.getInstance().dismiss();
		ToastUtils.show(getString(R.string.local_apn_set_success));
	}

	public final void updateModeChecks(String netModeType) {
		cbAuto.setChecked(false);
		cbRemote.setChecked(false);
		cbLocal.setChecked(false);
		cbStart.setChecked(false);
		// Null just clears all four boxes; an unknown letter clears them and shows an error toast.
		if(netModeType == null) return;
		switch (netModeType) {
		case "A":
			cbAuto.setChecked(true);
			break;
		case "G":
			cbStart.setChecked(true);
			break;
		case "L":
			cbLocal.setChecked(true);
			break;
		case "R":
			cbRemote.setChecked(true);
			break;
		default:
			ToastUtils.show(getString(R.string.toast_device_internet_mode_error));
			break;
		}

	}

	public final void showMessageToast(Message msg) {
		WaitDialog.getInstance().dismiss();
		String text = (String) msg.obj;
		// Falls back to a generic failure text when no message text was given.
		if (TextUtils.isEmpty(text)) {
			text = getString(R.string.str_activity_devicesetting_tip_fail);
		}
		ToastUtils.show(text);
	}

	public class ConnectReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			switch (action) {
			case "ACTION_CONNECT_DEVICE_SUCCESS":
				onConnectDevice(intent);
				break;
			default:
				break;
			}
		}
	}

	public BroadcastReceiver connectReceiver = new ConnectReceiver();

	/**
	 * An ispid of 0, or one equal to the stored ispId, leaves the timers running; a new nonzero
	 * ispid is stored and ends the wait.
	 */
	public final void onConnectDevice(Intent intent) {
		if (IntentUtils.hasExtras(intent, "KEY_ACTION_CONNECT_DEVICE")) {
			deviceInfo = (DeviceInfoBean.DataBean) intent
					.getSerializableExtra("KEY_ACTION_CONNECT_DEVICE");
			bindDeviceInfo(deviceInfo);

			if (deviceInfo != null) {
				int ispid = deviceInfo.getIspid();
				Logger.getInstance().debug(
						"switch net ,get refresh id:" + ispid + ", ispid:"
								+ ispId);
				if (ispid == 0 || ispid == ispId) {
					return;
				}
				ispId = ispid;
				stopTimers();
			}

		}
	}

	public final void bindDeviceInfo(DeviceInfoBean.DataBean data) {
		if (data != null) {
			tvMode.setText(data.getDataValTip());
			modeType = data.getDatatype();
			// L and R show the APN panel, A makes it invisible but still takes up space, and other
			// letters leave it unchanged.
			if (modeType.equals("L") || modeType.equals("R")) {
				llApnSet.setVisibility(View.VISIBLE);
			} else if (modeType.equals("A")) {
				 llApnSet.setVisibility(View.INVISIBLE);
			}

			String type = data.getType();
			if(!TextUtils.isEmpty(type)){
				// Stored APN values are filled in only when the record's type matches the current
				// mode letter, ignoring case.
				if ( (modeType.equals("L") && type.equalsIgnoreCase("L")) ||
						(modeType.equals("R") && type.equalsIgnoreCase("R")) ) {
					String apn = data.getApn();
					String apnnum = data.getApnnum();
					String apnpwd = data.getApnpwd();
					String apnusr = data.getApnusr();
					etPoint.setText(apn);
					// Number, password and user are filled only when an APN name exists; otherwise
					// these inputs keep their old text.
					if(apn != null && apn.length() > 0) {
						etPhone.setText(apnnum);
						etPwd.setText(apnpwd);
						etAccout.setText(apnusr);
					}
				} 
			}

			// The default A is applied after the panel logic above, so an empty mode only affects
			// the checkboxes.
			if (TextUtils.isEmpty(modeType)) {
				modeType = "A"; //设定默认值
			}
			updateModeChecks(modeType);
			
		} else {
			// With no device data, the APN panel and the local and start rows are hidden, and
			// every checkbox is cleared.
			llApnSet.setVisibility(View.GONE);
			rlLocalMode.setVisibility(View.GONE);
			rlStartMode.setVisibility(View.GONE);
			updateModeChecks(null);
		}
	}

}
