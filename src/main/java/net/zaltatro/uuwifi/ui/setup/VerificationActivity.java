/*
 * Lets the user enter the SMS code sent to the phone number passed in the intent and completes
 * registration or login with it. initViews reads the phone number, country code and optional
 * parent id from the extras and starts a roughly two-minute resend countdown. It also registers a
 * local receiver for result actions and a receiver for incoming SMS that fills in the code.
 * Pressing next hashes the code with MD5 and sends it through ShopImpl or AccountManager, chosen
 * by the app_fun_shop resource flag. ActionReceiver routes each result action to a login step, a
 * move to SetPasswordActivity, or a message.
 */
package net.zaltatro.uuwifi.ui.setup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Telephony;
import android.telephony.SmsMessage;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import app.account.AccountManager;
import app.account.ShopImpl;
import app.api.AppUtils;
import app.log.Logger;
import app.ui.base.BaseActivity;
import app.util.DialogHelper;
import app.util.IntentUtils;
import app.util.Md5Utils;
import app.util.PreferenceUtil;
import app.util.StatusBarUtils;
import app.util.ToastUtils;
import app.util.WaitDialog;

import net.zaltatro.shanyu.R;
import net.zaltatro.uuwifi.ui.activity.HelpActivity;

/**
 * <p/>描述       ：短信验证界面
 */
public class VerificationActivity extends BaseActivity {
    public Button nextButton;
    public TextView codeTimerView;
    public ImageButton backButton;

    /**
     * Both values are joined as countryCode + phoneNumber, integer then string, so 86 and
     * "13800000000" give "8613800000000".
     */
    public String phoneNumber;
    public int countryCode;

    public EditText codeInput;
    public TextView helpLink;

    public SmsReceiver smsReceiver;
    public VerifyCountdownTimer countdownTimer;
    public AccountManager verifyPresenter;
    public ShopImpl shopVerifyPresenter;

    /**
     * Stays null unless EXTRA_PARENT_ID is passed; it is only sent on the shop register path.
     */
    public String parentId = null;

