/*
 * Drives the account screen: it shows the balance, the bound device, the current data package and
 * the latest announcement, and opens the account activities from its rows and buttons.
 * onCreateView binds the layout, onActivityCreated registers AccountActionReceiver with
 * LocalBroadcastManager, creates deviceApi and fills the announcement from stored data, and
 * onDestroy unregisters the receiver. Requests go out through RemoteRequests, and the receiver
 * routes each registered success or failure action to its on...Success or on...Fail handler. An
 * account-info result calls updateBindState, which queries data packages, and a successful bind or
 * unbind re-queries account info, so one reply can start the next request. The bound state is read
 * each time from UUWiFiDataApplication.getSipDomain, where a non-empty value counts as bound.
 */
package net.zaltatro.uuwifi.ui.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import app.api.AppUtils;
import app.api.PackageType;
import app.account.RemoteRequests;
import app.databinding.WalletBaseBinding;
import app.net.client.DisplayUtils;
import app.log.Logger;
import app.util.AddressUtils;
import app.util.DateUtils;
import app.util.IntentUtils;
import app.util.PreferenceUtil;
import app.util.ToastUtils;
import app.util.WaitDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import common.app.main.notice.AnnouncementLoader;
import net.zaltatro.app.base.BaseFragment;
import net.zaltatro.shanyu.R;
import net.zaltatro.uuwifi.UUWiFiDataApplication;
import net.zaltatro.uuwifi.bean.AnnouncementBean;
import net.zaltatro.uuwifi.bean.MyDataPackageBean;
import net.zaltatro.uuwifi.bean.UserAccountInfoBean;
import net.zaltatro.uuwifi.ui.account.AnnouncementActivity;
import net.zaltatro.uuwifi.ui.account.FlowHistoryActivity;
import net.zaltatro.uuwifi.ui.account.PackageListActivity;
import net.zaltatro.uuwifi.ui.account.PackageOwnActivity;
import net.zaltatro.uuwifi.ui.account.RechargeActivity;
import net.zaltatro.uuwifi.ui.activity.AlterPasswordActivity;
import net.zaltatro.uuwifi.ui.activity.DeviceOnlineActivity;

/**
 * Fragment that is both the click listener for its own entrance views and the owner of the
 * broadcast receiver that feeds the views with request results.
 */
