/*
 * Lets a signed-in user change their password and then signs them in again with the new one. The
 * three form fields are checked locally, both passwords are MD5-hashed, and the request goes to
 * ShopImpl or AccountManager depending on the app_fun_shop boolean resource. Results come back as
 * local broadcasts caught by PwdResultReceiver, which is registered in initViews and unregistered
 * in onDestroy. After a successful change, a re-login runs either two seconds later through
 * loginHandler or at once from onPositiveClick. A failed re-login sends the user to LoginActivity.
 */
package net.zaltatro.uuwifi.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import app.ui.base.BaseActivity;
import app.util.AddressUtils;
import app.util.DialogHelper;
import app.util.IntentUtils;
import app.util.Md5Utils;
import app.util.PreferenceUtil;
import app.util.StatusBarUtils;
import app.util.ToastUtils;
import app.util.WaitDialog;
import app.account.AccountManager;
import app.account.ShopImpl;

import org.xutils.x;

import net.zaltatro.shanyu.R;
import net.zaltatro.uuwifi.ui.setup.LoginActivity;

public class AlterPasswordActivity extends BaseActivity implements View.OnClickListener {
    public ImageButton backButton;
    public EditText oldPwdInput;
    public EditText newPwdInput;
    public Button confirmButton;
    public EditText newPwdAgainInput;
    public ImageView clearOldPwd;
    public ImageView clearNewPwd;
    public ImageView clearNewPwdAgain;
    public TextView helpText;
    public AccountManager accountManager;
    public ShopImpl shopImpl;
    /**
     * Created with the activity, so it is non-null in onDestroy, and the same instance is
     * registered and unregistered.
     */
    public BroadcastReceiver receiver = new PwdResultReceiver();
    /**
     * Holds only the delayed re-login posted by showAlterPwdSuccess. onPositiveClick clears it so
     * the login is not sent twice.
     */
    private final Handler loginHandler = new Handler();

    @Override
    public void onLeftFling() {
        super.onLeftFling();
        finish();
    }

    @Override
    public void initData() {
        // Dereferences the fields assigned in initViewState, so it needs initViewState to have run
        // first; otherwise the inputs are still null.
        bindDeleteButton(oldPwdInput, clearOldPwd);
        bindDeleteButton(newPwdInput, clearNewPwd);
        bindDeleteButton(newPwdAgainInput, clearNewPwdAgain);
    }