    @Override
    public void setUpContentView(Bundle bundle) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            StatusBarUtils.setStatusBarColor(this, this.getResources().getColor(R.color.colorTitleColor));
        }
        setContentView(R.layout.activity_verification);
    }

    @Override
    public void initViewState() {
        // These lookups must run before initData attaches listeners to the same views.
        backButton = (ImageButton) findViewById(R.id.ib_verification_back);
        nextButton = (Button) findViewById(R.id.bt_verification_next);
        codeInput = (EditText) findViewById(R.id.et_verification_mes);
        codeTimerView = (TextView) findViewById(R.id.tv_verification_getmesag);
        helpLink = (TextView) findViewById(R.id.tv_login_help);
    }

    @Override
    public void onDestroy() {
        // Cancelling stops onTick from writing to the view after the screen is gone; the receivers
        // unregistered below are the ones registered in initViews.
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        if (smsReceiver != null) {
            unregisterReceiver(smsReceiver);
        }
        if (actionReceiver != null) {
            android.support.v4.content.LocalBroadcastManager.getInstance(this).unregisterReceiver(actionReceiver);
        }
        super.onDestroy();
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
        // Unlike the back button, a fling opens the register screen without finishing this one.
        final Intent leftIntent = new Intent(VerificationActivity.this, RegisterActivity.class);
        startActivity(leftIntent);
    }

    @Override
    public void initData() {
        codeTimerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new countdown starts before the request; its first tick makes the link
                // unclickable until onFinish enables it again.
                startCountdown();
                final String phone = countryCode + phoneNumber;
                final boolean shopFun = getResources().getBoolean(R.bool.app_fun_shop);
                // Shop mode sends only the bare number without the country code, while the other
                // mode sends the combined country code and number.
                if (shopFun) {
                    shopVerifyPresenter.requestSms(phoneNumber);
                } else {
                    verifyPresenter.verifyAgain(phone);
                }

            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(VerificationActivity.this, RegisterActivity.class);
                startActivity(intent);
                finish();
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                String vericenationCode = codeInput.getText().toString().trim();
                if (TextUtils.isEmpty(vericenationCode)) {
                    ToastUtils.show(VerificationActivity.this, R.string.toast_verification_etisempty,
                            Toast.LENGTH_SHORT);
                    return;
                }
                // The dialog is dismissed by the failure handlers or by openSetPassword when a
                // result broadcast arrives.
                WaitDialog.getInstance().showDefault();
                final String userName = countryCode + phoneNumber;
                // Only the MD5 hex of the trimmed code is passed on, not the plain digits.
                String codeMe = Md5Utils.md5Hex(codeInput.getText().toString().trim());
                final boolean shopFun = getResources().getBoolean(R.bool.app_fun_shop);
                if (shopFun) {
                    shopVerifyPresenter.register(phoneNumber, codeMe, parentId);
                } else {
                    verifyPresenter.verifyUser(userName, codeMe);
                }

            }
        });
        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String code = codeInput.getText().toString().trim();
                if (TextUtils.isEmpty(code)) {
                    Logger.getInstance().debug("sms input is empty");
                } else {
                    int length = code.length();
                    // The button background changes once the trimmed code reaches exactly four
                    // characters, the same length fillCodeFromSms takes from an SMS.
                    if (length == 4) {
                        nextButton.setBackgroundResource(R.drawable.shape_recharge_btn);
                    }
                }
            }

        });

        helpLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent helpIntent = new Intent(VerificationActivity.this, HelpActivity.class);
                startActivity(helpIntent);
            }
        });
    }

    /**
     * 隐藏软键盘
     */
    public final void hideKeyboard() {
        InputMethodManager inputManager =
                (InputMethodManager)
                        getSystemService(Context.INPUT_METHOD_SERVICE);
        // The focused view and its window token are checked first because hideSoftInputFromWindow
        // needs that token; HIDE_NOT_ALWAYS leaves a keyboard up if it was shown with SHOW_FORCED.
        if (inputManager.isActive() && getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
            inputManager.hideSoftInputFromWindow(
                    getCurrentFocus().getWindowToken(), InputMethodManager
                            .HIDE_NOT_ALWAYS);
        }

    }

    public void registerSmsReceiver() {
        smsReceiver = new SmsReceiver();
        // Listens for the system SMS-received action at the highest integer priority, so this
        // receiver is ordered ahead of lower-priority ones.
        IntentFilter filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
        filter.setPriority(Integer.MAX_VALUE);
        registerReceiver(smsReceiver, filter);
    }

    public final void startCountdown() {
        // 120300 ms in 1000 ms steps: the first tick reports about 120300 ms left, shown as 120,
        // so the extra 300 ms lets the count start at a full 120 instead of 119.
        countdownTimer = new VerifyCountdownTimer(120300, 1000);
        countdownTimer.start();
    }


    @Override
    public void initViews(Bundle savedInstanceState) {
        verifyPresenter = new AccountManager();
        shopVerifyPresenter = new ShopImpl();
        //启动倒计时
        startCountdown();

        final Intent intent = getIntent();
        // Each extra is read only if present, so an absent one leaves the field default: null for
        // the strings, 0 for countryCode.
        if (IntentUtils.hasExtras(intent, "EXTRA_PARENT_ID")) {
            parentId = intent.getStringExtra("EXTRA_PARENT_ID");
        }
        // 获取手机号码
        if (IntentUtils.hasExtras(intent, "EXTRA_PHONE")) {
            phoneNumber = intent.getStringExtra("EXTRA_PHONE");
        }
        // 获取国别码
        if (IntentUtils.hasExtras(intent, "EXTRA_CCODE")) {
            countryCode = intent.getIntExtra("EXTRA_CCODE", -1);
        }
        // These six actions are the ones ActionReceiver switches on; a new case there also needs
        // its action added here.
        android.support.v4.content.LocalBroadcastManager.getInstance(this).
                registerReceiver(actionReceiver, IntentUtils.createIntentFilter(
                        "ACTION_VERIFY_APP_SUCCESS",
                        "ACTION_VERIFY_APP_FAIL",
                        "ACTION_LOGIN_SUCCESS",
                        "ACTION_LOGIN_FAIL",
                        "ACTION_VERIFY_AGAIN_FAIL",
                        "ACTION_VERIFY_AGAIN_SUCCESS"));


        registerSmsReceiver();

    }

    public void fillCodeFromSms(String sms) {
        if (TextUtils.isEmpty(sms)) {
            return;
        }
        if (!sms.contains(":")) {
            return;
        }
        // At least four characters must follow the first colon; for "ab:12" the colon is at 2, and
        // 2 + 5 = 7 exceeds length 5, so nothing is filled.
        if (sms.indexOf(":") + 5 > sms.length()) {
            return;
        }
        // Takes exactly the four characters after the first colon: for "Code:1234<UUWIFI>" the
        // colon is at 4, giving substring(5, 9) = "1234".
        String code = sms.substring(sms.indexOf(":") + 1, sms.indexOf(":") + 5);

        if (TextUtils.isEmpty(code)) {
            return;
        }
        // Setting the text fires the TextWatcher, which updates the next button when four
        // characters arrive.
        codeInput.setText(code);
    }


    /**
     * Drives the resend link: while running it shows the remaining seconds and blocks clicks, and
     * when done it restores the prompt and allows a new request.
     */
    public class VerifyCountdownTimer extends CountDownTimer {
        public VerifyCountdownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        /**
         * 倒计时计算
         */
        @Override
        public void onTick(long millisUntilFinished) {
            codeTimerView.setClickable(false);
            codeTimerView.setTextColor(getResources().getColor(R.color.color_gray));
            // Integer division drops the fraction, so 59999 ms left shows as 59.
            codeTimerView.setText(AppUtils.createColoredSizedText((millisUntilFinished / 1000) + " ", Color.parseColor("#00a2e9"), 15));
            codeTimerView.append(VerificationActivity.this.getResources().getString(R.string.activity_verification_tip2));
        }

        /**
         * 计时完毕时触发
         */
        @Override
        public void onFinish() {
            codeTimerView.setText(VerificationActivity.this.getResources().getString(R.string.activity_verification_tip1));
            codeTimerView.setTextColor(getResources().getColor(R.color.colorTvClick));
            codeTimerView.setClickable(true);

        }
    }

    /**
     * Created with the activity, so the null check in onDestroy only matters if this public field
     * is reassigned.
     */
    public BroadcastReceiver actionReceiver = new ActionReceiver();


    /**
     * 处理验证与登录结果的广播
     */
    public class ActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Actions other than the six listed fall through the switch and are ignored.
            switch (action) {
                //APP码返回
                case "ACTION_VERIFY_APP_SUCCESS":
                    submitVerification(intent);
                    break;
                //APP码返回失败
                case "ACTION_VERIFY_APP_FAIL":
                    showVerifyAppFailure(intent);
                    break;
                case "ACTION_LOGIN_SUCCESS":
                    openSetPassword(intent);
                    break;
                case "ACTION_LOGIN_FAIL":
                    showLoginFailure(intent);
                    break;
                case "ACTION_VERIFY_AGAIN_FAIL":
                    showVerifyAgainFailure(intent);
                    break;
                case "ACTION_VERIFY_AGAIN_SUCCESS":
                    showVerifySuccess(intent);
                    break;
            }
        }
    }

    /**
     * 提交答案验证是否正确
     */
    public final void submitVerification(Intent intent) {
        // The code is read again from the input box, so it must still hold the value submitted
        // with next; its MD5 is sent as the login password.
        final String userName = countryCode + phoneNumber;
        String code = codeInput.getText().toString().trim();
        final String password = Md5Utils.md5Hex(code);

        final boolean shopFun = getResources().getBoolean(R.bool.app_fun_shop);
        if (shopFun) {
            shopVerifyPresenter.login(phoneNumber, password, String.valueOf(countryCode));
        } else {
            verifyPresenter.loginOld(userName, password, String.valueOf(countryCode), false);
        }
    }


    /**
     * APP码校验失败 提示错误原因
     */
    public final void showVerifyAppFailure(Intent intent) {
        // Dismisses the wait dialog shown by next, then prefers the message in KEY_VERIFY_APP and
        // falls back to a local string when it is missing or empty.
        WaitDialog.getInstance().dismiss();
        String key = "";
        if (IntentUtils.hasExtras(intent, "KEY_VERIFY_APP")) {
            key = intent.getStringExtra("KEY_VERIFY_APP");
        }
        if (TextUtils.isEmpty(key)) {
            key = getString(R.string.check_code_fail);
        }
        DialogHelper.getInstance().showWithPositiveText(key, "");

    }

    /**
     * 登陆成功  跳设置登陆密码页面
     */
    public final void openSetPassword(Intent intent) {
        WaitDialog.getInstance().dismiss();
        // Country code and phone are forwarded under the same extra names this screen reads, and
        // finish removes this screen from the back stack.
        Intent openSetPasswordIntent = new Intent(this, SetPasswordActivity.class);
        openSetPasswordIntent.putExtra("EXTRA_CCODE", countryCode);
        openSetPasswordIntent.putExtra("EXTRA_PHONE", phoneNumber);
        startActivity(openSetPasswordIntent);
        finish();
    }

    /**
     * 登陆失败  提示错误原因
     */
    public final void showLoginFailure(Intent intent) {
        WaitDialog.getInstance().dismiss();
        String loginException = "";
        if (IntentUtils.hasExtras(intent, "KEY_ACTION_LOGIN")) {
            loginException = intent.getStringExtra("KEY_ACTION_LOGIN");
        }
        // A missing or empty message from KEY_ACTION_LOGIN is replaced by the local login failure
        // string.
        if (TextUtils.isEmpty(loginException)) {
            loginException = getString(R.string.login_fail);

        }
        ToastUtils.show(loginException);

    }

    /**
     * 重新获取验证码 提示错误原因
     */
    public final void showVerifyAgainFailure(Intent intent) {
        // The wait dialog is left alone here because the resend request from the timer link does
        // not show it.
        String msgException = "";
        if (IntentUtils.hasExtras(intent, "KEY_VERIFY_AGAIN")) {
            msgException = intent.getStringExtra("KEY_VERIFY_AGAIN");
        }
        if (TextUtils.isEmpty(msgException)) {
            msgException = getString(R.string.msg_fail);
        }
        DialogHelper.getInstance().showWithPositiveText(msgException, "");

    }

    /**
     * 验证码:重新获取验证码成功
     */
    public final void showVerifySuccess(Intent intent) {

        ToastUtils.show(R.string.verify_code_succss);

    }


    public class SmsReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Only the system SMS-received action is handled; any other action is ignored.
            if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")) {
                SmsMessage[] messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);

                StringBuilder sb = new StringBuilder();
                // A long SMS arrives as several SmsMessage parts, and their bodies are joined in
                // order before the checks below.
                for (SmsMessage message : messages) {
                    sb.append(message.getDisplayMessageBody());
                }
                // Only a message whose full text ends with the <UUWIFI> tag fills the code, and
                // only then is the broadcast aborted so later receivers of this ordered broadcast
                // do not get it.
                if (sb.toString().endsWith("<UUWIFI>")) {
                    fillCodeFromSms(sb.toString());
                    abortBroadcast();
                }
            }
        }
    }


}
