/*
 * Shows the signed-in user's account details as one text row in infoLayout, with an avatar. Once
 * the activity exists it registers a local receiver for order-number broadcasts, reads the stored
 * login type, and renders either the cached order info (type 2) or the stored phone number (type
 * 1). A success broadcast replaces the display with the received order data and records type 2. A
 * fail broadcast is only logged. The phone value captured while rendering order info is later read
 * by the click handler.
 */
package net.zaltatro.uuwifi.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.support.v4.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;

import app.api.AppUtils;
import app.databinding.AccountInfoBindingBase;
import app.log.Logger;
import app.util.IntentUtils;
import app.util.PreferenceUtil;

import net.zaltatro.app.base.BaseFragment;
import net.zaltatro.shanyu.R;
import net.zaltatro.uuwifi.bean.ShopOrderNumberBean;
import net.zaltatro.uuwifi.bean.WXInfoBean;

/**
 * 账号信息界面
 *
 */

public class AccountWxInfoFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Set in onCreateView and null before then; every show method dereferences it, so they may
     * only run after the view is created.
     */
    public AccountInfoBindingBase binding = null;
    /**
     * Filled only by showOrderInfo from the order bean's user info. It stays "" for phone login or
     * when no order data exists, and onClick tests it.
     */
    public String phone = "";
    /**
     * One instance is created with the fragment, so the same object is registered and later
     * unregistered.
     */
    public BroadcastReceiver receiver = new WxInfoReceiver();

    public class WxInfoReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only these two actions have an effect; any other action passes through doing
            // nothing.
            switch (action) {
                case "ACTION_ORDER_NUMBER_SUCCESS":
                    handleOrderSuccess(intent);
                    break;
                case "ACTION_ORDER_NUMBER_FAIL":
                    handleOrderFail(intent);
                    break;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_account_wx_info, container, false);
        // Attaches the generated binding to the inflated root so later methods reach infoLayout
        // and avatar through it.
        binding = DataBindingUtil.bind(rootView);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registered before rendering, so order broadcasts sent from this point on update the
        // view.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(receiver,
                IntentUtils.createIntentFilter(
                        "ACTION_ORDER_NUMBER_FAIL",
                        "ACTION_ORDER_NUMBER_SUCCESS"));
        // Defaults to 0 when unset; only 1 and 2 render anything, so 0 or any other value leaves
        // infoLayout as laid out.
        int type = PreferenceUtil.getInt2("is_login", 0);
        Logger.getInstance().debugTagged("Account", "app login type -> " + type);
        if (type == 2) { //微信登录
            // The cached order object may be absent; showOrderInfo then falls back to the cached
            // WeChat profile.
            ShopOrderNumberBean lst = (ShopOrderNumberBean)
                    PreferenceUtil.getObjectFromFile("TITLE_ORDER_INFO", "EXTRA_ORDER_INFO");
            showOrderInfo(lst);
        } else if (type == 1) { //手机登录
            showPhoneInfo();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // pairs with the registration in onActivityCreated
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
    }

    public final void showPhoneInfo() {
        // Cleared first so that repeated calls replace the row instead of stacking rows.
        binding.infoLayout.removeAllViews();
        String uid = PreferenceUtil.getString2("phonenum", "");
        // With no stored number only an error is logged, and infoLayout stays empty after the
        // clear.
        if (!TextUtils.isEmpty(uid)) {
            TextView info = (TextView) LayoutInflater
                    .from(getContext())
                    .inflate(R.layout.item_text_info2, binding.infoLayout, false);
            // The row reads as the label resource, two spaces, then the number.
            info.setText(R.string.account_colon);
            info.append("  " + uid);
            binding.infoLayout.addView(info);
        } else {
            Logger.getInstance().errorTagged("Account", "phone login but uid is empty");
        }
    }

    @Override
    public void initListeners() {
        binding.accountLayout.setOnClickListener(this);
        binding.qrCode.setOnClickListener(this);
    }

    @Override
    public void initViews() {

    }

    public final void handleOrderSuccess(Intent intent) {
        // Broadcasts can arrive while the fragment is detached; getContext and getString would
        // then be unusable, so the event is dropped.
        if (!isAdded()) {
            return;
        }
        ShopOrderNumberBean lst = null;
        // Without the extra, lst stays null and the login type is left alone, but showOrderInfo
        // still runs and takes its WeChat-profile fallback.
        if (IntentUtils.hasExtras(intent, "KEY_ORDER_NUMBER")) {
            lst = (ShopOrderNumberBean) intent.getSerializableExtra("KEY_ORDER_NUMBER");
            // Persisting type 2 makes the next onActivityCreated render the order branch from
            // cache.
            PreferenceUtil.putInt2("is_login", 2);
        }
        showOrderInfo(lst);
    }

    public final void handleOrderFail(Intent intent) {
        if (!isAdded()) {
            return;
        }
        String num = null;
        if (IntentUtils.hasExtras(intent, "KEY_ORDER_NUMBER")) {
            num = intent.getStringExtra("KEY_ORDER_NUMBER");
        }
        // A failure is only logged; the displayed info and login type are unchanged.
        Logger.getInstance().debug("actOrderNumFail -> " + num);

    }

    public final void showOrderInfo(ShopOrderNumberBean data) {
        binding.infoLayout.removeAllViews();
        TextView info = (TextView) LayoutInflater
                .from(getContext())
                .inflate(R.layout.item_text_info2, binding.infoLayout, false);
        // With no order data the cached WeChat profile is used. If that is also missing,
        // infoLayout is left empty and the avatar is untouched.
        if (data == null) {
            Logger.getInstance().errorTagged("Account", "ShopOrderNumberBean is empty");
            WXInfoBean bean = (WXInfoBean) PreferenceUtil.getObjectFromFile("TITLE_WX_INFO", "EXTRA_WX_INFO");
            if (bean != null) {
                Logger.getInstance().debugTagged("Account", bean.toString());
                Glide.with(getContext())
                        .load(bean.getHeadimgurl())
                        .into(binding.avatar);
                info.setText(R.string.nick_name);
                info.append("  " + bean.getNickname());
                binding.infoLayout.addView(info);
            } else {
                Logger.getInstance().errorTagged("Account", "WXInfoBean is empty");
            }
        } else {
            Logger.getInstance().debugTagged("Account", data.toString());
            // Kept in the field so onClick can see whether the account has a phone number.
            phone = data.getData().getUserInfo().getPhone();
            Glide.with(getContext())
                    .load(data.getData().getUserInfo().getUserImg())
                    .into(binding.avatar);
            // Builds three lines: the nickname sized through createSizedText with 13, the
            // membership label with the account flag, then the phone line.
            info.setText(AppUtils.createSizedText(data.getData().getUserInfo().getNickName(), 13));
            info.append("\n");
            info.append(getString(R.string.level_membership));
            info.append(": ");
            info.append(data.getData().getAccountFlag());
            info.append("\n");
            // An empty phone shows the verify prompt in place of the number.
            if (TextUtils.isEmpty(phone)) {
                info.append(getString(R.string.verify_phone));
            } else {
                info.append(getString(R.string.cellphone_number));
                info.append(": ");
                info.append(phone);
            }
            binding.infoLayout.addView(info);
        }
    }

    @Override
    public void onClick(View v) {
        // The account row and the QR code share one handler; clicks from any other view are
        // ignored.
        switch (v.getId()) {
            case R.id.rl_account_info:
            case R.id.iv_qrcode:
                if (TextUtils.isEmpty(phone)) {
                    AppUtils.openWebPage(getActivity(), AppUtils.getWxInfoQuery() + AppUtils.getAuthParams(),
                            true, getString(R.string.app_name), true);
                } else {
                    AppUtils.openWebPage(getActivity(), AppUtils.getWxInfoQuery() + AppUtils.getAuthParams(),
                            true, getString(R.string.app_name), true);
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
