/*
 * Builds the account tab: it shows login state, balance, real-name status, the bound device, data
 * packages, announcements and an app-update marker, with each section shown or hidden by boolean
 * resources. Requests go out through RemoteRequests, AccountManager or ShopImpl, and results come
 * back only as local broadcasts. ActionBroadcastReceiver routes each broadcast to one on* handler,
 * which updates the views. Some results trigger the next query: account info leads to
 * showBoundDevice, which queries data packages, whose result fills packageList and packageCount
 * for openPackageList. The progress dialog is shown before logout, bind and unbind, and is
 * dismissed by the matching result handler or by onDestroy.
 */
package net.zaltatro.uuwifi.ui.fragment;

import android.support.v4.app.FragmentTransaction;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.support.v4.content.LocalBroadcastManager;
import org.xutils.x;
import org.xutils.view.annotation.ViewInject;

import app.api.AppUtils;
import app.api.PackageType;
import app.account.AccountManager;
import app.account.RemoteRequests;
import app.account.ShopImpl;
import app.net.client.DisplayUtils;
import app.log.Logger;
import app.util.AddressUtils;
import app.util.DateUtils;
import app.util.DialogHelper;
import app.util.IntentUtils;
import app.util.PreferenceUtil;
import app.util.StatusBarUtils;
import app.util.ToastUtils;

import com.bumptech.glide.Glide;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import common.app.main.notice.AnnouncementLoader;
import net.zaltatro.app.base.BaseFragment;
import net.zaltatro.app.view.CircleImageView;
import net.zaltatro.shanyu.R;
import net.zaltatro.uuwifi.SipHelper;
import net.zaltatro.uuwifi.UUWiFiDataApplication;
import net.zaltatro.uuwifi.bean.AnnouncementBean;
import net.zaltatro.uuwifi.bean.MyDataPackageBean;
import net.zaltatro.uuwifi.bean.UrlBean;
import net.zaltatro.uuwifi.bean.UserAccountInfoBean;
import net.zaltatro.uuwifi.bean.WXInfoBean;
import net.zaltatro.uuwifi.ui.account.AnnouncementActivity;
import net.zaltatro.uuwifi.ui.account.FlowHistoryActivity;
import net.zaltatro.uuwifi.ui.account.PackageListActivity;
import net.zaltatro.uuwifi.ui.account.PackageOwnActivity;
import net.zaltatro.uuwifi.ui.account.RechargeActivity;
import net.zaltatro.uuwifi.ui.account.VerifyNameActivity;
import net.zaltatro.uuwifi.ui.activity.AboutSettingActivity;
import net.zaltatro.uuwifi.ui.activity.AlterPasswordActivity;
import net.zaltatro.uuwifi.ui.activity.DeviceOnlineActivity;
import net.zaltatro.uuwifi.ui.activity.SettingCommonActivity;
import net.zaltatro.uuwifi.ui.setup.LoginActivity;

/**
 * Serves as the click listener for every view wired in initListeners and as the pull-to-refresh
 * listener, so user touches reach this class only through onClick, onRefresh and the buttons of
 * the two dialogs it builds.
 */
public class AccountFragment extends BaseFragment implements View.OnClickListener, OnRefreshListener {
    @ViewInject(R.id.refresh_layout)
    public SmartRefreshLayout refreshLayout;

    /**
     * Its height is set to the status bar height in onActivityCreated, but only when both the main
     * immersion flag and the account status-bar flag are true; otherwise it keeps its layout
     * height.
     */
    @ViewInject(R.id.view_status)
    public View statusBarView;

    @ViewInject(R.id.tv_title)
    public TextView titleText;
    @ViewInject(R.id.iv_right)
    public ImageButton rightButton;
    @ViewInject(R.id.view_title)
    public RelativeLayout titleLayout;

    /**
     * Clickable, but onClick acts on it only in the shop configuration. Its height may be replaced
     * in onActivityCreated to make room for an immersive status bar.
     */
    @ViewInject(R.id.rl_account_info)
    public RelativeLayout accountInfoLayout;
    /**
     * Shown while logged in, with unbindLayout hidden. showAccountInfo and showWxInfo always
     * switch the two as a pair.
     */
    @ViewInject(R.id.ll_bind_info)
    public LinearLayout bindInfoLayout;
    @ViewInject(R.id.iv_avatar)
    public CircleImageView avatarView;
    @ViewInject(R.id.tv_account)
    public TextView accountText;
    @ViewInject(R.id.tv_verified_name)
    public TextView verifiedNameText;
    @ViewInject(R.id.iv_account_more)
    public ImageView accountMoreView;

    @ViewInject(R.id.tv_balance)
    public TextView balanceText;
    @ViewInject(R.id.tv_charge)
    public TextView chargeText;
    @ViewInject(R.id.ll_rechange)
    public LinearLayout rechargeLayout;

    /**
     * Shown while logged out. Its click opens LoginActivity.
     */
    @ViewInject(R.id.ll_unbind)
    public LinearLayout unbindLayout;


    @ViewInject(R.id.ll_my_package)
    public LinearLayout myPackageLayout;
    @ViewInject(R.id.tv_package_info)
    public TextView packageInfoText;
    @ViewInject(R.id.iv_package_info)
    public ImageView packageInfoIcon;
    @ViewInject(R.id.tv_buy_package)
    public TextView buyPackageText;

    @ViewInject(R.id.ll_bind_account)
    public LinearLayout bindAccountLayout;
    @ViewInject(R.id.tv_bind_account)
    public TextView bindAccountText;
    /**
     * Its text, colour and background switch between the bind and cancel-bind styles in
     * showBoundDevice and onBindDeviceSuccessOf. Its click decides what to do from the SIP domain,
     * not from this label.
     */
    @ViewInject(R.id.tv_bind_or_unbind)
    public TextView bindOrUnbindText;

    @ViewInject(R.id.ll_flow_history)
    public LinearLayout flowHistoryLayout;
    @ViewInject(R.id.ll_announcement_message)
    public LinearLayout announcementLayout;
    /**
     * Both announcement rows show the same text and red point. Every method that changes one also
     * changes the other.
     */
    @ViewInject(R.id.tv_message_content)
    public TextView messageText;
    @ViewInject(R.id.iv_message_red_point)
    public ImageView messageRedPoint;
    @ViewInject(R.id.rl_announcement_message2)
    public RelativeLayout announcementLayout2;
    @ViewInject(R.id.tv_message_content2)
    public TextView messageText2;
    @ViewInject(R.id.iv_message_red_point2)
    public ImageView messageRedPoint2;

