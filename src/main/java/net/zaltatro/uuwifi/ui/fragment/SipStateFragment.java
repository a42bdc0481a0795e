/*
 * Fills a small status panel showing the network name, a speed label, the account and the SIP
 * state. It reads NetUtils, PreferenceUtil and SipHelper and writes into four injected text views.
 * SipStateReceiver forwards each local broadcast to a handler that checks isAdded(), and each
 * handler redraws part or all of the panel. Tapping the panel opens Wi-Fi settings when there is
 * no network, or the login screen when the user is not logged in.
 */
package net.zaltatro.uuwifi.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.support.v4.content.LocalBroadcastManager;
import org.xutils.view.annotation.ViewInject;

import app.util.IntentUtils;
import app.util.NetUtils;
import app.util.PreferenceUtil;
import app.api.AppUtils;

import org.xutils.x;

import net.zaltatro.app.base.BaseFragment;
import net.zaltatro.shanyu.R;
import net.zaltatro.uuwifi.SipHelper;

/**
 * Compact status panel. It redraws on login, logout, SIP register and ACTION_SIP_STATE_SHOW
 * broadcasts, and whenever onResume() runs.
 */
public class SipStateFragment extends BaseFragment implements View.OnClickListener {

    @ViewInject(R.id.rl_sip_state)
    public RelativeLayout sipStateLayout;
    @ViewInject(R.id.tv_network)
    public TextView networkText;
    @ViewInject(R.id.tv_speed)
    public TextView speedText;
    @ViewInject(R.id.tv_account)
    public TextView accountText;
    @ViewInject(R.id.tv_sip)
    public TextView sipText;

    /**
     * Created with the fragment, registered in onActivityCreated() and removed in onDestroy().
     */
    public BroadcastReceiver sipReceiver = new SipStateReceiver();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sip_state, container, false);
        // The @ViewInject fields are null until this binds them to views in the inflated layout.
        x.view().inject(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Unregistered in onDestroy() through the same registry. No logout-failure action is listed here,
        // so a failed logout leaves the logged-in text shown.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(sipReceiver,
                IntentUtils.createIntentFilter("ACTION_LOGOUT_SUCCESS", "ACTION_LOGIN_SUCCESS",
                        "ACTION_SIP_REGISTER_STATE", "ACTION_SIP_STATE_SHOW"));
    }

    /**
     * Left empty; the panel is first filled by updateNetworkDisplay() in onResume().
     */
    @Override
    public void initViews() {

    }

    @Override
    public void initListeners() {
        sipStateLayout.setOnClickListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (sipReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(sipReceiver);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        updateNetworkDisplay();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.rl_sip_state) {
            handleStateClick();
        }
    }

    /**
     * 检测是否登录
     */
    public final void handleStateClick() {
        // Without a network, the tap opens Wi-Fi settings, and any Throwable from that attempt is
        // only printed. With a network and a logged-in user, the tap does nothing.
        if (!NetUtils.isNetworkAvailable()) {
            try {
                IntentUtils.openWifiSettings(getActivity());
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        } else {
            if (!app.api.AppUtils.isLoggedIn()) {
                app.api.AppUtils.startLoginActivity(getActivity());
            }
        }
    }

    public final void showLoggedIn() {
        if (!isAdded()) {
            return;
        }
        updateLoginDisplay(true);
    }

    public final void showLoggedOut() {
        if (!isAdded()) {
            return;
        }
        updateLoginDisplay(false);
    }

    // 更新sip状态的变化，比如sip掉线
    public final void onSipRegisterChanged() {
        if (!isAdded()) {
            return;
        }
        updateSipText();
    }

    public final void refreshStatus() {
        if (!isAdded()) {
            return;
        }
        // Asks SipHelper to re-check only when SIP is not registered, then redraws the whole panel
        // without waiting for that check.
        if (!AppUtils.isSipRegistered()) {
            SipHelper.get().updateNetAndSipState();
        }
        updateNetworkDisplay();
    }

    /**
     * Not gated by isAdded(); callers that need the guard check it first. Speed label: WiFi and 4G are
     * good, 3G is normal, 2G is bad.
     */
    public void updateNetworkDisplay() {
        String netType = NetUtils.getNetworkType();
        if (netType.contains("WiFi")) {
            networkText.setText(NetUtils.getWifiName());
            speedText.setText(R.string.good);
        } else if (netType.contains("2G")) {
            networkText.setText(getString(R.string.popwindow_uuwifi_network_2g));
            speedText.setText(R.string.bad);
        } else if (netType.contains("3G")) {
            networkText.setText(getString(R.string.popwindow_uuwifi_network_3g));
            speedText.setText(R.string.normal);
        } else if (netType.contains("4G")) {
            networkText.setText(getString(R.string.popwindow_uuwifi_network_4g));
            speedText.setText(R.string.good);
        } else {
            networkText.setText(R.string.no_network);
            speedText.setText(R.string.no_network);
        }

        // Unlike the account page, a missing phonenum preference falls back to the already_login
        // string instead of an empty one.
        if (AppUtils.isLoggedIn()) {
            accountText.setText(PreferenceUtil.getString2("phonenum", getString(R.string.already_login)));
        } else {
            accountText.setText(R.string.unlogin);
        }
        updateSipText();

    }

    public final void updateSipText() {

        // When the app_fun_phone flag is false, sipText is never written here and keeps its layout
        // text.
        if (getResources().getBoolean(R.bool.app_fun_phone)) {
            int topSipState = SipHelper.get().getSipState();
            switch (topSipState) {
                case -1:
                    sipText.setText(getString(R.string.offline));
                    break;
                case 0:
                    sipText.setText(getString(R.string.sip_progress));
                    break;
                case 1:
                    sipText.setText(getString(R.string.online));
                    break;
                default:
                    sipText.setText(getString(R.string.offline));
                    break;
            }
        }
    }

    /**
     * Logging out always sets sipText to offline, even when app_fun_phone is false. Logging in
     * leaves sipText until a SIP broadcast or a full redraw updates it.
     */
    public final void updateLoginDisplay(boolean logged) {
        if (logged) {
            String phoneNum = PreferenceUtil.getString2("phonenum", getString(R.string.already_login));
            accountText.setText(phoneNum);
        } else {
            accountText.setText(R.string.unlogin);
            sipText.setText(R.string.offline);
        }
    }

    public class SipStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // ACTION_SIP_STATE_SHOW triggers the full refresh; the other three actions each update
            // only the part they affect.
            switch (action) {
                case "ACTION_LOGOUT_SUCCESS":// 注销成功，更新界面
                    showLoggedOut();
                    break;
                case "ACTION_SIP_REGISTER_STATE":// sip注册状态，更新界面
                    onSipRegisterChanged();
                    break;
                case "ACTION_LOGIN_SUCCESS":// 登录成功，更新界面
                    showLoggedIn();
                    break;
                case "ACTION_SIP_STATE_SHOW":
                    refreshStatus();
                    break;
                default:
                    break;
            }
        }

    }
}
