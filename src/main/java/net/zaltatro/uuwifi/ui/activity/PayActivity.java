/*
 * Shows a checkout screen for an order described by a PayParameterBean from the launching intent.
 * The user picks Alipay, WeChat or account balance, and the order is sent through RemoteRequests.
 * The reply comes back as a local broadcast that PayResultReceiver routes to the Alipay, WeChat,
 * account-success or failure handler. WeChat's own completion arrives as a further broadcast,
 * while the Alipay result returns from a worker thread through PayHandler. The order type saved in
 * submitPay is read later by broadcastUpdate to tell the rest of the app whether the account or a
 * package changed.
 */
package net.zaltatro.uuwifi.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.account.RemoteRequests;

import app.api.OrderType;
import app.api.PayType;
import app.api.WeChatConfig;
import app.log.Logger;
import app.net.client.DisplayUtils;
import app.ui.base.BaseActivity;
import app.util.AppUtils;
import app.util.DialogHelper;
import app.util.IntentUtils;
import app.util.OrientationUtils;
import app.util.PreferenceUtil;
import app.util.StatusBarUtils;
import app.util.ToastUtils;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.xutils.x;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;

import net.zaltatro.shanyu.R;
import net.zaltatro.uuwifi.bean.PayParameterBean;
import net.zaltatro.uuwifi.bean.PayResult;
import net.zaltatro.uuwifi.ui.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The screen needs a PayParameterBean extra under the key "PayParameterBean", because
 * initViewState and submitPay read payParams directly.
 */
public class PayActivity extends BaseActivity implements View.OnClickListener
{
    /**
     * This field and the view fields below are bound by xUtils injection in setUpContentView, and
     * they stay null until x.view().inject has run.
     */
    @org.xutils.view.annotation.ViewInject(R.id.tv_pay_activity_price)
    public TextView priceText;

    @org.xutils.view.annotation.ViewInject(R.id.tv_pack_name)
    public TextView packageNameText;

    @org.xutils.view.annotation.ViewInject(R.id.et_customize_amount)
    public EditText customAmountInput;

    @org.xutils.view.annotation.ViewInject(R.id.tv_pay_account)
    public TextView payAccountText;

    @org.xutils.view.annotation.ViewInject(R.id.ll_activity_recharge_zfb)
    public LinearLayout layoutAli;

    @org.xutils.view.annotation.ViewInject(R.id.ll_activity_recharge_wx)
    public LinearLayout layoutWx;

    @org.xutils.view.annotation.ViewInject(R.id.ll_activity_recharge_account)
    public LinearLayout layoutAccount;

    @org.xutils.view.annotation.ViewInject(R.id.iv_activity_recharge_zfb_status)
    public ImageView aliStatusIcon;

    @org.xutils.view.annotation.ViewInject(R.id.iv_activity_recharge_wx_status)
    public ImageView wxStatusIcon;

    @org.xutils.view.annotation.ViewInject(R.id.iv_activity_recharge_account_status)
    public ImageView accountStatusIcon;

    @org.xutils.view.annotation.ViewInject(R.id.btn_pay)
    public Button payButton;

    @org.xutils.view.annotation.ViewInject(R.id.iv_left)
    public ImageButton backButton;

    @org.xutils.view.annotation.ViewInject(R.id.tv_title)
    public TextView titleText;

    /**
     * 支付结果广播接收者
     */
    public BroadcastReceiver payResultReceiver = new PayResultReceiver();

    /**
     * The handler is built while the activity is constructed on the main thread, so its messages
     * are handled there. It holds the activity only through a weak reference.
     */
    public PayHandler payHandler = new PayHandler(this);

    /**
     * 下单的订单类型
     */
    public String orderType = null;

    /**
     * 默认支付方式是支付宝
     */
    public PayType payMethod = PayType.PAY_ALI;

    /**
     * Created in initViews and used by submitPay to place the order. The receiver registered next
     * to it listens for the ACTION_PACK_ORDER_* replies.
     */
    public RemoteRequests orderSender;

    /**
     * Filled from the launching intent in initViewState. submitPay writes the chosen pay type back
     * into it before the order is sent.
     */
    public PayParameterBean payParams;

    // 微信支付 API
    public IWXAPI wxApi;