    @ViewInject(R.id.ll_help1)
    public LinearLayout help1Layout;
    /**
     * Shows the app version set in onActivityCreated; the red points below mark an available
     * update, set by onAppVersion.
     */
    @ViewInject(R.id.tv_help_content)
    public TextView helpContentText;
    @ViewInject(R.id.iv_help_red_point)
    public ImageView helpRedPoint;
    @ViewInject(R.id.rl_help2)
    public RelativeLayout help2Layout;
    @ViewInject(R.id.tv_help2_content)
    public TextView help2ContentText;
    @ViewInject(R.id.iv_help2_red_point)
    public ImageView help2RedPoint;

    @ViewInject(R.id.ll_device_online_manager)
    public LinearLayout deviceOnlineManager;
    @ViewInject(R.id.ll_pwd_change)
    public LinearLayout pwdChangeLayout;

    @ViewInject(R.id.ll_logout)
    public LinearLayout logoutLayout;
    @ViewInject(R.id.tv_logout)
    public TextView logoutText;

    /**
     * Created in initViews. Shown by logout and bindDevice, and dismissed by the logout, bind,
     * unbind and version-failure handlers, or by onDestroy.
     */
    public ProgressDialog progressDialog;
    /**
     * Created in the constructor so that onActivityCreated can register it and onDestroy can
     * unregister the same instance.
     */
    public BroadcastReceiver actionReceiver;

    /**
     * Created in onActivityCreated. onRefresh and the handlers that call it need onActivityCreated
     * to have run first.
     */
    public RemoteRequests dataPresenter;

    /**
     * Read from preferences by showAccountInfo. showBoundDevice uses it to find the device bound
     * to this account, and it is passed to FlowHistoryActivity; while it is null or empty,
     * showBoundDevice skips a non-empty device list.
     */
    public String phoneNumber = null;


    /**
     * Starts as an empty list, so AnnouncementActivity gets an empty list until
     * onAnnouncementSuccess replaces it with the full, unfiltered list from the broadcast.
     */
    public List<AnnouncementBean.MsgBean> announcements;

    /**
     * Stays -1 until showBalance gets account data. updateVerifyStatus leaves the label unchanged
     * for -1. The state and realAuthResult are passed as extras to VerifyNameActivity.
     */
    public int realAuthState = -1;
    public String realAuthResult;
    /**
     * Filled in onActivityCreated, before any version broadcast can arrive. onAppVersion compares
     * the server version against it.
     */
    public String appVersion;

