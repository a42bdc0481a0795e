/*
 * Shows the data packages available for a device id, lets the user pick one and sends them to
 * payment. initViews registers a local broadcast receiver for the success and failure actions and
 * prefills the id field. If that field is non-empty, it calls verifyDeviceId, and RemoteRequests
 * starts the query. The reply comes back as a broadcast that PackageActionReceiver routes to
 * handlePackageList or handlePackageError. Both refill the list shared with the adapter. Picking a
 * package stores it and shows its price, and the buy button checks the inputs before opening
 * PayActivity; onDestroy unregisters the receiver.
 */
package net.zaltatro.uuwifi.ui.account;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ui.base.BaseActivity;
import app.log.Logger;
import app.util.AddressUtils;
import app.util.DialogHelper;
import app.util.IntentUtils;
import app.util.StatusBarUtils;
import app.util.StringUtils;
import app.util.ToastUtils;
import app.api.AppUtils;
import app.api.OrderType;
import app.account.ApiDeviceQuery;
import app.account.RemoteRequests;
import app.adapter.PackageAdapter;

import org.xutils.x;

import java.util.ArrayList;
import java.util.List;

import net.zaltatro.shanyu.R;
import net.zaltatro.uuwifi.UUWiFiDataApplication;
import net.zaltatro.uuwifi.bean.DataPackageBean;
import net.zaltatro.uuwifi.bean.PayParameterBean;
import net.zaltatro.uuwifi.ui.activity.PayActivity;

/**
 * 套餐列表界面
 */
