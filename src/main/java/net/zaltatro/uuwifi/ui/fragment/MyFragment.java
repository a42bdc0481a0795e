/*
 * Builds the account page: it shows whether the user is logged in, their phone number, the current
 * network name and one row per SIP account, each with its state. Data is pulled from NetUtils,
 * PreferenceUtil and SipHelper, then written into the injected views. The page redraws on local
 * login, logout and SIP broadcasts, on system connectivity changes, on pull-to-refresh and when it
 * is shown again. Taps open settings, help, password or login screens, or start a logout. That
 * logout ends when a logout broadcast arrives, which sends the user to the login screen and closes
 * the host activity.
 */
package net.zaltatro.uuwifi.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.support.v4.content.LocalBroadcastManager;
import org.xutils.view.annotation.ViewInject;


import app.util.AppUtils;
import app.util.IntentUtils;
import app.util.NetUtils;
import app.util.AddressUtils;
import app.util.PreferenceUtil;
import app.util.StatusBarUtils;
import app.util.WaitDialog;

import app.account.AccountManager;

import org.xutils.x;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.Map;

import net.zaltatro.app.base.BaseFragment;
import net.zaltatro.shanyu.R;
import net.zaltatro.uuwifi.SipHelper;
import net.zaltatro.uuwifi.ui.activity.AboutSettingActivity;
import net.zaltatro.uuwifi.ui.activity.AlterPasswordActivity;
import net.zaltatro.uuwifi.ui.activity.SettingCommonActivity;
import net.zaltatro.uuwifi.ui.setup.LoginActivity;

/**
 * Acts as the click listener for every tappable view and as the refresh listener, so onClick() and
 * onRefresh() receive all user input.
 */
public class MyFragment extends BaseFragment implements View.OnClickListener, OnRefreshListener {

    @ViewInject(R.id.view_status)
    public View statusView;
    @ViewInject(R.id.iv_right)
    public ImageButton rightButton;
    @ViewInject(R.id.tv_account)
    public TextView accountText;
    @ViewInject(R.id.ll_sip_account)
    public LinearLayout sipAccountLayout;
    @ViewInject(R.id.ll_rechange)
    public LinearLayout rechargeLayout;
    @ViewInject(R.id.tv_net_info)
    public TextView netInfoText;
    @ViewInject(R.id.tv_account_info)
    public TextView accountInfoText;
    @ViewInject(R.id.rl_help1)
    public RelativeLayout help1Layout;
    @ViewInject(R.id.ll_pwd_change)
    public LinearLayout pwdChangeLayout;
    @ViewInject(R.id.tv_logout)
    public TextView logoutText;
    @ViewInject(R.id.ll_account_login)
    public LinearLayout accountLoginLayout;
    @ViewInject(R.id.ll_account_logout)
    public LinearLayout accountLogoutLayout;
    @ViewInject(R.id.rl_help2)
    public RelativeLayout help2Layout;
    @ViewInject(R.id.refresh_layout)
    public SmartRefreshLayout refreshLayout;

