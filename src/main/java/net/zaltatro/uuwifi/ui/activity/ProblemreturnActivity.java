/*
 * Collects free-text feedback, then sends it together with an app log upload through
 * RemoteRequests while a wait dialog is shown. The outcome arrives as a local broadcast, which
 * FeedbackReceiver routes to a failure or a success handler, and both dismiss the wait dialog
 * first. Confirming the success dialog, tagged with position 1000, closes the screen.
 */
package net.zaltatro.uuwifi.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.account.RemoteRequests;

import app.api.LogType;
import app.ui.base.BaseActivity;
import app.util.AppUtils;
import app.util.DialogHelper;
import app.util.IntentUtils;
import app.util.KeyboardUtils;
import app.util.PreferenceUtil;
import app.util.StatusBarUtils;
import app.util.ToastUtils;
import app.util.WaitDialog;

import org.xutils.x;

import net.zaltatro.shanyu.R;

public class ProblemreturnActivity extends BaseActivity implements View.OnClickListener {

    @org.xutils.view.annotation.ViewInject(R.id.iv_left)
    public ImageView backButton;

    @org.xutils.view.annotation.ViewInject(R.id.tv_title)
    public TextView titleText;

    @org.xutils.view.annotation.ViewInject(R.id.et_activity_problem_content)
    public EditText feedbackInput;

    @org.xutils.view.annotation.ViewInject(R.id.bt_activity_problem_contain)
    public Button submitButton;

    /**
     * 反馈广播接收者
     */
    public BroadcastReceiver feedbackReceiver = new FeedbackReceiver();

    /**
     * 反馈广播接收者
     */
    public class FeedbackReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent data) {
            // The action is first mapped to a code and then dispatched. An unknown action becomes
            // -1 and does nothing.
            final String action = data.getAction();
            final int cmd;
            switch (action) {
                case "ACTION_FEEDBACK_FAIL": {
                    cmd = 0;
                    break;
                }

                case "ACTION_FEEDBACK_SUCCESS": {
                    cmd = 1;
                    break;
                }

                default: {
                    cmd = -1;
                    break;
                }
            }

            switch (cmd) {
                case 0: {
                    showFeedbackFailure(data);
                    break;
                }

                case 1: {
                    showFeedbackSuccess(data);
                    break;
                }

                default: {
                    // nothing
                    break;
                }
            }
        }
    }

    @Override
    public void setUpContentView(Bundle state) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            StatusBarUtils.setStatusBarColor(this,getResources().getColor(R.color.colorTitleColor));
        }

        setContentView(R.layout.activity_problemreturn);
        x.view().inject(this);
    }

    /**
     * Registers the receiver locally, to be unregistered in onDestroy, and forces the soft
     * keyboard open on the feedback input.
     */
    @Override
    public void initViews(Bundle args) {
        //注册广播
        android.support.v4.content.LocalBroadcastManager.getInstance(this).registerReceiver(feedbackReceiver,
                IntentUtils.createIntentFilter(
                        "ACTION_FEEDBACK_FAIL",
                        "ACTION_FEEDBACK_SUCCESS"
                )
        );

        //显示输入法
        KeyboardUtils.showKeyboard(feedbackInput, InputMethodManager.SHOW_FORCED);
    }

    @Override
    public void initViewState() {
        backButton.setImageResource(R.drawable.icon_common_back);
        titleText.setText(getString(R.string.activity_activity_problem_title));
    }

    @Override
    public void initData() {
        backButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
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

        // Removing the receiver keeps feedback replies that arrive after destruction from showing
        // dialogs for a closed screen.
        if (feedbackReceiver != null) {
            android.support.v4.content.LocalBroadcastManager.getInstance(this)
                    .unregisterReceiver(feedbackReceiver);
        }
    }

    @Override
    public void onPositiveClick(int position) {
        // Only 1000, the position used by showFeedbackSuccess, closes the screen, and any other
        // position is ignored here.
        switch (position) {
            case 1000:
                finish();
                break;
        }
    }

    @Override
    public void onNegativeClick(int position) {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_left: {
                finish();
                break;
            }

            case R.id.bt_activity_problem_contain: {
                submitFeedback();
                break;
            }

            default: {
                // nothing
                break;
            }
        }
    }

    /**
     * A left fling closes the screen after the base class handling, just as the back button does.
     */
    @Override
    public void onLeftFling() {
        super.onLeftFling();
        finish();
    }

    /**
     * 反馈提交
     */
    public void submitFeedback() {
        // Whitespace-only input trims to empty and is rejected with a toast before any dialog or
        // request.
        String feedback = feedbackInput.getText().toString().trim();
        if (TextUtils.isEmpty(feedback)) {
            ToastUtils.show(getString(R.string.feedback_empty));
            return;
        }

        // Shown before the requests are sent, and only the two broadcast handlers dismiss it.
        WaitDialog.getInstance().showDefault();

        // The phone number saved in preferences, or an empty string when none is stored.
        String username = PreferenceUtil.getString2("phonenum", "");
        // The app name prefixes the text: an app named Demo with input "slow" gives
        // "Demo_feedback_slow". The same string goes to both requests.
        String feedbackMessage = AppUtils.getAppName() + "_feedback_" + feedback;

        // Two separate RemoteRequests instances send the feedback and then the log upload, back to
        // back. This screen's dialogs react only to the ACTION_FEEDBACK_* broadcasts.
        new RemoteRequests().submitFeedback(
                username,
                "AF",
                feedbackMessage
        );

        // 提交日志
        new RemoteRequests().uploadLog(username,
                "AF",
                feedbackMessage, AppUtils.getLogPath(),
                app.api.AppUtils.getLogZipPath(LogType.LoG_APP),
                "feedback log");
    }

    /**
     * 反馈失败提示
     *
     * @param data intent 数据
     */
    public final void showFeedbackFailure(Intent data) {
        WaitDialog.getInstance().dismiss();

        String feedMessage = null;
        if (IntentUtils.hasExtras(data, "KEY_FEEDBACK")) {
            feedMessage = data.getStringExtra("KEY_FEEDBACK");
        }

        // Server-provided text is preferred, and a missing or empty KEY_FEEDBACK falls back to the
        // generic failure string.
        String msg = TextUtils.isEmpty(feedMessage) ? getString(R.string.feedback_fail) : feedMessage;
        DialogHelper.getInstance().showWithPositiveText(msg, "");
    }

    /**
     * 反馈成功提示
     *
     * @param data intent  数据
     */
    public final void showFeedbackSuccess(Intent data) {
        WaitDialog.getInstance().dismiss();

        String msg = getString(R.string.feedback_success);
        // Position 1000 ties the dialog's positive button to the case in onPositiveClick that
        // finishes the activity.
        DialogHelper.getInstance().showWithPositionAndText(msg, 1000, "");
    }
}
