/*
 * Shows the shop order panel inside the account tab: a row of order shortcuts with count badges,
 * plus optional rows such as wallet, coupon, device, address and password. initViews shows or
 * removes the optional rows from resource flags, and initListeners sends each shortcut's layout
 * and icon to onClick. There every entry except the password row opens the same web page built
 * from AppUtils.getWxInfoQuery() plus AppUtils.getAuthParams(). Order counts arrive as local
 * broadcasts, which OrderNumberReceiver hands to onOrderNumberSuccess or onOrderNumberFail. Both
 * of those end in updateBadges, the only method that changes the five badges.
 */
package net.zaltatro.uuwifi.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.support.v4.content.LocalBroadcastManager;

import app.log.Logger;
import app.util.IntentUtils;
import app.api.AppUtils;
import app.account.ShopImpl;
import app.databinding.ShopMineBindingBase;

import net.zaltatro.app.base.BaseFragment;
import net.zaltatro.shanyu.R;
import net.zaltatro.uuwifi.bean.ShopOrderNumberBean;
import net.zaltatro.uuwifi.ui.activity.AlterPasswordActivity;

public class AccountOrderFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Set in onCreateView; initListeners, initViews and updateBadges all dereference it, so they
     * must run after the view exists.
     */
    public ShopMineBindingBase binding = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shop_order, container, false);
        binding = DataBindingUtil.bind(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // LocalBroadcastManager.getInstance works from the application context, so passing the
        // activity reaches the same manager that getContext() would. Only the two order-number
        // actions are registered.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(orderReceiver, IntentUtils.createIntentFilter("ACTION_ORDER_NUMBER_FAIL", "ACTION_ORDER_NUMBER_SUCCESS"));

        new ShopImpl();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // pairs with the registration in onActivityCreated
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(orderReceiver);
    }

    @Override
    public void initListeners() {
        // The all-orders text opens the web page. Each shortcut below registers both its layout
        // and its icon, so a tap on either reaches the same case in onClick.
        binding.allOrdersText.setOnClickListener(this);

        binding.cartLayout.setOnClickListener(this);
        binding.cartIcon.setOnClickListener(this);

        binding.waitPaymentLayout.setOnClickListener(this);
        binding.paymentIcon.setOnClickListener(this);

        binding.waitDeliveryLayout.setOnClickListener(this);
        binding.deliveryIcon.setOnClickListener(this);

        binding.waitReceiveLayout.setOnClickListener(this);
        binding.receiveIcon.setOnClickListener(this);

        binding.waitReturnsLayout.setOnClickListener(this);
        binding.returnsIcon.setOnClickListener(this);

        binding.walletIcon.setOnClickListener(this);
        binding.walletLayout.setOnClickListener(this);

        binding.integralIcon.setOnClickListener(this);
        binding.integralShopLayout.setOnClickListener(this);

        binding.couponIcon.setOnClickListener(this);
        binding.couponLayout.setOnClickListener(this);

        binding.distributionIcon.setOnClickListener(this);
        binding.distributionLayout.setOnClickListener(this);

        binding.deviceIcon.setOnClickListener(this);
        binding.deviceLayout.setOnClickListener(this);

        // packageLayout has no visibility flag in initViews, so it keeps the visibility set in the
        // layout.
        binding.addressLayout.setOnClickListener(this);
        // These rows have no separate icon, so only the layout is registered.
        binding.footprintLayout.setOnClickListener(this);
        binding.integralLayout.setOnClickListener(this);
        binding.packageLayout.setOnClickListener(this);
        binding.passwordLayout.setOnClickListener(this);
    }

    /**
     * Only the nine rows listed get a flag here; the five order shortcuts and the all-orders text
     * keep the visibility from the layout.
     */
    @Override
    public void initViews() {
        // Each flag maps to one row: true shows it, and false sets GONE so the row takes no space.
        // A hidden row keeps its listener but cannot be tapped.
        if (getResources().getBoolean(R.bool.account_order_ui_wallet)) {
            binding.walletLayout.setVisibility(View.VISIBLE);
        } else {
            binding.walletLayout.setVisibility(View.GONE);
        }
        if (getResources().getBoolean(R.bool.account_order_ui_integral)) {
            binding.integralShopLayout.setVisibility(View.VISIBLE);
        } else {
            binding.integralShopLayout.setVisibility(View.GONE);
        }
        if (getResources().getBoolean(R.bool.account_order_ui_coupon)) {
            binding.couponLayout.setVisibility(View.VISIBLE);
        } else {
            binding.couponLayout.setVisibility(View.GONE);
        }
        if (getResources().getBoolean(R.bool.account_order_ui_distribution)) {
            binding.distributionLayout.setVisibility(View.VISIBLE);
        } else {
            binding.distributionLayout.setVisibility(View.GONE);
        }
        if (getResources().getBoolean(R.bool.account_order_ui_device)) {
            binding.deviceLayout.setVisibility(View.VISIBLE);
        } else {
            binding.deviceLayout.setVisibility(View.GONE);
        }
        if (getResources().getBoolean(R.bool.account_order_ui_address)) {
            binding.addressLayout.setVisibility(View.VISIBLE);
        } else {
            binding.addressLayout.setVisibility(View.GONE);
        }
        if (getResources().getBoolean(R.bool.account_order_ui_footprint)) {
            binding.footprintLayout.setVisibility(View.VISIBLE);
        } else {
            binding.footprintLayout.setVisibility(View.GONE);
        }
        if (getResources().getBoolean(R.bool.account_order_ui_shopintegral)) {
            binding.integralLayout.setVisibility(View.VISIBLE);
        } else {
            binding.integralLayout.setVisibility(View.GONE);
        }
        // The password row reads account_entrance_pwd_alter rather than an account_order_ui flag.
        if (getResources().getBoolean(R.bool.account_entrance_pwd_alter)) {
            binding.passwordLayout.setVisibility(View.VISIBLE);
        } else {
            binding.passwordLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onHiddenChanged(boolean isVisibleToUser) {
        super.onHiddenChanged(isVisibleToUser);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        // Every web case passes identical arguments: the URL from getWxInfoQuery() plus
        // getAuthParams(), the app name as title, and two true flags. To send one row elsewhere,
        // only its own case needs to change.
        switch (v.getId()) {
            case R.id.tv_order_all:
                AppUtils.openWebPage(getActivity(), AppUtils.getWxInfoQuery() + AppUtils.getAuthParams(), true, getString(R.string.app_name), true);
                break;
            // Fall-through gives a layout id and its icon id one shared case, so a tap on either
            // does the same thing.
            case R.id.rl_shop_cart:
            case R.id.iv_cart:
                AppUtils.openWebPage(getActivity(), AppUtils.getWxInfoQuery() + AppUtils.getAuthParams(), true, getString(R.string.app_name), true);
                break;
            case R.id.rl_shop_wait_payment:
            case R.id.iv_payment:
                AppUtils.openWebPage(getActivity(), AppUtils.getWxInfoQuery() + AppUtils.getAuthParams(), true, getString(R.string.app_name), true);
                break;
            case R.id.rl_shop_wait_receive:
            case R.id.iv_receive:
                AppUtils.openWebPage(getActivity(), AppUtils.getWxInfoQuery() + AppUtils.getAuthParams(), true, getString(R.string.app_name), true);
                break;
            case R.id.rl_shop_wait_delivery:
            case R.id.iv_delivery:
                AppUtils.openWebPage(getActivity(), AppUtils.getWxInfoQuery() + AppUtils.getAuthParams(), true, getString(R.string.app_name), true);
                break;
            case R.id.rl_shop_wait_returns:
            case R.id.iv_returns:
                AppUtils.openWebPage(getActivity(), AppUtils.getWxInfoQuery() + AppUtils.getAuthParams(), true, getString(R.string.app_name), true);
                break;
            case R.id.ll_shop_wallet:
            case R.id.iv_wallet:
                AppUtils.openWebPage(getActivity(), AppUtils.getWxInfoQuery() + AppUtils.getAuthParams(), true, getString(R.string.app_name), true);
                break;
            case R.id.ll_integral:
            case R.id.iv_integral:
                AppUtils.openWebPage(getActivity(), AppUtils.getWxInfoQuery() + AppUtils.getAuthParams(), true, getString(R.string.app_name), true);
                break;
            case R.id.ll_shop_coupon:
            case R.id.iv_coupon:
                AppUtils.openWebPage(getActivity(), AppUtils.getWxInfoQuery() + AppUtils.getAuthParams(), true, getString(R.string.app_name), true);
                break;
            case R.id.ll_shop_distribution:
            case R.id.iv_distribution:
                AppUtils.openWebPage(getActivity(), AppUtils.getWxInfoQuery() + AppUtils.getAuthParams(), true, getString(R.string.app_name), true);
                break;
            case R.id.ll_my_device:
            case R.id.iv_device:
                AppUtils.openWebPage(getActivity(), AppUtils.getWxInfoQuery() + AppUtils.getAuthParams(), true, getString(R.string.app_name), true);
                break;
            // The address, footprint, integral and package rows each have a single id because no
            // icon is wired for them.
            case R.id.ll_shop_address:
                AppUtils.openWebPage(getActivity(), AppUtils.getWxInfoQuery() + AppUtils.getAuthParams(), true, getString(R.string.app_name), true);
                break;
            case R.id.ll_shop_footprint:
                AppUtils.openWebPage(getActivity(), AppUtils.getWxInfoQuery() + AppUtils.getAuthParams(), true, getString(R.string.app_name), true);
                break;
            case R.id.ll_shop_integral:
                AppUtils.openWebPage(getActivity(), AppUtils.getWxInfoQuery() + AppUtils.getAuthParams(), true, getString(R.string.app_name), true);
                break;
            case R.id.ll_shop_package:
                AppUtils.openWebPage(getActivity(), AppUtils.getWxInfoQuery() + AppUtils.getAuthParams(), true, getString(R.string.app_name), true);
                break;
            case R.id.ll_pwd_change:
                // The only native entry: it starts AlterPasswordActivity instead of opening the
                // web page.
                Intent intent = new Intent(getActivity(), AlterPasswordActivity.class);
                startActivity(intent);
                break;

        }
    }

    public final void onOrderNumberSuccess(Intent intent) {
        // The receiver stays registered until onDestroy, so results that arrive while the fragment
        // is not added are dropped here.
        if (!isAdded()) {
            return;
        }
        // Starts as null, so a missing extra acts like an empty result and hides every badge.
        ShopOrderNumberBean numInfo = null;

        if (IntentUtils.hasExtras(intent, "KEY_ORDER_NUMBER")) {
            // On success the extra is a ShopOrderNumberBean; on failure the same key holds a
            // string.
            numInfo = (ShopOrderNumberBean) intent.getSerializableExtra("KEY_ORDER_NUMBER");
        }

        updateBadges(numInfo);
    }

    public final void onOrderNumberFail(Intent intent) {
        if (!isAdded()) {
            return;
        }
        String resp = null;

        if (IntentUtils.hasExtras(intent, "KEY_ORDER_NUMBER")) {
            resp = intent.getStringExtra("KEY_ORDER_NUMBER");
        }
        // The failure payload is only logged at debug level; passing null then clears all badges.
        Logger.getInstance().debug("actOrderNumFail -> " + resp);
        ShopOrderNumberBean netReturnBean = null;

        updateBadges(netReturnBean);
    }

    public final void updateBadges(ShopOrderNumberBean numInfo) {
        // A null bean or null data clears all five badges, so a failed or empty result leaves no
        // old counts on screen.
        if (numInfo == null || numInfo.getData() == null) {
            binding.cartCount.setVisibility(View.GONE);
            binding.paymentCount.setVisibility(View.GONE);
            binding.receiveCount.setVisibility(View.GONE);
            binding.deliveryCount.setVisibility(View.GONE);
            binding.returnsCount.setVisibility(View.GONE);
            return;
        }

        // getGwc feeds cartCount. Each count follows one rule: above zero the badge shows, above
        // 99 the text is capped, and zero or negative hides it. For example, 5 shows "5", 99 shows
        // "99" and 100 shows "99+".
        int count = numInfo.getData().getGwc();   // 购物车

        if (count > 0) {
            binding.cartCount.setVisibility(View.VISIBLE);
            // Hiding a badge does not clear its text; a later positive value overwrites it before
            // the badge shows again.
            binding.cartCount.setText(count > 99 ? "99+" : String.valueOf(count));
        } else {
            binding.cartCount.setVisibility(View.GONE);
        }

        // The count variable is reused: getFk feeds paymentCount, getSh feeds receiveCount, getFh
        // feeds deliveryCount and getTh feeds returnsCount, each under the same rule.
        count = numInfo.getData().getFk();   // 待付款
        if (count > 0) {
            binding.paymentCount.setVisibility(View.VISIBLE);
            binding.paymentCount.setText(count > 99 ? "99+" : String.valueOf(count));
        } else {
            binding.paymentCount.setVisibility(View.GONE);
        }

        count = numInfo.getData().getSh();   // 待收货
        if (count > 0) {
            binding.receiveCount.setVisibility(View.VISIBLE);
            binding.receiveCount.setText(count > 99 ? "99+" : String.valueOf(count));
        } else {
            binding.receiveCount.setVisibility(View.GONE);
        }

        count = numInfo.getData().getFh();   // 待发货
        if (count > 0) {
            binding.deliveryCount.setVisibility(View.VISIBLE);
            binding.deliveryCount.setText(count > 99 ? "99+" : String.valueOf(count));
        } else {
            binding.deliveryCount.setVisibility(View.GONE);
        }

        count = numInfo.getData().getTh();   // 退货/售后
        if (count > 0) {
            binding.returnsCount.setVisibility(View.VISIBLE);
            binding.returnsCount.setText(count > 99 ? "99+" : String.valueOf(count));
        } else {
            binding.returnsCount.setVisibility(View.GONE);
        }

    }

    /**
     * The field initializer runs at construction, so the receiver already exists when onActivityCreated registers
     * it.
     */
    public BroadcastReceiver orderReceiver = new OrderNumberReceiver();

    /**
     * As an inner class it can call the fragment's handlers directly, and each of those rechecks
     * isAdded before touching the binding.
     */
    public class OrderNumberReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the two actions registered in onActivityCreated are handled.
            switch (intent.getAction()) {
                case "ACTION_ORDER_NUMBER_SUCCESS":
                    onOrderNumberSuccess(intent);
                    break;
                case "ACTION_ORDER_NUMBER_FAIL":
                    onOrderNumberFail(intent);
                    break;
            }
        }
    }

}