    /**
     * Created with the fragment but only registered once onActivityCreated() runs.
     */
    public BroadcastReceiver loginReceiver = new LoginStateReceiver();
    public NetworkChangeReceiver networkReceiver = new NetworkChangeReceiver();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my, container, false);
        // The @ViewInject fields stay null until this call binds them to views in the inflated
        // layout.
        x.view().inject(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The two receivers use different registries, and onDestroy() must undo each in the matching one.
        // The platform unregisterReceiver throws IllegalArgumentException for a receiver it does
        // not hold.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(loginReceiver,
                IntentUtils.createIntentFilter("ACTION_LOGIN_SUCCESS", "ACTION_LOGOUT_SUCCESS",
                        "ACTION_LOGOUT_FAIL", "ACTION_SIP_REGISTER_STATE"));

        // This filter goes to the activity's platform registry, unlike the local one above,
        // because connectivity changes are broadcast by the system.
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        getActivity().registerReceiver(networkReceiver, filter);
    }

    @Override
    public void initListeners() {
        rightButton.setOnClickListener(this);
        help1Layout.setOnClickListener(this);
        rechargeLayout.setOnClickListener(this);
        pwdChangeLayout.setOnClickListener(this);
        logoutText.setOnClickListener(this);
        accountLogoutLayout.setOnClickListener(this);
        help2Layout.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void initViews() {
        // When the main_ui_status_bar flag is false, the placeholder view is given the status
        // bar's height so the content starts below the bar.
        if (!AppUtils.getContext().getResources().getBoolean(R.bool.main_ui_status_bar)) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, StatusBarUtils.getStatusBarHeight(getActivity()));
            statusView.setLayoutParams(params);
        }

        // Sets the initial state once; later changes arrive through loginReceiver.
        updateLoginState(app.api.AppUtils.isLoggedIn());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (loginReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(loginReceiver);
        }
        if (networkReceiver != null) {
            getActivity().unregisterReceiver(networkReceiver);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_right:
                startActivity(new Intent(getActivity(), SettingCommonActivity.class));
                break;
            case R.id.rl_help1:
            case R.id.rl_help2:
                startActivity(new Intent(getActivity(), AboutSettingActivity.class));
                break;
            case R.id.ll_rechange:
                // Opens the URL stored under the "account_url" preference, falling back to an
                // empty string when the key is missing.
                app.api.AppUtils.openWebPage(getActivity(), PreferenceUtil.getString2("account_url", ""), true, getString(R.string.account_name), true);
                break;

            case R.id.ll_pwd_change:
                startActivity(new Intent(getActivity(), AlterPasswordActivity.class));
                break;

            case R.id.ll_account_logout:
                startActivity(new Intent(getActivity(), LoginActivity.class));
                break;

            case R.id.tv_logout:
                // The dialog stays up until a logout success or failure broadcast reaches
                // logout(Intent), which dismisses it.
                WaitDialog.getInstance().showDefault();
                new AccountManager().logout();
                break;

            default:
                break;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Refreshes only on becoming visible, so the network name is current whenever the host
        // shows this fragment again.
        if (!hidden) {
            updateNetworkInfo();
        }
    }

    @Override
    public void onRefresh(RefreshLayout layout) {
        // The spinner closes 2000 ms from now, while the updates below run at once with the
        // current state.
        layout.finishRefresh(2000);
        updateNetworkInfo();
        updateSipAccounts();
        // Asks SipHelper to re-check only when SIP is not registered; nothing here waits for the
        // result.
        if (! app.api.AppUtils.isSipRegistered()) SipHelper.get().updateNetAndSipState();
    }



    public final void showLoggedIn(Intent intent) {
        // Broadcasts can arrive while the fragment is detached, and getActivity() or getString()
        // would then fail, so the update is skipped.
        if (!isAdded()) {
            return;
        }
        updateLoginState(true);
    }

    /**
     * Handles logout success and failure the same way: dismiss the wait dialog, open the login
     * screen and finish the host activity.
     */
    public final void logout(Intent intent) {
        if (!isAdded()) {
            return;
        }
        WaitDialog.getInstance().dismiss();
        startActivity(new Intent(getActivity(), LoginActivity.class));
        getActivity().finish();
    }


    /**
     * When logged out, only the layouts are swapped; the network and SIP text keep whatever they
     * last showed.
     */
    public final void updateLoginState(boolean logged) {
        if (logged) {
            accountLoginLayout.setVisibility(View.VISIBLE);
            accountLogoutLayout.setVisibility(View.GONE);

            String phoneNum = PreferenceUtil.getString2("phonenum", "");
            accountText.setText(R.string.account_colon);
            // For a stored phonenum of "123" the text reads as the account_colon string followed
            // by "  123"; a missing key leaves just the label and two spaces.
            accountText.append("  " + phoneNum);

            // 网络显示
            updateNetworkInfo();

            // sip账号
            updateSipAccounts();

        } else {
            accountLoginLayout.setVisibility(View.GONE);
            accountLogoutLayout.setVisibility(View.VISIBLE);
        }

    }


    /**
     * Checks run in order, so a type string containing "WiFi" shows the Wi-Fi name, and a string
     * matching none of the four shows no_network. There is no isAdded() guard here, unlike
     * updateSipAccounts().
     */
    public final void updateNetworkInfo() {
        String netType = NetUtils.getNetworkType();
        if (netType.contains("WiFi")) {
            netInfoText.setText(NetUtils.getWifiName());
        } else if (netType.contains("2G")) {
            netInfoText.setText(getString(R.string.popwindow_uuwifi_network_2g));
        } else if (netType.contains("3G")) {
            netInfoText.setText(getString(R.string.popwindow_uuwifi_network_3g));
        } else if (netType.contains("4G")) {
            netInfoText.setText(getString(R.string.popwindow_uuwifi_network_4g));
        } else {
            netInfoText.setText(R.string.no_network);
        }
    }


    public final void updateSipAccounts() {
        if (!isAdded()) {
            return;
        }

        // The top-level state maps -1 to offline, 0 to in progress and 1 to online, and shows any
        // other value as offline.
        int topSipState = SipHelper.get().getSipState();
        switch (topSipState) {
            case -1:
                accountInfoText.setText(getString(R.string.offline));
                break;
            case 0:
                accountInfoText.setText(getString(R.string.sip_progress));
                break;
            case 1:
                accountInfoText.setText(getString(R.string.online));
                break;
            default:
                accountInfoText.setText(getString(R.string.offline));
                break;
        }

        //clear old child views.
        sipAccountLayout.removeAllViews();

        // One entry per SIP address URI; entries with an empty URI or an IP that fails isValidIp()
        // get no row.
        Map<String, Integer> map = SipHelper.get().getSipStateByUri();
        for (String key : map.keySet()) {
            if (TextUtils.isEmpty(key)) {
                continue;
            }
            int state = map.get(key);
            String ip = SipHelper.get().getIpByAddressUri(key);
            String name = SipHelper.get().getNameByAddressUri(key);
            if (!AddressUtils.isValidIp(ip)) {
                continue;
            }
            View child = LayoutInflater.from(getActivity()).inflate(R.layout.layout_sip_account, sipAccountLayout, false);
            ImageView stateIcon = child.findViewById(R.id.iv_state);
            TextView nameText = child.findViewById(R.id.tv_name);
            nameText.setText(name);
            // The intranet or extranet label is chosen from the URI's IP and placed after the
            // account name.
            boolean intraNet = AddressUtils.isIntranetIp(ip);
            String sName = getString(intraNet ? R.string.ip_intranet : R.string.extranet);
            // A state other than -1, 0 or 1 adds no suffix and leaves the layout's default icon.
            switch (state) {
                case -1://offline.
                    // For example, a name "A" that is offline reads "A", then the network label,
                    // then "  (" plus the offline string plus ")".
                    nameText.append(sName + "  (" + getString(R.string.offline) + ")");
                    stateIcon.setImageResource(R.drawable.icon_sip_state_offline);
                    break;
                case 0://progress.
                    nameText.append(sName + "  (" + getString(R.string.sip_progress) + ")");
                    stateIcon.setImageResource(R.drawable.icon_sip_state_progress);
                    break;
                case 1://online.
                    nameText.append(sName + "  (" + getString(R.string.online) + ") ");
                    stateIcon.setImageResource(R.drawable.icon_sip_state_online);
                    break;
            }
            // Intranet rows are inserted at the top and extranet rows appended, so all intranet
            // rows come first. Intranet rows end up in reverse map order: A then B shows as B, A.
            if (intraNet) {
                sipAccountLayout.addView(child, 0);
            } else {
                sipAccountLayout.addView(child);
            }
        }
    }


    // 内部广播接收器
    public class LoginStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Dispatches on the action set in onActivityCreated(). Logout failure is routed the
            // same way as success, and other actions are ignored.
            String action = intent.getAction();
            switch (action) {
                case "ACTION_LOGIN_SUCCESS":
                    showLoggedIn(intent);
                    break;
                case "ACTION_LOGOUT_FAIL":
                case "ACTION_LOGOUT_SUCCESS":
                    logout(intent);
                    break;
                case "ACTION_SIP_REGISTER_STATE":
                    updateSipAccounts();
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * Registered with the activity for CONNECTIVITY_ACTION; the action is checked again before
     * updating the network text.
     */
    public class NetworkChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                updateNetworkInfo();
            }
        }

    }


}