    @Override
    public void initViewState() {
        backButton = (ImageButton) findViewById(R.id.ib_alterpassword_back);

        oldPwdInput = (EditText) findViewById(R.id.et_alterpassword_oldpwd);
        newPwdInput = (EditText) findViewById(R.id.et_alterpassword_newpwd);
        newPwdAgainInput = (EditText) findViewById(R.id.et_alterpassword_newpwd_again);

        confirmButton = (Button) findViewById(R.id.bt_alterpassword_contain);

        backButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        clearOldPwd = (ImageView) findViewById(R.id.iv_alterpassword_oldpwd_deleteall);
        clearNewPwd = (ImageView) findViewById(R.id.iv_alterpassword_newpwd_deleteall);
        clearNewPwdAgain = (ImageView) findViewById(R.id.iv_alterpassword_newpwd_again_deleteall);

        clearOldPwd.setOnClickListener(this);
        clearNewPwd.setOnClickListener(this);
        clearNewPwdAgain.setOnClickListener(this);

        // The help link opens HelpActivity through the tv_login_help case in onClick.
        helpText = (TextView) findViewById(R.id.tv_login_help);
        helpText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The back button, the confirm button, the three clear icons and the help link all share
        // this listener. The view id picks the action.
        switch (v.getId()) {
            case R.id.ib_alterpassword_back:
                finish();
                break;

            case R.id.bt_alterpassword_contain:
                submitAlterPassword();
                break;

            case R.id.iv_alterpassword_oldpwd_deleteall:
                oldPwdInput.setText("");
                break;

            case R.id.iv_alterpassword_newpwd_deleteall:
                newPwdInput.setText("");
                break;

            case R.id.iv_alterpassword_newpwd_again_deleteall:
                newPwdAgainInput.setText("");
                break;
            case R.id.tv_login_help: {
                startActivity(new Intent(AlterPasswordActivity.this, HelpActivity.class));
            }
            break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            // Removes the receiver registered in initViews, so broadcasts no longer reach a
            // finished activity.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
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

    /**
     * Runs the checks in a fixed order and stops at the first failure, so only one toast is shown.
     * The order is: empty old, empty new, empty repeat, length, characters, mismatch. Every value
     * is trimmed first, so "  abc123 " is treated as "abc123".
     */
    public final void submitAlterPassword() {
        hideKeyboard();

        String oldPwd = oldPwdInput.getText().toString().trim();
        String newPwd = newPwdInput.getText().toString().trim();
        String newPwdAgain = newPwdAgainInput.getText().toString().trim();

        if (TextUtils.isEmpty(oldPwd)) {
            ToastUtils.show(R.string.activity_alterpassword_tip);
            return;
        }
        if (TextUtils.isEmpty(newPwd)) {
            ToastUtils.show(R.string.activity_alterpassword_tip1);
            return;
        }
        if (TextUtils.isEmpty(newPwdAgain)) {
            ToastUtils.show(R.string.activity_alterpassword_tip2);
            return;
        }
        // The length is counted after trimming: "abc12" (5) is refused, "abc123" (6) passes, and
        // 21 characters are refused.
        if (newPwd.length() < 6 || newPwd.length() > 20) {
            ToastUtils.show(R.string.activity_alterpassword_tip19);
            return;
        }
        // The pattern admits only ASCII letters and digits, so for example "abc_123" is refused
        // here.
        if (!AddressUtils.matches("[A-Za-z0-9]*", newPwd)) {
            ToastUtils.show(R.string.pwd_contain_letter_number);
            return;
        }
        // The two entries are compared only after the format checks pass, so a bad format is
        // reported before a mismatch.
        if (!newPwd.equals(newPwdAgain)) {
            ToastUtils.show(R.string.activity_alterpassword_tip3);
            return;
        }
        // The wait dialog stays up until showAlterPwdSuccess or showAlterPwdFailure dismisses it
        // from a broadcast.
        WaitDialog.getInstance().showDefault();
        // Only hashes reach the backend. The old password is hashed after trimming, just like the
        // new one.
        oldPwd = Md5Utils.md5Hex(oldPwd);
        newPwd = Md5Utils.md5Hex(newPwd);

        // loginWithNewPassword reads the same flag, so the re-login goes to the same backend that
        // handled the change.
        if (getResources().getBoolean(R.bool.app_fun_shop)) {
            shopImpl.alterPassword(oldPwd, newPwd);
        } else {
            accountManager.alterPassword(oldPwd, newPwd);
        }
    }

    public final void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // getCurrentFocus() is null when no view has focus, so the guard skips hiding instead of
        // dereferencing null.
        if (imm.isActive() && getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Reads the new password from the field again rather than keeping it, so the field must still
     * hold the value that was submitted. The phone number and ccode come from preferences, with ""
     * when unset.
     */
    public final void loginWithNewPassword() {
        String phoneNum = PreferenceUtil.getString2("phonenum", "");
        String password = newPwdInput.getText().toString().trim();
        password = Md5Utils.md5Hex(password);
        String ccode = PreferenceUtil.getString2("ccode", "");

        if (getResources().getBoolean(R.bool.app_fun_shop)) {
            shopImpl.login(phoneNum, password, ccode);
        } else {
            // login_fun_use_old_interface chooses between loginOld and login. Both receive the
            // same hashed credentials and false.
            if (getResources().getBoolean(R.bool.login_fun_use_old_interface)) {
                accountManager.loginOld(phoneNum, password, ccode, false);
            } else {
                accountManager.login(phoneNum, password, ccode, false);
            }
        }
    }

    @Override
    public void setUpContentView(Bundle savedInstanceState) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            StatusBarUtils.setStatusBarColor(AlterPasswordActivity.this, getResources().getColor(R.color.colorTitleColor));
        }
        setContentView(R.layout.activity_alterpassword);
        // Injection runs after setContentView so the layout's views exist. This screen still looks
        // its views up by id in initViewState.
        x.view().inject(this);
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        // Login actions are included because the re-login results also arrive as broadcasts on
        // this receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
                IntentUtils.createIntentFilter("ACTION_ALTER_PWD_FAIL", "ACTION_ALTER_PWD_SUCCESS",
                        "ACTION_LOGIN_SUCCESS", "ACTION_LOGIN_FAIL"));
        accountManager = new AccountManager();
        shopImpl = new ShopImpl();
    }

