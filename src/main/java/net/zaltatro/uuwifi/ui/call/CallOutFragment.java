/*
 * Drives the in-call screen for a SIP call placed through the shared SipHelper, turning button
 * taps into SipHelper calls and mirroring the engine's audio state back onto the buttons. Setup
 * reads the number and name from the host CallActivity and leaves the controls disabled until
 * startCallTimer runs. restoreCallState starts QualityRunnable, which every two seconds reads call
 * quality and re-syncs button states, then signals CallHandler to redraw the signal icon. When the
 * app_fun_test flag is set, a background loop sends a fixed DTMF sequence and logs each key to a
 * file. The test loop and its stream are stopped and closed in onDestroy.
 */
package net.zaltatro.uuwifi.ui.call;

import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.log.Logger;
import app.monitor.FileUtils;
import app.util.AddressUtils;
import app.util.AppUtils;
import app.util.DateUtils;
import app.util.ExecutorUtils;
import app.util.IntentUtils;
import app.util.ToastUtils;
import app.api.BrandConfig;
import app.databinding.CallOutFragmentBinding;
import app.common.main.model.CallInfoModel;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.Random;

import net.zaltatro.app.base.BaseFragment;
import net.zaltatro.shanyu.R;
import net.zaltatro.uuwifi.SipHelper;
import net.zaltatro.uuwifi.ui.MainActivity;

/**
 * Acts as its own click listener for the call buttons and as the text watcher for the dialpad
 * digits, so each typed key becomes a DTMF tone.
 */