public class AccountEntranceFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Set in onCreateView; onActivityCreated and every handler write to it.
     */
    public WalletBaseBinding binding = null;

    /**
     * Created in onActivityCreated; updateBindState, onBindDeviceSuccess and onUnbindDeviceSuccess
     * call it, so those paths need onActivityCreated to have run first.
     */
    public RemoteRequests deviceApi;

    /**
     * Starts empty so openAnnouncementList can pass it before any announcement reply;
     * onAnnouncementSuccess replaces it with the list from the broadcast.
     */
    public List<AnnouncementBean.MsgBean> announcementList = new ArrayList<>();
    /**
     * Set only by onMyPackageSuccess and passed on to PackageOwnActivity; onMyPackageFail leaves
     * it as it was.
     */
    public List<MyDataPackageBean.PkgInfoListBean> packageList;
    /**
     * Stays -1 until a package reply arrives, then holds the list size, or 0 for a null list;
     * openMyPackages acts only when it is above 0.
     */
    public int packageCount = -1;

    /**
     * Built with the fragment, so the same receiver object is registered in onActivityCreated and
     * unregistered in onDestroy.
     */
    public BroadcastReceiver actionReceiver = new AccountActionReceiver();

    /**
     * Every view registered here is routed by onClick through its resource id.
     */
    @Override
    public void initListeners() {
        binding.rechargeButton.setOnClickListener(this);
        binding.bindOrUnbindButton.setOnClickListener(this);
        binding.buyPackageButton.setOnClickListener(this);
        binding.myPackageLayout.setOnClickListener(this);
        binding.announcementLayout.setOnClickListener(this);
        binding.flowHistoryLayout.setOnClickListener(this);
        binding.deviceOnlineLayout.setOnClickListener(this);
        binding.pwdChangeLayout.setOnClickListener(this);
        binding.shopOnlineLayout.setOnClickListener(this);
    }

    /**
     * Runs after onCreateView, so binding is already set when the stored announcement text is
     * written.
     */
    @Override
    public void onActivityCreated(Bundle savedInstance) {
        super.onActivityCreated(savedInstance);
        // The twelve actions listed here are exactly the ones AccountActionReceiver switches on;
        // adding a handler needs both an entry here and a case there.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(actionReceiver, IntentUtils.createIntentFilter(
                "ACTION_ACCOUNT_INFO_SUCCESS", "ACTION_ACCOUNT_INFO_FAIL",
                "ACTION_BIND_DEVICE_FAIL", "ACTION_BIND_DEVICE_SUCCESS",
                "ACTION_UNBIND_DEVICE_FAIL", "ACTION_UNBIND_DEVICE_SUCCESS",
                "ACTION_GET_ANNOUNCEMENT_FAIL", "ACTION_GET_ANNOUNCEMENT_SUCCESS",
                "ACTION_MY_DATA_PACKAGE_SUCCESS", "ACTION_MY_DATA_PACKAGE_FAIL",
                "ACTION_LOGIN_SUCCESS", "ACTION_LOGOUT_SUCCESS"));

        // deviceApi is assigned after the receiver is registered, so the handlers that call
        // deviceApi use the instance made here.
        deviceApi = new RemoteRequests();

        // Shows the first text announcement saved by onAnnouncementSuccess; when nothing is
        // stored, loadLocalAnnouncement fills the text from the announcement cache instead.
        AnnouncementBean.MsgBean lastMsg = (AnnouncementBean.MsgBean) PreferenceUtil.getObject("least_message_announcement");
        if (lastMsg != null) {
            Logger.getInstance().debugTagged("Announce", "least msg: " + lastMsg.getContent());
            binding.announcementText.setText(lastMsg.getContent());
        } else {
            Logger.getInstance().debugTagged("Announce", "least msg is empty");

            // en default, to display local announcement
            loadLocalAnnouncement();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // pairs with the registration in onActivityCreated
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(actionReceiver);
    }

    /**
     * Inflates the layout without attaching it and binds it, which sets binding before any other
     * lifecycle method uses it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_account_entrance, container, false);
        binding = DataBindingUtil.bind(view);
        return view;
    }

    /**
     * Visibility is recomputed on every resume from the current login state, so rows follow
     * changes made while another screen was in front.
     */
    @Override
    public void onResume() {
        super.onResume();
        boolean isLogin = AppUtils.isLoggedIn();
        updateEntranceVisibility(isLogin);
    }

    @Override
    public void onHiddenChanged(boolean visible) {
        super.onHiddenChanged(visible);
    }

    @Override
    public void onClick(View v) {
        // Routing goes by resource id, while initListeners registers views through binding
        // fields. A bound view whose id is not listed here does nothing when clicked.
        switch (v.getId()) {
            case R.id.tv_charge:
                openRecharge();
                break;

            case R.id.tv_bind_or_unbind:
                onBindOrUnbindClick();
                break;

            case R.id.tv_buy_package:
                onBuyPackageClick();
                break;

            case R.id.ll_my_package:
                openMyPackages();
                break;

            case R.id.ll_flow_history:
                openFlowHistory();
                break;

            case R.id.ll_announcement_message:
                openAnnouncementList();
                break;

            case R.id.ll_device_online_manager:
                openDeviceOnline();
                break;

            case R.id.ll_pwd_change:
                startActivity(new Intent(getActivity(), AlterPasswordActivity.class));
                break;

            case R.id.ll_shop_online:
                openShopUrl();
                break;
        }
    }

    /**
     * Passes announcementList as a Serializable extra; before any announcement reply this is the
     * empty list the field starts with.
     */
    public final void openAnnouncementList() {
        Intent intent = new Intent(getActivity(), AnnouncementActivity.class);
        intent.putExtra("extra_announcement_lst", (Serializable) announcementList);
        startActivity(intent);
    }

    public final void openRecharge() {
        startActivity(new Intent(getActivity(), RechargeActivity.class));
    }

    /**
     * Chooses the dialog from the current sip domain: a bound device gets the unbind confirmation,
     * otherwise the connect dialog opens with an empty title, so its title line is hidden.
     */
    public final void onBindOrUnbindClick() {
        String sipDomain = UUWiFiDataApplication.getSipDomain();
        boolean isBinded = !TextUtils.isEmpty(sipDomain);

        if (isBinded) {
            showUnbindConfirmDialog();
        } else {
            showDeviceConnectDialog("", getString(R.string.input_device_id), getString(R.string.device_id_tip),
                    getString(R.string.dialog_device_connect_vid), getString(R.string.dialog_device_btn_related));
        }
    }

    /**
     * Confirms unbinding; the positive button unbinds whatever sip domain the application holds at
     * the moment it is pressed, not when the dialog opened.
     */
    public final void showUnbindConfirmDialog() {
        View view = View.inflate(getActivity(), R.layout.dialog_delete, null);
        TextView tv_delete_title = (TextView) view.findViewById(R.id.tv_message);
        tv_delete_title.setText(R.string.dialog_device_related);
        // setCancelable(false) means back or an outside tap cannot close the dialog; only the two
        // buttons do.
        new AlertDialog.Builder(getContext()).setView(view)
                .setCancelable(false)
                .setNegativeButton(R.string.title_top_finish, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setPositiveButton(R.string.activity_country_btn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                bindDeviceByVid(UUWiFiDataApplication.getSipDomain(), 2);
            }
        }).show();
    }

    /**
     * When the buy_package_need_bind resource is true and no device is bound, only a toast is
     * shown; otherwise the package list opens with the sip domain, which may be empty when binding
     * is not required.
     */
    public final void onBuyPackageClick() {
        boolean bindPackNeed = getResources().getBoolean(R.bool.buy_package_need_bind);
        if (bindPackNeed) {
            if (TextUtils.isEmpty(UUWiFiDataApplication.getSipDomain())) {
                ToastUtils.show(getString(R.string.buy_package_need_device));
                return;
            }
        }

        Intent intent = new Intent(getActivity(), PackageListActivity.class);
        intent.putExtra("EXTRA_PACK_DEVICE", UUWiFiDataApplication.getSipDomain());
        intent.putExtra("EXTRA_PACK_TYPE", PackageType.PACK_DEVICE);
        startActivity(intent);
    }

    public final void openFlowHistory() {
        startActivity(new Intent(getActivity(), FlowHistoryActivity.class));
    }

    /**
     * Clicks do nothing until a package reply with at least one entry has set packageCount above
     * 0.
     */
    public final void openMyPackages() {
        if (packageCount > 0) {
            Intent intent = new Intent(getActivity(), PackageOwnActivity.class);

            if (packageList != null) {
                // The cast holds because packageList comes from getParcelableArrayListExtra, which
                // returns an ArrayList.
                intent.putParcelableArrayListExtra("extra_device_bind_account_pack_lst", (ArrayList<? extends Parcelable>) packageList);
            }

            intent.putExtra("EXTRA_PACK_DEVICE", UUWiFiDataApplication.getSipDomain());
            intent.putExtra("EXTRA_PACK_TYPE", PackageType.PACK_DEVICE);
            startActivity(intent);
        }
    }

    public final void openDeviceOnline() {
        startActivity(new Intent(getActivity(), DeviceOnlineActivity.class));
    }

    /**
     * Builds the device-connect dialog; a view is hidden when its text argument is empty, so the
     * caller controls which lines appear, and the positive button label is btnPosText.
     */
    public final void showDeviceConnectDialog(String title, String info, String addText, String hintText, String btnPosText) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_device_connect, null);
        TextView tvMsg = (TextView) view.findViewById(R.id.tv_msg);
        TextView tvEtTip = (TextView) view.findViewById(R.id.tv_et_tip);
        final EditText editText = (EditText) view.findViewById(R.id.et_device);

        // Title, tip and input field are each hidden when their argument is empty; the input field
        // goes by hintText.
        tvMsg.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        tvEtTip.setVisibility(TextUtils.isEmpty(info) ? View.GONE : View.VISIBLE);
        editText.setVisibility(TextUtils.isEmpty(hintText) ? View.GONE : View.VISIBLE);
        editText.requestFocus();

        tvMsg.setText(title);
        tvEtTip.setText(info);

        // The extra tip goes on a new line of the same TextView, sized 11 through
        // AppUtils.createSizedText.
        if (!TextUtils.isEmpty(addText)) {
            tvEtTip.append("\n");
            tvEtTip.append(AppUtils.createSizedText(addText, 11));
        }

        editText.setHint(hintText);

        // prefill the last 8 characters as the device id
        final String deviceId = UUWiFiDataApplication.getCurrentDeviceId();
        // An id shorter than 8 characters is prefilled whole, since Math.max keeps the start index
        // at 0; for example abc gives abc.
        if (!TextUtils.isEmpty(deviceId)) {
            // A device id ending in ab12cd34 prefills ab12cd34, with the cursor after the last
            // character so the user can edit it.
            editText.setText(deviceId.substring(Math.max(0, deviceId.length() - 8)));
            editText.setSelection(editText.getText().length());
        }

        new AlertDialog.Builder(getContext()).setView(view)
                .setNegativeButton(R.string.actvity_register_dialog_msg6, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(btnPosText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Surrounding spaces are trimmed before validation, so an entry of "
                        // ab12cd34 " is checked and sent as ab12cd34.
                        String vid = editText.getText().toString().trim();
                        bindDeviceByVid(vid, 1);
                        dialog.dismiss();
                    }
                }).show();
    }

    // flag 1 binds the device, any other value unbinds it
    public final void bindDeviceByVid(String vid, int flag) {
        Logger.getInstance().debug("account entrance |bind device vid :" + vid);
        // Checks run in order: empty, shorter than 8 characters, then the letters-and-digits
        // pattern passed to AddressUtils.matches; the first failing check shows its toast and
        // returns without a request. An unbind skips all three checks.
        if (flag == 1) {
            if (TextUtils.isEmpty(vid)) {
                ToastUtils.show(getString(R.string.toast_device_vid));
                return;
            }

            if (vid.length() < 8) {
                ToastUtils.show(getString(R.string.fragment_account_bind_device_vid_length_error));
                return;
            }

            if (!AddressUtils.matches("[A-Za-z0-9]*", vid)) {
                ToastUtils.show(getString(R.string.please_input_digital));
                return;
            }
        }

        // Each call makes a new RemoteRequests rather than using deviceApi; the outcome arrives as
        // one of the bind or unbind broadcasts.
        if (flag == 1) {
            new RemoteRequests().bindDevice(vid, "123456");
        } else {
            new RemoteRequests().unbindDevice(vid, "123456");
        }
    }

    /**
     * The shop address comes from a string resource and is opened with ACTION_VIEW by whatever app
     * handles that URI.
     */
    public final void openShopUrl() {
        Uri uri = Uri.parse(getResources().getString(R.string.package_shop_url_path));
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    /**
     * Only the first package in the list is shown; a null list, an empty list or a null first
     * entry all count as no package data, which hides the info text and shows the buy button.
     */
    public final void updatePackageInfo(List<MyDataPackageBean.PkgInfoListBean> lstPkg) {
        boolean hasPackageData = false;
        long invalidDate = 0;
        StringBuilder desc = new StringBuilder();
        // For a first package, desc becomes the total usage label followed by
        // DisplayUtils.formatBytesCoarse of getTotalUsage, and its invalid date is kept for the
        // text below.
        if (lstPkg != null && lstPkg.size() > 0) {
            MyDataPackageBean.PkgInfoListBean packBean = lstPkg.get(0);
            if (packBean != null) {
                desc.append(getString(R.string.total_usage));
                desc.append(DisplayUtils.formatBytesCoarse((long) packBean.getTotalUsage()));

                invalidDate = packBean.getInvalidDate();

                hasPackageData = true;
            }
        }

        // With package_ui_rest true the text is usage, two spaces, the invalid-date label and the
        // date as yyyy-MM-dd; with it false only the label and date are shown and the usage built
        // above is dropped.
        if (hasPackageData) {
            if (getResources().getBoolean(R.bool.package_ui_rest)) {
                desc.append("  ");
                desc.append(getResources().getString(R.string.item_invalite_date));
                desc.append(DateUtils.formatDate(invalidDate, "yyyy-MM-dd"));
                binding.packageInfoText.setText(desc.toString());
            } else {
                binding.packageInfoText.setText(String.format("%s%s", getResources().getString(R.string.item_invalite_date), DateUtils.formatDate(invalidDate, "yyyy-MM-dd")));
            }

            binding.packageInfoText.setVisibility(View.VISIBLE);
            binding.buyPackageButton.setVisibility(View.GONE);
        } else {
            binding.packageInfoText.setText("");
            binding.packageInfoText.setVisibility(View.GONE);
            binding.buyPackageButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The balance text is the bean's show balance followed by the yuan unit string; a null bean
     * shows "--".
     */
    public final void updateBalance(UserAccountInfoBean.ActInfoBean actInfo) {
        // update balance text
        if (actInfo != null) {
            binding.balanceText.setText(actInfo.getShowBalance());
            binding.balanceText.append(getString(R.string.unit_yuan));
        } else {
            binding.balanceText.setText("--");
        }
    }

    /**
     * The button look and the package query both follow getSipDomain: bound shows the prefixed
     * domain and a cancel-bind button, unbound clears the id and shows a green bind button, so a
     * call with null still shows a bound device when the domain is set.
     */
    public final void updateBindState(List<UserAccountInfoBean.DevInfosBean> lstDev) {
        // update binded vid
        String sipDomain = UUWiFiDataApplication.getSipDomain();

        // Both branches query packages, with the sip domain when bound and an empty device string
        // otherwise, so every account-info reply leads to a package reply.
        if (!TextUtils.isEmpty(sipDomain)) {
            binding.deviceIdText.setText(DisplayUtils.prefixOemName(sipDomain));
            binding.bindOrUnbindButton.setTextColor(getResources().getColor(R.color.color_tv_pressed));
            binding.bindOrUnbindButton.setText(R.string.cancel_bind);
            binding.bindOrUnbindButton.setBackgroundResource(R.drawable.layer_list_unbind_device);

            // update package info
            deviceApi.queryMyDataPackages(sipDomain, "");
        } else {
            binding.deviceIdText.setText("");
            binding.bindOrUnbindButton.setTextColor(Color.WHITE);
            binding.bindOrUnbindButton.setText(R.string.bind_device);
            binding.bindOrUnbindButton.setBackgroundResource(R.drawable.base_shape_solid_rect_green);

            deviceApi.queryMyDataPackages("", "");
        }
    }

    /**
     * Called from onResume and from the login and logout broadcasts; each row's visibility is set
     * in both branches, so the result does not depend on the previous state.
     */
    public final void updateEntranceVisibility(boolean isLogin) {
        if (isLogin) {
            if (getResources().getBoolean(R.bool.acount_ui_recharge)) {
                binding.rechargeLayout.setVisibility(View.VISIBLE);
            } else {
                binding.rechargeLayout.setVisibility(View.GONE);
            }

            if (getResources().getBoolean(R.bool.account_ui_device)) {
                binding.bindDeviceLayout.setVisibility(View.VISIBLE);
            } else {
                binding.bindDeviceLayout.setVisibility(View.GONE);
            }

            if (getResources().getBoolean(R.bool.account_ui_package)) {
                binding.myPackageLayout.setVisibility(View.VISIBLE);
            } else {
                binding.myPackageLayout.setVisibility(View.GONE);
            }

            if (getResources().getBoolean(R.bool.account_ui_history_flow)) {
                binding.flowHistoryLayout.setVisibility(View.VISIBLE);
            } else {
                binding.flowHistoryLayout.setVisibility(View.GONE);
            }

            if (getResources().getBoolean(R.bool.account_ui_announce)) {
                binding.announcementLayout.setVisibility(View.VISIBLE);
            } else {
                binding.announcementLayout.setVisibility(View.GONE);
            }

            // The online device manager row needs both its resource flag and
            // AppUtils.isBusinessUser.
            if (getResources().getBoolean(R.bool.account_ui_online_manager) && AppUtils.isBusinessUser()) {
                binding.deviceOnlineLayout.setVisibility(View.VISIBLE);
            } else {
                binding.deviceOnlineLayout.setVisibility(View.GONE);
            }

            if (getResources().getBoolean(R.bool.account_entrance_pwd_alter)) {
                binding.pwdChangeLayout.setVisibility(View.VISIBLE);
            } else {
                binding.pwdChangeLayout.setVisibility(View.GONE);
            }

            if (getResources().getBoolean(R.bool.package_shop_url)) {
                binding.shopOnlineLayout.setVisibility(View.VISIBLE);
            } else {
                binding.shopOnlineLayout.setVisibility(View.GONE);
            }

        } else {
            // Logged out, the announcement row is the only one left visible.
            binding.rechargeLayout.setVisibility(View.GONE);
            binding.bindDeviceLayout.setVisibility(View.GONE);
            binding.myPackageLayout.setVisibility(View.GONE);
            binding.flowHistoryLayout.setVisibility(View.GONE);
            binding.announcementLayout.setVisibility(View.VISIBLE);
            binding.deviceOnlineLayout.setVisibility(View.GONE);
            binding.pwdChangeLayout.setVisibility(View.GONE);
            binding.shopOnlineLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Reads AnnouncementLoader.readCache and shows the first message whose base type is A and
     * content type is T, ignoring case.
     */
    public final boolean loadLocalAnnouncement() {
        boolean loadLocal = false;
        AnnouncementBean objAnnouncement = AnnouncementLoader.readCache();
        // A null cache, a null message list or an empty list leaves the text unchanged and returns
        // false.
        if (objAnnouncement != null && objAnnouncement.getMsgList() != null && objAnnouncement.getMsgList().size() > 0) {
            loadLocal = true;

            List<AnnouncementBean.MsgBean> txts = new ArrayList<>();
            for (AnnouncementBean.MsgBean msg : objAnnouncement.getMsgList()) {
                if (msg.getBaseType().equalsIgnoreCase("A") && msg.getContentType().equalsIgnoreCase("T")) {
                    txts.add(msg);
                }
            }

            if (txts.size() > 0) {
                binding.announcementText.setText(txts.get(0).getContent());
            }
        }
        // Returns true whenever the cache held any message, even if none passed the filter and the
        // text was not changed; the callers in this class do not read the result.
        return loadLocal;
    }

    public final void onAccountInfoSuccess(Intent intent) {
        // Each broadcast handler returns here when isAdded() is false, before touching binding,
        // preferences or deviceApi.
        if (!isAdded()) return;

        // actInfo stays null when the extra is missing, which makes updateBalance show "--".
        UserAccountInfoBean.ActInfoBean actInfo = null;
        if (IntentUtils.hasExtras(intent, "ACTION_ACCOUNT_INFO_KEY_ACT")) {
            actInfo = intent.getParcelableExtra("ACTION_ACCOUNT_INFO_KEY_ACT");
            updateBalance(actInfo);
        } else {
            // has no balance info, display --
            updateBalance(null);
        }

        // The device list is read when present, but updateBindState takes its state from the sip
        // domain either way.
        if (IntentUtils.hasExtras(intent, "ACTION_ACCOUNT_INFO_KEY_DEV")) {
            List<UserAccountInfoBean.DevInfosBean> lstDev = intent.getParcelableArrayListExtra("ACTION_ACCOUNT_INFO_KEY_DEV");
            updateBindState(lstDev);
        } else {
            updateBindState(null);
        }
    }

    /**
     * A failure logs the reason when given, then redraws bind state and balance; the balance
     * becomes "--", while bind state still follows the sip domain.
     */
    public final void onAccountInfoFail(Intent intent) {
        if (!isAdded()) return;

        if (IntentUtils.hasExtras(intent, "ACTION_ACCOUNT_INFO_KEY_FAIL")) {
            String reason = intent.getStringExtra("ACTION_ACCOUNT_INFO_KEY_FAIL");
            Logger.getInstance().error("account info request error:" + reason);
        }
        updateBindState(null);
        updateBalance(null);
    }

    /**
     * Dismisses the shared WaitDialog, shows the success toast and device id only for a non-empty
     * id, and then re-queries account info, whose reply redraws balance and bind state.
     */
    public final void onBindDeviceSuccess(Intent intent) {
        if (!isAdded()) return;
        WaitDialog.getInstance().dismiss();

        if (IntentUtils.hasExtras(intent, "KEY_BIND_DEVICE")) {
            String newDeviceId = intent.getStringExtra("KEY_BIND_DEVICE");
            if (!TextUtils.isEmpty(newDeviceId)) {
                ToastUtils.show(getString(R.string.activity_uuwifidevice_tip4));

                binding.deviceIdText.setText(DisplayUtils.prefixOemName(newDeviceId));
            }
        }

        deviceApi.queryAccountInfo("A,U,D,R");
    }

    /**
     * The error toast uses the message from the broadcast, or the bind_fail string when the extra
     * is missing or empty.
     */
    public final void onBindDeviceFail(Intent intent) {
        if (!isAdded()) return;
        WaitDialog.getInstance().dismiss();

        String message = null;
        if (IntentUtils.hasExtras(intent, "KEY_BIND_DEVICE")) {
            message = intent.getStringExtra("KEY_BIND_DEVICE");
            Logger.getInstance().error("bind device fail reason:" + message);
        }

        if (TextUtils.isEmpty(message)) {
            message = getString(R.string.bind_fail);
        }
        Logger.getInstance().error("register app fail reason:" + message);

        ToastUtils.show(message);
    }

    /**
     * A reply without the announcement extra changes nothing, and announcementList keeps its old
     * value.
     */
    public final void onAnnouncementSuccess(Intent intent) {
        if (!isAdded()) return;

        if (IntentUtils.hasExtras(intent, "KEY_GET_ANNOUNCEMENT")) {
            // This list replaces announcementList, so a later openAnnouncementList passes the
            // newest reply.
            announcementList = (List<AnnouncementBean.MsgBean>) intent.getSerializableExtra("KEY_GET_ANNOUNCEMENT");
            // show
            List<AnnouncementBean.MsgBean> txts = new ArrayList<>();
            for (AnnouncementBean.MsgBean msg : announcementList) {
                if (msg.getBaseType().equalsIgnoreCase("A") && msg.getContentType().equalsIgnoreCase("T")) {
                    txts.add(msg);
                }
            }

            // Only the first text message counts; when the reply has none, the cached announcement
            // is shown instead.
            if (txts.size() > 0) {
                // display dot
                int localId = PreferenceUtil.getInt2("announcement_localid", 0);
                // The dot shows when the newest id exceeds the stored one: with 5 stored and 7
                // received the dot shows and 7 is stored; a next reply with 7 finds 7 not above 7
                // and hides the dot.
                if (txts.get(0).getMsgId() > localId) {
                    // means new announce
                    binding.announcementDot.setVisibility(View.VISIBLE);
                    PreferenceUtil.putInt2("announcement_localid", txts.get(0).getMsgId());
                } else {
                    binding.announcementDot.setVisibility(View.GONE);
                }

                // Caching the first text message lets onActivityCreated show it on the next start before
                // any reply arrives.
                PreferenceUtil.putObject("least_message_announcement", txts.get(0));

                binding.announcementText.setText(txts.get(0).getContent());
            } else {
                loadLocalAnnouncement();
            }
        }
    }

    /**
     * On failure the cached announcement is used; the stored announcement list and dot are left as
     * they were.
     */
    public final void onAnnouncementFail(Intent intent) {
        if (!isAdded()) return;

        loadLocalAnnouncement();
    }

    /**
     * A reply without the package extra changes neither packageList nor packageCount.
     */
    public final void onMyPackageSuccess(Intent intent) {
        if (!isAdded()) return;

        if (IntentUtils.hasExtras(intent, "KEY_MY_DATA_PACKAGE")) {
            packageList = intent.getParcelableArrayListExtra("KEY_MY_DATA_PACKAGE");
            updatePackageInfo(packageList);
            // packageCount is set after the view update; a null list gives 0, which keeps
            // openMyPackages from opening.
            if (packageList != null) {
                packageCount = packageList.size();
            } else {
                packageCount = 0;
            }
        }
    }

    /**
     * Shows the no-package state, with the buy button, but packageList and packageCount keep any
     * earlier values.
     */
    public final void onMyPackageFail(Intent intent) {
        if (!isAdded()) return;

        updatePackageInfo(null);
    }

    /**
     * Login and logout only change which rows are visible; the data in them is not requeried here.
     */
    public final void onLoginSuccess(Intent intent) {
        if (!isAdded()) return;

        updateEntranceVisibility(true);
    }

    public final void onLogoutSuccess(Intent intent) {
        if (!isAdded()) return;

        updateEntranceVisibility(false);
    }

    /**
     * Resets the device id and button to the unbound look, then re-queries account info so balance
     * and package views refresh.
     */
    public final void onUnbindDeviceSuccess(Intent intent) {
        if (!isAdded()) return;
        WaitDialog.getInstance().dismiss();
        ToastUtils.show(getString(R.string.toast_device_related_success));

        binding.deviceIdText.setText("");
        binding.bindOrUnbindButton.setTextColor(getResources().getColor(R.color.color_white));
        binding.bindOrUnbindButton.setText(R.string.bind_device);
        binding.bindOrUnbindButton.setBackgroundResource(R.drawable.base_shape_solid_rect_green);

        deviceApi.queryAccountInfo("A,U,D,R");
    }

    /**
     * Mirrors onBindDeviceFail, reading KEY_UNBIND_DEVICE and falling back to the unbind_fail
     * string.
     */
    public final void onUnbindDeviceFail(Intent intent) {
        if (!isAdded()) return;
        WaitDialog.getInstance().dismiss();

        String message = null;
        if (IntentUtils.hasExtras(intent, "KEY_UNBIND_DEVICE")) {
            message = intent.getStringExtra("KEY_UNBIND_DEVICE");
            Logger.getInstance().error("unbind device fail reason:" + message);
        }

        if (TextUtils.isEmpty(message)) {
            message = getString(R.string.unbind_fail);
        }
        ToastUtils.show(message);
    }

    /**
     * Routes each registered action string to its handler; an action with no case is ignored.
     */
    public class AccountActionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Switching on a String compares with equals, so the action must match the registered
            // name exactly, including case.
            switch (intent.getAction()) {
                case "ACTION_ACCOUNT_INFO_SUCCESS":
                    onAccountInfoSuccess(intent);
                    break;
                case "ACTION_ACCOUNT_INFO_FAIL":
                    onAccountInfoFail(intent);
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
                case "ACTION_UNBIND_DEVICE_SUCCESS":
                    onUnbindDeviceSuccess(intent);
                    break;

                case "ACTION_GET_ANNOUNCEMENT_SUCCESS":
                    onAnnouncementSuccess(intent);
                    break;
                case "ACTION_GET_ANNOUNCEMENT_FAIL":
                    onAnnouncementFail(intent);
                    break;

                case "ACTION_MY_DATA_PACKAGE_SUCCESS":
                    onMyPackageSuccess(intent);
                    break;
                case "ACTION_MY_DATA_PACKAGE_FAIL":
                    onMyPackageFail(intent);
                    break;

                case "ACTION_LOGIN_SUCCESS":
                    onLoginSuccess(intent);
                    break;
                case "ACTION_LOGOUT_SUCCESS":
                    onLogoutSuccess(intent);
                    break;
            }
        }
    }
}
