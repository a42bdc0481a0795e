/*
 * Runs the shop account, catalogue and payment requests in Runnables handed to ExecutorUtils, and
 * reports each outcome as a broadcast, never as a return value. Inside each Runnable an ApiClient
 * call returns a raw string. An empty string becomes a FAIL broadcast with a generic message;
 * otherwise fastjson parses it into a bean whose code picks SUCCESS or FAIL, and any Throwable
 * also becomes FAIL. Successful calls write shared state through PreferenceUtil (login flag,
 * phone, password, cached lists) that later calls read, as alterPassword reads the phone stored by
 * login. Receivers registered for the action names are the only way results reach callers.
 */
package app.account;

import android.content.Intent;
import android.text.TextUtils;

import android.support.v4.content.LocalBroadcastManager;
import app.api.ApiClient;
import app.api.PayType;
import app.log.Logger;
import app.util.AppUtils;
import app.util.ErrorMessageUtils;
import app.util.ExecutorUtils;
import app.util.IntentUtils;
import app.util.PreferenceUtil;
import com.alibaba.fastjson.JSON;

import net.zaltatro.shanyu.R;
import net.zaltatro.uuwifi.UUWiFiDataApplication;
import net.zaltatro.uuwifi.bean.CommonBean;
import net.zaltatro.uuwifi.bean.LoginBean;
import net.zaltatro.uuwifi.bean.PayOrderBean;
import net.zaltatro.uuwifi.bean.ShopHomeCategoryBean;
import net.zaltatro.uuwifi.bean.ShopHomeDescBean;
import net.zaltatro.uuwifi.bean.ShopOrderNumberBean;

// 商城相关的实现
public class ShopImpl {