public class CallOutFragment extends BaseFragment implements
        View.OnClickListener, TextWatcher {

    public CallOutFragmentBinding binding;
    public String callNumber;
    public String contactName;

    // 默认呼叫音质
    public float callQuality = 0;
    /**
     * Local copies of the audio routes the user chose; restoreCallState pushes only the true ones
     * back to SipHelper, so a false flag leaves that route as it is.
     */
    public boolean speaker_on = false;
    public boolean mic_mute = false;
    public boolean blue_tooth_on = false;

    /**
     * Volatile because the DTMF loop reads it on an executor thread, while onDestroy or the loop
     * itself clears it.
     */
    public volatile boolean dtmfTestRunning = true;
    /**
     * 48 keys, each sent 200 ms apart, so one pass takes about 9.6 s, followed by a 5 s pause.
     */
    public String dtmfSequence = "111122223333444455556666777788889999****0000####";
    public String testFilePath = "";
    public File testFile = null;
    public OutputStream testFileStream = null;

    /**
     * Messages run on the looper of the thread that builds the fragment, which is where the view
     * updates in the cases below take place.
     */
    public CallHandler handler = new CallHandler(this);
    public Runnable qualityRunnable = new QualityRunnable();
    public Runnable dtmfTestRunnable = new DtmfTestRunnable();

    /**
     * Holds the fragment only weakly, so a queued message does not keep a destroyed fragment
     * alive.
     */
    public static class CallHandler extends Handler {

        public final WeakReference<CallOutFragment> fragmentRef;

        public CallHandler(CallOutFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            // If the fragment has already been collected, the message is dropped without doing
            // anything.
            CallOutFragment fragment = fragmentRef.get();
            if (fragment != null) {
                switch (msg.what) {
                    case 1001:
                        fragment.updateSignalIcon();
                        break;
                    case 1002:
                        fragment.updateContactIfInCall();
                        break;
                    case 1003:
                        fragment.showLoopCount(msg);
                        break;
                }
            }
        }
    }

    /**
     * The DTMF loop sends message 1003 with the pass count boxed as an Integer in obj, and the
     * cast unboxes it.
     */
    public final void showLoopCount(Message msg) {
        int loopCount = (int) msg.obj;
        ToastUtils.show("循环次数：" + loopCount);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_call_out, container, false);
        binding = DataBindingUtil.bind(view);

        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // The host must be a CallActivity; any other activity makes this cast throw.
        callNumber = ((CallActivity) getActivity()).getPhoneNumber();
        contactName = ((CallActivity) getActivity()).getDisplayName();

        if (!TextUtils.isEmpty(contactName)) {
            updateContactView();
        }

        Drawable avatar = getActivity().getResources().getDrawable(R.drawable.icon_account_avatar);
        Drawable audioLevel = getActivity().getResources().getDrawable(R.drawable.icon_call_signal3);
        // The displayed number is what removePrefix returns, while callNumber keeps the full form
        // used by togglePause.
        CallInfoModel call = new CallInfoModel(avatar, contactName, SipHelper.get().removePrefix(callNumber), audioLevel);
        binding.setCallInfo(call);
        binding.callTimer.setText(R.string.calling_state);

        // The controls stay disabled until startCallTimer reports that the call is connected.
        setControlsEnabled(false);
        SipHelper.get().enableProximitySensing(true);

        // The DTMF test starts 30 seconds after setup. This gives the call time to connect,
        // because the loop stops at once if no call is active.
        if (getResources().getBoolean(R.bool.app_fun_test)) {
            initTestFile();
            handler.postDelayed(dtmfTestRunnable, 1000 * 30);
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

    @Override
    public void onDestroy() {
        super.onDestroy();

        // This undoes the proximity sensing turned on at setup. The handler clear below removes
        // the queued DTMF start, any pending messages and the quality polling chain.
        SipHelper.get().enableProximitySensing(false);
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        // Clearing the flag lets the executor loop exit at its next check. The stream is flushed
        // and closed here.
        dtmfTestRunning = false;
        if (testFileStream != null) {
            try {
                testFileStream.flush();
                testFileStream.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            testFileStream = null;
        }
    }

    @Override
    public void initListeners() {
        binding.tvCallPause.setOnClickListener(this);
        binding.tvCallSpeaker.setOnClickListener(this);
        binding.ivCallReject.setOnClickListener(this);
        binding.tvCallAdd.setOnClickListener(this);
        binding.tvCallMute.setOnClickListener(this);
        binding.tvCallBluetooth.setOnClickListener(this);
        binding.tvCallKb.setOnClickListener(this);
        binding.tvCallConference.setOnClickListener(this);
        binding.tvCallTransfer.setOnClickListener(this);
        // Every change to the dialpad digits reaches onTextChanged, which sends the changed
        // character as DTMF.
        binding.dialpad.getDigits().addTextChangedListener(this);
    }

    @Override
    public void initViews() {
        resetButtons();
        // The delete and voicemail keys are hidden, so the digit field only receives keys typed
        // during the call.
        binding.dialpad.getDeleteButton().setVisibility(View.GONE);
        binding.dialpad.getVoiceMail().setVisibility(View.GONE);

        // A boolean resource decides whether the transfer and conference row is shown.
        if (getResources().getBoolean(R.bool.phone_ui_transfer_conference)) {
            binding.transferConferenceLayout.setVisibility(View.VISIBLE);
        } else {
            binding.transferConferenceLayout.setVisibility(View.GONE);
        }
    }


    // 开始计时器，说明电话已经接通
    public void startCallTimer() {
        setControlsEnabled(true);
        binding.callTimer.setText(R.string.call_state_ing);

        // The base is set back by the time already spent in the call, so the timer continues from
        // there instead of starting at zero. For example, 42 s gives a base of now minus 42000 ms,
        // and the timer shows 00:42.
        int durationSeconds = SipHelper.get().getDuration();
        binding.callTimer.setBase(SystemClock.elapsedRealtime()
                - (durationSeconds * 1000));
        binding.callTimer.start();
    }

    // 计时停止
    public void stopCallTimer() {
        binding.callTimer.setText(R.string.call_over);
        binding.callTimer.stop();
        setControlsEnabled(false);
        // Stops the two-second quality polling started by restoreCallState.
        handler.removeCallbacks(qualityRunnable);
    }

    public final void setControlsEnabled(boolean enabled) {
        binding.tvCallMute.setEnabled(enabled);
        binding.tvCallBluetooth.setEnabled(enabled);
        binding.tvCallPause.setEnabled(enabled);
        binding.tvCallTransfer.setEnabled(enabled);
        binding.tvCallAdd.setEnabled(enabled);
        binding.tvCallConference.setEnabled(enabled);
    }

    public void showCallingState() {
        binding.callTimer.setText(R.string.calling_state);
    }


    public void showPaused() {
        ToastUtils.show(getString(R.string.call_pausing));
        binding.tvCallPause.setSelected(true);
    }

    public void showResumed() {
        ToastUtils.show(getString(R.string.call_resuming));
        binding.tvCallPause.setSelected(false);
    }

    /**
     * This goes straight to restoreCallState, which re-applies the saved audio routes and restarts
     * quality polling.
     */
    public void restoreAfterTimeout() {
        restoreCallState();
    }

    /**
     * 打开主界面
     */
    public final void openMainActivity() {
        // The broadcast is sent before the main screen opens, so another call can be added while
        // this one continues.
        IntentUtils.sendBroadcast("ACTION_CALLING_TIP_SHOW");
        startActivity(new Intent(getActivity(), MainActivity.class));
    }

    // 是否转为会议
    public final void toggleConference() {
        // The button's selected state changes only when SipHelper reports two or more calls. With
        // fewer, only a toast appears, and this method makes no SipHelper call in either case.
        if (SipHelper.get().getCallNum() >= 2) {
            if (binding.tvCallConference.isSelected()) {
                binding.tvCallConference.setSelected(false);
            } else {
                binding.tvCallConference.setSelected(true);
            }
        } else {
            ToastUtils.show("会议需要多个通话才能进入");
        }
    }

    /**
     * 电话转移
     */
    public final void transferCall() {
    }

    /**
     * The button state and the flags change first, then SipHelper toggles Bluetooth. Turning
     * Bluetooth on also forces the speaker off and disables its button; turning it off only
     * re-enables the speaker button.
     */
    public final void toggleBluetooth() {
        // 当前是蓝牙状态
        if (binding.tvCallBluetooth.isSelected()) {
            binding.tvCallBluetooth.setSelected(false);
            blue_tooth_on = false;
            binding.tvCallSpeaker.setEnabled(true);
        } else {
            binding.tvCallBluetooth.setSelected(true);
            blue_tooth_on = true;
            SipHelper.get().enabledSpeaker(false);// 蓝牙状态下关闭扬声器
            binding.tvCallSpeaker.setEnabled(false);
            speaker_on = false;
        }
        SipHelper.get().toggleSipBluetooth();
    }

    public final void toggleKeypad() {
        // The dialpad and the call info with buttons take turns on screen; the Kb button's
        // selected state records which one is showing.
        if (binding.tvCallKb.isSelected()) {
            binding.tvCallKb.setSelected(false);
            binding.callButtonsLayout.setVisibility(View.VISIBLE);
            binding.callInfoLayout.setVisibility(View.VISIBLE);
            binding.dialpad.setVisibility(View.GONE);
        } else {
            binding.tvCallKb.setSelected(true);
            binding.dialpad.setVisibility(View.VISIBLE);
            binding.callInfoLayout.setVisibility(View.GONE);
            binding.callButtonsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The button flips locally and SipHelper toggles the mic separately. syncCallStatus later sets
     * the button from isMicMuted, so the button follows the engine if the two disagree.
     */
    public final void toggleMute() {
        if (binding.tvCallMute.isSelected()) {
            binding.tvCallMute.setSelected(false);
            mic_mute = false;
        } else {
            binding.tvCallMute.setSelected(true);
            mic_mute = true;
        }
        SipHelper.get().toggleSipMicrophone();
    }

    /**
     * 暂停或恢复通话
     */
    public final void togglePause() {
        if (binding.tvCallPause.isSelected()) {
            binding.tvCallPause.setSelected(false);
        } else {
            binding.tvCallPause.setSelected(true);
        }

        // The pause button flips before the engine toggles. syncCallStatus later sets it from
        // isCallPauseOrRelease.
        SipHelper.get().toggleSipCallPauseOrResume(callNumber);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // 挂断电话
            case R.id.iv_call_reject:
                hangUp();
                break;
            // 打开蓝牙
            case R.id.tv_call_bluetooth:
                toggleBluetooth();
                break;
            // 打开键盘
            case R.id.tv_call_kb:
                toggleKeypad();
                break;
            // 是否静音
            case R.id.tv_call_mute:
                toggleMute();
                break;
            // 是否暂停
            case R.id.tv_call_pause:
                togglePause();
                break;
            // 打开扬声器
            case R.id.tv_call_speaker:
                toggleSpeaker();
                break;
            // 转接
            case R.id.tv_call_transfer:
                transferCall();
                break;
            // 添加通话
            case R.id.tv_call_add:
                openMainActivity();
                break;
            // 进行会议
            case R.id.tv_call_conference:
                toggleConference();
                break;
        }
    }

    public final void hangUp() {
        SipHelper.get().terminateCall();
    }

    public final void toggleSpeaker() {
        // Unlike the Bluetooth and mute toggles, this toggles the engine first and then flips the
        // button and speaker_on.
        SipHelper.get().toggleSipSpeaker();

        if (binding.tvCallSpeaker.isSelected()) {
            binding.tvCallSpeaker.setSelected(false);
            speaker_on = false;
        } else {
            binding.tvCallSpeaker.setSelected(true);
            speaker_on = true;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Sends only the character at the change's start index, so each typed key produces one
        // tone.
        SipHelper.get().sendDtmf(s.charAt(start));
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    public final void initTestFile() {
        Logger.getInstance().debugTagged("Call", "init test file");
        // Any earlier dtmf.txt is deleted and recreated, so each test run starts an empty log.
        testFilePath = AppUtils.getCommonPath() + "dtmf.txt";
        testFile = new File(testFilePath);
        if (testFile.exists()) {
            testFile.delete();
        }

        FileUtils.createFile(testFilePath);
        try {
            // Opened in append mode. If opening fails the stream stays null, and the error is
            // logged below.
            testFileStream = new FileOutputStream(testFile, true);
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        }
        if (testFileStream != null) {
            FileUtils.writeLine(testFileStream, ">>>>> init test file <<<<<\n");
        } else {
            Logger.getInstance().errorTagged("Call", "init file stream fail");
        }
    }

    /**
     * Runs on the handler thread only to log and start the real loop. The loop runs on an executor
     * so the 200 ms and 5 s sleeps don't block the handler thread.
     */
    public class DtmfTestRunnable implements Runnable {
        @Override
        public void run() {
            Logger.getInstance().debugTagged("Call", "dtmf test runnable start");
            FileUtils.writeLine(testFileStream, ">>>>> dtmf test runnable start <<<<<\n");

            ExecutorUtils.execute(new Runnable() {
                @Override
                public void run() {
                    int loopCount = 0;
                    // sendCount keeps rising across passes. After two full passes it is 96, while
                    // loopCount is 2.
                    int sendCount = 0;
                    // Runs on an executor thread and stops only when the flag is cleared, either
                    // here when no call is active or in onDestroy(). A pass already under way finishes its
                    // sequence first.
                    while (dtmfTestRunning) {
                        if (SipHelper.get().isIncall()) {
                            loopCount++;
                            // Sends the pass number to the handler, which shows it as a toast
                            // through showLoopCount.
                            handler.obtainMessage(1003, loopCount).sendToTarget();
                            for (char dtmfNumber : dtmfSequence.toCharArray()) {
                                sendCount++;
                                String logMessage = "循环次数：" + loopCount + ", 发送次数：" + sendCount
                                        + ", 发送时间：" + DateUtils.formatDate(System.currentTimeMillis(), "MM-dd HH:mm:ss.SSS")
                                        + ", 发送字符：" + dtmfNumber + "\n";
                                Logger.getInstance().debugTagged("Call", logMessage);
                                FileUtils.writeLine(testFileStream, logMessage);

                                // Each key is logged and written to the test file before it is
                                // sent, and then the loop waits 200 ms.
                                SipHelper.get().sendDtmf(dtmfNumber);
                                try {
                                    Thread.sleep(200);
                                } catch (InterruptedException e1) {
                                    e1.printStackTrace();
                                }
                            }
                            try {
                                Thread.sleep(1000 * 5);
                            } catch (InterruptedException e1) {
                                e1.printStackTrace();
                            }
                        } else {
                            Logger.getInstance().errorTagged("Call", "check is not in call");
                            // The first check that finds no active call ends the whole test,
                            // rather than waiting for a call.
                            dtmfTestRunning = false;
                        }
                    }
                    // The finish marker is written after the flag clears, whether the loop ended
                    // by itself or through onDestroy.
                    FileUtils.writeLine(testFileStream, ">>>>> dtmf test runnable finish <<<<<\n");
                }
            });
        }
    }

    /**
     * Reposts itself every two seconds until it is removed from the handler, by stopCallTimer or
     * onDestroy.
     */
    public class QualityRunnable implements Runnable {
        @Override
        public void run() {
            // Stored in a field so updateSignalIcon, which runs later from message 1001, can read
            // the value.
            callQuality = SipHelper.get().getCurrentQuality();
            Logger.getInstance().debug("Call Quality -> " + callQuality);
            // Resyncs the buttons from the engine on each tick, so any mismatch lasts at most two
            // seconds.
            syncCallStatus();
            handler.sendEmptyMessage(1001);
            handler.postDelayed(this, 1000 * 2);
        }
    }

    /**
     * 更新信号图标
     */
    public final void updateSignalIcon() {
        // Leaves the views untouched unless isAdded() returns true.
        if (!isAdded()) {
            return;
        }

        // The quality value is truncated to an int. 0 shows signal0, 1 or 2 show signal1, 3 shows
        // signal2, and 4 or 5 show signal3. For example, 2.7 becomes 2 and shows signal1, while 6
        // or a negative value falls to the default, signal0.
        switch ((int) callQuality) {
            case 0:
                binding.ivCallSignal.setImageResource(R.drawable.icon_call_signal0);
                break;
            case 1:
                binding.ivCallSignal.setImageResource(R.drawable.icon_call_signal1);
                break;
            case 2:
                binding.ivCallSignal.setImageResource(R.drawable.icon_call_signal1);
                break;
            case 3:
                binding.ivCallSignal.setImageResource(R.drawable.icon_call_signal2);
                break;
            case 4:
                binding.ivCallSignal.setImageResource(R.drawable.icon_call_signal3);
                break;
            case 5:
                binding.ivCallSignal.setImageResource(R.drawable.icon_call_signal3);
                break;
            default:
                binding.ivCallSignal.setImageResource(R.drawable.icon_call_signal0);
                break;
        }
    }

    /**
     * 状态恢复
     */
    public final void restoreCallState() {
        Logger.getInstance().debugTagged("Call", "restore status -> speaker:"
                + speaker_on + ", mute:" + mic_mute + ", bluetooth:" + blue_tooth_on);
        // Only routes the user turned on are re-applied; speaker, mute and Bluetooth settings that
        // are off are not sent to the engine.
        if (speaker_on) {
            SipHelper.get().enabledSpeaker(true);
        }
        if (mic_mute) {
            SipHelper.get().enableMicMuted(true);
        }
        if (blue_tooth_on) {
            SipHelper.get().enableBluetooth(true);
        }
        // Starts the quality polling chain, which then keeps reposting itself.
        handler.post(qualityRunnable);
    }

    /**
     * 更新界面上的联系人信息
     */
    public final void updateContactView() {
        if (!TextUtils.isEmpty(contactName)
                && !AddressUtils.isPhoneNumber((CharSequence) contactName)) {
            binding.ivAvatar.setVisibility(View.GONE);
            binding.tvAvatar.setVisibility(View.VISIBLE);
            binding.tvAvatar.setText(String.valueOf(contactName.charAt(0)));
            // A float in [0,1) times the color count, truncated, gives an index from 0 to length
            // minus 1. For example, 0.93 with 5 colors gives 4.65, so index 4.
            float random = new Random().nextFloat();
            int[] avatarBgColor = BrandConfig.brandColors;
            int index = (int) (random * avatarBgColor.length);
            binding.tvAvatar.setBackground(app.api.AppUtils.createOvalDrawable(avatarBgColor[index]));
        } else {
            binding.ivAvatar.setVisibility(View.VISIBLE);
            binding.tvAvatar.setVisibility(View.GONE);
        }

        // An empty name shows the unknown-contact text, and the branch above shows the image
        // avatar. A phone number used as the name shows the image avatar and the number as the
        // name text.
        if (!TextUtils.isEmpty(contactName)) {
            binding.tvContactName.setText(contactName);
        } else {
            binding.tvContactName.setText(getString(R.string.unknown_contact));
        }
    }

    /**
     * 更新联系人
     */
    public final void updateContactIfInCall() {
        // Leaves the views untouched unless isAdded() returns true.
        if (!isAdded()) {
            return;
        }

        updateContactView();
    }

    /**
     * 当前通话状态
     */
    public final void syncCallStatus() {
        if (SipHelper.get().isIncall()) {
            Logger.getInstance().debug("is on the phone");
        }

        // When the engine reports a Bluetooth route, this keeps the same rule as toggleBluetooth:
        // the speaker is forced off and its button disabled. blue_tooth_on itself is not updated
        // here.
        if (SipHelper.get().isUsingBluetoothAudioRoute()) {
            Logger.getInstance().debug("this call -> using bluetooth audio");
            binding.tvCallBluetooth.setSelected(true);
            SipHelper.get().enabledSpeaker(false);// 蓝牙状态下关闭扬声器
            binding.tvCallSpeaker.setEnabled(false);
            speaker_on = false;
        } else {
            Logger.getInstance().debug("this call -> not using bluetooth audio");
            binding.tvCallBluetooth.setSelected(false);
            binding.tvCallSpeaker.setEnabled(true);
        }

        // 静音
        if (SipHelper.get().isMicMuted()) {
            Logger.getInstance().debug("this call -> microphone mute");
            binding.tvCallMute.setSelected(true);
        } else {
            Logger.getInstance().debug("this call -> not microphone mute");
            binding.tvCallMute.setSelected(false);
        }

        // 扬声器
        if (SipHelper.get().isSpeaker()) {
            Logger.getInstance().debug("this call -> speaker");
            binding.tvCallSpeaker.setSelected(true);
        } else {
            Logger.getInstance().debug("this call -> not speaker");
            binding.tvCallSpeaker.setSelected(false);
        }

        // 是否暂停
        if (SipHelper.get().isCallPauseOrRelease()) {
            Logger.getInstance().debug("this call -> pause or release");
            binding.tvCallPause.setSelected(true);
        } else {
            Logger.getInstance().debug("this call -> incall");
            binding.tvCallPause.setSelected(false);
        }
    }

    /**
     * 所有按钮重置为未选中
     */
    public final void resetButtons() {
        // Only clears the selected state of these five buttons. The transfer and conference
        // buttons and the saved flags are left unchanged.
        binding.tvCallBluetooth.setSelected(false);
        binding.tvCallKb.setSelected(false);
        binding.tvCallMute.setSelected(false);
        binding.tvCallPause.setSelected(false);
        binding.tvCallSpeaker.setSelected(false);
    }
}
