/*
 * Runs a screen for registering or recovering a password by phone number. It collects the number,
 * an optional country code and an optional parent id, validates them, asks for confirmation in a
 * dialog, and then sends the request through either the account or the shop component. Intent
 * extras choose the mode and prefill the phone, and resource booleans turn the country picker, the
 * parent row and an app-creation step on or off. The outcomes of app creation and registration
 * come back as local broadcasts. These broadcasts chain back into submitRegistration or open
 * VerificationActivity, and the phone, ccode, parentId and isMainlandChina fields carry the state
 * between these asynchronous steps.
 */
package net.zaltatro.uuwifi.ui.setup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.log.Logger;
import app.model.bean.CountryBean;
import app.ui.base.BaseActivity;
import app.util.DialogHelper;
import app.util.IntentUtils;
import app.util.PreferenceUtil;
import app.util.StatusBarUtils;
import app.util.ToastUtils;
import app.util.WaitDialog;
import app.api.AppManager;
import app.account.AccountManager;
import app.account.ShopImpl;

import org.xutils.x;
import org.xutils.view.annotation.ViewInject;

import net.zaltatro.shanyu.R;
import net.zaltatro.uuwifi.ui.activity.HelpActivity;

/**
 * The activity is itself the click, text and focus listener for every input wired up in initData,
 * so every handler here is shared by several views and switches on the view id or re-checks both
 * fields.
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener,TextWatcher, View.OnFocusChangeListener {

    @ViewInject(R.id.iv_left)
    public ImageView ivLeft;
    @ViewInject(R.id.tv_title)
    public TextView tvTitle;
    @ViewInject(R.id.ll_country_container)
    public LinearLayout llCountryContainer;
    @ViewInject(R.id.tv_country_selected)
    public TextView tvCountrySelected;
    @ViewInject(R.id.ll_phone)
    public LinearLayout llPhone;
    @ViewInject(R.id.et_phone)
    public EditText etPhone;
    @ViewInject(R.id.iv_phone)
    public ImageView ivPhone;
    @ViewInject(R.id.ll_parent_num)
    public LinearLayout llParentNum;
    @ViewInject(R.id.ll_parent)
    public LinearLayout llParent;
    @ViewInject(R.id.et_parent)
    public EditText etParent;
    @ViewInject(R.id.iv_parent)
    public ImageView ivParent;
    @ViewInject(R.id.tv_register_attendant_detail)
    public TextView tvAttendantDetail;
    @ViewInject(R.id.iv_register_agreeprotocol)
    public ImageView ivAgreeProtocol;
    @ViewInject(R.id.bt_register_next)
    public Button btNext;
    @ViewInject(R.id.tv_register_login)
    public TextView tvLogin;
    @ViewInject(R.id.tv_register_topic)
    public TextView tvTopic;
    @ViewInject(R.id.iv_scan)
    public ImageView ivScan;

    /**
     * The string values, not the constant names, are compared with the
     * "register_or_forgetpwd_type" extra in initViews, which is why toString returns t.
     */
    public enum RegisterType {
        //忘记密码和注册
        TYPE_FORGET_PWD("pwd"), TYPE_REGISTER("register");

        public String t = "";

        RegisterType(String t) {
            this.t = t;
        }

        public String toString() {
            return t;
        }
    }

    /**
     * Copied from the field only in submitRegistration, so it and parentId hold exactly what the
     * confirm dialog showed and what the later request and VerificationActivity receive.
     */
    public String phone = "";
    /**
     * Defaults to 86 and changes only through applyCountry; submitRegistration refuses to continue
     * while it is -1.
     */
    public int ccode = 86;
    public String parentId = "";
    //是否勾选我已同意协议
    public boolean agreeProtocol = true;

    public AccountManager accountManager;
    public ShopImpl shopPresenter;

    //中国大陆
    public boolean isMainlandChina = true;

    /**
     * Counts automatic createApp retries made by onRegisterAppFail; it is reset to 0 on register
     * success or on the final reported failure.
     */
    public int verifyFailCount;

    /**
     * Created once and reused: registered in every onResume and unregistered in onPause.
     */
    public BroadcastReceiver actionReceiver = new RegisterReceiver();

    @Override
    public void setUpContentView(Bundle arguments) {
        // The status bar colour is applied only on API 21 and above; older devices keep the
        // default.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            StatusBarUtils.setColor(this, getResources().getColor(R.color.colorTitleColor));
        }

        setContentView(R.layout.activity_resister);

        // Fills every @ViewInject field from the layout just set; it must follow setContentView,
        // and no view field may be used before it.
        x.view().inject(this);
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        //意图处理
        Intent intent = getIntent();
        // In forget-password mode the parent row is hidden; in register mode it is shown only if
        // login_ui_parent allows it. An empty or unknown type leaves the title and the row as they
        // are.
        if (IntentUtils.hasExtras(intent, "register_or_forgetpwd_type")) {
            String type = intent.getStringExtra("register_or_forgetpwd_type");

            if (!TextUtils.isEmpty(type)) {
                if (type.equals(RegisterType.TYPE_FORGET_PWD.toString())) {
                    tvTitle.setText(R.string.retrieve_password);
                    llParentNum.setVisibility(View.GONE);
                } else if (type.equals(RegisterType.TYPE_REGISTER.toString())) {
                    tvTitle.setText(R.string.register);
                    if (getResources().getBoolean(R.bool.login_ui_parent)) {
                        llParentNum.setVisibility(View.VISIBLE);
                    }
                }

            }
        }

        if (IntentUtils.hasExtras(intent, "register_or_forgetpwd_phone")) {
            String phone = intent.getStringExtra("register_or_forgetpwd_phone");

            if (!TextUtils.isEmpty(phone)) {
                // Places the cursor after the prefilled number and evaluates the next button
                // directly, whether or not the text watcher is attached yet.
                etPhone.setText(phone);
                etPhone.setSelection(phone.length());

                updateNextButton();
            }
        }

        accountManager = new AccountManager();
        shopPresenter = new ShopImpl();
    }

    @Override
    public void initViewState() {
        ivLeft.setImageResource(R.drawable.icon_common_back);
        tvTitle.setText(R.string.register);
        // Starts disabled; only updateNextButton enables it once the phone length is acceptable.
        btNext.setEnabled(false);
        //手机号
        if (getResources().getBoolean(R.bool.app_fun_phone)) {
            // app_fun_phone only controls whether the country row reacts to taps; whether it is
            // shown depends separately on login_fun_selected_country below.
            llCountryContainer.setEnabled(true);
        } else {
            llCountryContainer.setEnabled(false);
        }
        //家长号
        if (getResources().getBoolean(R.bool.login_ui_parent)) {
            llParentNum.setVisibility(View.VISIBLE);
        } else {
            llParentNum.setVisibility(View.GONE);
        }
        //国家列表
        if (getResources().getBoolean(R.bool.login_fun_selected_country)) {
            llCountryContainer.setVisibility(View.VISIBLE);
        } else {
            llCountryContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void initData() {
        ivLeft.setOnClickListener(this);
        tvAttendantDetail.setOnClickListener(this);
        tvTopic.setOnClickListener(this);
        tvLogin.setOnClickListener(this);
        btNext.setOnClickListener(this);
        ivPhone.setOnClickListener(this);
        ivScan.setOnClickListener(this);
        ivAgreeProtocol.setOnClickListener(this);
        llCountryContainer.setOnClickListener(this);
        // Both edit texts share the same focus and text handlers; those handlers re-check both
        // fields, so it does not matter which one fired.
        etPhone.setOnFocusChangeListener(this);
        etParent.setOnFocusChangeListener(this);
        etPhone.addTextChangedListener(this);
        etParent.addTextChangedListener(this);
    }

    /**
     * Because the receiver is registered here and removed in onPause, create or register results
     * broadcast while another activity covers this one are not delivered.
     */
    @Override
    public void onResume() {
        super.onResume();

        //注册广播
        android.support.v4.content.LocalBroadcastManager.getInstance(this).registerReceiver(this.actionReceiver,
                IntentUtils.createIntentFilter("ACTION_CREATE_APP_SUCCESS",
                        "ACTION_CREATE_APP_FAIL",
                        "ACTION_REGISTER_APP_SUCCESS",
                        "ACTION_REGISTER_APP_FAIL"));

    }

    @Override
    public void onPause() {
        super.onPause();

        if (this.actionReceiver != null) {
            android.support.v4.content.LocalBroadcastManager.getInstance(this).unregisterReceiver(this.actionReceiver);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // onPause has normally unregistered the receiver already; LocalBroadcastManager ignores
        // removing a receiver it no longer holds.
        if (this.actionReceiver != null) {
            android.support.v4.content.LocalBroadcastManager.getInstance(this).unregisterReceiver(this.actionReceiver);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_country_container:
                openCountryList();
                break;

            case R.id.tv_register_attendant_detail:
                startActivity(new Intent(this, TermsOfServiceActivity.class));
                break;

            case R.id.tv_register_topic:
                startActivity(new Intent(this, HelpActivity.class));
                break;

            // The login link and the back icon both open LoginActivity and finish this screen
            // rather than returning to whatever screen was below it.
            case R.id.tv_register_login:
                startActivity(new Intent(this, LoginActivity.class));
                finish();
                break;

            case R.id.bt_register_next:
                onNextClicked();
                break;

            case R.id.iv_phone:
                etPhone.setText("");
                break;

            case R.id.iv_scan:
                // Request code 1003 matches the onActivityResult branch that writes the scanned
                // "result" extra into the parent field.
                AppManager.getInstance().handleActivity(this, 1003);
                break;

            case R.id.iv_register_agreeprotocol:
                // Only the flag and its icon change; the next button's enabled state does not
                // depend on agreement.
                agreeProtocol = !agreeProtocol;
                this.updateAgreeIcon(agreeProtocol);
                break;

            case R.id.iv_left:
                startActivity(new Intent(this, LoginActivity.class));
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs after every edit of either field, so the clear icons and the next button always
        // reflect the current text.
        this.updateClearIcons();
        this.updateNextButton();
    }

    @Override
    public void onActivityResult(int i, int resultCode, Intent intent) {
        // Code 1002 comes from openCountryList. The result code is not checked, so a cancelled
        // picker without a "extra_country_bean" extra just leaves the country unchanged.
        if (i == 1002) {
            CountryBean item = null;
            if (IntentUtils.hasExtras(intent, "extra_country_bean")) {
                item = (CountryBean) intent.getSerializableExtra("extra_country_bean");
            }

            if (item != null) {
                applyCountry(item);
            }

        } else if (i == 1003) {
            if (IntentUtils.hasExtras(intent, "result")) {
                String result = intent.getStringExtra("result");
                Logger.getInstance().debugTagged("BaseActivity", "scan result -> " + result);
                // Setting the text fires afterTextChanged, which refreshes the clear icons and the
                // next button.
                etParent.setText(result);
            }
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        this.updateFocusState();
        this.updateClearIcons();
    }

    @Override
    public void onPositiveClick(int requestCode) {
        // 1001 is the confirm dialog opened by submitRegistration. With app_fun_shop the shop path
        // receives only the phone, while the account path also gets ccode and parentId; the
        // receiver then handles the ACTION_REGISTER_APP_* outcomes.
        if (requestCode == 1001) {
            WaitDialog.getInstance().showDefault();

            if (getResources().getBoolean(R.bool.app_fun_shop)) {
                this.shopPresenter.requestSms(this.phone);

            } else {
                this.accountManager.registerUser(this.ccode, this.phone, this.parentId);
            }
        }
    }

    @Override
    public void onNegativeClick(int requestCode) {

    }

    public final void openCountryList() {
        Intent intent = new Intent(this, CountriesListActivity.class);
        startActivityForResult(intent, 1002);
    }

    //首先检查需要初始化应用
    public final void onNextClicked() {
        // A stored value of 1 means the app was already created; the default is 0. Otherwise, when
        // app_fun_init is on, createApp runs first, and its ACTION_CREATE_APP_SUCCESS broadcast
        // resumes the flow through onCreateAppSuccess.
        boolean initializedApp = PreferenceUtil.getInt2("is_first_create", 0) == 1;

        if (initializedApp || !getResources().getBoolean(R.bool.app_fun_init)) {
            submitRegistration();
        } else {
            WaitDialog.getInstance().showDefault();
            this.accountManager.createApp();
        }
    }

    public final void submitRegistration() {
        // Checks run in order: country code, agreement, phone, parent id. The first failure shows
        // a toast and returns before any dialog appears.
        if (this.ccode == -1) {
            ToastUtils.show(getString(R.string.activity_help_forgetpwd_tip2));
            return;
        }

        if (!this.agreeProtocol) {
            ToastUtils.show(getString(R.string.actvity_register_net_tip13));
            return;
        }

        this.phone = etPhone.getText().toString().trim();
        if (TextUtils.isEmpty(this.phone)) {
            ToastUtils.show(getString(R.string.activity_register_phonenone));
            return;
        }

        // The parent id is read and required only while its row is visible; otherwise parentId
        // keeps its earlier value, initially empty.
        if (llParentNum.getVisibility() == View.VISIBLE) {
            this.parentId = etParent.getText().toString().trim();
            if (TextUtils.isEmpty(this.parentId)) {
                ToastUtils.show(getString(R.string.empty_parent_id));
                return;
            }
        }

        String account = this.phone;
        String msg;
        // For example, with ccode 86 and phone 12345678901 the dialog shows "+8612345678901";
        // without login_fun_country_code it shows "+12345678901".
        if (getResources().getBoolean(R.bool.login_fun_country_code)) {
            account = this.ccode + "" + this.phone;
        }

        if (this.isMainlandChina) {
            msg = getResources().getString(R.string.actvity_register_dialog_msg1)
                    + "\n+" + account;

        } else {
            msg = getResources().getString(R.string.actvity_register_dialog_msg7)
                    + "\n+" + account;
        }

        DialogHelper.getInstance().showWithPosition(msg, 1001);
    }

    /**
     * Stores the picked code and re-evaluates the next button, because switching between code 86
     * and any other code changes the length rule.
     */
    public final void applyCountry(CountryBean item) {
        this.tvCountrySelected.setText(item.getName());
        this.ccode = item.getCode();
        this.isMainlandChina = item.getCode() == 86;

        this.updateNextButton();
    }

    public final void updateAgreeIcon(boolean agree) {
        this.ivAgreeProtocol.setImageResource(agree ? R.drawable.icon_common_square_selected : R.drawable.icon_common_square_unselected);
    }

    public final void clearSelection() {
        this.llPhone.setSelected(false);
        this.llParent.setSelected(false);
    }

    /**
     * Uses the trimmed text. On the mainland exactly 11 characters enable the button, so 10 or 12
     * disable it; elsewhere more than 5 are needed, so 6 enable it and 5 do not.
     */
    public final void updateNextButton() {
        String phone = this.etPhone.getText().toString().trim();

        //中国手机号码11位数,其他国家可以少一点
        if (this.isMainlandChina) {
            if (phone.length() == 11) {
                btNext.setEnabled(true);
            } else {
                btNext.setEnabled(false);
            }
        } else {
            if (phone.length() > 5) {
                btNext.setEnabled(true);
            } else {
                btNext.setEnabled(false);
            }
        }
    }

    /**
     * Each clear icon shows only while its own field has focus and holds non-blank text;
     * whitespace alone keeps it hidden.
     */
    public final void updateClearIcons() {
        boolean focus = this.etPhone.isFocused();
        if (focus && etPhone.getText().toString().trim().length() > 0) {
            ivPhone.setVisibility(View.VISIBLE);
        } else {
            ivPhone.setVisibility(View.GONE);
        }

        focus = this.etParent.isFocused();
        if (focus && etParent.getText().toString().trim().length() > 0) {
            ivParent.setVisibility(View.VISIBLE);
        } else {
            ivParent.setVisibility(View.GONE);
        }
    }

    /**
     * Clearing both rows first guarantees that only the focused field's row stays highlighted.
     */
    public final void updateFocusState() {
        this.clearSelection();

        if (this.etPhone.isFocused()) {
            this.llPhone.setSelected(true);
        }

        if (this.etParent.isFocused()) {
            this.llParent.setSelected(true);
        }
    }

    /**
     * After the app is created, the full validation and confirm dialog run again from the start,
     * so the user confirms before any request is sent.
     */
    public final void onCreateAppSuccess() {
        WaitDialog.getInstance().dismiss();

        this.submitRegistration();
    }

    public final void onCreateAppFail(Intent intent) {
        WaitDialog.getInstance().dismiss();

        String msg = null;

        // The failure reason comes from the "KEY_CREATE_APP" extra when present; a missing or
        // empty reason falls back to fail_to_register.
        if (IntentUtils.hasExtras(intent, "KEY_CREATE_APP")) {
            msg = intent.getStringExtra("KEY_CREATE_APP");
            Logger.getInstance().error("login app fail reason:" + msg);
        }

        if (TextUtils.isEmpty(msg)) {
            msg = getString(R.string.fail_to_register);
        }

        DialogHelper.getInstance().showWithPositiveText(msg, "");
    }

    /**
     * Hands the confirmed phone, ccode and parentId on to VerificationActivity and finishes, so
     * going back does not return to this form.
     */
    public final void onRegisterAppSuccess(Intent intent) {
        WaitDialog.getInstance().dismiss();
        this.verifyFailCount = 0;

        ToastUtils.show(getString(R.string.verify_code_succss));

        Intent intent2 = new Intent(this, VerificationActivity.class);
        intent2.putExtra("EXTRA_PHONE", this.phone);
        intent2.putExtra("EXTRA_CCODE", this.ccode);
        intent2.putExtra("EXTRA_PARENT_ID", this.parentId);
        startActivity(intent2);
        finish();
    }

    public final void onRegisterAppFail(Intent intent) {
        String msg = null;

        if (IntentUtils.hasExtras(intent, "KEY_REGISTER_APP")) {
            msg = intent.getStringExtra("KEY_REGISTER_APP");
        }

        // When the reason equals the app-not-exist string, the app is recreated while the wait
        // dialog stays open. With the count going 0 to 4, that allows five retries; the sixth such
        // failure falls through and is reported. Each successful recreation passes through
        // onCreateAppSuccess and shows the confirm dialog again.
        if (getString(R.string.code_message_app_not_exist).equals(msg) && this.verifyFailCount < 5) {
            this.verifyFailCount++;
            this.accountManager.createApp();
            return;
        }

        WaitDialog.getInstance().dismiss();

        if (TextUtils.isEmpty(msg)) {
            msg = getString(R.string.verify_code_fail);
        }

        this.verifyFailCount = 0;

        Logger.getInstance().error("register app fail reason:" + msg);
        DialogHelper.getInstance().showWithPositiveText(msg, "");
    }

    public class RegisterReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            // Each of the four actions registered in onResume maps to one handler; any other
            // action is ignored.
            switch (action) {
                case "ACTION_CREATE_APP_SUCCESS":
                    onCreateAppSuccess();
                    break;

                case "ACTION_CREATE_APP_FAIL":
                    onCreateAppFail(intent);
                    break;

                case "ACTION_REGISTER_APP_SUCCESS":
                    onRegisterAppSuccess(intent);
                    break;

                case "ACTION_REGISTER_APP_FAIL":
                    onRegisterAppFail(intent);
                    break;
            }
        }
    }
}