    /**
     * Only builds the receiver and the announcement list here, because views and resources are not
     * available until the fragment is attached and inflated.
     */
    public AccountFragment() {
        actionReceiver = new ActionBroadcastReceiver();
        announcements = new ArrayList<>();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_account, container, false);
        // Binds every @ViewInject field to its view in the inflated layout by id. A missing id
        // would leave that field null.
        x.view().inject(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // With main immersion on, the status-bar spacer and the account header are sized by the
        // account flags. With only the main status bar on, just the title bar visibility is set.
        // With neither on, the layout keeps its XML sizes.
        if (getResources().getBoolean(R.bool.main_ui_immersion)) {
            if (getResources().getBoolean(R.bool.account_ui_status_bar)) {
                android.widget.LinearLayout.LayoutParams layoutParams = new android.widget.LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        StatusBarUtils.getStatusBarHeight(getActivity()));
                statusBarView.setLayoutParams(layoutParams);
            }
            if (getResources().getBoolean(R.bool.account_ui_title)) {
                titleLayout.setVisibility(View.VISIBLE);
            } else {
                titleLayout.setVisibility(View.GONE);
            }
            if (getResources().getBoolean(R.bool.account_ui_immersion)) {
                // The header height becomes the status bar height plus dpToPx(110f), so the header
                // content sits below the status bar drawn over it.
                android.widget.LinearLayout.LayoutParams layoutParams = new android.widget.LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        StatusBarUtils.getStatusBarHeight(getActivity()) + app.util.DisplayUtils.dpToPx(110f));
                accountInfoLayout.setLayoutParams(layoutParams);
            }
        } else if (getResources().getBoolean(R.bool.main_ui_status_bar)) {
            if (getResources().getBoolean(R.bool.account_ui_title)) {
                titleLayout.setVisibility(View.VISIBLE);
            } else {
                titleLayout.setVisibility(View.GONE);
            }
        }

        // This registration is paired with the unregister in onDestroy. Every action listed here needs a
        // case in ActionBroadcastReceiver, or it is ignored.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(actionReceiver,
                IntentUtils.createIntentFilter("ACTION_ACCOUNT_INFO_SUCCESS",
                        "ACTION_ACCOUNT_INFO_FAIL",

                        "ACTION_LOGIN_SUCCESS",
                        "ACTION_LOGOUT_SUCCESS",
                        "ACTION_LOGOUT_FAIL",

                        "ACTION_BIND_DEVICE_FAIL",
                        "ACTION_BIND_DEVICE_SUCCESS",
                        "ACTION_UNBIND_DEVICE_FAIL",
                        "ACTION_UNBIND_DEVICE_SUCCESS",

                        "ACTION_UPDATE_PACKAGE",
                        "ACTION_UPDATE_ACCOUNT",

                        "ACTION_APP_VERSION_FAIL",
                        "ACTION_APP_VERSION_APP",

                        "ACTION_GET_ANNOUNCEMENT_FAIL",
                        "ACTION_GET_ANNOUNCEMENT_SUCCESS",

                        "ACTION_MY_DATA_PACKAGE_SUCCESS",
                        "ACTION_MY_DATA_PACKAGE_FAIL",

                        "ACTION_ACCESS_TOKEN_FAIL",
                        "ACTION_ACCESS_TOKEN_SUCCESS",
                        "ACTION_WX_INFO_FAIL",
                        "ACTION_WX_INFO_SUCCESS"));


        // Must be created before any code below or any broadcast handler uses dataPresenter. The
        // null field would otherwise throw on the first query.
        dataPresenter = new RemoteRequests();
        // Account info is requested only when logged in. Otherwise the screen keeps the logged-out
        // state that initViews sets.
        if (AppUtils.isLoggedIn()) {
            dataPresenter.queryAccountInfo("A,U,D,R");
        }
        // The update check runs only when the resource flag enables it. Its result arrives as
        // ACTION_APP_VERSION_APP or ACTION_APP_VERSION_FAIL.
        if (getResources().getBoolean(R.bool.help_fun_update_apk)) {
            dataPresenter.checkVersion(AppUtils.getVersionType());
        }
        // appVersion has to be set before the version broadcast arrives, because onAppVersion
        // treats an empty appVersion as "no update" and hides the red points.
        appVersion = app.util.AppUtils.getVersionName();
        helpContentText.setText(appVersion);
        help2ContentText.setText(appVersion);


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Each section is shown or hidden from a boolean resource, so the same layout serves several
     * product configurations. It ends with showAccountInfo, which loads the phone number or the
     * WeChat profile that later handlers rely on.
     */
    @Override
    public void initViews() {
        titleText.setText(R.string.activity_accountmessage_title);

        // logout and bindDevice call show() on this dialog, so initViews must run before either
        // can be used.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.base_wait));

        if (getResources().getBoolean(R.bool.account_ui_verify)) {
            verifiedNameText.setVisibility(View.VISIBLE);
        } else {
            verifiedNameText.setVisibility(View.GONE);
        }

        if (getResources().getBoolean(R.bool.acount_ui_recharge)) {
            rechargeLayout.setVisibility(View.VISIBLE);
        } else {
            rechargeLayout.setVisibility(View.GONE);
        }

        if (getResources().getBoolean(R.bool.account_ui_device)) {
            bindAccountLayout.setVisibility(View.VISIBLE);
        } else {
            bindAccountLayout.setVisibility(View.GONE);
        }

        if (getResources().getBoolean(R.bool.account_ui_package)) {
            myPackageLayout.setVisibility(View.VISIBLE);
        } else {
            myPackageLayout.setVisibility(View.GONE);
        }

        if (getResources().getBoolean(R.bool.account_ui_history_flow)) {
            flowHistoryLayout.setVisibility(View.VISIBLE);
        } else {
            flowHistoryLayout.setVisibility(View.GONE);
        }

        if (getResources().getBoolean(R.bool.account_ui_announce)) {
            announcementLayout.setVisibility(View.VISIBLE);
            announcementLayout2.setVisibility(View.VISIBLE);
        } else {
            announcementLayout.setVisibility(View.GONE);
            announcementLayout2.setVisibility(View.GONE);
        }

        // The online-device manager needs both the resource flag and a business user. A personal
        // account never sees it, even when the flag is on.
        if (getResources().getBoolean(R.bool.account_ui_online_manager) && AppUtils.isBusinessUser()) {
            deviceOnlineManager.setVisibility(View.VISIBLE);
        } else {
            deviceOnlineManager.setVisibility(View.GONE);
        }

        if (getResources().getBoolean(R.bool.app_fun_shop)) {
            // A new AccountOrderFragment is added under "tag_shop" into ll_shop unless one is
            // already there.
            Fragment shopFragment = new AccountOrderFragment();
            if (getChildFragmentManager().findFragmentByTag("tag_shop") == null) {
                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                transaction.add(R.id.ll_shop, shopFragment, "tag_shop");
                transaction.commit();
            }
            accountMoreView.setVisibility(View.VISIBLE);
        } else {
            accountMoreView.setVisibility(View.GONE);
        }

        // Shows the last announcement saved by onAnnouncementSuccess, so the rows have text before
        // any network result. When nothing is saved, the layout's own text remains.
        AnnouncementBean.MsgBean msgBean = (AnnouncementBean.MsgBean) PreferenceUtil.getObject("least_message_announcement");
        if (msgBean != null) {
            messageText.setText(msgBean.getContent());
            messageText2.setText(msgBean.getContent());
        }

        // This call also fills phoneNumber, which showBoundDevice needs before the first
        // account-info result is processed.
        showAccountInfo(AppUtils.isLoggedIn());
    }

    @Override
    public void initListeners() {
        refreshLayout.setOnRefreshListener(this);

        verifiedNameText.setOnClickListener(this);
        accountInfoLayout.setOnClickListener(this);
        rightButton.setOnClickListener(this);

        unbindLayout.setOnClickListener(this);
        chargeText.setOnClickListener(this);
        myPackageLayout.setOnClickListener(this);
        buyPackageText.setOnClickListener(this);
        flowHistoryLayout.setOnClickListener(this);

        logoutLayout.setOnClickListener(this);
        logoutText.setOnClickListener(this);
        pwdChangeLayout.setOnClickListener(this);
        bindOrUnbindText.setOnClickListener(this);

        help1Layout.setOnClickListener(this);
        help2Layout.setOnClickListener(this);
        deviceOnlineManager.setOnClickListener(this);
        announcementLayout.setOnClickListener(this);
        announcementLayout2.setOnClickListener(this);
    }

    /**
     * Unregisters the receiver so that broadcasts after destruction no longer reach this fragment,
     * and dismisses the dialog so that it is not left on screen.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (actionReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(actionReceiver);
        }
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.iv_right:
                intent = new Intent(getActivity(), SettingCommonActivity.class);
                startActivity(intent);
                break;
            // Acts only in the shop configuration. It opens a web page whose URL is the WeChat
            // info query with the auth parameters appended.
            case R.id.rl_account_info:
                if (getResources().getBoolean(R.bool.app_fun_shop)) {
                    String accountUrl = AppUtils.getWxInfoQuery() + AppUtils.getAuthParams();
                    AppUtils.openWebPage(getActivity(), accountUrl, true, getString(R.string.account_name), true);
                }
                break;
            case R.id.rl_help2:
            case R.id.ll_help1:
                intent = new Intent(getActivity(), AboutSettingActivity.class);
                startActivity(intent);
                break;
            // Passes the state and result saved by showBalance. Before account info arrives, the
            // state is -1 and the result is null.
            case R.id.tv_verified_name:
                intent = new Intent(getActivity(), VerifyNameActivity.class);
                intent.putExtra("realauth_state", realAuthState);
                intent.putExtra("realauth_result", realAuthResult);
                startActivity(intent);
                break;
            case R.id.tv_charge:
                intent = new Intent(getActivity(), RechargeActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_bind_or_unbind:
                onBindDeviceClick();
                break;
            case R.id.tv_buy_package:
                // When the flag requires a bound device, an empty SIP domain stops here with a
                // toast. Otherwise the package list opens with the domain as an extra, even if
                // that domain is empty.
                if (getResources().getBoolean(R.bool.buy_package_need_bind)) {
                    if (TextUtils.isEmpty(UUWiFiDataApplication.getSipDomain())) {
                        ToastUtils.show(getString(R.string.buy_package_need_device));
                        return;
                    }
                }
                intent = new Intent(getActivity(), PackageListActivity.class);
                intent.putExtra("EXTRA_PACK_DEVICE", UUWiFiDataApplication.getSipDomain());
                startActivity(intent);
                break;
            case R.id.ll_my_package:
                openPackageList();
                break;
            case R.id.ll_device_online_manager:
                intent = new Intent(getActivity(), DeviceOnlineActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_logout:
                logout();
                break;

            case R.id.ll_pwd_change:
                intent = new Intent(getActivity(), AlterPasswordActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_unbind:
                intent = new Intent(getActivity(), LoginActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_announcement_message:
            case R.id.rl_announcement_message2:
                intent = new Intent(getActivity(), AnnouncementActivity.class);
                // The list is cast to Serializable for the extra. The cast works only while
                // announcements holds a serializable list, as ArrayList is.
                intent.putExtra("extra_announcement_lst", (Serializable) announcements);
                startActivity(intent);
                break;
            case R.id.ll_flow_history:
                intent = new Intent(getActivity(), FlowHistoryActivity.class);
                // phoneNumber may be empty or null here if showAccountInfo found no stored number.
                intent.putExtra("extra_account_name", phoneNumber);
                startActivity(intent);
                break;
            default:
                break;
        }
    }


    /**
     * Whether a device is bound is decided by the SIP domain. Empty opens the bind dialog with an
     * empty title, a prompt and a hint; otherwise the unbind confirmation opens.
     */
    public final void onBindDeviceClick() {
        if (TextUtils.isEmpty(UUWiFiDataApplication.getSipDomain())) {
            showDeviceConnectDialog("",
                    getString(R.string.input_device_id),
                    getString(R.string.dialog_device_connect_vid),
                    getString(R.string.dialog_device_btn_related));
        } else {
            showUnbindDialog();
        }
    }

    /**
     * Does nothing while packageCount is 0, which is its starting value. onPackageFail leaves
     * packageCount and packageList as they were, so a failed refresh keeps the last successful
     * result usable.
     */
    public final void openPackageList() {
        if (packageCount > 0) {
            Intent intent = new Intent(getActivity(), PackageOwnActivity.class);
            if (packageList != null) {
                // packageList was sorted in place by showPackageInfo, so the activity receives it
                // earliest expiry first.
                intent.putParcelableArrayListExtra("extra_device_bind_account_pack_lst",
                        (ArrayList) packageList);
            }
            intent.putExtra("EXTRA_PACK_DEVICE", UUWiFiDataApplication.getSipDomain());
            intent.putExtra("EXTRA_PACK_TYPE", PackageType.PACK_DEVICE);
            startActivity(intent);
        }
    }

    /**
     * Shows the dialog before the request. onLogoutSuccess or onLogoutFail must arrive to dismiss
     * it.
     */
    public final void logout() {
        progressDialog.show();
        AccountManager accountManager = new AccountManager();
        accountManager.logout();
    }

    /**
     * Every handler it calls returns early unless isAdded() holds, so broadcasts arriving at other times
     * leave the views and the progress dialog untouched.
     */
    public class ActionBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Dispatches by action string. Each string here must also appear in the filter
            // registered in onActivityCreated, or its case is never reached.
            switch (intent.getAction()) {
                case "ACTION_ACCOUNT_INFO_SUCCESS":
                    onAccountInfoSuccess(intent);
                    break;
                case "ACTION_ACCOUNT_INFO_FAIL":
                    onAccountInfoFail(intent);
                    break;
                case "ACTION_LOGIN_SUCCESS":
                    onLoginSuccess(intent);
                    break;
                case "ACTION_LOGOUT_SUCCESS":
                    onLogoutSuccess(intent);
                    break;
                case "ACTION_LOGOUT_FAIL":
                    onLogoutFail(intent);
                    break;
                case "ACTION_BIND_DEVICE_FAIL":
                    onBindDeviceFail(intent);
                    break;
                case "ACTION_BIND_DEVICE_SUCCESS":
                    onBindDeviceSuccess(intent);
                    break;
                case "ACTION_UNBIND_DEVICE_FAIL":
                    onUnbindDeviceFail(intent);
                    break;
                // An unbind success goes to onBindDeviceSuccessOf, which resets the device row to
                // the unbound style.
                case "ACTION_UNBIND_DEVICE_SUCCESS":
                    onBindDeviceSuccessOf(intent);
                    break;
                case "ACTION_UPDATE_PACKAGE":
                    onUpdatePackage(intent);
                    break;
                case "ACTION_UPDATE_ACCOUNT":
                    onUpdateAccount(intent);
                    break;
                case "ACTION_APP_VERSION_FAIL":
                    onAppVersionFail(intent);
                    break;
                case "ACTION_APP_VERSION_APP":
                    onAppVersion(intent);
                    break;
                case "ACTION_GET_ANNOUNCEMENT_FAIL":
                    onAnnouncementFail(intent);
                    break;
                case "ACTION_GET_ANNOUNCEMENT_SUCCESS":
                    onAnnouncementSuccess(intent);
                    break;
                case "ACTION_MY_DATA_PACKAGE_SUCCESS":
                    onPackageSuccess(intent);
                    break;
                case "ACTION_MY_DATA_PACKAGE_FAIL":
                    onPackageFail(intent);
                    break;
                case "ACTION_ACCESS_TOKEN_FAIL":
                    onAccessTokenFail(intent);
                    break;
                case "ACTION_ACCESS_TOKEN_SUCCESS":
                    onAccessTokenSuccess();
                    break;
                case "ACTION_WX_INFO_FAIL":
                    onWxInfoFail(intent);
                    break;
                case "ACTION_WX_INFO_SUCCESS":
                    onWxInfoSuccess(intent);
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * flag 1 binds: the id is validated and then sent to bindDevice. Any other flag unbinds and
     * skips validation; showUnbindDialog passes 2 with the SIP domain. Both requests send the same
     * fixed second argument.
     */
    public final void bindDevice(String vid, int flag) {
        Logger.getInstance().debug("bind device vid :" + vid);
        if (flag == 1) {
            if (TextUtils.isEmpty(vid)) {
                ToastUtils.show(getString(R.string.toast_device_vid));
                return;
            }

            // Checks run in order and stop at the first failure. For example, "AB12" is not empty
            // but is shorter than 8, so the length toast shows and no request is sent.
            if (vid.length() < 8) {
                ToastUtils.show(getString(R.string.fragment_account_bind_device_vid_length_error));
                return;
            }

            if (!AddressUtils.matches("[A-Za-z0-9]*", vid)) {
                ToastUtils.show(getString(R.string.please_input_digital));
                return;
            }
        }

        // The dialog is dismissed only by the bind or unbind result broadcasts, and only if the
        // handler gets past its isAdded() check.
        progressDialog.show();
        // The progress dialog is already showing at this point, so a result broadcast must follow
        // to close it.
        if (flag == 1) {
            dataPresenter.bindDevice(vid, "123456");
        } else {
            dataPresenter.unbindDevice(vid, "123456");
        }

    }

    /**
     * Builds the bind dialog from a custom layout. An empty title, message or hint hides its view,
     * so callers choose which parts appear.
     */
    public final void showDeviceConnectDialog(String dialogTitle, String dialogMessage,
                                              String hint, String positiveText) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_device_connect, null);
        TextView titleText = (TextView) view.findViewById(R.id.tv_msg);
        TextView messageText = (TextView) view.findViewById(R.id.tv_et_tip);
        final EditText editText = (EditText) view.findViewById(R.id.et_device);
        titleText.setVisibility(TextUtils.isEmpty(dialogTitle) ? View.GONE : View.VISIBLE);
        messageText.setVisibility(TextUtils.isEmpty(dialogMessage) ? View.GONE : View.VISIBLE);
        editText.setVisibility(TextUtils.isEmpty(hint) ? View.GONE : View.VISIBLE);
        editText.requestFocus();
        titleText.setText(dialogTitle);
        messageText.setText(dialogMessage);
        editText.setHint(hint);
        // Prefills the field from the current device id. For "ABCDEFGH1234" (12 characters), the
        // text is substring(4) = "EFGH1234"; an id of 8 characters or fewer is used whole.
        String vid = UUWiFiDataApplication.getCurrentDeviceId();
        if (!TextUtils.isEmpty(vid)) {
            // prefill with at most the last 8 characters of the stored device id
            editText.setText(vid.substring(Math.max(0, vid.length() - 8)));
            editText.setSelection(editText.getText().length());
        }
        new AlertDialog.Builder(getActivity())
                .setView(view)
                .setNegativeButton(R.string.actvity_register_dialog_msg6, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog is dismissed whether or not bindDevice accepts the input. A
                        // validation failure shows only a toast, and the user has to open the
                        // dialog again.
                        String vid = editText.getText().toString().trim();
                        bindDevice(vid, 1);
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * In the shop configuration, account info comes from ShopImpl; otherwise it comes from
     * dataPresenter. Either way the result arrives as a broadcast, not as a return value.
     */
    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        if (getResources().getBoolean(R.bool.app_fun_shop)) {
            new ShopImpl().getAccountInfo();
        } else {
            dataPresenter.queryAccountInfo("A,U,D,R");
        }

        if (getResources().getBoolean(R.bool.account_ui_announce)) {
            dataPresenter.queryAnnouncement();
        }

        // SmartRefreshLayout's delayed finish ends the spinner after 2000 ms, whether or not the
        // requests have finished by then.
        refreshLayout.finishRefresh(2000);

        // Refresh also asks SipHelper to recheck network and SIP state, but only while SIP is not
        // registered.
        if (!AppUtils.isSipRegistered()) {
            SipHelper.get().updateNetAndSipState();
        }
    }

    @Override
    public void onHiddenChanged(boolean isVisibleToUser) {
        super.onHiddenChanged(isVisibleToUser);
    }

    /**
     * Uses the broadcast's reason when present and not empty; otherwise the generic bind-failure
     * string is shown.
     */
    public final void onBindDeviceFail(Intent intent) {
        if (!isAdded()) {
            return;
        }

        progressDialog.dismiss();
        String errorMsg = null;
        if (IntentUtils.hasExtras(intent, "KEY_BIND_DEVICE")) {
            errorMsg = intent.getStringExtra("KEY_BIND_DEVICE");
            Logger.getInstance().error("bind device fail reason:" + errorMsg);
        }
        if (TextUtils.isEmpty(errorMsg)) {
            errorMsg = getString(R.string.bind_fail);
        }
        Logger.getInstance().error("register app fail reason:" + errorMsg);
        ToastUtils.show(errorMsg);
    }

    /**
     * The toast and the new device label appear only when the broadcast carries a non-empty device
     * id. The account is queried again in every case, and that result updates the device row and
     * queries packages.
     */
    public final void onBindDeviceSuccess(Intent intent) {
        if (!isAdded()) {
            return;
        }

        progressDialog.dismiss();

        if (IntentUtils.hasExtras(intent, "KEY_BIND_DEVICE")) {
            String vid = intent.getStringExtra("KEY_BIND_DEVICE");
            if (!TextUtils.isEmpty(vid)) {
                ToastUtils.show(getString(R.string.activity_uuwifidevice_tip4));
                bindAccountText.setText(DisplayUtils.prefixOemName(vid));
            }
        }
        dataPresenter.queryAccountInfo("A,U,D,R");
    }

    /**
     * Same pattern as the bind failure: the reason from KEY_UNBIND_DEVICE, or the generic
     * unbind-failure string when it is missing or empty.
     */
    public final void onUnbindDeviceFail(Intent intent) {
        if (!isAdded()) {
            return;
        }

        progressDialog.dismiss();

        String errorMsg = null;
        if (IntentUtils.hasExtras(intent, "KEY_UNBIND_DEVICE")) {
            errorMsg = intent.getStringExtra("KEY_UNBIND_DEVICE");
            Logger.getInstance().error("unbind device fail reason:" + errorMsg);
        }
        if (TextUtils.isEmpty(errorMsg)) {
            errorMsg = getString(R.string.unbind_fail);
        }
        ToastUtils.show(errorMsg);
    }

    /**
     * Queries both account info and packages. The package query uses empty arguments, the same
     * call showBoundDevice makes when no device is bound.
     */
    public final void onUpdateAccount(Intent intent) {
        if (!isAdded()) {
            return;
        }
        dataPresenter.queryAccountInfo("A,U,D,R");
        dataPresenter.queryMyDataPackages("", "");
    }

    public final void onUpdatePackage(Intent intent) {
        if (!isAdded()) {
            return;
        }
        dataPresenter.queryAccountInfo("A,U,D,R");
    }

    /**
     * A failed check hides both red points and logs the reason if one is attached.
     */
    public final void onAppVersionFail(Intent intent) {
        if (!isAdded()) {
            return;
        }
        progressDialog.dismiss();

        helpRedPoint.setVisibility(View.GONE);
        help2RedPoint.setVisibility(View.GONE);
        if (IntentUtils.hasExtras(intent, "KEY_APP_VERSION")) {
            String errorMessage = intent.getStringExtra("KEY_APP_VERSION");
            Logger.getInstance().error(errorMessage);
        }
    }


    /**
     * Without the KEY_APP_VERSION extra, nothing changes and the red points keep their current
     * state.
     */
    public final void onAppVersion(Intent intent) {
        if (!isAdded()) {
            return;
        }

        if (IntentUtils.hasExtras(intent, "KEY_APP_VERSION")) {
            UrlBean urlBean = (UrlBean) intent.getSerializableExtra("KEY_APP_VERSION");
            if (urlBean != null) {
                String ver = urlBean.getVer();

                // Any empty version, or versions equal apart from case, means no update. For
                // example, "2.1.0" against "2.1.0" hides the points without calling
                // isVersionOlder.
                if (TextUtils.isEmpty(appVersion) || TextUtils.isEmpty(ver) || appVersion.equalsIgnoreCase(ver)) {
                    helpRedPoint.setVisibility(View.GONE);
                    help2RedPoint.setVisibility(View.GONE);
                } else {
                    // The points show only when isVersionOlder reports the installed version as
                    // older than the server's.
                    if (DisplayUtils.isVersionOlder(appVersion, ver)) {
                        helpRedPoint.setVisibility(View.VISIBLE);
                        help2RedPoint.setVisibility(View.VISIBLE);
                    } else {
                        helpRedPoint.setVisibility(View.GONE);
                        help2RedPoint.setVisibility(View.GONE);
                    }
                }
            } else {
                helpRedPoint.setVisibility(View.GONE);
                help2RedPoint.setVisibility(View.GONE);
                Logger.getInstance().error("app version request success but bean is empty");
            }
        }
    }

    /**
     * On failure, the rows fall back to the cached announcement data. The boolean result is not
     * used here.
     */
    public final void onAnnouncementFail(Intent intent) {
        if (!isAdded()) {
            return;
        }
        loadCachedAnnouncement();
    }

    /**
     * Keeps only entries with base type "A" and content type "T". The first kept entry decides the
     * red point and the row text.
     */
    public final void onAnnouncementSuccess(Intent intent) {
        if (!isAdded()) {
            return;
        }
        if (IntentUtils.hasExtras(intent, "KEY_GET_ANNOUNCEMENT")) {
            // The unfiltered list replaces announcements, so AnnouncementActivity receives every
            // entry and not just the filtered ones.
            announcements = (List<AnnouncementBean.MsgBean>) intent.getSerializableExtra("KEY_GET_ANNOUNCEMENT");
            List<AnnouncementBean.MsgBean> baseMsgBeanLst = new ArrayList<>();
            for (AnnouncementBean.MsgBean msgBean : announcements) {
                if (msgBean.getBaseType().equalsIgnoreCase("A")
                        && msgBean.getContentType().equalsIgnoreCase("T")) {
                    baseMsgBeanLst.add(msgBean);
                }
            }
            if (baseMsgBeanLst.size() > 0) {
                // Compares against the last id seen. For example, with 5 stored and the first
                // entry's id 7, the points show and 7 is saved. The next success with id 7 is not
                // greater than 7, so the points hide again.
                int localId = PreferenceUtil.getInt2("announcement_localid", 0);
                if (baseMsgBeanLst.get(0).getMsgId() > localId) {
                    messageRedPoint.setVisibility(View.VISIBLE);
                    messageRedPoint2.setVisibility(View.VISIBLE);
                    PreferenceUtil.putInt2("announcement_localid",
                            baseMsgBeanLst.get(0).getMsgId());
                    // Saving the message here is what lets initViews show the latest announcement text at
                    // startup, before any request completes.
                    PreferenceUtil.putObject("least_message_announcement", baseMsgBeanLst.get(0));
                } else {
                    messageRedPoint.setVisibility(View.GONE);
                    messageRedPoint2.setVisibility(View.GONE);
                }
                messageText.setText(baseMsgBeanLst.get(0).getContent());
                messageText2.setText(baseMsgBeanLst.get(0).getContent());
            }
        }
    }


    /**
     * Reads the cached announcement data and applies the same "A"/"T" filter as
     * onAnnouncementSuccess, but only sets the row text; it neither touches the red points nor
     * stores an id.
     */
    public final boolean loadCachedAnnouncement() {
        AnnouncementBean bean = AnnouncementLoader.readCache();

        if (bean == null || bean.getMsgList() == null || bean.getMsgList().size() <= 0) {
            return false;
        }

        List<AnnouncementBean.MsgBean> baseMsgBeanLst = new ArrayList<>();
        for (AnnouncementBean.MsgBean msgBean : bean.getMsgList()) {
            if (msgBean.getBaseType().equalsIgnoreCase("A")
                    && msgBean.getContentType().equalsIgnoreCase("T")) {
                baseMsgBeanLst.add(msgBean);
            }
        }
        if (baseMsgBeanLst.size() > 0) {
            messageText.setText(baseMsgBeanLst.get(0).getContent());
            messageText2.setText(baseMsgBeanLst.get(0).getContent());
        }
        // Returns true whenever the cache has entries, even if none passed the filter and no text
        // was set.
        return true;
    }


    /**
     * A missing extra passes null to showWxInfo, which then changes nothing.
     */
    public final void onWxInfoSuccess(Intent intent) {
        if (!isAdded()) {
            return;
        }
        WXInfoBean wxInfo = null;
        if (IntentUtils.hasExtras(intent, "KEY_WX_INFO")) {
            wxInfo = (WXInfoBean) intent.getSerializableExtra("KEY_WX_INFO");
        }
        showWxInfo(wxInfo);
    }

    /**
     * Shows the broadcast's message in a dialog, or a fixed fallback message when the extra is
     * missing or empty.
     */
    public final void onWxInfoFail(Intent intent) {
        if (!isAdded()) {
            return;
        }
        String message = "";
        if (IntentUtils.hasExtras(intent, "KEY_WX_INFO")) {
            message = intent.getStringExtra("KEY_WX_INFO");
        }
        if (TextUtils.isEmpty(message)) {
            message = "获取微信账户信息失败,请联系开发人员";
        }
        DialogHelper.getInstance().showWithPositiveText(message, "");
    }


    public final void onAccessTokenSuccess() {
    }


    /**
     * Same handling as the WeChat info failure, with the KEY_ACCESS_TOKEN extra and its own fixed
     * fallback message.
     */
    public final void onAccessTokenFail(Intent intent) {
        if (!isAdded()) {
            return;
        }
        String message = "";
        if (IntentUtils.hasExtras(intent, "KEY_ACCESS_TOKEN")) {
            message = intent.getStringExtra("KEY_ACCESS_TOKEN");
        }
        if (TextUtils.isEmpty(message)) {
            message = "获取微信Token失败,请联系开发人员";
        }
        DialogHelper.getInstance().showWithPositiveText(message, "");
    }

    /**
     * showAccountInfo runs first, so phoneNumber is current before the account-info result reaches
     * showBoundDevice. That query runs only when the data feature flag is on.
     */
    public final void onLoginSuccess(Intent intent) {
        if (!isAdded()) {
            return;
        }
        showAccountInfo(true);
        if (getResources().getBoolean(R.bool.app_fun_data)) {
            dataPresenter.queryAccountInfo("A,U,D,R");
        }
    }

    /**
     * With login-first on, LoginActivity opens; otherwise the tab switches to the logged-out
     * layout.
     */
    public final void onLogoutSuccess(Intent intent) {
        if (!isAdded()) {
            return;
        }
        progressDialog.dismiss();
        if (getResources().getBoolean(R.bool.app_fun_login_first)) {
            Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
            startActivity(loginIntent);
        } else {
            showAccountInfo(false);
        }
    }

    /**
     * Does the same as onLogoutSuccess, so a failed logout still leaves the screen in the
     * logged-out state.
     */
    public final void onLogoutFail(Intent intent) {
        if (!isAdded()) {
            return;
        }
        progressDialog.dismiss();
        if (getResources().getBoolean(R.bool.app_fun_login_first)) {
            Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
            startActivity(loginIntent);
        } else {
            showAccountInfo(false);
        }
    }

    /**
     * Either extra may be missing. Null is passed on, and showBalance and showBoundDevice then
     * show their empty states.
     */
    public final void onAccountInfoSuccess(Intent intent) {
        if (!isAdded()) {
            return;
        }
        UserAccountInfoBean.ActInfoBean actInfoBean = null;
        if (IntentUtils.hasExtras(intent, "ACTION_ACCOUNT_INFO_KEY_ACT")) {
            actInfoBean = intent.getParcelableExtra("ACTION_ACCOUNT_INFO_KEY_ACT");
        }
        showBalance(actInfoBean);

        List<UserAccountInfoBean.DevInfosBean> devInfoBean = null;
        if (IntentUtils.hasExtras(intent, "ACTION_ACCOUNT_INFO_KEY_DEV")) {
            devInfoBean = intent.getParcelableArrayListExtra("ACTION_ACCOUNT_INFO_KEY_DEV");
        }
        showBoundDevice(devInfoBean);
    }

    /**
     * Resets the device row and balance. showBoundDevice(null) also queries packages with empty
     * arguments, so the package row refreshes after an account failure as well.
     */
    public final void onAccountInfoFail(Intent intent) {
        if (!isAdded()) {
            return;
        }
        if (IntentUtils.hasExtras(intent, "ACTION_ACCOUNT_INFO_KEY_FAIL")) {
            String errorMessage = intent.getStringExtra("ACTION_ACCOUNT_INFO_KEY_FAIL");
            Logger.getInstance().error("account info request error:" + errorMessage);
        }
        showBoundDevice((List<UserAccountInfoBean.DevInfosBean>) null);
        showBalance((UserAccountInfoBean.ActInfoBean) null);
    }

    /**
     * Filled only by onPackageSuccess. openPackageList passes the list to PackageOwnActivity, and
     * opens it at all only when packageCount is above 0.
     */
    public List<MyDataPackageBean.PkgInfoListBean> packageList;
    public int packageCount;

    /**
     * Without the KEY_MY_DATA_PACKAGE extra, nothing changes.
     */
    public final void onPackageSuccess(Intent intent) {
        if (!isAdded()) {
            return;
        }
        if (IntentUtils.hasExtras(intent, "KEY_MY_DATA_PACKAGE")) {
            packageList = intent.getParcelableArrayListExtra("KEY_MY_DATA_PACKAGE");
            showPackageInfo(packageList);
            if (packageList != null) {
                // Set after showPackageInfo has sorted packageList in place. A null list counts as
                // 0, which stops openPackageList.
                packageCount = packageList.size();
            } else {
                packageCount = 0;
            }
        }
    }

    public final void onPackageFail(Intent intent) {
        if (!isAdded()) {
            return;
        }
        showPackageInfo((List<MyDataPackageBean.PkgInfoListBean>) null);
    }

    /**
     * Sorts the given list in place, earliest expiry first, and shows the first entry. An empty or
     * null list clears the text, hides the icon and offers the buy-package link.
     */
    public final void showPackageInfo(List<MyDataPackageBean.PkgInfoListBean> packageInfo) {
        MyDataPackageBean.PkgInfoListBean bean = null;
        if (packageInfo != null && packageInfo.size() > 0) {
            if (packageInfo.size() > 1) {
                Collections.sort(packageInfo, new PackageExpiryComparator());
            }
            bean = packageInfo.get(0);
        }
        String info = "";
        long invalidDate = 0;

        if (bean != null) {
            int total = bean.getTotalUsage();
            info += getString(R.string.total_usage) +
                    DisplayUtils.formatBytesCoarse(total);
            invalidDate = bean.getInvalidDate();

            // With package_ui_rest on, the text shows total usage and then the expiry date.
            // Otherwise it shows only the expiry date, and the usage text built above is
            // discarded.
            if (getResources().getBoolean(R.bool.package_ui_rest)) {
                info += "  " + getResources().getString(R.string.item_invalite_date)
                        + DateUtils.formatDate(invalidDate, "yyyy-MM-dd");
                packageInfoText.setText(info);
            } else {
                packageInfoText.setText(String.format("%s%s",
                        getResources().getString(R.string.item_invalite_date),
                        DateUtils.formatDate(invalidDate, "yyyy-MM-dd")));
            }

            packageInfoIcon.setVisibility(View.VISIBLE);
            buyPackageText.setVisibility(View.GONE);
        } else {
            packageInfoText.setText("");
            packageInfoIcon.setVisibility(View.GONE);
            buyPackageText.setVisibility(View.VISIBLE);
        }
    }

    // Orders packages by expiry date, earliest first.
    public class PackageExpiryComparator implements Comparator<MyDataPackageBean.PkgInfoListBean> {

        @Override
        public int compare(MyDataPackageBean.PkgInfoListBean old, MyDataPackageBean.PkgInfoListBean latest) {
            // Subtracts old from latest. For example, old=100 and latest=200 gives 100 > 0, so the
            // result is -1 and old sorts first. Equal dates give 0.
            if (latest.getInvalidDate() - old.getInvalidDate() > 0) {
                return -1;
            } else if (latest.getInvalidDate() - old.getInvalidDate() < 0) {
                return 1;
            }
            return 0;
        }
    }


    /**
     * Appends the yuan unit to the server's balance text. A null bean shows "--" and leaves
     * realAuthState and realAuthResult unchanged.
     */
    public final void showBalance(UserAccountInfoBean.ActInfoBean bean) {
        if (bean != null) {
            balanceText.setText(bean.getShowBalance());
            balanceText.append(getString(R.string.unit_yuan));
            realAuthState = bean.getRealauthState();
            realAuthResult = bean.getRealauthResult();
            updateVerifyStatus(realAuthState);
        } else {
            balanceText.setText("--");
        }
    }

    /**
     * Maps states 0 to 3 to not verified, verifying, failed and verified. Any other value, such as
     * the initial -1, leaves the label as it was.
     */
    public final void updateVerifyStatus(int realAuthState) {
        if (realAuthState == 0) {
            verifiedNameText.setTextColor(getResources().getColor(R.color.not_verify));
            verifiedNameText.setText(R.string.not_verified_name);
            verifiedNameText.setBackgroundResource(R.drawable.shape_verify_not);
        } else if (realAuthState == 1) {
            verifiedNameText.setTextColor(getResources().getColor(R.color.is_verifing));
            verifiedNameText.setText(R.string.is_verifing);
            verifiedNameText.setBackgroundResource(R.drawable.shape_verifing);
        } else if (realAuthState == 2) {
            verifiedNameText.setTextColor(getResources().getColor(R.color.verify_fail));
            verifiedNameText.setText(R.string.verify_name_fail);
            verifiedNameText.setBackgroundResource(R.drawable.shape_verify_fail);
        } else if (realAuthState == 3) {
            verifiedNameText.setTextColor(getResources().getColor(R.color.verified_name));
            verifiedNameText.setText(R.string.has_verified_name);
            verifiedNameText.setBackgroundResource(R.drawable.shape_verified_name);
        }
    }

    /**
     * A non-empty list needs phoneNumber; the row is updated only for the first device whose uid
     * equals that number. A null or empty list resets the row to the unbound style and queries
     * packages with empty arguments.
     */
    public final void showBoundDevice(List<UserAccountInfoBean.DevInfosBean> devInfoLst) {
        if (devInfoLst != null && devInfoLst.size() != 0) {
            // Returns with no view change and no package query, so the device row keeps its
            // previous state.
            if (TextUtils.isEmpty(phoneNumber)) {
                return;
            }

            for (UserAccountInfoBean.DevInfosBean dev : devInfoLst) {
                if (dev == null) {
                    continue;
                }
                String uid = dev.getUid();

                if (TextUtils.isEmpty(uid)) {
                    continue;
                }

                // The matching device's id labels the row, and packages are queried for that
                // device. The loop stops at the first match.
                if (uid.equals(phoneNumber)) {
                    bindAccountText.setText(DisplayUtils.prefixOemName(dev.getVid()));
                    bindOrUnbindText.setTextColor(getResources().getColor(R.color.color_tv_pressed));
                    bindOrUnbindText.setText(R.string.cancel_bind);
                    bindOrUnbindText.setBackgroundResource(R.drawable.layer_list_unbind_device);
                    dataPresenter.queryMyDataPackages(dev.getVid(), "");
                    break;
                }
            }
            // If no device matched, nothing is reset and no package query is made.
            return;
        }

        bindAccountText.setText("");
        bindOrUnbindText.setTextColor(Color.WHITE);
        bindOrUnbindText.setText(R.string.bind_device);
        bindOrUnbindText.setBackgroundResource(R.drawable.base_shape_solid_rect_green);
        dataPresenter.queryMyDataPackages("", "");
    }

    /**
     * A stored phone number takes priority. Only when it is empty is the saved WeChat profile
     * shown.
     */
    public final void showAccountInfo(boolean isLoggedIn) {
        phoneNumber = PreferenceUtil.getString2("phonenum", "");
        if (!TextUtils.isEmpty(phoneNumber)) {
            accountText.setText(R.string.account_colon);
            accountText.append("  " + phoneNumber);
        } else {
            WXInfoBean wxInfoBean = (WXInfoBean)
                    PreferenceUtil.getObjectFromFile("TITLE_WX_INFO", "EXTRA_WX_INFO");
            showWxInfo(wxInfoBean);
        }

        // Runs after showWxInfo, so when the user is logged out the logged-out layout wins, even
        // though showWxInfo may have just shown the bound layout.
        if (isLoggedIn) {
            bindInfoLayout.setVisibility(View.VISIBLE);
            unbindLayout.setVisibility(View.GONE);
        } else {
            bindInfoLayout.setVisibility(View.GONE);
            unbindLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Acts only when WeChat login is enabled and the bean is non-null. Otherwise the account text
     * and avatar keep whatever they showed before.
     */
    public final void showWxInfo(WXInfoBean wxInfoBean) {
        if (getResources().getBoolean(R.bool.login_fun_wx_login)
                && wxInfoBean != null) {
            bindInfoLayout.setVisibility(View.VISIBLE);
            unbindLayout.setVisibility(View.GONE);

            accountText.setText(R.string.nick_name);
            accountText.append("  " + wxInfoBean.getNickname());
            Logger.getInstance().debugTagged("Account",
                    "head img url -> " + wxInfoBean.getHeadimgurl());

            Glide.with(getActivity())
                    .load(wxInfoBean.getHeadimgurl())
                    .into(avatarView);
        }
    }

    /**
     * Handles the unbind success broadcast: resets the device row to the bind style and queries
     * account info again, which in turn refreshes the package row.
     */
    public final void onBindDeviceSuccessOf(Intent intent) {
        if (!isAdded()) {
            return;
        }
        progressDialog.dismiss();
        ToastUtils.show(getString(R.string.toast_device_related_success));
        bindAccountText.setText("");
        bindOrUnbindText.setTextColor(getResources().getColor(R.color.color_white));
        bindOrUnbindText.setText(R.string.bind_device);
        bindOrUnbindText.setBackgroundResource(R.drawable.base_shape_solid_rect_green);
        dataPresenter.queryAccountInfo("A,U,D,R");
    }

    /**
     * The dialog cannot be cancelled by back or an outside touch, so one of its two buttons must
     * close it.
     */
    public final void showUnbindDialog() {

        View view = View.inflate(getActivity(), R.layout.dialog_delete, null);
        ((TextView) view.findViewById(R.id.tv_message)).setText(R.string.dialog_device_related);

        AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                .setView(view)
                .setCancelable(false)
                .setNegativeButton(R.string.title_top_finish, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(R.string.activity_country_btn, new
                        DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Unbinds the device currently in the SIP domain, using flag 2,
                                // which skips the id validation in bindDevice.
                                bindDevice(UUWiFiDataApplication.getSipDomain(), 2);
                            }
                        })
                .show();
    }

}