    public class PwdResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // First maps the action string to an index, then the index to a handler. An unlisted
            // action keeps -1 and does nothing.
            int which = -1;
            switch (action) {
                case "ACTION_ALTER_PWD_FAIL":
                    which = 0;
                    break;
                case "ACTION_ALTER_PWD_SUCCESS":
                    which = 1;
                    break;
                case "ACTION_LOGIN_FAIL":
                    which = 2;
                    break;
                case "ACTION_LOGIN_SUCCESS":
                    which = 3;
                    break;
                default:
                    break;
            }
            switch (which) {
                case 0:
                    showAlterPwdFailure(intent);
                    break;
                case 1:
                    showAlterPwdSuccess(intent);
                    break;
                case 2:
                    showLoginFailure(intent);
                    break;
                case 3:
                    finishAfterLogin(intent);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * @param intent 登陆失败
     */
    public final void showLoginFailure(Intent intent) {
        // Uses the backend's message when the KEY_ACTION_LOGIN extra is present and non-empty, and
        // the generic login_fail text otherwise.
        String errMsg = null;
        if (IntentUtils.hasExtras(intent, "KEY_ACTION_LOGIN")) {
            errMsg = intent.getStringExtra("KEY_ACTION_LOGIN");
        }
        ToastUtils.show(TextUtils.isEmpty(errMsg) ? getString(R.string.login_fail) : errMsg);
        // Goes to the login screen and closes this one, because the password has already changed
        // and the stored session could not be renewed.
        startActivity(new Intent(AlterPasswordActivity.this, LoginActivity.class));
        finish();
    }

    /**
     * @param intent 登陆成功
     */
    public final void finishAfterLogin(Intent intent) {
        // Successful re-login needs nothing more than closing this screen.
        finish();
    }

    /**
     * @param intent 修改密码失败
     */
    public final void showAlterPwdFailure(Intent intent) {
        WaitDialog.getInstance().dismiss();
        String errMsg = null;
        if (IntentUtils.hasExtras(intent, "KEY_ALTER_PWD")) {
            errMsg = intent.getStringExtra("KEY_ALTER_PWD");
        }
        // Falls back to the generic failure text when the KEY_ALTER_PWD extra is missing or empty.
        // The activity stays open so the user can edit and retry.
        errMsg = TextUtils.isEmpty(errMsg) ? getString(R.string.toast_alter_password_fail) : errMsg;
        DialogHelper.getInstance().showWithPositiveText(errMsg, "");
    }

    @Override
    public void onNegativeClick(int which) {
    }

    @Override
    public void onPositiveClick(int which) {
        // 1 is the value passed with the success dialog in showAlterPwdSuccess. Cancelling the
        // pending runnable first keeps the delayed login from firing a second time.
        if (which == 1) {
            loginHandler.removeCallbacksAndMessages(null);
            loginWithNewPassword();
        }
    }

    public final void showAlterPwdSuccess(Intent intent) {
        WaitDialog.getInstance().dismiss();
        String message = getString(R.string.alter_pwd_success);

        DialogHelper.getInstance().showWithPositionAndText(message, 1, "");
        // After 2000 ms the dialog is dismissed and the re-login is sent, unless onPositiveClick
        // has already done so and removed this runnable.
        loginHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                DialogHelper.getInstance().dismiss();
                loginWithNewPassword();
            }
        }, 2000);
    }


    public final void bindDeleteButton(final EditText input, final ImageView btn) {
        input.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trims the text, so a field holding only spaces keeps its clear icon hidden.
                if (input.getText().toString().trim().length() > 0) {
                    btn.setVisibility(View.VISIBLE);
                } else {
                    btn.setVisibility(View.GONE);
                }
            }
        });
    }
}