public class PackageListActivity extends BaseActivity implements View.OnClickListener,
        PackageAdapter.OnPackageSelectedListener {

    @org.xutils.view.annotation.ViewInject(R.id.iv_left)
    public ImageButton ibtnLeft;
    @org.xutils.view.annotation.ViewInject(R.id.tv_title)
    public TextView tvHeadTitle;
    @org.xutils.view.annotation.ViewInject(R.id.tv_package_for)
    public TextView tvPackageFor;
    @org.xutils.view.annotation.ViewInject(R.id.et_device_or_account)
    public EditText etDeviceOrAccount;
    @org.xutils.view.annotation.ViewInject(R.id.gv_package_list)
    public GridView gvPackageList;
    @org.xutils.view.annotation.ViewInject(R.id.tv_should_payment)
    public TextView tvShouldPayment;
    @org.xutils.view.annotation.ViewInject(R.id.tv_ensure_buy)
    public TextView tvEnsureBuy;
    @org.xutils.view.annotation.ViewInject(R.id.ll_buy)
    public LinearLayout llBuy;

    /**
     * Stays null until the user taps a package, and is reset to null whenever a new list or an
     * error arrives. buyPackage refuses to continue while it is null.
     */
    public DataPackageBean.DpBean selectedDpBean;
    public String deviceId;
    /**
     * Device id taken from the EXTRA_PACK_DEVICE intent extra; it is used only when the SIP domain
     * is empty.
     */
    public String id;
    /**
     * This is the same list instance handed to the adapter, so the handlers clear and refill it in
     * place and then notify the adapter, rather than assigning a new list.
     */
    public List<DataPackageBean.DpBean> dpBeanList;
    public PackageAdapter packageAdapter;
    /**
     * Its queries return no value here; results arrive later as local broadcasts caught by
     * packageReceiver.
     */
    public RemoteRequests devicePresenter;
    public PackageListActivity.PackageActionReceiver packageReceiver;
    /**
     * Not cancelable by the user. The text watcher shows it, and both broadcast handlers and
     * onDestroy dismiss it.
     */
    public ProgressDialog progressDialog;

    @Override
    public void initData() {
        this.ibtnLeft.setOnClickListener(this);
        this.tvEnsureBuy.setOnClickListener(this);
        this.etDeviceOrAccount.addTextChangedListener(new DeviceIdTextWatcher());
    }

    @Override
    public void initViewState() {
        this.ibtnLeft.setImageResource(R.drawable.icon_common_back);
        this.tvHeadTitle.setText(R.string.package_list);
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        DialogHelper.getInstance().init(this);
        // The payable amount starts at zero until a package is selected.
        tvShouldPayment.setText(getString(R.string.amount_payment) + "0" + getString(R.string.yuan));
        // A boolean resource decides whether the buy bar appears at all.
        if (getResources().getBoolean(R.bool.package_fun_buy)) {
            llBuy.setVisibility(View.VISIBLE);
        } else {
            llBuy.setVisibility(View.GONE);
        }

    }

    @Override
    public void onLeftFling() {
        super.onLeftFling();
        finish();
    }

    /**
     * Runs on every edit, not only when typing stops. For example, typing a seventh character does
     * nothing, while the eighth shows the verifying dialog and starts a lookup. Any later edit
     * that leaves the trimmed text at exactly 8 characters starts another lookup.
     */
    public class DeviceIdTextWatcher implements TextWatcher {

        public DeviceIdTextWatcher() {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // a complete 8-character device id triggers a lookup
            if (s.toString().trim().length() == 8) {
                PackageListActivity.getProgressDialog(PackageListActivity.this)
                        .setMessage(PackageListActivity.this.getString(R.string.verifying));
                PackageListActivity.getProgressDialog(PackageListActivity.this).show();
                PackageListActivity.triggerVerify(PackageListActivity.this);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    /**
     * Checks the length again because initViews also calls it directly. Empty or non-8-character
     * input only shows a toast and sends no request.
     */
    public final void verifyDeviceId() {
        String verifyDeviceId = etDeviceOrAccount.getText().toString().trim();
        if (TextUtils.isEmpty(verifyDeviceId) || verifyDeviceId.length() != 8) {
            ToastUtils.show(getString(R.string.input_eight_device_id));
        } else {
            // The outcome is delivered through the ACTION_DATA_PACKAGE_SUCCESS or
            // ACTION_DATA_PACKAGE_FAIL broadcast.
            devicePresenter.queryDataPackages(verifyDeviceId, "");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                finish();
                break;
            case R.id.tv_ensure_buy:
                buyPackage();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver exists only after initViews has run, hence the null check before
        // unregistering.
        if (packageReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(packageReceiver);
        }
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    /**
     * Each check returns early with a toast, in this order: login (which also opens the login
     * screen), non-empty id, the alphanumeric pattern, length of at least 8, then a selected
     * package. Ids longer than 8 pass here, unlike in verifyDeviceId, which needs exactly 8.
     */
    public final void buyPackage() {
        if (!AppUtils.isLoggedIn()) {
            ToastUtils.show(getString(R.string.please_login_app));
            AppUtils.startLoginActivity(this);
            return;
        }
        String vid = etDeviceOrAccount.getText().toString().trim();
        if (TextUtils.isEmpty(vid)) {
            ToastUtils.show(getString(R.string.input_eight_device_id));
            return;
        }
        if (!AddressUtils.matches("[A-Za-z0-9]*", vid)) {
            ToastUtils.show(getString(R.string.input_eight_device_id));
            return;
        }
        if (vid.length() < 8) {
            ToastUtils.show(getString(R.string.input_eight_device_id));
            return;
        }

        if (this.selectedDpBean == null){
            ToastUtils.show(getString(R.string.please_selecte_package));
            return;
        }

        Intent intent = new Intent(this, PayActivity.class);
        PayParameterBean pb = new PayParameterBean();
        pb.setPkgId(this.selectedDpBean.getDataPkgId());
        // The price is divided by 1000 to get the amount, so a price of 25000 becomes 25.0.
        pb.setAmount(this.selectedDpBean.getPrice() / 1000F);
        pb.setOrdertype(OrderType.ORDER_DATAPKG.toString());
        if (AppUtils.isLoggedIn()) {
            pb.setBlSupportAct(true);
        } else {
            pb.setBlSupportAct(false);
        }
        pb.setBlSupportAl(true);
        pb.setBlSupportWx(true);
        pb.setVid(vid);

        Logger.getInstance().debugTagged("Pay", pb.toString());

        // The bean travels as an intent extra under the key "PayParameterBean".
        intent.putExtra("PayParameterBean", pb);
        this.startActivity(intent);

    }

    @Override
    public void setUpContentView(Bundle arg0) {
        // Status bar tinting is applied only on Lollipop and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.colorTitleColor));
        }
        setContentView(R.layout.activity_package_list);
        // Fills every @ViewInject field. It must follow setContentView, and every later use of
        // those views depends on it.
        x.view().inject(this);
    }

    @Override
    public void initViews(Bundle arg0) {
        dpBeanList = new ArrayList<>();
        this.packageReceiver = new PackageListActivity.PackageActionReceiver();
        // The adapter receives dpBeanList itself, which is why later updates mutate that list.
        packageAdapter = new PackageAdapter(PackageListActivity.this, R.layout.item_package_list, dpBeanList);
        new ApiDeviceQuery();
        devicePresenter = new RemoteRequests();
        packageAdapter.setShowDesc(true);
        packageAdapter.setListener(this);
        gvPackageList.setAdapter(packageAdapter);

        // Both actions are registered so that success and failure replies reach packageReceiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(this.packageReceiver,
                IntentUtils.createIntentFilter("ACTION_DATA_PACKAGE_SUCCESS", "ACTION_DATA_PACKAGE_FAIL"));

        Intent intent = getIntent();
        if (IntentUtils.hasExtras(intent, "EXTRA_PACK_DEVICE")) {
            id = intent.getStringExtra("EXTRA_PACK_DEVICE");
        }

        tvPackageFor.setText(String.format("%s %s", getString(R.string.device_id_buy_package), getString(R.string.oemname)));
        // The field is filled from the SIP domain when that is non-empty, otherwise from the
        // intent extra. Each source passes through StringUtils.takeLast with 8.
        deviceId = UUWiFiDataApplication.getSipDomain();
        etDeviceOrAccount.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(deviceId)) {
            etDeviceOrAccount.setText(StringUtils.takeLast(deviceId, 8));
        } else {
            etDeviceOrAccount.setText(StringUtils.takeLast(id, 8));
        }

        // When this resource flag is set, the field is disabled so the prefilled id cannot be
        // edited.
        if (getResources().getBoolean(R.bool.buy_package_need_bind)) {
            etDeviceOrAccount.setEnabled(false);
        }

        // A prefilled id starts a lookup right away, with the cursor moved to the end of the text.
        if (!TextUtils.isEmpty(etDeviceOrAccount.getText().toString().trim())) {
            etDeviceOrAccount.setSelection(etDeviceOrAccount.getText().toString().trim().length());
            verifyDeviceId();
        }
    }

    /**
     * Static bridge used by DeviceIdTextWatcher to reach the outer instance.
     */
    public static void triggerVerify(PackageListActivity packageListActivity) {
        packageListActivity.verifyDeviceId();
    }

    /**
     * Static accessor used by DeviceIdTextWatcher to show the shared dialog.
     */
    public static ProgressDialog getProgressDialog(PackageListActivity packageListActivity) {
        return packageListActivity.progressDialog;
    }

    @Override
    public void onPackageSelected(DataPackageBean.DpBean dpBean) {
        // notifyDataSetChanged redraws the grid so the highlighted item can change. The amount
        // shows price/1000, so 9900 displays as 9.9.
        this.selectedDpBean = dpBean;
        packageAdapter.notifyDataSetChanged();
        tvShouldPayment.setText(getString(R.string.amount_payment) + dpBean.getPrice() / 1000F + getString(R.string.yuan));
    }

    /**
     * Routes the two registered actions to the static dispatch helpers; any other action is
     * ignored.
     */
    public class PackageActionReceiver extends BroadcastReceiver {

        public PackageActionReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "ACTION_DATA_PACKAGE_SUCCESS":
                    Logger.getInstance().debug("ACTION_DATA_PACKAGE_SUCCESS");
                    PackageListActivity.dispatchSuccess(PackageListActivity.this, intent);
                    break;
                case "ACTION_DATA_PACKAGE_FAIL":
                    Logger.getInstance().debug("ACTION_DATA_PACKAGE_FAIL");
                    PackageListActivity.dispatchFailure(PackageListActivity.this, intent);
                    break;
                default:
                    break;
            }
        }

    }

    public static void dispatchSuccess(PackageListActivity packageListActivity, Intent intent) {
        packageListActivity.handlePackageList(intent);
    }

    /**
     * Resets selectedDpBean and the adapter's selectedPosition to -1, so no old item stays
     * highlighted against a new list. A null or empty list leaves the grid empty and shows a
     * not-found toast.
     */
    public final void handlePackageList(Intent intent) {
        progressDialog.dismiss();
        // On success the KEY_DATA_PACKAGE extra holds a parcelable list of packages.
        List<DataPackageBean.DpBean> dpBeanList = intent.getParcelableArrayListExtra("KEY_DATA_PACKAGE");
        this.dpBeanList.clear();
        this.selectedDpBean = null;
        packageAdapter.selectedPosition = -1;
        if (dpBeanList != null && dpBeanList.size() > 0) {
            this.dpBeanList.addAll(dpBeanList);
        } else {
            ToastUtils.show(getString(R.string.no_package_found_for_this_device));
        }
        packageAdapter.notifyDataSetChanged();
    }

    public static void dispatchFailure(PackageListActivity packageListActivity, Intent intent) {
        packageListActivity.handlePackageError(intent);
    }

    /**
     * On failure the same KEY_DATA_PACKAGE key carries a message string instead of a list. The
     * dialog appears only when that extra exists and is non-empty, while the list is always
     * emptied.
     */
    public final void handlePackageError(Intent intent) {
        progressDialog.dismiss();
        this.dpBeanList.clear();
        this.selectedDpBean = null;
        packageAdapter.notifyDataSetChanged();
        if (IntentUtils.hasExtras(intent, "KEY_DATA_PACKAGE")) {
            String msg = intent.getStringExtra("KEY_DATA_PACKAGE");
            if (!TextUtils.isEmpty(msg)) {
                DialogHelper.getInstance().showWithPositiveText(msg, "");
            }
        }
    }
}
