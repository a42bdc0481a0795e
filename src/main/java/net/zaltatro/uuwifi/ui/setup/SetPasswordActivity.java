/*
 * Lets a user set a new password and then signs in with it. The submit button checks the two
 * password fields and MD5-hashes the value. It then asks either the shop manager or the account
 * manager to change the password, depending on a boolean resource. The result comes back as a
 * local broadcast. On success a countdown dialog appears, and when it ends or its positive button
 * is pressed, register() logs in with the hashed password. A successful login opens MainActivity;
 * a failed one returns to LoginActivity. The password field, the timer and the two managers are
 * shared state between these steps.
 */
package net.zaltatro.uuwifi.ui.setup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.account.AccountManager;
import app.account.ShopImpl;
import app.log.Logger;
import app.ui.base.BaseActivity;
import app.util.AddressUtils;
import app.util.DialogHelper;
import app.util.IntentUtils;
import app.util.Md5Utils;
import app.util.PreferenceUtil;
import app.util.StatusBarUtils;
import app.util.ToastUtils;
import app.util.WaitDialog;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import net.zaltatro.shanyu.R;
import net.zaltatro.uuwifi.ui.MainActivity;
import net.zaltatro.uuwifi.ui.activity.HelpActivity;

/**
 * The static helpers below forward to instance members so the anonymous listeners and inner
 * classes can reach them through an explicit activity argument.
 */
public class SetPasswordActivity extends BaseActivity {

    @ViewInject(R.id.ib_set_password_back) public ImageButton backButton;
    @ViewInject(R.id.ll_setpassword_pwd) public LinearLayout pwdContainer;
    @ViewInject(R.id.et_setpassword_pwd) public EditText pwdEdit;
    @ViewInject(R.id.iv_setpassword_pwd_deleteall) public ImageView pwdDeleteAllIcon;
    @ViewInject(R.id.ll_setpassword_pwd_again) public LinearLayout pwdAgainContainer;
    @ViewInject(R.id.et_setpassword_pwd_again) public EditText pwdAgainEdit;
    @ViewInject(R.id.iv_setpassword_pwd_again_deleteall) public ImageView pwdAgainDeleteAllIcon;
    @ViewInject(R.id.bt_setpassword_contain) public Button submitButton;
    @ViewInject(R.id.iv_register_agreeprotocol) public ImageView agreeProtocolIcon;
    @ViewInject(R.id.tv_register_attendant_detail) public TextView attendantDetailText;
    @ViewInject(R.id.tv_register_login) public TextView loginText;
    @ViewInject(R.id.tv_login_help) public TextView helpText;

    /**
     * Taken from EXTRA_PHONE in initViews; it stays null when the extra is absent.
     */
    public String phone;

    /**
     * Taken from EXTRA_CCODE; it stays 0 when the extra is absent and becomes -1 if the extra
     * exists but holds no int.
     */
    public int countryCode;

    /**
     * Starts as agreed, so the submit button works unless the user unticks the protocol box.
     */
    public boolean agreeProtocol = true;

    /**
     * Created in initViews, started after a successful password change, and cancelled in onDestroy
     * or when the dialog's positive button is pressed.
     */
    public CountDownTimer countdownTimer;

    /**
     * Holds the second field's text during validation, then its MD5 hex digest; register() sends
     * this value as the login password, so it must be set by the submit handler first.
     */
    public String password;

    /**
     * Both managers are created in initViews and used by the submit handler and register(); the
     * app_fun_shop resource chooses which one is used.
     */
    public AccountManager accountManager;
    public ShopImpl shopManager;

    public static String getPassword(SetPasswordActivity activity) {
        return activity.password;
    }

    /**
     * Returns the value it stores, so callers can chain the assignment.
     */
    public static String setPassword(SetPasswordActivity activity, String password) {
        activity.password = password;
        return password;
    }

    /**
     * Called by the countdown's onFinish to start the login once the timer runs out.
     */
    public static void retryRegister(SetPasswordActivity activity) {
        activity.register();
    }

    public static ShopImpl getShopManager(SetPasswordActivity activity) {
        return activity.shopManager;
    }

