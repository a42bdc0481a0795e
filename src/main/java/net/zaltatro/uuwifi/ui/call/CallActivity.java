/*
 * Hosts one SIP call screen, outgoing or incoming, chosen by the extra_call_type extra ("call_out"
 * or "call_in"). initViews registers a local broadcast receiver for call-state actions, places the
 * matching fragments in fl_call and starts a 30-second timeout. The receiver forwards each action
 * through the static dispatch methods to instance handlers, which drive the CallOutFragment and
 * cancel the timeout once the call connects or media flows. The screen finishes when the call
 * ends, on timeout while no call is active, or after the error dialog is confirmed. onDestroy
 * unregisters the receiver, cancels the timeout and starts MainActivity.
 */
package net.zaltatro.uuwifi.ui.call;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import app.log.Logger;
import app.ui.base.BaseActivity;
import app.util.IntentUtils;
import app.util.StatusBarUtils;

import net.zaltatro.shanyu.R;
import net.zaltatro.uuwifi.SipHelper;
import net.zaltatro.uuwifi.ui.MainActivity;

public class CallActivity extends BaseActivity {

    /**
     * initViews creates both fragments once; the call-state handlers always cast outFragment to
     * CallOutFragment.
     */
    public Fragment outFragment;
    public Fragment inFragment;

    public FragmentManager fragmentManager;
    public String callType = null;
    public String phoneNumber;      // phone number
    public String displayName;      // display name
    /**
     * Kept so onCallEnded can tell whether an error is still on screen and leave closing to the
     * dialog's button.
     */
    public AlertDialog errorDialog;    // error dialog

    /**
     * Created when the activity is constructed; it only schedules and cancels timeoutTask.
     */
    public Handler handler = new Handler();

