/*
 * Drives the login screen. Resource flags decide which inputs appear, and listeners keep the login
 * button, the clear icons and the highlighted rows in step with the input. Pressing login starts
 * an asynchronous chain whose results come back as local broadcasts. When the redirect field is
 * shown, the code is first looked up through loginPresenter.redirect, and loginRequested and
 * redirectResolved then decide whether doLogin runs. Phone login may call createApp first, whose
 * success calls login, whose success leads to authenticate or to MainActivity, while retryCount,
 * shared by the two failure handlers, bounds the createApp retries.
 */
package net.zaltatro.uuwifi.ui.setup;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import app.account.AccountManager;
import app.account.ShopImpl;
import app.model.bean.CountryBean;
import app.log.Logger;
import app.ui.base.BaseActivity;
import app.ui.base.BaseApplication;
import app.util.AppUtils;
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
import net.zaltatro.uuwifi.bean.RedirectBean;
import net.zaltatro.uuwifi.ui.MainActivity;
import net.zaltatro.uuwifi.ui.activity.HelpActivity;

/**
 * The activity is its own click, text, focus and spinner listener, so each callback must tell
 * which view fired: by id in onClick, by focus in afterTextChanged.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener, TextWatcher, View.OnFocusChangeListener, AdapterView.OnItemSelectedListener {

    @ViewInject(R.id.iv_left)
    public ImageView backButton;
    @ViewInject(R.id.tv_title)
    public TextView titleText;
    @ViewInject(R.id.tv_company_name)
    public TextView companyNameText;
    @ViewInject(R.id.ll_redirect)
    public LinearLayout redirectLayout;
    @ViewInject(R.id.et_redirect)
    public EditText redirectEdit;
    @ViewInject(R.id.iv_redirect)
    public ImageView redirectClearIcon;
    @ViewInject(R.id.ll_login_phonenumber)
    public LinearLayout phoneLayout;
    @ViewInject(R.id.et_login_phonenumber)
    public EditText phoneEdit;
    @ViewInject(R.id.iv_actvity_login_phonenumber_deleteall)
    public ImageView phoneClearIcon;
    @ViewInject(R.id.ll_country_container)
    public LinearLayout countryContainer;
    @ViewInject(R.id.tv_country_selected)
    public TextView countryText;
    @ViewInject(R.id.ll_login_pwd)
    public LinearLayout pwdLayout;
    @ViewInject(R.id.et_login_pwd)
    public EditText pwdEdit;
    @ViewInject(R.id.iv_actvity_login_pwd_deleteall)
    public ImageView pwdClearIcon;
    @ViewInject(R.id.ll_service_privacy)
    public LinearLayout servicePrivacyLayout;
    @ViewInject(R.id.tv_register_attendant_detail)
    public TextView termsDetailText;
    @ViewInject(R.id.iv_register_agreeprotocol)
    public ImageView agreeProtocolIcon;

    @ViewInject(R.id.bt_login_contain)
    public Button loginButton;
    @ViewInject(R.id.tv_register)
    public TextView registerText;
    @ViewInject(R.id.tv_login_help)
    public TextView helpText;
    @ViewInject(R.id.tv_forget_pwd)
    public TextView forgetPwdText;
    @ViewInject(R.id.ll_login_type)
    public LinearLayout loginTypeLayout;
    @ViewInject(R.id.spinner_login)
    public Spinner loginTypeSpinner;

    @ViewInject(R.id.iv_type)
    public ImageView typeIcon;

    @ViewInject(R.id.ll_phone_type)
    public LinearLayout phoneTypeLayout;

    public boolean isDomesticNumber = true; // 手机号是否为国内号码
    public AlertDialog protocolDialog; // 服务条款

    public boolean agreeProtocol = true; // 同意条款
    /**
     * Counts createApp retries after an app-not-exist reply. It is shared by onLoginFail and
     * onCreateAppFail, and is reset to 0 on login success, on create success and on a final
     * failure.
     */
    public int retryCount;

    /**
     * True once a redirect lookup returned a non-null RedirectBean. An edit of the focused
     * redirect field or a redirect failure sets it back to false, so the next login press looks
     * the code up again.
     */
    public boolean redirectResolved = false;
    /**
     * Set by the login button and cleared by both redirect handlers. A redirect result only goes
     * on into doLogin or shows an error dialog when the lookup came from a press, not from typing.
     */
    public boolean loginRequested = false;
    public AccountManager loginPresenter;
    public ShopImpl shopPresenter;

    /**
     * Handles every result broadcast of the login chain; it is registered only while the activity
     * is resumed.
     */
    public BroadcastReceiver actionReceiver = new LoginActionReceiver();
    /**
     * Starts at 86 and changes only through applyCountry. loginWithPhone prefixes it to the phone
     * and also sends it as a string.
     */
    public int countryCode = 86;
    /**
     * These three are set by loginWithPhone and showRedirectCompany and read again by
     * onCreateAppSuccess and onLoginSuccess, because the later steps of the chain receive no
     * credentials in their broadcasts.
     */
    public String fullPhoneNumber = null;
    public String encryptedPwd = null;
    public String companyName = null;

    @Override
    public void initData() {
        backButton.setOnClickListener(this);
        registerText.setOnClickListener(this);
        helpText.setOnClickListener(this);
        forgetPwdText.setOnClickListener(this);
        loginTypeSpinner.setOnItemSelectedListener(this);
        agreeProtocolIcon.setOnClickListener(this);
        termsDetailText.setOnClickListener(this);

        loginButton.setOnClickListener(this);
        phoneClearIcon.setOnClickListener(this);
        pwdClearIcon.setOnClickListener(this);
        redirectClearIcon.setOnClickListener(this);
        countryContainer.setOnClickListener(this);

        redirectEdit.setOnFocusChangeListener(this);
        phoneEdit.setOnFocusChangeListener(this);
        pwdEdit.setOnFocusChangeListener(this);
        redirectEdit.addTextChangedListener(this);
        phoneEdit.addTextChangedListener(this);
        pwdEdit.addTextChangedListener(this);
    }

    @Override
    public void initViewState() {
        titleText.setText(R.string.login);

        // Flags are applied in sequence, and later checks override earlier ones. With the redirect
        // flag on, the country row hidden here is shown again if the country flag is true, and the
        // company name's visibility set here is replaced at the company-name check.
        if (getResources().getBoolean(R.bool.login_ui_redirect_url)) {
            companyNameText.setVisibility(View.VISIBLE);
            redirectLayout.setVisibility(View.VISIBLE);
            countryContainer.setVisibility(View.GONE);
            redirectEdit.requestFocus();
            redirectLayout.setSelected(true);
        } else {
            companyNameText.setVisibility(View.INVISIBLE);
            redirectLayout.setVisibility(View.GONE);
            countryContainer.setVisibility(View.VISIBLE);
            phoneEdit.requestFocus();
            phoneLayout.setSelected(true);
        }

        if (getResources().getBoolean(R.bool.login_fun_selected_country)) {
            countryContainer.setVisibility(View.VISIBLE);
        } else {
            countryContainer.setVisibility(View.GONE);
        }

        if (getResources().getBoolean(R.bool.app_fun_phone)) {
            countryContainer.setEnabled(true);
        } else {
            countryContainer.setEnabled(false);
        }

        if (getResources().getBoolean(R.bool.login_ui_company_name)) {
            companyNameText.setVisibility(View.VISIBLE);
        } else {
            companyNameText.setVisibility(View.GONE);
        }

        if (getResources().getBoolean(R.bool.app_fun_register)) {
            registerText.setVisibility(View.VISIBLE);
            forgetPwdText.setVisibility(View.VISIBLE);
        } else {
            registerText.setVisibility(View.GONE);
            forgetPwdText.setVisibility(View.GONE);
        }

        if (getResources().getBoolean(R.bool.app_ui_service_term)) {
            servicePrivacyLayout.setVisibility(View.VISIBLE);
        } else {
            servicePrivacyLayout.setVisibility(View.GONE);
        }

        if (getResources().getBoolean(R.bool.help_fun_url_from_web)) {
            helpText.setVisibility(View.GONE);
        } else {
            helpText.setVisibility(View.VISIBLE);
        }

        if (getResources().getBoolean(R.bool.login_fun_wx_login)) {
            loginTypeLayout.setVisibility(View.VISIBLE);
        } else {
            loginTypeLayout.setVisibility(View.GONE);
            phoneTypeLayout.setVisibility(View.VISIBLE);
        }

        if (getResources().getBoolean(R.bool.app_fun_test)) {
            redirectEdit.setText("8888");
        }

        // Starts disabled; updateLoginButton or a spinner change enables it.
        loginButton.setEnabled(false);

        pwdEdit.setTypeface(Typeface.DEFAULT);
        pwdEdit.setTransformationMethod(new PasswordTransformationMethod());

        // This local variable shadows the agreeProtocol field. It holds only the saved answer to
        // the first-run dialog, while the field tracks the checkbox.
        boolean agreeProtocol = PreferenceUtil.getBoolean2("is_agree_protocol", false);
        // The dialog appears until the user agrees once. Because it cannot be cancelled, the user
        // must either agree, which saves the flag, or decline, which closes the activity.
        if (getResources().getBoolean(R.bool.account_ui_protocol_dialog) && !agreeProtocol) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setPositiveButton(getString(R.string.agree), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    PreferenceUtil.putBoolean2("is_agree_protocol", true);
                }
            });

            builder.setNegativeButton(getString(R.string.donot_use_yet), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    LoginActivity.this.finish();
                }
            });

            protocolDialog = builder.create();
            protocolDialog.setTitle(getString(R.string.actvity_login_protocol_title));
            SpannableString messageSS = new SpannableString(getString(R.string.actvity_login_protocol));
            // The link covers characters 109 to 120 of the string resource. Every translation of
            // that text must therefore be at least 120 characters long or setSpan throws, and the
            // link text must sit at those positions.
            messageSS.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    startActivity(new Intent(LoginActivity.this, TermsOfServiceActivity.class));
                }
            }, 109, 120, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            TextView messageText = new TextView(this);
            messageText.setText(messageSS);
            messageText.setPadding(65, 5, 35, 5);
            // LinkMovementMethod is what makes the ClickableSpan react to taps.
            messageText.setMovementMethod(LinkMovementMethod.getInstance());
            protocolDialog.setView(messageText);
            protocolDialog.setCancelable(false);
            protocolDialog.show();
        }
    }

    public final void applyCountry(CountryBean bean) {
        // Code 86 counts as domestic, which switches updateLoginButton to the 11-character rule.
        // Re-running it right away applies the new rule to the phone already typed.
        countryText.setText(bean.getName());
        countryCode = bean.getCode();
        isDomesticNumber = bean.getCode() == 86;
        updateLoginButton();
    }

    public final void setAgreeProtocol(boolean agreeProtocol) {
        this.agreeProtocol = agreeProtocol;
        agreeProtocolIcon.setImageResource(this.agreeProtocol ? R.drawable.icon_common_square_selected : R.drawable.icon_common_square_unselected);
    }

    /**
     * Used by updateFocusStates to reset all rows before the focused one is marked.
     */
    public final void clearSelectedStates() {
        redirectLayout.setSelected(false);
        phoneLayout.setSelected(false);
        pwdLayout.setSelected(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                // Same behaviour as onBackPressed: when login must come first, leaving this screen
                // exits the whole app.
                if (getResources().getBoolean(R.bool.app_fun_login_first)) {
                    finish();
                    BaseApplication.exitApp();
                } else {
                    finish();
                }
                break;
            case R.id.iv_actvity_login_phonenumber_deleteall:
                phoneEdit.setText("");
                break;
            case R.id.iv_actvity_login_pwd_deleteall:
                pwdEdit.setText("");
                break;
            case R.id.ll_country_container:
                openCountryPicker();
                break;
            case R.id.bt_login_contain:
                // Marking the press lets the redirect handlers go on into doLogin. Without it, a
                // resolved lookup would only show the company name.
                loginRequested = true;
                // An unresolved redirect code is looked up first and login waits for
                // ACTION_REDIRECT_SUCCESS. If typing already resolved the code, login starts at
                // once.
                if (getResources().getBoolean(R.bool.login_ui_redirect_url) && !redirectResolved) {
                    WaitDialog.getInstance().showDefault();
                    String redirect = redirectEdit.getText().toString().trim();
                    loginPresenter.redirect(redirect);
                } else {
                    doLogin();
                }
                break;
            case R.id.tv_register:
                // openRegister also finishes this screen.
                openRegister(RegisterActivity.RegisterType.TYPE_REGISTER.toString());
                break;
            case R.id.tv_forget_pwd:
                openRegister(RegisterActivity.RegisterType.TYPE_FORGET_PWD.toString());
                break;
            case R.id.tv_login_help:
                startActivity(new Intent(this, HelpActivity.class));
                break;
            case R.id.iv_register_agreeprotocol:
                setAgreeProtocol(!agreeProtocol);
                break;
            case R.id.tv_register_attendant_detail:
                startActivity(new Intent(LoginActivity.this, TermsOfServiceActivity.class));
                break;
            case R.id.iv_redirect:
                this.redirectEdit.setText("");
                break;
        }
    }

    @Override
    public void onBackPressed() {
        if (getResources().getBoolean(R.bool.app_fun_login_first)) {
            finish();
            BaseApplication.exitApp();
        } else {
            finish();
        }
    }

    @Override
    public void onLeftFling() {
        super.onLeftFling();
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only between onResume and onPause, so results broadcast while another screen
        // is in front are not handled by this activity.
        LocalBroadcastManager.getInstance(this).registerReceiver(actionReceiver,
                IntentUtils.createIntentFilter("ACTION_LOGIN_SUCCESS", "ACTION_LOGIN_FAIL", "ACTION_CREATE_APP_SUCCESS",
                        "ACTION_CREATE_APP_FAIL", "ACTION_REDIRECT_FAIL", "ACTION_REDIRECT_SUCCESS",
                        "ACTION_AUTH_SUCCESS", "ACTION_AUTH_FAIL"));
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(actionReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (actionReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(actionReceiver);
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Both updates read isFocused, so they reflect the field that has just gained focus.
        updateFocusStates();
        updateClearIcons();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is WeChat login, which needs no phone, so the button is enabled at once.
        // Position 1 disables it until the phone length check passes.
        if (position == 0) {
            typeIcon.setImageResource(R.drawable.icon_common_login_wx);
            phoneTypeLayout.setVisibility(View.GONE);
            registerText.setVisibility(View.GONE);
            forgetPwdText.setVisibility(View.GONE);
            loginButton.setEnabled(true);
        } else if (position == 1) {
            typeIcon.setImageResource(R.drawable.icon_common_login_phone);
            phoneTypeLayout.setVisibility(View.VISIBLE);
            loginButton.setEnabled(false);
            // The register and forgot-password links return only if the register flag allows them,
            // as in initViewState.
            if (getResources().getBoolean(R.bool.app_fun_register)) {
                registerText.setVisibility(View.VISIBLE);
                forgetPwdText.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs for all three edits, so typing a password also re-checks the button and the icons.
        updateLoginButton();
        updateClearIcons();
        // Only edits made while the redirect field has focus count. Every change with 4 or more
        // trimmed characters sends a new lookup: typing 12345 sends one for 1234 and another for
        // 12345. Shorter text sends none but still clears redirectResolved.
        if (redirectEdit.isFocused()) {
            redirectResolved = false;
            if (getResources().getBoolean(R.bool.login_ui_redirect_url)) {
                String redirect = redirectEdit.getText().toString().trim();
                int length = redirect.length();
                if (length >= 4) {
                    loginPresenter.redirect(redirect);
                }

            }
        }
    }

    /**
     * Passes the phone text untrimmed, and only when it is non-empty, then finishes this screen.
     */
    public final void openRegister(String registerType) {
        Intent intent = new Intent(this, RegisterActivity.class);
        intent.putExtra("register_or_forgetpwd_type", registerType);

        String phone = phoneEdit.getText().toString();

        if (!TextUtils.isEmpty(phone)) {
            intent.putExtra("register_or_forgetpwd_phone", phone);
        }

        startActivity(intent);
        finish();
    }

    public final void openCountryPicker() {
        // Request code 1001 is the one onActivityResult checks.
        Intent getCountry = new Intent(this, CountriesListActivity.class);
        startActivityForResult(getCountry, 1001);
    }

    /**
     * Only the trimmed phone length is checked; the password is left to loginWithPhone. A domestic
     * number needs exactly 11 characters and any other needs more than 5, so 12345 is rejected and
     * 123456 accepted.
     */
    public final void updateLoginButton() {
        String phone = phoneEdit.getText().toString().trim();

        if (isDomesticNumber) {
            if (phone.length() == 11) {
                loginButton.setEnabled(true);
            } else {
                loginButton.setEnabled(false);
            }
        } else {
            if (phone.length() > 5) {
                loginButton.setEnabled(true);
            } else {
                loginButton.setEnabled(false);
            }
        }
    }

    /**
     * A clear icon shows only for the focused field, and only when its trimmed text is non-empty.
     */
    public final void updateClearIcons() {
        if (redirectEdit.isFocused() && redirectEdit.getText().toString().trim().length() > 0) {
            redirectClearIcon.setVisibility(View.VISIBLE);
        } else {
            redirectClearIcon.setVisibility(View.GONE);
        }
        if (phoneEdit.isFocused() && phoneEdit.getText().toString().trim().length() > 0) {
            phoneClearIcon.setVisibility(View.VISIBLE);
        } else {
            phoneClearIcon.setVisibility(View.GONE);
        }
        if (pwdEdit.isFocused() && pwdEdit.getText().toString().trim().length() > 0) {
            pwdClearIcon.setVisibility(View.VISIBLE);
        } else {
            pwdClearIcon.setVisibility(View.GONE);
        }
    }

    public final void updateFocusStates() {
        // Clearing all rows first leaves at most one row selected: the focused one.
        clearSelectedStates();

        if (redirectEdit.isFocused()) {
            redirectLayout.setSelected(true);
        }
        if (phoneEdit.isFocused()) {
            phoneLayout.setSelected(true);
        }
        if (pwdEdit.isFocused()) {
            pwdLayout.setSelected(true);
        }
    }

    public class LoginActionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The cases must match the actions in the filter registered in onResume; any other
            // action is ignored.
            switch (intent.getAction()) {
                case "ACTION_LOGIN_SUCCESS":
                    onLoginSuccess(intent);
                    break;

                case "ACTION_LOGIN_FAIL":
                    onLoginFail(intent);
                    break;

                case "ACTION_CREATE_APP_SUCCESS":
                    onCreateAppSuccess(intent);
                    break;

                case "ACTION_CREATE_APP_FAIL":
                    onCreateAppFail(intent);
                    break;

                case "ACTION_REDIRECT_FAIL":
                    onRedirectFail(intent);
                    break;

                case "ACTION_REDIRECT_SUCCESS":
                    onRedirectSuccess(intent);
                    break;

                case "ACTION_AUTH_FAIL":
                    onAuthFail(intent);
                    break;

                case "ACTION_AUTH_SUCCESS":
                    onAuthSuccess(intent);
                    break;
            }
        }
    }

    public final void onRedirectSuccess(Intent intent) {
        // A null bean hides the company name and stops login, even after a press. Both redirect
        // handlers end by clearing loginRequested, so one press leads to at most one login from
        // this path.
        WaitDialog.getInstance().dismiss();
        if (IntentUtils.hasExtras(intent, "KEY_ACTION_REDIRECT")) {
            RedirectBean redirectBean = intent.getParcelableExtra("KEY_ACTION_REDIRECT");
            showRedirectCompany(redirectBean);

            if (redirectBean != null) {
                redirectResolved = true;
                if (loginRequested) {
                    doLogin();
                }
            } else {
                redirectResolved = false;
            }
        }

        if (loginRequested) {
            loginRequested = false;
        }
    }

    public final void onRedirectFail(Intent intent) {
        // Every failure reason is logged, but a dialog appears only for a lookup started by the
        // login button; a lookup from typing fails silently.
        WaitDialog.getInstance().dismiss();
        redirectResolved = false;

        if (IntentUtils.hasExtras(intent, "KEY_ACTION_REDIRECT")) {
            String msg = intent.getStringExtra("KEY_ACTION_REDIRECT");

            Logger.getInstance().error("login redirect fail reason:" + msg);

            // An empty reason falls back to the generic redirect-failure text.
            if (TextUtils.isEmpty(msg)) {
                msg = getString(R.string.request_redirect_url_fail);
            }

            if (loginRequested) {
                DialogHelper.getInstance().showWithPositiveText(msg, "");
            }
        }

        if (loginRequested) {
            loginRequested = false;
        }
    }

    public final void onLoginSuccess(Intent intent) {
        retryCount = 0;
        // With auth-after-login on, the wait dialog stays up and authenticate reuses the stored
        // credentials and the raw company name. Otherwise the screen goes straight to
        // MainActivity.
        if (getResources().getBoolean(R.bool.login_fun_auth_after_login)) {
            loginPresenter.authenticate(fullPhoneNumber, encryptedPwd, String.valueOf(countryCode), companyName, AppUtils.getAppName());
        } else {
            WaitDialog.getInstance().dismiss();
            startActivity(new Intent(LoginActivity.this, MainActivity.class));
            finish();
        }
    }

    public final void onLoginFail(Intent intent) {
        // An app-not-exist reply calls createApp instead of showing an error, up to 5 times.
        // retryCount goes from 0 to 5 over five retries, and the sixth such failure falls through,
        // resets the count and shows a dialog.
        if (IntentUtils.hasExtras(intent, "KEY_ACTION_LOGIN")) {
            String msg = intent.getStringExtra("KEY_ACTION_LOGIN");

            Logger.getInstance().error("login app fail reason:" + msg);

            if (getString(R.string.code_message_app_not_exist).equals(msg)) {
                if (retryCount < 5) {
                    retryCount++;
                    loginPresenter.createApp();
                    return;
                }
            }

            retryCount = 0;
            WaitDialog.getInstance().dismiss();
            // The substring checks run in order, so a message containing both 121 and 122 takes
            // the first branch. 121 clears phone and password, 122 clears only the password, and
            // 401 keeps both.
            if (msg.contains("121")) {
                phoneEdit.setText("");
                pwdEdit.setText("");
                DialogHelper.getInstance().showWithPositiveText(getString(R.string.actvity_login_tip121), "");
            } else if (msg.contains("122")) {
                pwdEdit.setText("");
                DialogHelper.getInstance().showWithPositiveText(getString(R.string.actvity_login_tip122), "");
            } else if (msg.contains("401")) {
                DialogHelper.getInstance().showWithPositiveText(getString(R.string.activity_login_tip124), "");
            } else if (!TextUtils.isEmpty(msg)) {
                DialogHelper.getInstance().showWithPositiveText(msg, "");
            } else {
                String errMsg = getString(R.string.fail_to_login_try_again);
                DialogHelper.getInstance().showWithPositiveText(errMsg, "");
            }
        }
    }

    public final void onAuthSuccess(Intent intent) {
        // Final step of the auth-after-login path; it finishes this screen so back does not return
        // to login.
        WaitDialog.getInstance().dismiss();
        startActivity(new Intent(LoginActivity.this, MainActivity.class));
        finish();
    }

    public final void onAuthFail(Intent intent) {
        // The dialog is shown only when the auth extra is present; an empty message uses the
        // generic auth-failure text.
        WaitDialog.getInstance().dismiss();

        if (IntentUtils.hasExtras(intent, "KEY_ACTION_AUTH")) {
            String msg = intent.getStringExtra("KEY_ACTION_AUTH");

            Logger.getInstance().error("login auth fail reason:" + msg);

            if (TextUtils.isEmpty(msg)) {
                msg = getString(R.string.auth_fail);
            }

            DialogHelper.getInstance().showWithPositiveText(msg, "");
        }
    }

    public final void onCreateAppSuccess(Intent intent) {
        // Resumes the chain with the credentials stored by loginWithPhone, always through the
        // newer login call, whatever the shop or old-interface flags say.
        retryCount = 0;
        loginPresenter.login(fullPhoneNumber, encryptedPwd, String.valueOf(countryCode), true);
    }

    public final void onCreateAppFail(Intent intent) {
        // Unlike onLoginFail, a missing extra leaves msg null. That skips the retry and falls
        // through to the registration-failure text.
        String msg = null;
        if (IntentUtils.hasExtras(intent, "KEY_CREATE_APP")) {
            msg = intent.getStringExtra("KEY_CREATE_APP");

            Logger.getInstance().error("login app fail reason:" + msg);
        }

        if (getString(R.string.code_message_app_not_exist).equals(msg)) {
            if (retryCount < 5) {
                retryCount++;
                loginPresenter.createApp();
                return;
            }
        }

        WaitDialog.getInstance().dismiss();

        if (TextUtils.isEmpty(msg)) {
            msg = getString(R.string.fail_to_register);
        }

        retryCount = 0;
        DialogHelper.getInstance().showWithPositiveText(msg, "");
    }

    public final void showRedirectCompany(RedirectBean bean) {
        // A null bean leaves companyName as it was and only hides the label.
        if (bean == null) {
            this.companyNameText.setVisibility(View.INVISIBLE);
            return;
        }

        // The field keeps the company value as received, and authenticate later sends it as is.
        // Only the displayed copy below is URL-decoded, and that local variable shadows the field.
        companyName = bean.getCompany();

        this.companyNameText.setVisibility(View.VISIBLE);

        String companyName = Uri.decode(bean.getCompany());
        this.companyNameText.setText(companyName);
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        // The broadcast handlers and click paths call these presenters without null checks, so
        // they must exist before any login action.
        loginPresenter = new AccountManager();
        shopPresenter = new ShopImpl();

        String[] mLoginList = getResources().getStringArray(R.array.spinner_login_type);
        ArrayAdapter adapter_login_type = new ArrayAdapter(this, R.layout.item_spinner_textview, mLoginList);
        adapter_login_type.setDropDownViewResource(R.layout.item_spinner_textview);
        loginTypeSpinner.setAdapter(adapter_login_type);
        // The spinner starts on the first entry, the WeChat option in onItemSelected.
        loginTypeSpinner.setSelection(0);
    }

    @Override
    public void setUpContentView(Bundle savedInstanceState) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            StatusBarUtils.setStatusColor(this, getResources().getColor(R.color.colorTitleColor));
        }

        setContentView(R.layout.activity_login);

        // Injection must follow setContentView, because it fills the @ViewInject fields from this
        // layout; until then those fields are null.
        x.view().inject(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the country picker's request is handled. A result without a CountryBean extra
        // leaves the current country and button state unchanged.
        if (requestCode == 1001) {
            CountryBean country = null;

            if (IntentUtils.hasExtras(data, "extra_country_bean")) {
                country = (CountryBean) data.getSerializableExtra("extra_country_bean");
            }

            if (country != null) {
                applyCountry(country);
            }
        }
    }

    /**
     * 登录处理
     */
    public final void doLogin() {
        // Without the WeChat flag, the spinner row is hidden and phone login is the only path.
        // With it, the spinner position picks the path.
        if (!getResources().getBoolean(R.bool.login_fun_wx_login)) {
            loginWithPhone();
            return;
        }
        int position = loginTypeSpinner.getSelectedItemPosition();
        Logger.getInstance().debugTagged("BaseActivity", "spinner selected position -> " + position);

        if (position == 0) {
            loginWithWechat();
        } else {
            loginWithPhone();
        }
    }

    public final void loginWithPhone() {
        // The checks run in order (country, phone, password, protocol), and each failure shows a
        // toast and returns before the wait dialog appears.
        if (countryCode == -1) {
            ToastUtils.show(this, R.string.activity_help_forgetpwd_tip2, Toast.LENGTH_SHORT);
            return;
        }

        String phone = phoneEdit.getText().toString().trim();

        if (TextUtils.isEmpty(phone)) {
            String errorInfo = getResources().getString(R.string.actvity_login_phoneerror);
            Toast.makeText(getApplicationContext(), errorInfo, Toast.LENGTH_SHORT).show();
            return;
        }

        String pwd = pwdEdit.getText().toString().trim();

        if (TextUtils.isEmpty(pwd)) {
            ToastUtils.show(this, R.string.actvity_login_pwderror, Toast.LENGTH_SHORT);
            return;
        }

        if (!agreeProtocol) {
            ToastUtils.show(this, R.string.actvity_login_service, Toast.LENGTH_SHORT);
            return;
        }

        WaitDialog.getInstance().showDefault();
        // The country code is prefixed as digits with no separator, so 86 and 12345678901 give
        // 8612345678901. The password is trimmed before MD5 hashing, so surrounding spaces are not
        // part of the hash.
        fullPhoneNumber = countryCode + phone;
        encryptedPwd = Md5Utils.md5(pwd);

        // createApp runs first while the is_first_create preference is not 1 and the init flag is
        // set; its success broadcast then calls login. Otherwise the shop login and the old
        // interface send the bare phone, while the newer login sends fullPhoneNumber.
        if (PreferenceUtil.getInt2("is_first_create", 0) != 1 && getResources().getBoolean(R.bool.app_fun_init)) {
            loginPresenter.createApp();
        } else {
            if (getResources().getBoolean(R.bool.app_fun_shop)){
                shopPresenter.login(phone,encryptedPwd,String.valueOf(countryCode));
            }else {
                if (!getResources().getBoolean(R.bool.login_fun_use_old_interface)) {
                    loginPresenter.login(fullPhoneNumber, encryptedPwd, String.valueOf(countryCode), true);
                } else {
                    loginPresenter.loginOld(phone, encryptedPwd, String.valueOf(countryCode), true);
                }
            }

        }
    }

    public final void loginWithWechat() {
        // WeChat login checks only the protocol checkbox and shows no wait dialog here.
        if (!agreeProtocol) {
            ToastUtils.show(this, R.string.actvity_login_service, Toast.LENGTH_SHORT);
            return;
        }

        app.api.AppUtils.loginWithWeChat(this);
    }

}