    public static AccountManager getAccountManager(SetPasswordActivity activity) {
        return activity.accountManager;
    }

    /**
     * The status-bar colour call is guarded because it is only made on Lollipop and later.
     */
    @Override public void setUpContentView(Bundle bundle) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            StatusBarUtils.setColor(this, getResources().getColor(R.color.colorTitleColor));
        }
        setContentView(R.layout.activity_setpassword);
        // xUtils fills the @ViewInject fields by id from the layout just set, so this must come
        // after setContentView; until then every view field is null.
        x.view().inject(this);
    }

    /**
     * Registered in initViews for the four actions that onReceive handles, and unregistered in
     * onDestroy.
     */
    public BroadcastReceiver receiver = new AuthResultReceiver();

    public class AuthResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Maps the action string to a small code; any other action leaves -1, and the second
            // switch then ignores it.
            int actionCode = -1;
            switch (action) {
                case "ACTION_LOGIN_SUCCESS":
                    actionCode = 0;
                    break;
                case "ACTION_LOGIN_FAIL":
                    actionCode = 1;
                    break;
                case "ACTION_ALTER_PWD_SUCCESS":
                    actionCode = 2;
                    break;
                case "ACTION_ALTER_PWD_FAIL":
                    actionCode = 3;
                    break;
            }
            // Each code goes to the static dispatcher for the matching outer-activity handler.
            switch (actionCode) {
                case 0:
                    dispatchLoginSuccess(SetPasswordActivity.this, intent);
                    break;
                case 1:
                    dispatchLoginFail(SetPasswordActivity.this, intent);
                    break;
                case 2:
                    dispatchAlterPwdSuccess(SetPasswordActivity.this, intent);
                    break;
                case 3:
                    dispatchAlterPwdFail(SetPasswordActivity.this, intent);
                    break;
            }
        }
    }

    /**
     * Wires up every click, focus and text listener; it uses the injected views, so it depends on
     * setUpContentView having run.
     */
    @Override public void initData() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //设置密码的输入框焦点监听器
        View.OnFocusChangeListener listener = new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // One listener serves both fields, and the view id picks which container and clear
                // icon to update. A focused field gets the selected background and shows its clear
                // icon only when its trimmed text is non-empty; losing focus always hides the
                // icon.
                switch (v.getId()) {
                    case R.id.et_setpassword_pwd:
                        if (hasFocus) {
                            pwdContainer.setBackgroundResource(R.drawable.bg_et_selected);
                            String content = pwdEdit.getText().toString().trim();
                            if (content.length() > 0) {
                                pwdDeleteAllIcon.setVisibility(View.VISIBLE);
                            } else {
                                pwdDeleteAllIcon.setVisibility(View.GONE);
                            }
                        } else {
                            pwdContainer.setBackgroundResource(R.drawable.bg_et_unselected);
                            pwdDeleteAllIcon.setVisibility(View.GONE);
                        }
                        break;
                    case R.id.et_setpassword_pwd_again:
                        if (hasFocus) {
                            pwdAgainContainer.setBackgroundResource(R.drawable.bg_et_selected);
                            String content = pwdAgainEdit.getText().toString().trim();
                            if (content.length() > 0) {
                                pwdAgainDeleteAllIcon.setVisibility(View.VISIBLE);
                            } else {
                                pwdAgainDeleteAllIcon.setVisibility(View.GONE);
                            }
                        } else {
                            pwdAgainContainer.setBackgroundResource(R.drawable.bg_et_unselected);
                            pwdAgainDeleteAllIcon.setVisibility(View.GONE);
                        }
                        break;
                }
            }
        };
        // The same listener instance handles both password fields.
        pwdEdit.setOnFocusChangeListener(listener);
        pwdAgainEdit.setOnFocusChangeListener(listener);

        //设置密码的输入框文字变化监听器
        pwdEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon is shown only while the trimmed text is non-empty, so a field
                // holding only spaces counts as empty.
                if (pwdEdit.getText().toString().trim().length() > 0) {
                    pwdDeleteAllIcon.setVisibility(View.VISIBLE);
                } else {
                    pwdDeleteAllIcon.setVisibility(View.GONE);
                }
            }
        });
        //再次输入密码的输入框文字变化监听器
        pwdAgainEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (pwdAgainEdit.getText().toString().trim().length() > 0) {
                    pwdAgainDeleteAllIcon.setVisibility(View.VISIBLE);
                    // The submit button gets the active background only when both trimmed fields
                    // are non-empty and equal, for example "abc123" in each; this branch never
                    // resets it.
                    if (pwdEdit.getText().toString().trim().length() != 0
                        && s.length() > 0) {
                        if (pwdEdit.getText().toString().trim().equals(pwdAgainEdit.getText().toString().trim())) {
                            submitButton.setBackgroundResource(R.drawable.shape_recharge_btn);
                        }
                    }
                    Logger.getInstance().debug("UUWIFI SetPasswordActivity 181 iv_setpassword_pwd_again_deleteall");
                } else {
                    Logger.getInstance().debug("UUWIFI SetPasswordActivity 183 iv_setpassword_pwd_again_deleteall");
                    pwdAgainDeleteAllIcon.setVisibility(View.GONE);
                }
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Checks run in this order: protocol agreed, non-empty, length 6 to 20, letters
                // and digits only, then both fields match. The first failure shows its toast and
                // stops.
                if (!isAgreeProtocol(SetPasswordActivity.this)) {
                    ToastUtils.show(SetPasswordActivity.this, R.string.actvity_login_service, Toast.LENGTH_SHORT);
                    return;
                }
                String pwdEditString = pwdEdit.getText().toString().trim();
                if (TextUtils.isEmpty(pwdEditString)) {
                    ToastUtils.show(SetPasswordActivity.this, R.string.activity_setpassword_tip1, Toast.LENGTH_SHORT);
                    return;
                }
                // Lengths are counted after trimming, so "  abcde  " has length 5 and is rejected.
                if (pwdEditString.length() < 6 || pwdEditString.length() > 20) {
                    ToastUtils.show(SetPasswordActivity.this, R.string.activity_setpassword_tip2, Toast.LENGTH_SHORT);
                    return;
                }
                // Input that does not match the ASCII letter-and-digit pattern is rejected, so
                // "abc_12" fails here.
                if (!AddressUtils.matches("[A-Za-z0-9]*", pwdEditString)) {
                    ToastUtils.show(R.string.pwd_contain_letter_number);
                    return;
                }
                // The second field's text goes into password first and is then compared with the
                // first field; a mismatch leaves password holding the unhashed text until the next
                // submit.
                setPassword(SetPasswordActivity.this, pwdAgainEdit.getText().toString().trim());
                if (!pwdEditString.equals(getPassword(SetPasswordActivity.this))) {
                    ToastUtils.show(SetPasswordActivity.this, R.string.activity_setpassword_tip4, Toast.LENGTH_SHORT);
                    return;
                }
                // The stored value is replaced by its MD5 hex digest, and that digest is what both
                // alterPassword and the later login receive.
                if (!TextUtils.isEmpty(getPassword(SetPasswordActivity.this))) {
                    setPassword(SetPasswordActivity.this, Md5Utils.md5Hex(getPassword(SetPasswordActivity.this)));
                }
                WaitDialog.getInstance().showDefault();
                // The old password is read from the "pwd" preference and defaults to an empty
                // string when nothing is stored.
                String pwd= PreferenceUtil.getString2("pwd", "");
                // The app_fun_shop resource chooses the manager here and again in register(), so
                // both calls always go to the same backend. The answer arrives as an
                // ACTION_ALTER_PWD_* broadcast, which dismisses the wait dialog shown above.
                if(getResources().getBoolean(R.bool.app_fun_shop)){
                    getShopManager(SetPasswordActivity.this).alterPassword(pwd, getPassword(SetPasswordActivity.this));
                }else{
                    getAccountManager(SetPasswordActivity.this).alterPassword(pwd, getPassword(SetPasswordActivity.this));
                }
            }
        });

        agreeProtocolIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Flips the current flag and redraws the checkbox icon.
                setAgreeProtocol(SetPasswordActivity.this, !isAgreeProtocol(SetPasswordActivity.this));
            }
        });

        attendantDetailText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SetPasswordActivity.this, TermsOfServiceActivity.class);
                startActivity(intent);
            }
        });

        loginText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // This activity finishes after starting login, so Back from login does not return
                // here.
                Intent intent = new Intent(SetPasswordActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();
            }
        });

        helpText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SetPasswordActivity.this, HelpActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Goes through updateAgreeProtocolView so the flag and the icon always change together.
     */
    public static void setAgreeProtocol(SetPasswordActivity activity, boolean agree) {
        activity.updateAgreeProtocolView(agree);
    }

    public static boolean isAgreeProtocol(SetPasswordActivity activity) {
        return activity.agreeProtocol;
    }

    public final void updateAgreeProtocolView(boolean agree) {
        agreeProtocol = agree;
        if (agreeProtocol) {
            agreeProtocolIcon.setImageResource(R.drawable.icon_common_square_selected);
        } else {
            agreeProtocolIcon.setImageResource(R.drawable.icon_common_square_unselected);
        }
    }

    /**
     * The countdown shown in the dialog after a successful password change; when it finishes, it
     * logs in with the new password.
     */
    public class PasswordCountdownTimer extends CountDownTimer {

        /**
         * @param millisInFuture The number of millis in the future from the call to {@link #start()}
         *                       until the countdown is done and {@link #onFinish()} is called.
         * @param countDownInterval The interval along the way to receive
         *                          {@link #onTick(long)} callbacks.
         */
        public PasswordCountdownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // The dialog is dismissed before the login starts, so it does not stay on screen
            // behind the wait dialog.
            DialogHelper.getInstance().dismiss();
            retryRegister(SetPasswordActivity.this);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Whole seconds left are found by integer division; with the 3300 ms timer the ticks
            // show about 3, 2 and 1.
            String content = getString(R.string.activity_setpassword_tip5) + " "
                + (millisUntilFinished / 1000) + getString(R.string.activity_setpassword_tip6);
            DialogHelper.getInstance().setMessage(content);
        }
    }

    /**
     * Reads the phone and country code extras, builds the timer, registers the broadcast receiver
     * and creates both managers.
     */
    @Override public void initViews(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (IntentUtils.hasExtras(intent, "EXTRA_PHONE")) {
            phone = intent.getStringExtra("EXTRA_PHONE");
        }
        if (IntentUtils.hasExtras(intent, "EXTRA_CCODE")) {
            // IntentUtils.hasExtras is checked first, so countryCode keeps its default 0 when the
            // extra is missing.
            countryCode = intent.getIntExtra("EXTRA_CCODE", -1);
        }

        // Lasts 3300 ms with a tick each 1000 ms; it is only created here and is started later by
        // startCountdown.
        countdownTimer = new PasswordCountdownTimer(3300, 1000);


        // LocalBroadcastManager only delivers broadcasts sent inside this process, and this filter
        // lists exactly the four actions that AuthResultReceiver maps.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
            IntentUtils.createIntentFilter("ACTION_LOGIN_FAIL",
                "ACTION_LOGIN_SUCCESS", "ACTION_ALTER_PWD_SUCCESS",
                "ACTION_ALTER_PWD_FAIL"));
        accountManager = new AccountManager();
        shopManager=new ShopImpl();
    }

    /**
     * Cancelling the timer stops onFinish from calling register() on a destroyed activity, and
     * unregistering drops the receiver's hold on it.
     */
    @Override public void onDestroy() {
        super.onDestroy();
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        if (receiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        }
    }

    @Override public void onPause() {
        super.onPause();
    }

    @Override public void onResume() {
        super.onResume();
    }

    /**
     * Logs in with the hashed password stored by the submit handler; the result comes back as
     * ACTION_LOGIN_SUCCESS or ACTION_LOGIN_FAIL.
     */
    public final void register() {
        // An int joined to a String gives plain text, so country code 44 and phone "7000" give
        // "447000".
        String phoneNumber = countryCode + phone;
        String password = this.password;
        WaitDialog.getInstance().showDefault();
        // The shop login takes the bare phone number and the country code separately, while the
        // account login takes the joined number, the code and a false flag.
        if(getResources().getBoolean(R.bool.app_fun_shop)){
            shopManager.login(phone, password, String.valueOf(countryCode));
        }else{
            accountManager.login(phoneNumber, password, String.valueOf(countryCode), false);
        }
    }

    /**
     * The intent argument is not read; it only dismisses the wait dialog, opens MainActivity and
     * finishes.
     */
    public final void goToMain(Intent data) {
        WaitDialog.getInstance().dismiss();
        Intent loginActivityIntent = new Intent(this, MainActivity.class);
        startActivity(loginActivityIntent);
        finish();
    }

    public static void dispatchLoginSuccess(SetPasswordActivity activity, Intent intent) {
        activity.goToMain(intent);
    }

    /**
     * Always ends by opening LoginActivity and finishing, whatever the reason. A reason containing
     * "121" or "122" shows its own string resource, any other non-empty reason is shown as it is,
     * and without the extra no toast is shown.
     */
    public final void onLoginFail(Intent data) {
        WaitDialog.getInstance().dismiss();
        if (IntentUtils.hasExtras(data, "KEY_ACTION_LOGIN")) {
            String failReason = data.getStringExtra("KEY_ACTION_LOGIN");
            Logger.getInstance().error("login app fail reason:"+failReason);
            if(failReason.contains("121")){
                ToastUtils.show(R.string.actvity_login_tip121);
            } else if(failReason.contains("122")){
                ToastUtils.show(R.string.actvity_login_tip122);
            }else if(!TextUtils.isEmpty(failReason)){
                ToastUtils.show(failReason);
            }
        }
        Intent loginActivityIntent = new Intent(this, LoginActivity.class);
        startActivity(loginActivityIntent);
        finish();
    }

    public static void dispatchLoginFail(SetPasswordActivity activity, Intent intent) {
        activity.onLoginFail(intent);
    }

    public static void dispatchAlterPwdSuccess(SetPasswordActivity activity, Intent intent) {
        activity.onAlterPwdSuccess(intent);
    }

    public static void dispatchAlterPwdFail(SetPasswordActivity activity, Intent intent) {
        activity.onAlterPwdFail(intent);
    }

    public final void startCountdown() {
        // The value 7 passed here is the same value onPositiveClick checks to tell that this
        // dialog's button was pressed.
        DialogHelper.getInstance().showWithPositionAndText(getString(R.string.activity_setpassword_tip5), 7,
                getResources().getString(R.string.activity_country_btn));
        if (countdownTimer != null) {
            countdownTimer.start();
        }
    }

    /**
     * A successful password change does not log in right away; it shows the countdown dialog
     * first.
     */
    public final void onAlterPwdSuccess(Intent intent) {
        WaitDialog.getInstance().dismiss();
        startCountdown();
    }

    /**
     * The message comes from KEY_ALTER_PWD, and if that is missing or empty a fixed string
     * resource is used.
     */
    public final void onAlterPwdFail(Intent intent) {
        WaitDialog.getInstance().dismiss();
        String errorMsg = null;
        if (IntentUtils.hasExtras(intent, "KEY_ALTER_PWD")) {
            errorMsg = intent.getStringExtra("KEY_ALTER_PWD");
        }
        if (TextUtils.isEmpty(errorMsg)) {
            errorMsg = getString(R.string.toast_alter_password_fail);
        }
        // Failure only shows a dialog; the user stays on this screen and can submit again.
        DialogHelper.getInstance().showWithPositiveText(errorMsg, "");
    }

    /**
     * Pressing the countdown dialog's button skips the rest of the wait: the timer is cancelled so
     * onFinish cannot start a second login, and then register() runs once.
     */
    @Override
    public void onPositiveClick(int from) {
        if (from == 7) {
            if (countdownTimer != null) {
                countdownTimer.cancel();
            }
            register();
        }
    }

    @Override
    public void onNegativeClick(int from) {

    }

    @Override
    public void initViewState() {

    }
}