    @Override
    public void initViews(Bundle savedInstanceState) {
        // Registered before the extras are checked, so it is registered even when an early
        // finish() below runs; onDestroy unregisters it.
        LocalBroadcastManager.getInstance(this).registerReceiver(callStateReceiver, IntentUtils.createIntentFilter(
                "ACTION_CALL_CONNECTED",
                "ACTION_CALL_PAUSING",
                "ACTION_CALL_PAUSED",
                "ACTION_CALL_RESUMING",
                "ACTION_CALL_STREAMS_RUNNING",
                "ACTION_CALL_OUTGOING_INIT",
                "ACTION_CALL_OUTGOING_PROGRESS",
                "ACTION_CALL_OUTGOING_RINGING",
                "ACTION_CALL_RELEASED",
                "ACTION_CALL_END",
                "ACTION_CALL_ERROR"));
        Intent intent = getIntent();
        if (IntentUtils.hasExtras(intent, "extra_call_type")) {
            callType = intent.getStringExtra("extra_call_type");
        }
        if (IntentUtils.hasExtras(intent, "extra_call_phone")) {
            phoneNumber = intent.getStringExtra("extra_call_phone");
        }
        if (IntentUtils.hasExtras(intent, "extra_call_display_name")) {
            displayName = intent.getStringExtra("extra_call_display_name");
        }
        fragmentManager = getSupportFragmentManager();
        // Without a type or a number there is nothing to dial or show, so the screen closes before
        // any fragment or timeout is set up.
        if (TextUtils.isEmpty(callType)) {
            Logger.getInstance().error("CallActivity callType is empty");
            finish();
            return;
        }
        // 号码为空
        if (TextUtils.isEmpty(phoneNumber)) {
            Logger.getInstance().error("CallActivity phone is empty");
            finish();
            return;
        }
        if (null == outFragment) {
            outFragment = new CallOutFragment();
        }
        if (null == inFragment) {
            inFragment = new CallInFragment();
        }

        if (callType.equals("call_out")) {

            // Dialling starts before the fragment is attached; progress arrives later as
            // broadcasts that callStateReceiver handles.
            SipHelper.get().newOutgoingCall(phoneNumber, displayName);

            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.fl_call, outFragment, "call_out");
            transaction.commit();
        } else if (callType.equals("call_in")) {

            // For an incoming call the outgoing fragment is added too, but hidden, so answering
            // only needs showFragment("call_out") rather than a new add.
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.fl_call, outFragment, "call_out");
            transaction.add(R.id.fl_call, inFragment, "call_in");
            transaction.hide(outFragment);
            transaction.commit();
        }
        SipHelper.get().initBluetooth();

        // 30 * 1000 = 30000 ms. If neither connected nor streams-running arrives within 30
        // seconds, CallTimeoutTask closes the screen unless SipHelper reports a call in progress.
        // A callType other than the two known values adds no fragment but still schedules this
        // timeout.
        handler.postDelayed(timeoutTask, 30 * 1000);
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getPhoneNumber() {
        // The raw number stays in phoneNumber for dialling; callers of this getter, such as
        // CallInFragment, get it with the prefix removed by SipHelper.
        return SipHelper.get().removePrefix(phoneNumber);
    }

    /**
     * 隐藏Fragment
     */
    public final void removeFragments() {
        // Hides rather than removes, so each fragment keeps its state and can be shown again; it
        // does nothing unless both fragments exist.
        if (null != inFragment && null != outFragment) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.hide(inFragment);
            transaction.hide(outFragment);
            transaction.commit();
        }
    }

    @Override
    public void initData() {
    }

    @Override
    public void initViewState() {
    }

    @Override
    public void setUpContentView(Bundle arguments) {
        StatusBarUtils.setTranslucent(this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED|
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD|
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON|
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        DataBindingUtil.setContentView(this, R.layout.activity_call);
    }

    public void showFragment(String fragment) {
        // Both fragments are hidden first, so only the requested one is visible afterwards; the
        // hide and the show are two separate commits.
        removeFragments();
        switch (fragment) {
            case "call_in":
                FragmentTransaction transactionIn = fragmentManager.beginTransaction();
                transactionIn.show(inFragment);
                transactionIn.commit();
                break;
            case "call_out":
                FragmentTransaction transactionOut = fragmentManager.beginTransaction();
                transactionOut.show(outFragment);
                transactionOut.commit();
                break;
            default:
                Logger.getInstance().errorTagged("Call", "show fragment error type");
                break;
        }
    }

    // 电话事件
    public BroadcastReceiver callStateReceiver = new CallStateReceiver();

    public class CallStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // PAUSING and PAUSED share a handler, as do the three outgoing stages, and RELEASED
            // and END both count as the end of the call.
            switch (action) {
                case "ACTION_CALL_CONNECTED": {
                    dispatchCallConnected(CallActivity.this);
                    break;
                }
                case "ACTION_CALL_PAUSING":
                case "ACTION_CALL_PAUSED": {
                    dispatchCallPaused(CallActivity.this);
                    break;
                }
                case "ACTION_CALL_RESUMING": {
                    dispatchCallResumed(CallActivity.this);
                    break;
                }
                case "ACTION_CALL_STREAMS_RUNNING": {
                    dispatchStreamsRunning(CallActivity.this);
                    break;
                }
                case "ACTION_CALL_OUTGOING_INIT":
                case "ACTION_CALL_OUTGOING_PROGRESS":
                case "ACTION_CALL_OUTGOING_RINGING": {
                    dispatchOutgoingProgress(CallActivity.this);
                    break;
                }
                case "ACTION_CALL_RELEASED":
                case "ACTION_CALL_END": {
                    dispatchCallEnded(CallActivity.this);
                    break;
                }
                case "ACTION_CALL_ERROR": {
                    // 显示错误提示
                    showCallError(intent);
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Each dispatch method only forwards to the matching instance method of the given activity.
     */
    public static void dispatchOutgoingProgress(CallActivity activity) {
        activity.onOutgoingProgress();
    }
    public static void dispatchCallConnected(CallActivity activity) {
        activity.onCallConnected();
    }
    public static void dispatchCallPaused(CallActivity activity) {
        activity.onCallPaused();
    }
    public static void dispatchCallResumed(CallActivity activity) {
        activity.onCallResumed();
    }
    public static void dispatchCallEnded(CallActivity activity){
        activity.onCallEnded();
    }
    public static void dispatchStreamsRunning(CallActivity activity) {
        activity.onStreamsRunning();
    }

    /**
     * Once connected, the call timer can start and the 30-second timeout is no longer needed.
     */
    public final void onCallConnected() {
        if(outFragment != null) {
            ((CallOutFragment)outFragment).startCallTimer();
        }
        if(timeoutTask != null) {
            handler.removeCallbacks(timeoutTask);
        }
    }
    public final void onCallEnded() {
        if(outFragment != null) {
            ((CallOutFragment)outFragment).stopCallTimer();
        }
        // If an error dialog is visible, finishing waits for its OK button, so the message stays
        // on screen after the call ends.
        if(errorDialog == null || !errorDialog.isShowing()) {
            finish();
        }
        // Sent whether or not the screen finishes.
        IntentUtils.sendBroadcast("ACTION_CALLING_TIP_HIDE");
    }
    public final void onOutgoingProgress() {
        if(outFragment != null) {
            ((CallOutFragment)outFragment).showCallingState();
        }
    }
    public final void onCallPaused() {
        if(outFragment != null) {
            ((CallOutFragment)outFragment).showPaused();
        }
    }
    public final void onCallResumed() {
        if(outFragment != null) {
            ((CallOutFragment)outFragment).showResumed();
        }
    }
    /**
     * Media flowing also counts as the call being established, so the timeout is cancelled here as
     * well as on connect.
     */
    public final void onStreamsRunning() {
        if(outFragment != null) {
            ((CallOutFragment)outFragment).restoreAfterTimeout();
        }
        if(timeoutTask != null) {
            handler.removeCallbacks(timeoutTask);
        }
    }

    public void showCallError(Intent intent) {
        // No dialog is shown unless the extra is present; a message that is present but empty
        // falls back to the generic call_error text.
        if(IntentUtils.hasExtras(intent, "EXTRA_CALL_MESSAGE")) {
            String message = intent.getStringExtra("EXTRA_CALL_MESSAGE");
            if(TextUtils.isEmpty(message)) {
                message = getString(R.string.call_error);
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this)
                    .setMessage(message)
                    .setPositiveButton(R.string.base_sure, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    });
            // show() returns the dialog, which is stored so onCallEnded can check isShowing().
            errorDialog = builder.show();
        }
        // Sent even when no dialog was shown.
        IntentUtils.sendBroadcast("ACTION_CALLING_TIP_HIDE");
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(callStateReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(callStateReceiver);
        }
        // Cancelling keeps a pending timeout from calling finish() on an activity that is already
        // destroyed.
        if(timeoutTask != null) {
            handler.removeCallbacks(timeoutTask);
        }
        finish();
        // Each time onDestroy runs, including after the early exits from initViews, MainActivity
        // is started.
        startActivity(new Intent(this, MainActivity.class));
    }

    public class CallTimeoutTask implements Runnable {
        @Override
        public void run() {
            // Finishes only when SipHelper reports no call in progress; an active call keeps the
            // screen open.
            if(!SipHelper.get().isIncall()) {
                finish();
            }
        }
    }

    public Runnable timeoutTask = new CallTimeoutTask();
}