    /**
     * 结果广播接收者
     */
    public class PayResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent data) {
            // Dispatch happens in two steps, first from action to a small code and then from code
            // to handler. Any action outside the five known names becomes -1 and is ignored.
            final String action = data.getAction();
            final int cmd;
            switch (action) {
                case "ACTION_PACK_ORDER_FAIL": {
                    cmd = 0;
                    break;
                }

                case "ACTION_PACK_ORDER_ALI": {
                    cmd = 1;
                    break;
                }

                case "ACTION_PACK_ORDER_WX": {
                    cmd = 2;
                    break;
                }

                case "ACTION_PACK_ORDER_ACCOUNT": {
                    cmd = 3;
                    break;
                }

                case "ACTION_WX_PAY_FINISH": {
                    cmd = 4;
                    break;
                }

                default: {
                    cmd = -1;
                    break;
                }
            }

            switch (cmd) {
                case 0: {
                    showRechargeTip(data);
                    break;
                }

                case 1: {
                    payWithAlipay(data);
                    break;
                }

                case 2: {
                    payWithWx(data);
                    break;
                }

                // Account-balance orders have no third-party payment step, so the order reply
                // itself is treated as a successful payment.
                case 3:
                    showRechargeSuccess(data);
                    break;

                case 4: {
                    // WeChat completion is a separate broadcast from the order reply, and it
                    // carries a result code and a reason.
                    handleWxPayResult(data);
                    break;
                }

                default: {
                    // nothing
                    break;
                }
            }
        }
    }

    /**
     * Carries the Alipay result from the worker thread in payWithAlipay back to the activity. Only
     * what == 1 is handled.
     */
    public static class PayHandler extends Handler {
        public final WeakReference<PayActivity> activityRef;

        public PayHandler(PayActivity activity) {
            this.activityRef = new WeakReference<PayActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // The weak reference lets a finished activity be collected while a payment thread
            // still holds the handler. A null here means there is no screen left to update, so the
            // message is dropped.
            PayActivity activity = activityRef.get();
            if (activity == null)
                return;

            switch (msg.what) {
                case 1: {
                    activity.handlePayResult(msg);
                    break;
                }

                default: {
                    // nothing
                    break;
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void setUpContentView(Bundle args) {
        // The status bar colour is applied only from Lollipop upward.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            StatusBarUtils.setStatusBarColor(this,getResources().getColor(R.color.colorTitleColor));
        }

        setContentView(R.layout.activity_pay);
        // This has to run after setContentView so the annotated fields can find their views in the
        // inflated layout.
        x.view().inject(this);
    }

    @Override
    public void initViewState() {
        backButton.setImageResource(R.drawable.icon_common_back);
        titleText.setText(R.string.pay_activity_title);

        Intent data = getIntent();
        // When the extra is absent, payParams stays null, yet everything below in this method
        // reads it. The extra is therefore a precondition of this screen.
        if (data != null && data.getExtras().containsKey("PayParameterBean")) {
            payParams = data.getParcelableExtra("PayParameterBean");
        }

        // The custom amount field is shown for test builds or for business users, and otherwise
        // keeps the visibility set by the layout. When filled in, it replaces the bean's amount in
        // submitPay.
        if (getResources().getBoolean(R.bool.app_fun_test)) {
            customAmountInput.setVisibility(View.VISIBLE);
        }
        if (app.api.AppUtils.isBusinessUser()) {
            customAmountInput.setVisibility(View.VISIBLE);
        }

        // Each payment row appears only if the build flag enables it and the order supports it.
        // For example, pay_fun_wx true with isBlSupportWx false still hides the WeChat row.
        if (getResources().getBoolean(R.bool.pay_fun_ali)) {
            layoutAli.setVisibility(payParams.isBlSupportAl() ? View.VISIBLE : View.GONE);
        } else {
            layoutAli.setVisibility(View.GONE);
        }

        if (getResources().getBoolean(R.bool.pay_fun_wx)) {
            layoutWx.setVisibility(payParams.isBlSupportWx() ? View.VISIBLE : View.GONE);
        } else {
            layoutWx.setVisibility(View.GONE);
        }

        if (getResources().getBoolean(R.bool.pay_fun_account)) {
            layoutAccount.setVisibility(payParams.isBlSupportAct() ? View.VISIBLE : View.GONE);
        } else {
            layoutAccount.setVisibility(View.GONE);
        }

        priceText.setText(DisplayUtils.formatDecimal(payParams.getAmount()));

        // A device id takes precedence. Without one, the stored phone number is shown: labelled as
        // the recharge account for "BAL" orders (matched case-insensitively) and as the bound
        // account otherwise. With neither, the text is left as the layout set it.
        String vid = payParams.getVid();
        if (!TextUtils.isEmpty(vid)) {
            payAccountText.setText(String.format("%s: %s", getString(R.string.package_for_device),DisplayUtils.prefixOemName(vid)));
        } else {
            String payAccount = PreferenceUtil.getString2("phonenum", "");
            if (!TextUtils.isEmpty(payAccount)) {
                if ("BAL".equalsIgnoreCase(payParams.getOrdertype())) {
                    payAccountText.setText(String.format("%s: %s", getString(R.string.pay_activity_recharge_account), payAccount));
                } else {
                    payAccountText.setText(String.format("%s: %s", getString(R.string.bind_account), payAccount));
                }
            }
        }

        // The package line is filled only for a real package id. An empty id or "0" leaves it as
        // the layout set it.
        if (TextUtils.isEmpty(payParams.getPkgId()) || "0".equals(payParams.getPkgId()))
        {

        }else{
            packageNameText.setText(String.format("%s%s", getString(R.string.pay_activity_package_name), payParams.getPkgId()));
        }
    }

    @Override
    public void initViews(Bundle state) {
        // The receiver is registered with LocalBroadcastManager, so only in-process broadcasts
        // sent through that manager reach it. onDestroy unregisters it.
        orderSender = new RemoteRequests();

        android.support.v4.content.LocalBroadcastManager.getInstance(this).registerReceiver(payResultReceiver,
                IntentUtils.createIntentFilter(
                        "ACTION_PACK_ORDER_FAIL",
                        "ACTION_PACK_ORDER_WX",
                        "ACTION_PACK_ORDER_ALI",
                        "ACTION_PACK_ORDER_ACCOUNT",
                        "ACTION_WX_PAY_FINISH"
                )
        );
    }

    @Override
    public void initData() {
        backButton.setOnClickListener(this);

        layoutAli.setOnClickListener(this);
        layoutAccount.setOnClickListener(this);
        layoutWx.setOnClickListener(this);
        payButton.setOnClickListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Turns the pay button back on after submitPay disabled it, so the user can try again once
        // this screen is back in front.
        payButton.setEnabled(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unregistering the receiver and clearing pending handler messages stops late order
        // replies or Alipay results from reaching a destroyed activity.
        if (payResultReceiver != null) {
            android.support.v4.content.LocalBroadcastManager.getInstance(this)
                    .unregisterReceiver(payResultReceiver);
        }

        if (payHandler != null) {
            payHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onPositiveClick(int position) {
        // Confirming any dialog turns paying back on. Position 1001 marks the success dialogs from
        // showRechargeSuccess, handlePayResult and handleWxPayResult, and it returns to
        // MainActivity and closes this screen.
        payButton.setEnabled(true);
        switch (position){
            case 1001:
                startActivity(new Intent(this, MainActivity.class));
                finish();
                break;
        }
    }

    @Override
    public void onNegativeClick(int position) {

    }

    /**
     * 下单后发起微信支付
     *
     * @param data intent 数据
     */
    public final void payWithWx(Intent data) {
        // Expects a URL-encoded JSON order under ACTION_PACK_ORDER_KEY. A missing or empty value
        // shows the unknown-order dialog and stops.
        if (IntentUtils.hasExtras(data, "ACTION_PACK_ORDER_KEY")) {
            String orderInfo = data.getStringExtra("ACTION_PACK_ORDER_KEY");
            Logger.getInstance().debugTagged("Pay", "WX pay orderinfo : " + orderInfo);

            if (TextUtils.isEmpty(orderInfo)) {
                DialogHelper.getInstance().showWithPositiveText(getString(R.string.pay_order_unknow), "");
                return;
            }

            try {
                // If decoding throws, the error dialog is shown, but the undecoded string still
                // goes on to the JSON parsing below.
                orderInfo = URLDecoder.decode(orderInfo, "UTF-8");
                Logger.getInstance().debugTagged("Pay", "WX pay decode orderinfo : " + orderInfo);
            } catch (UnsupportedEncodingException e) {
                DialogHelper.getInstance().showWithPositiveText(getString(R.string.pay_order_encoding_error), "");
                e.printStackTrace();
            }

            try {
                // The JSON must contain appId, partnerId, prepayId, nonceStr, timestamp, package
                // and sign. getString throws for any missing key, which ends in the JSON error
                // dialog.
                JSONObject json = new JSONObject(orderInfo);

                PayReq req = new PayReq();
                req.appId = json.getString("appId");
                req.partnerId = json.getString("partnerId");
                req.prepayId = json.getString("prepayId");
                req.nonceStr = json.getString("nonceStr");
                req.timeStamp = json.getString("timestamp");
                req.packageValue = json.getString("package");
                req.sign = json.getString("sign");
                req.extData = "app data";

                // wxApi is created only in submitPay for a WeChat attempt, so that call must
                // happen before this order reply arrives. The returned flag is only logged, and
                // the outcome is handled by handleWxPayResult on ACTION_WX_PAY_FINISH.
                boolean flag = wxApi.sendReq(req);
                ToastUtils.show(R.string.activity_recharge_tip8);
                Logger.getInstance().debugTagged("Pay", "WXPAY sendReq = " + flag);
            } catch (JSONException e) {
                DialogHelper.getInstance().showWithPositiveText(getString(R.string.pay_order_json_error), "");
                e.printStackTrace();
            }
        } else {
            DialogHelper.getInstance().showWithPositiveText(getString(R.string.pay_order_unknow), "");
        }
    }

    /**
     * 下单后发起支付宝支付
     *
     * @param data intent 数据
     */
    public final void payWithAlipay(Intent data) {
        if (IntentUtils.hasExtras(data, "ACTION_PACK_ORDER_KEY")) {
            String orderInfo = data.getStringExtra("ACTION_PACK_ORDER_KEY");
            Logger.getInstance().debugTagged("Pay", "ali pay orderinfo : " + orderInfo);

            if (TextUtils.isEmpty(orderInfo)) {
                DialogHelper.getInstance().showWithPositiveText(getString(R.string.pay_order_unknow), "");
                return;
            }

            // As in the WeChat path, a decoding failure shows the dialog and the undecoded string
            // is still passed on to PayTask.
            try {
                orderInfo = URLDecoder.decode(orderInfo, "UTF-8");
                Logger.getInstance().debugTagged("Pay", "ali pay decode orderinfo : " + orderInfo);
            } catch (UnsupportedEncodingException e) {
                DialogHelper.getInstance().showWithPositiveText(getString(R.string.pay_order_encoding_error), "");
                e.printStackTrace();
            }

            final String payInfo = orderInfo;
            // PayTask.pay returns the result string synchronously, so it runs on a new thread. The
            // string is posted as what 1 to payHandler, which passes it to handlePayResult on the
            // main thread.
            Runnable task = new Runnable() {
                @Override
                public void run() {

                    PayTask alipay = new PayTask(PayActivity.this);
                    String result = alipay.pay(payInfo, true);
                    Logger.getInstance().debugTagged("Pay", "ali pay result : " + result);

                    Message message = new Message();
                    message.what = 1;
                    message.obj = result;
                    payHandler.sendMessage(message);
                }
            };

            Thread thread = new Thread(task);
            thread.start();

            // This toast appears as soon as the thread starts, not after the payment has finished.
            ToastUtils.show(R.string.activity_recharge_tip8);
        } else {
            DialogHelper.getInstance().showWithPositiveText(getString(R.string.pay_order_unknow), "");
        }
    }

    /**
     * 下单失败后显示充值提示或下单服务端返回的信息
     *
     * @param data intent 数据
     */
    public final void showRechargeTip(Intent data) {
        String tip = "";
        if (IntentUtils.hasExtras(data, "ACTION_PACK_ORDER_KEY")) {
            tip = data.getStringExtra("ACTION_PACK_ORDER_KEY");
        }
        // Server text from the failure broadcast wins. An absent or empty extra falls back to the
        // generic recharge tip.
        tip = TextUtils.isEmpty(tip) ? AppUtils.getContext().getString(R.string.activity_recharge_tip3) : tip;
        DialogHelper.getInstance().showWithPositiveText(tip, "");
    }

    /**
     * 下单后显示账户充值成功
     *
     * @param data intent  数据
     */
    public final void showRechargeSuccess(Intent data) {
        DialogHelper.getInstance().showWithPositionAndText(getString(R.string.activity_recharge_tip1), 1001, "");
        broadcastUpdate();
    }

    /**
     * 广播更新通知
     */
    public final void broadcastUpdate() {
        // orderType is set only in submitPay, so a success reached without it just logs and sends
        // no update.
        if (TextUtils.isEmpty(orderType)) {
            Logger.getInstance().errorTagged("Pay", "order type is empty");
            return;
        }

        // Balance orders refresh the account, while package, rent and data-package orders refresh
        // packages. For example, an order type equal to ORDER_RENT's string sends
        // ACTION_UPDATE_PACKAGE, and any other type only logs an error.
        if (orderType.equals(OrderType.ORDER_BAL.toString())) {
            Logger.getInstance().debugTagged("Pay", "ACTION_UPDATE_ACCOUNT");
            IntentUtils.sendBroadcast("ACTION_UPDATE_ACCOUNT");
        } else if (orderType.equals(OrderType.ORDER_PKG.toString())
                || orderType.equals(OrderType.ORDER_RENT.toString())
                || orderType.equals(OrderType.ORDER_DATAPKG.toString())) {
            Logger.getInstance().debugTagged("Pay", "ACTION_UPDATE_PACKAGE");
            IntentUtils.sendBroadcast("ACTION_UPDATE_PACKAGE");
        } else {
            Logger.getInstance().errorTagged("Pay", "pay error order type");
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_left: {
                finish();
                break;
            }

            // Each payment row marks its own icon selected and clears the other two. payMethod
            // starts as PAY_ALI, so tapping pay before any row is chosen submits Alipay.
            case R.id.ll_activity_recharge_zfb: {
                accountStatusIcon.setImageResource(R.drawable.icon_common_circle_unselected);
                aliStatusIcon.setImageResource(R.drawable.icon_common_circle_selected);
                wxStatusIcon.setImageResource(R.drawable.icon_common_circle_unselected);
                payMethod = PayType.PAY_ALI;
                break;
            }

            case R.id.ll_activity_recharge_wx: {
                wxStatusIcon.setImageResource(R.drawable.icon_common_circle_selected);
                accountStatusIcon.setImageResource(R.drawable.icon_common_circle_unselected);
                aliStatusIcon.setImageResource(R.drawable.icon_common_circle_unselected);
                payMethod = PayType.PAY_WX;
                break;
            }

            case R.id.ll_activity_recharge_account: {
                accountStatusIcon.setImageResource(R.drawable.icon_common_circle_selected);
                aliStatusIcon.setImageResource(R.drawable.icon_common_circle_unselected);
                wxStatusIcon.setImageResource(R.drawable.icon_common_circle_unselected);
                payMethod = PayType.PAY_ACCOUNT;
                break;
            }

            case R.id.btn_pay: {
                submitPay(payMethod);
                break;
            }

            default: {
                // nothing
                break;
            }
        }
    }

    /**
     * Checks that the chosen method is enabled, and for WeChat that the app is installed. It then
     * validates the bean, places the order and disables the pay button until onResume or a dialog
     * confirmation turns it back on.
     */
    public final void submitPay(PayType type) {
        if (type == PayType.PAY_ALI) {
            if (!getResources().getBoolean(R.bool.pay_fun_ali)) {
                ToastUtils.show(getString(R.string.pay_activity_mode_of_payment));
                return;
            }
        } else if (type == PayType.PAY_WX) {
            if (!getResources().getBoolean(R.bool.pay_fun_wx)) {
                ToastUtils.show(getString(R.string.pay_activity_mode_of_payment));
                return;
            }

            if (!AppUtils.isAppInstalled("com.tencent.mm")) {
                ToastUtils.show(getString(R.string.uninstall_wx));
                return;
            }

            // A new API object is created and registered on every WeChat attempt, and payWithWx
            // later sends its request through this instance.
            wxApi = WXAPIFactory.createWXAPI(this, WeChatConfig.appId, false);
            wxApi.registerApp(WeChatConfig.appId);
        }

        ToastUtils.show(AppUtils.getContext().getString(R.string.pay_order), 1);
        // The type is stored before validation, so a rejected attempt still leaves it in the bean.
        payParams.setPayType(type.toString());

        // Only negative amounts are rejected, so zero passes this check.
        if (payParams.getAmount() < 0) {
            Logger.getInstance().errorTagged("Pay", AppUtils.getContext().getString(R.string.fragment_pay_error_amount_empty));
            DialogHelper.getInstance().showWithPositiveText(AppUtils.getContext().getString(R.string.fragment_pay_error_amount_empty), "");
            return;
        }
        if (TextUtils.isEmpty(payParams.getPkgId())) {
            Logger.getInstance().errorTagged("Pay", AppUtils.getContext().getString(R.string.fragment_pay_error_pkgid_empty));
            DialogHelper.getInstance().showWithPositiveText(AppUtils.getContext().getString(R.string.fragment_pay_error_pkgid_empty), "");
            return;
        }

        // Saved here for broadcastUpdate, which runs only after a payment result arrives.
        orderType = payParams.getOrdertype();

        // Non-blank custom input overrides the bean's amount. For example, input " 25 " sends
        // "25", while blank input sends the bean amount's string form.
        String payAmout = TextUtils.isEmpty(customAmountInput.getText().toString().trim()) ? (payParams.getAmount() + "") : customAmountInput.getText().toString().trim();

        orderSender.placeOrder(payParams.getVid(), payParams.getPayType(),
                payParams.getPkgId(), payAmout, payParams.getOrdertype(),
                payParams.getDataDay(), payParams.getDsDate(), payParams.getDeDate()
        );

        // Disabled after sending so a second tap cannot place another order while the reply is
        // pending.
        payButton.setEnabled(false);
    }

    /**
     * 处理阿里支付结果
     *
     * @param msg 支付消息
     */
    public final void handlePayResult(Message msg) {
        // msg.obj is the raw string returned by PayTask.pay, and PayResult extracts its status.
        // "9000" is treated as success, and any other non-empty status is turned into a message by
        // OrientationUtils.getAliPayMessage.
        PayResult result = new PayResult((String) msg.obj);
        String resultInfo = result.getResultStatus();
        if (TextUtils.isEmpty(resultInfo)) {
            DialogHelper.getInstance().showWithPositiveText(getString(R.string.pay_result_unknow), "");
        } else {
            if (TextUtils.equals(resultInfo, "9000")) {
                DialogHelper.getInstance().showWithPositionAndText(getString(R.string.activity_recharge_tip1), 1001, "");
                broadcastUpdate();
            } else {
                DialogHelper.getInstance().showWithPositiveText(OrientationUtils.getAliPayMessage(resultInfo), "");
            }
        }
    }

    /**
     * 处理微信支付结果
     *
     * @param data intent 数据
     */
    public final void handleWxPayResult(Intent data) {
        // Both the code and the reason extras must be present, although only the code is read.
        if (IntentUtils.hasExtras(data, "EXTRA_WX_PAY_CODE", "EXTRA_WX_PAY_REASON")) {
            int errCode = data.getIntExtra("EXTRA_WX_PAY_CODE", -1);
            // Binds the shared dialog helper and its listener to this activity first (onPause released
            // it while WeChat was on top), so that confirming the 1001 dialog reaches this onPositiveClick.
            DialogHelper.getInstance().init(this);
            DialogHelper.getInstance().setListener(this);
            // Negative codes are failures whose text comes from getWxPayMessage, and zero or above
            // counts as success. The -1 default cannot be used here because hasExtras already
            // required the code.
            if (errCode < 0) {
                DialogHelper.getInstance().showWithPositiveText(OrientationUtils.getWxPayMessage(errCode), "");
            } else {
                DialogHelper.getInstance().showWithPositionAndText(getString(R.string.activity_recharge_tip1), 1001, "");
                broadcastUpdate();
            }
        } else {
            DialogHelper.getInstance().showWithPositiveText(getString(R.string.pay_result_unknow), "");
        }
    }
}