    //商城注册时获取短信验证码
    public synchronized void requestSms(String phone) {
        // The Runnable holds the whole request, so the phone argument is captured here and any
        // result reaches the caller only through the broadcasts sent inside it.
        ExecutorUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String result = ApiClient.getInstance().requestShopSms(phone);
                    Logger.getInstance().debugTagged("ShopImpl", "shop request sms callback :" + result);
                    // TextUtils.isEmpty covers both null and "", so a missing body is reported
                    // with the generic empty-response string and parsing is skipped by the return.
                    if (TextUtils.isEmpty(result)) {
                        Logger.getInstance().error("shop request sms callback is empty");
                        IntentUtils.sendBroadcastWithExtra("ACTION_REGISTER_APP_FAIL",
                                "KEY_REGISTER_APP",
                                AppUtils.getContext().getString(R.string.error_request_empty));
                        return;
                    }

                    // 返回结果为0表示一切正常, 130020 和 130014 也按成功处理
                    CommonBean commonBean = JSON.parseObject(result, CommonBean.class);
                    // Three codes count as success here. For example, code 130020 sends
                    // ACTION_REGISTER_APP_SUCCESS just as 0 does, while code 5 sends
                    // ACTION_REGISTER_APP_FAIL carrying the bean's onReason text.
                    if (commonBean.getCode() == 0 || commonBean.getCode() == 130020 || commonBean.getCode() == 130014) {
                        IntentUtils.sendBroadcast("ACTION_REGISTER_APP_SUCCESS");
                    } else {
                        String reason = commonBean.onReason();
                        IntentUtils.sendBroadcastWithExtra("ACTION_REGISTER_APP_FAIL",
                                "KEY_REGISTER_APP", reason);
                        Logger.getInstance().errorTagged("ShopImpl","shop request sms error reason:"+reason);
                    }
                } catch (Throwable e) {
                    // Catching Throwable turns network errors, parse errors and a null bean alike
                    // into the same FAIL action, with the exception's message from
                    // ErrorMessageUtils as the extra.
                    IntentUtils.sendBroadcastWithExtra("ACTION_REGISTER_APP_FAIL",
                            "KEY_REGISTER_APP",
                            ErrorMessageUtils.getErrorMessage(e));
                    e.printStackTrace();
                }
            }
        });
    }

    //商城注册并校验短信验证码
    public synchronized void register(final String phone, final String password, final String code) {
        ExecutorUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {

                    String result = ApiClient.getInstance().shopRegister(phone,password,code);
                    Logger.getInstance().debugTagged("ShopImpl","shop register callback :"+result);
                    if (TextUtils.isEmpty(result)) {
                        Logger.getInstance().errorTagged("ShopImpl","shop register callback is empty");
                        IntentUtils.sendBroadcastWithExtra("ACTION_VERIFY_APP_FAIL",
                                "KEY_VERIFY_APP",
                                AppUtils.getContext().getString(R.string.error_request_empty));
                        return;
                    }

                    // 返回结果为0表示一切正常
                    CommonBean commonBean = JSON.parseObject(result, CommonBean.class);
                    // Only code 0 succeeds here, unlike requestSms, which also accepts two other
                    // codes.
                    if (commonBean.getCode() == 0) {
                        IntentUtils.sendBroadcast("ACTION_VERIFY_APP_SUCCESS");
                    } else {
                        String reason = commonBean.onReason();
                        IntentUtils.sendBroadcastWithExtra("ACTION_VERIFY_APP_FAIL",
                                "KEY_VERIFY_APP", reason);
                        Logger.getInstance().errorTagged("ShopImpl","shop register reason:"+reason);
                    }
                } catch (Throwable e) {
                    IntentUtils.sendBroadcastWithExtra("ACTION_VERIFY_APP_FAIL",
                            "KEY_VERIFY_APP",
                            ErrorMessageUtils.getErrorMessage(e));
                    e.printStackTrace();
                }
            }
        });
    }

    // 商城登录
    public synchronized void login(final String phone,final String pwd,final String ccode) {
        ExecutorUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {

                    String result = ApiClient.getInstance().shopLogin(phone,pwd);
                    Logger.getInstance().debugTagged("ShopImpl","-->shop login app callback:"+result);
                    if (TextUtils.isEmpty(result)) {
                        IntentUtils.sendBroadcastWithExtra("ACTION_LOGIN_FAIL",
                                "KEY_ACTION_LOGIN",
                                AppUtils.getContext().getString(R.string.error_request_empty));
                        return;
                    }
                    // LoginBean is parsed from the same response shape as the other beans. Its
                    // code decides between storing credentials and reporting failure.
                    LoginBean loginBean = JSON.parseObject(result, LoginBean.class);
                    if (loginBean.getCode() == 0) {
                        // The broadcast bean is filled with the phone and password passed in, so
                        // receivers get them together with the response fields.
                        loginBean.setPhonenumber(phone);
                        loginBean.setPassword(pwd);
                        // Writing 1 marks a login through this shop path. WxLogin.getWxInfo writes
                        // 2 to the same key, so the stored value shows which path logged in last.
                        PreferenceUtil.putInt2("is_login",1);
                        PreferenceUtil.putString2("phonenum",phone);
                        PreferenceUtil.putString2("pwd",pwd);
                        // ccode is only stored, never sent to shopLogin; the code 122 branch below
                        // resets it to "-1".
                        PreferenceUtil.putString2("ccode",ccode);
                        IntentUtils.sendBroadcastWithExtra("ACTION_LOGIN_SUCCESS","KEY_ACTION_LOGIN",loginBean);
                    } else { // 如果不是0说明不成功
                        // Failure sends onReason from the login bean. Stored data stays as it was
                        // for every code except 122.
                        IntentUtils.sendBroadcastWithExtra("ACTION_LOGIN_FAIL",
                                "KEY_ACTION_LOGIN", loginBean.onReason());
                        //返回122时将缓存数据清空
                        if(loginBean.getCode()==122){
                            // Code 122 alone wipes the login state: the flag goes to 0, three
                            // file-cached objects are written as null, phone and password are set
                            // to null, and ccode is set to "-1" rather than null.
                            PreferenceUtil.putInt2("is_login",0);
                            PreferenceUtil.putObjectToFile("title_login_info","key_login_info",null);
                            PreferenceUtil.putObjectToFile("title_account_info","key_account_info",null);
                            PreferenceUtil.putObjectToFile("title_account_pack_info","key_account_pack_info",null);
                            PreferenceUtil.putString2("phonenum", null);
                            PreferenceUtil.putString2("pwd", null);
                            PreferenceUtil.putString2("ccode", "-1");
                        }
                    }
                } catch (Throwable e) {
                    IntentUtils.sendBroadcastWithExtra("ACTION_LOGIN_FAIL",
                            "KEY_ACTION_LOGIN",
                            ErrorMessageUtils.getErrorMessage(e));
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Changes the password for the phone that login stored, not one passed in. Before any
     * successful login the phone falls back to "", and that empty phone is still sent to
     * shopAlterPwd.
     */
    public synchronized void alterPassword(final String oldPassword, final String newPassword) {
        ExecutorUtils.execute(new Runnable() {
            @Override
            public void run() {
                // The read happens inside the Runnable, so it reflects preferences when the task
                // runs, not when the method was called.
                String phone = PreferenceUtil.getString2("phonenum", "");
                try {
                    String result = ApiClient.getInstance().shopAlterPwd(phone,oldPassword,newPassword);
                    Logger.getInstance().debugTagged("ShopImpl","shop alter pwd callback :"+result);
                    if (TextUtils.isEmpty(result)) {
                        Logger.getInstance().errorTagged("ShopImpl","shop alter pwdd callback is empty");
                        IntentUtils.sendBroadcastWithExtra("ACTION_ALTER_PWD_FAIL",
                                "KEY_ALTER_PWD",
                                AppUtils.getContext().getString(R.string.error_request_empty));
                        return;
                    }

                    // 返回结果为0表示一切正常
                    CommonBean commonBean = JSON.parseObject(result, CommonBean.class);
                    if (commonBean.getCode() == 0) {
                        // The stored pwd is replaced only after code 0, so a rejected change
                        // leaves the old password in preferences.
                        PreferenceUtil.putString2("pwd", newPassword);
                        IntentUtils.sendBroadcast("ACTION_ALTER_PWD_SUCCESS");
                    } else {
                        String reason = commonBean.onReason();
                        IntentUtils.sendBroadcastWithExtra("ACTION_ALTER_PWD_FAIL",
                                "KEY_ALTER_PWD", reason);
                        Logger.getInstance().errorTagged("ShopImpl","shop alter pwd error reason:"+reason);
                    }
                } catch (Throwable e) {
                    // Unlike the other methods, every exception here reports the fixed
                    // network-error string, not the exception's own message.
                    IntentUtils.sendBroadcastWithExtra("ACTION_ALTER_PWD_FAIL",
                            "KEY_ALTER_PWD", AppUtils.getContext().getString(R.string.error_request_network));
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 获取商品首页列表
     */
    public synchronized void getHomeCategories() {
        ExecutorUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String result = ApiClient.getInstance().getShopHomeCategories();
                    Logger.getInstance().debugTagged("ShopImpl", "shopHomeCategories callback -> " + result);
                    if (TextUtils.isEmpty(result)) {
                        IntentUtils.sendBroadcastWithExtra("ACTION_SHOP_HOME_CATEGORY_FAIL",
                                "KEY_SHOP_HOME_CATEGORY",
                                AppUtils.getContext().getString(R.string.error_request_empty));
                        return;
                    }

                    // On code 0 the data is written to the file cache first and then broadcast, so
                    // the cached copy and the broadcast extra are the same data object.
                    ShopHomeCategoryBean shopHomeCategoryBean = JSON.parseObject(result, ShopHomeCategoryBean.class);
                    if (shopHomeCategoryBean.getCode() == 0) {
                        // 更新缓存
                        PreferenceUtil.putObjectToFile("TITLE_SHOP_HOME_CATEGORY_INFO", "EXTRA_SHOP_HOME_CATEGORY_INFO",
                                shopHomeCategoryBean.getData());
                        IntentUtils.sendBroadcastWithExtra("ACTION_SHOP_HOME_CATEGORY_SUCCESS",
                                "KEY_SHOP_HOME_CATEGORY",
                                shopHomeCategoryBean.getData());
                    } else {
                        // A failure code leaves the previously cached categories in place, so
                        // readers of the cache keep seeing the last good list.
                        IntentUtils.sendBroadcastWithExtra("ACTION_SHOP_HOME_CATEGORY_FAIL",
                                "KEY_SHOP_HOME_CATEGORY", shopHomeCategoryBean.onReason());
                    }
                } catch (Throwable e) {
                    IntentUtils.sendBroadcastWithExtra("ACTION_SHOP_HOME_CATEGORY_FAIL",
                            "KEY_SHOP_HOME_CATEGORY",
                            ErrorMessageUtils.getErrorMessage(e));
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 获取订单数量和绑定的E-ID
     */
    public synchronized void getAccountInfo() {
        ExecutorUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {

                    String result = ApiClient.getInstance().getShopAccountInfo();
                    Logger.getInstance().infoTagged("ShopImpl", "shopAccountInfo callback -> " + result);
                    if (TextUtils.isEmpty(result)) {
                        IntentUtils.sendBroadcastWithExtra("ACTION_ORDER_NUMBER_FAIL",
                                "KEY_ORDER_NUMBER",
                                AppUtils.getContext().getString(R.string.error_request_empty));
                        return;
                    }

                    // Unlike the catalogue methods, the whole bean is cached and broadcast here,
                    // not just its data part.
                    ShopOrderNumberBean shopOrderNumberBean = JSON.parseObject(result, ShopOrderNumberBean.class);
                    // On code 0 the device ids are read through getData(). If data is missing, the
                    // resulting exception lands in the catch and is reported as
                    // ACTION_ORDER_NUMBER_FAIL after nothing, or only the cache, was updated.
                    if (shopOrderNumberBean.getCode() == 0) {
                        // 更新缓存
                        PreferenceUtil.putObjectToFile("TITLE_ORDER_INFO", "EXTRA_ORDER_INFO",
                                shopOrderNumberBean);
                        // 将绑定的设备ID交给Application
                        UUWiFiDataApplication.setContactNames(shopOrderNumberBean.getData().getDeviceIds());
                        IntentUtils.sendBroadcastWithExtra("ACTION_ORDER_NUMBER_SUCCESS",
                                "KEY_ORDER_NUMBER",
                                shopOrderNumberBean);
                    } else {
                        IntentUtils.sendBroadcastWithExtra("ACTION_ORDER_NUMBER_FAIL",
                                "KEY_ORDER_NUMBER", shopOrderNumberBean.onReason());
                    }
                } catch (Throwable e) {
                    IntentUtils.sendBroadcastWithExtra("ACTION_ORDER_NUMBER_FAIL",
                            "KEY_ORDER_NUMBER",
                            ErrorMessageUtils.getErrorMessage(e));
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 获取商城首页描述信息
     *
     * @param pageIndex 第几页
     * @param pageSize  分页数目
     */
    public synchronized void getHomeDesc(final int pageIndex, final int pageSize) {
        ExecutorUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // pageIndex and pageSize pass through unchanged; no range check happens here.
                    String result = ApiClient.getInstance().getShopRecommended(pageIndex, pageSize);
                    Logger.getInstance().debugTagged("ShopImpl", "shopHomeDesc callback -> " + result);
                    if (TextUtils.isEmpty(result)) {
                        IntentUtils.sendBroadcastWithExtra("ACTION_SHOP_HOME_DESC_FAIL",
                                "KEY_SHOP_HOME_DESC",
                                AppUtils.getContext().getString(R.string.error_request_empty));
                        return;
                    }

                    ShopHomeDescBean shopHomeDescBean = JSON.parseObject(result, ShopHomeDescBean.class);
                    // Only the product list is cached, always under the same keys. Loading page 2
                    // therefore replaces the cached page 1, and the cache holds whichever page
                    // succeeded last.
                    if (shopHomeDescBean.getCode() == 0) {
                        // 更新缓存
                        PreferenceUtil.putObjectToFile("TITLE_SHOP_HOME_DESC_INFO", "EXTRA_SHOP_HOME_DESC_INFO",
                                shopHomeDescBean.getData().getProductList());
                        IntentUtils.sendBroadcastWithExtra("ACTION_SHOP_HOME_DESC_SUCCESS",
                                "KEY_SHOP_HOME_DESC",
                                shopHomeDescBean.getData().getProductList());
                    } else {
                        IntentUtils.sendBroadcastWithExtra("ACTION_SHOP_HOME_DESC_FAIL",
                                "KEY_SHOP_HOME_DESC", shopHomeDescBean.onReason());
                    }
                } catch (Throwable e) {
                    IntentUtils.sendBroadcastWithExtra("ACTION_SHOP_HOME_DESC_FAIL",
                            "KEY_SHOP_HOME_DESC",
                            ErrorMessageUtils.getErrorMessage(e));
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 获取支付宝和微信支付信息
     */
    public synchronized void payOrder(final String from, final String payType, final String orderId, final String amount) {
        ExecutorUtils.execute(new Runnable() {
            @Override
            public void run() {
                // The Intent is built before the try so that every outcome, including the catch,
                // carries the same KEY_SHOP_ORDER_PAY_TYPE extra. Each branch sets its own action
                // and KEY_ORDER_PAY before sending through LocalBroadcastManager directly.
                Intent intent = new Intent();
                //传递订单类型
                intent.putExtra("KEY_SHOP_ORDER_PAY_TYPE", from);
                try {
                    String result = ApiClient.getInstance().payShopOrder(payType, orderId, amount);
                    Logger.getInstance().debugTagged("ShopImpl", "shopPayOrder callback -> " + result);
                    // An empty body becomes ACTION_ORDER_PAY_FAIL with the generic empty-response
                    // string, and the return skips parsing.
                    if (TextUtils.isEmpty(result)) {
                        String reason = AppUtils.getContext().getString(R.string.error_request_empty);
                        intent.setAction("ACTION_ORDER_PAY_FAIL");
                        intent.putExtra("KEY_ORDER_PAY", reason);
                        LocalBroadcastManager.getInstance(AppUtils.getContext()).sendBroadcast(intent);
                        return;
                    }

                    PayOrderBean payOrderBean = JSON.parseObject(result, PayOrderBean.class);
                    if (payOrderBean.getCode() == 0) {
                        // payType is compared with the toString of the PayType constants. For
                        // example, the PAY_WX string with code 0 sends ACTION_ORDER_PAY_WX
                        // carrying getOrderInfo, while any unmatched string sends FAIL with
                        // unknown_type even though the server returned 0.
                        if (payType.equals(PayType.PAY_ALI.toString())) {
                            intent.setAction("ACTION_ORDER_PAY_AL");
                            intent.putExtra("KEY_ORDER_PAY", payOrderBean.getOrderInfo());
                            LocalBroadcastManager.getInstance(AppUtils.getContext()).sendBroadcast(intent);
                        } else if (payType.equals(PayType.PAY_WX.toString())) {
                            intent.setAction("ACTION_ORDER_PAY_WX");
                            intent.putExtra("KEY_ORDER_PAY", payOrderBean.getOrderInfo());
                            LocalBroadcastManager.getInstance(AppUtils.getContext()).sendBroadcast(intent);
                        } else {
                            String reason = AppUtils.getContext().getString(R.string.unknown_type);
                            intent.setAction("ACTION_ORDER_PAY_FAIL");
                            intent.putExtra("KEY_ORDER_PAY", reason);
                            LocalBroadcastManager.getInstance(AppUtils.getContext()).sendBroadcast(intent);
                        }

                    } else {
                        // A non-zero code reports onReason under the same extra key the success
                        // branches use for order info, so receivers tell them apart by action.
                        String reason = payOrderBean.onReason();
                        intent.setAction("ACTION_ORDER_PAY_FAIL");
                        intent.putExtra("KEY_ORDER_PAY", reason);
                        LocalBroadcastManager.getInstance(AppUtils.getContext()).sendBroadcast(intent);
                    }
                } catch (Throwable e) {
                    // A null payType or any other Throwable ends here as ACTION_ORDER_PAY_FAIL,
                    // keeping the order-type extra already set.
                    String reason = ErrorMessageUtils.getErrorMessage(e);
                    intent.setAction("ACTION_ORDER_PAY_FAIL");
                    intent.putExtra("KEY_ORDER_PAY", reason);
                    LocalBroadcastManager.getInstance(AppUtils.getContext()).sendBroadcast(intent);
                    e.printStackTrace();
                }
            }
        });
    }
}
