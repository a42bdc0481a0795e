/*
 * Runs account operations against the server, each as a background task handed to ExecutorUtils,
 * and reports every outcome only through broadcasts rather than return values. These operations
 * are login in two wire formats, logout, password change, registration, verification, password
 * reset, app initialisation, redirect lookup and authentication. Each task calls one ApiClient
 * method and treats a null or empty reply as failure. It then parses the JSON with fastjson into a
 * bean and branches on its code, sending onReason text on failure. Login state lives in
 * PreferenceUtil under keys such as "is_login", "phonenum", "pwd" and "ccode", plus cached
 * objects. Login writes that state; logout, authentication failures and code 122 clear it. Logout
 * and password change read the stored phone and password, so they rely on an earlier successful
 * login.
 */
package app.account;

import android.text.TextUtils;

import app.api.ApiClient;
import app.contact.db.ContactDatabase;
import app.log.Logger;
import app.util.AppUtils;
import app.util.ErrorMessageUtils;
import app.util.ExecutorUtils;
import app.util.IntentUtils;
import app.util.PreferenceUtil;

import com.alibaba.fastjson.JSON;

import net.zaltatro.shanyu.R;
import net.zaltatro.uuwifi.SipHelper;
import net.zaltatro.uuwifi.bean.CommonBean;
import net.zaltatro.uuwifi.bean.LoginBean;
import net.zaltatro.uuwifi.bean.LoginOldBean;
import net.zaltatro.uuwifi.bean.RedirectBean;

/**
 * Holds no fields; every piece of shared state is kept in PreferenceUtil, so separate instances
 * act on the same stored login.
 */
public class AccountManager {

    /**
     * Static wrapper used by the anonymous Runnables below, which pass AccountManager.this to
     * reach clearLoginState.
     */
    public static void resetLoginState(AccountManager manager) {
        manager.clearLoginState();
    }

    /**
     * Wipes every stored login artifact: the logged-in flag, the five cached objects (login,
     * account, pack, day pack and order info), the credentials and the stored WeChat data. Callers
     * can then treat "is_login" == 0 as logged out.
     */
    public final void clearLoginState() {
        PreferenceUtil.putInt2("is_login", 0);
        PreferenceUtil.putObjectToFile("title_login_info",
                "key_login_info", null);
        PreferenceUtil.putObjectToFile("title_account_info",
                "key_account_info", null);
        PreferenceUtil.putObjectToFile("title_account_pack_info",
                "key_account_pack_info", null);
        PreferenceUtil.putObjectToFile("title_account_day_pack_info",
                "key_account_day_pack_info", null);
        PreferenceUtil.putObjectToFile("TITLE_ORDER_INFO",
                "EXTRA_ORDER_INFO", null);
        PreferenceUtil.putString2("phonenum", null);
        PreferenceUtil.putString2("pwd", null);
        // The country code is reset to the string "-1" rather than null, so readers get that value
        // back instead of a missing entry.
        PreferenceUtil.putString2("ccode", "-1");

        // 清理微信登陆信息
        PreferenceUtil.putObjectToFile("TITLE_WX_INFO", "EXTRA_WX_INFO", null);
        // The WeChat openid and token are set to empty strings, not null, unlike the phone number
        // and password above.
        PreferenceUtil.putString2("EXTRA_ACCESS_OPENID", "");
        PreferenceUtil.putString2("EXTRA_ACCESS_TOKEN", "");
    }

    /**
     * 登陆（新接口）
     */
    public synchronized void login(final String phone, final String pwd, final String ccode, final boolean initSip) {
        // Returns at once; the result arrives later as ACTION_LOGIN_SUCCESS or ACTION_LOGIN_FAIL,
        // with the payload under KEY_ACTION_LOGIN.
        ExecutorUtils.execute(new Runnable() {
            @Override
            public void run() {
                String jsonData = null;
                try {
                    jsonData = ApiClient.getInstance().sessionLogin(phone, pwd);
                    Logger.getInstance().debug("--> login app callback:" + jsonData);

                    // A null or empty reply fails with the error_request_empty string and stores
                    // nothing.
                    if (TextUtils.isEmpty(jsonData)) {
                        IntentUtils.sendBroadcastWithExtra("ACTION_LOGIN_FAIL", "KEY_ACTION_LOGIN",
                                AppUtils.getContext().getString(R.string.error_request_empty));

                        return;
                    }

                    // Parse errors and anything else thrown from here on land in the Throwable
                    // catch below, which sends a failure broadcast instead of crashing the worker.
                    LoginBean loginBean = JSON.parseObject(jsonData, LoginBean.class);
                    if (loginBean.getCode() == 0) {
                        // A SIP account is created only when both the app_fun_phone resource flag
                        // and the initSip argument are true. It uses the same phone and password
                        // that were sent to the server, plus the SIP settings the server returned.
                        if (AppUtils.getContext().getResources().getBoolean(R.bool.app_fun_phone)) {
                            if (initSip) {
                                // 创建sip账号
                                SipHelper.get().createSipAccount(phone, pwd, loginBean.getSipInfo().getSipdomain(),
                                        loginBean.getSipInfo().getSipip(), loginBean.getSipInfo().getSipport(),
                                        loginBean.getSipInfo().getSipexpire(), true);
                            }
                        }
                        // The credentials are put into the bean before it is cached and broadcast,
                        // so the stored login info and the success receivers both carry them.
                        loginBean.setPhonenumber(phone);
                        loginBean.setPassword(pwd);

                        // State is written before the success broadcast, so a receiver that reads
                        // preferences already sees the logged-in flag and the new credentials.
                        PreferenceUtil.putInt2("is_login", 1);
                        PreferenceUtil.putObjectToFile("title_login_info",
                                "key_login_info", loginBean);

                        // 保存手机号、密码
                        PreferenceUtil.putString2("phonenum", phone);
                        PreferenceUtil.putString2("pwd", pwd);
                        PreferenceUtil.putString2("ccode", ccode);

                        IntentUtils.sendBroadcastWithExtra("ACTION_LOGIN_SUCCESS", "KEY_ACTION_LOGIN",
                                loginBean);

                        //登录后拉取通话记录
                        SipHelper.get().getCallLogAsync();
                    } else {
                        // Any nonzero code is a failure; receivers get the bean's onReason text
                        // rather than the code.
                        IntentUtils.sendBroadcastWithExtra("ACTION_LOGIN_FAIL", "KEY_ACTION_LOGIN",
                                loginBean.onReason());

                        // Code 122 also clears stored login state, but only part of it. The
                        // day-pack, order and WeChat entries that clearLoginState removes are left
                        // in place here.
                        if (loginBean.getCode() == 122) {
                            PreferenceUtil.putInt2("is_login", 0);
                            PreferenceUtil.putObjectToFile("title_login_info",
                                    "key_login_info", null);
                            PreferenceUtil.putObjectToFile("title_account_info",
                                    "key_account_info", null);
                            PreferenceUtil.putObjectToFile("title_account_pack_info",
                                    "key_account_pack_info", null);
                            PreferenceUtil.putString2("phonenum", null);
                            PreferenceUtil.putString2("pwd", null);
                            PreferenceUtil.putString2("ccode", "-1");
                        }
                    }
                } catch (Throwable e) {
                    // The failure text comes from ErrorMessageUtils for the exception that was
                    // thrown, so network errors and parse errors reach the UI on the same action.
                    IntentUtils.sendBroadcastWithExtra("ACTION_LOGIN_FAIL", "KEY_ACTION_LOGIN",
                            ErrorMessageUtils.getErrorMessage(e));

                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 兼容旧登陆
     */
    public synchronized void loginOld(final String phone, final String pwd, final String ccode, final boolean initSip) {
        // Older login format. Unlike login, it sends the country code to the server, accepts code
        // 120 as well as 0, and stores web page URLs. It also does not cache the parsed bean under
        // the login-info key.
        ExecutorUtils.execute(new Runnable() {
            @Override
            public void run() {
                String jsonData = null;
                try {
                    // Only the reply length is logged, so a 300-character reply logs as 300 and
                    // the SIP passwords in it stay out of the log.
                    jsonData = ApiClient.getInstance().sessionLoginOld(phone, pwd, ccode);

                    // 回调含有sip密码，只记录长度
                    Logger.getInstance().debug("--> login app old callback:"
                            + (jsonData == null ? 0 : jsonData.length()));
                    if (TextUtils.isEmpty(jsonData)) {
                        IntentUtils.sendBroadcastWithExtra("ACTION_LOGIN_FAIL", "KEY_ACTION_LOGIN",
                                AppUtils.getContext().getString(R.string.error_request_empty));

                        return;
                    }

                    LoginOldBean loginBean = JSON.parseObject(jsonData, LoginOldBean.class);
                    // Codes 0 and 120 both take the success path with identical handling.
                    if (loginBean.getCode() == 0 || loginBean.getCode() == 120) {
                        if (AppUtils.getContext().getResources().getBoolean(R.bool.app_fun_phone)) {
                            // 注册sip拨打账户
                            if (initSip) {
                                // SIP 相关
                                SipHelper.get().createSipAccount(loginBean.getSip1_uid(),
                                        loginBean.getSip1_pwd(), loginBean.getSip1_domain(), loginBean.getSip1_ip(),
                                        String.valueOf(loginBean.getSip1_port()),
                                        "60", true);

                                // A second SIP account is registered from the sip2 fields, with
                                // the final flag false where the first account used true. Both use
                                // a fixed "60" for the value that login takes from the server.
                                SipHelper.get().createSipAccount(loginBean.getSip2_uid(),
                                        loginBean.getSip2_pwd(), loginBean.getSip2_domain(), loginBean.getSip2_ip(),
                                        String.valueOf(loginBean.getSip2_port()),
                                        "60", false);
                            }
                        }

                        // The logged-in flag is set after any SIP setup, so an exception during
                        // account creation leaves it unchanged.
                        PreferenceUtil.putInt2("is_login", 1);

                        // The home page is stored as returned. Each other page is built by
                        // appending a fixed path to the H5 domain: a domain D gives D +
                        // "/help.html", D + "/balance.html" and so on.
                        PreferenceUtil.putString2("home_url", loginBean.getH5weburl());
                        PreferenceUtil.putString2("help_url", loginBean.getH5domain()
                                + "/help.html");
                        PreferenceUtil.putString2("account_url", loginBean.getH5domain()
                                + "/balance.html");
                        PreferenceUtil.putString2("announce_url", loginBean.getH5domain()
                                + "/announce.html");
                        PreferenceUtil.putString2("service_url", loginBean.getH5domain()
                                + "/service.html");

                        // 保存手机号、密码
                        PreferenceUtil.putString2("phonenum", phone);
                        PreferenceUtil.putString2("pwd", pwd);
                        PreferenceUtil.putString2("ccode", ccode);

                        // The success broadcast carries no extra here, unlike the new login, so
                        // receivers cannot read a bean from KEY_ACTION_LOGIN.
                        IntentUtils.sendBroadcast("ACTION_LOGIN_SUCCESS");

                        if (initSip) {
                            // Corporate contacts are requested only when initSip is true, whether
                            // or not the phone feature flag is set.
                            new RemoteRequests().queryCorporateContacts();
                        }

                    } else {
                        IntentUtils.sendBroadcastWithExtra("ACTION_LOGIN_FAIL", "KEY_ACTION_LOGIN",
                                loginBean.onReason());

                        // Same partial clear on code 122 as in login, leaving the day-pack, order
                        // and WeChat entries intact.
                        if (loginBean.getCode() == 122) {
                            PreferenceUtil.putInt2("is_login", 0);
                            PreferenceUtil.putObjectToFile("title_login_info",
                                    "key_login_info", null);
                            PreferenceUtil.putObjectToFile("title_account_info",
                                    "key_account_info", null);
                            PreferenceUtil.putObjectToFile("title_account_pack_info",
                                    "key_account_pack_info", null);
                            PreferenceUtil.putString2("phonenum", null);
                            PreferenceUtil.putString2("pwd", null);
                            PreferenceUtil.putString2("ccode", "-1");
                        }
                    }
                } catch (Throwable e) {
                    IntentUtils.sendBroadcastWithExtra("ACTION_LOGIN_FAIL", "KEY_ACTION_LOGIN",
                            ErrorMessageUtils.getErrorMessage(e));
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 登出操作
     */
    public synchronized void logout() {
        // Reads the stored credentials with "" as default, so it still calls the server when
        // nothing is stored.
        ExecutorUtils.execute(new Runnable() {
            @Override
            public void run() {
                String jsonData = null;
                // 获取手机号、密码
                String phoneNumber = PreferenceUtil.getString2("phonenum", "");
                String pwd = PreferenceUtil.getString2("pwd", "");
                try {
                    // The login_fun_use_old_interface resource flag picks the old or new logout
                    // call. The old call takes an extra third argument, fixed here at 1.
                    if (AppUtils.getContext().getResources().getBoolean(R.bool.login_fun_use_old_interface)) {
                        jsonData = ApiClient.getInstance().logoutSessionOld(phoneNumber, pwd, 1);
                    } else {
                        jsonData = ApiClient.getInstance().sessionLogout(phoneNumber, pwd);
                    }

                    Logger.getInstance().debug("logout app callback :" + jsonData);
                    // An empty reply returns without touching local state, so the user stays
                    // logged in locally. This differs from the error and exception paths below.
                    if (TextUtils.isEmpty(jsonData)) {
                        IntentUtils.sendBroadcastWithExtra("ACTION_LOGOUT_FAIL",
                                "KEY_ACTION_LOGOUT", AppUtils.getContext().getString(R.string.error_request_empty));

                        return;
                    }

                    // The reply is parsed as LoginBean whichever interface produced it; only its
                    // code and reason are used.
                    LoginBean bean = JSON.parseObject(jsonData, LoginBean.class);
                    // On success, SIP data and the contact tables are cleared, each behind its own
                    // feature flag, before the login state is reset. The success broadcast
                    // follows, so receivers see a fully logged-out state.
                    if (bean.getCode() == 0) {
                        if (AppUtils.getContext().getResources().getBoolean(R.bool.app_fun_phone)) {
                            // SIP 相关
                            SipHelper.get().clearSipInfo();
                        }

                        if(AppUtils.getContext().getResources().getBoolean(R.bool.phone_fun_corporate_contact)) {
                            new ContactDatabase().clearTables();
                        }

                        resetLoginState(AccountManager.this);

                        IntentUtils.sendBroadcastWithExtra("ACTION_LOGOUT_SUCCESS",
                                "KEY_ACTION_LOGOUT", bean);

                        SipHelper.get().getCallLogAsync();//登出后拉取通话记录
                    } else {
                        // A server refusal still logs the user out locally before reporting
                        // failure, so any parsed nonzero code ends the session on the device.
                        resetLoginState(AccountManager.this);
                        IntentUtils.sendBroadcastWithExtra("ACTION_LOGOUT_FAIL",
                                "KEY_ACTION_LOGOUT", bean.onReason());
                    }
                } catch (Throwable e) {
                    // A thrown exception also clears local state, and it always reports the
                    // generic error_request_network string rather than the exception's own
                    // message.
                    resetLoginState(AccountManager.this);
                    IntentUtils.sendBroadcastWithExtra("ACTION_LOGOUT_FAIL",
                            "KEY_ACTION_LOGOUT", AppUtils.getContext().getString(R.string.error_request_network));

                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Changes the password using the stored phone and password as the session credentials. The old
     * interface passes only the stored password and newPwd, so the oldPwd argument is used only by
     * the new interface.
     */
    public synchronized void alterPassword(final String oldPwd, final String newPwd) {
        ExecutorUtils.execute(new Runnable() {
            @Override
            public void run() {
                // 获取手机号、密码
                String phoneNumber = PreferenceUtil.getString2("phonenum", "");
                String pwd = PreferenceUtil.getString2("pwd", "");
                String jsonData = null;
                try {
                    if (AppUtils.getContext().getResources().getBoolean(R.bool.login_fun_use_old_interface)) {
                        jsonData = ApiClient.getInstance()
                                .alterSessionPwd(phoneNumber, pwd, newPwd);
                    } else {
                        jsonData = ApiClient.getInstance().alterAccount(phoneNumber, pwd,
                                oldPwd, newPwd);

                    }

                    Logger.getInstance().debug("alter account pwd callback :" + jsonData);
                    // An empty reply is both logged as an error and broadcast as failure; the
                    // stored password is left unchanged.
                    if (TextUtils.isEmpty(jsonData)) {
                        Logger.getInstance().error("alter account pwd callback is empty");
                        IntentUtils.sendBroadcastWithExtra("ACTION_ALTER_PWD_FAIL",
                                "KEY_ALTER_PWD", AppUtils.getContext().getString(R.string.error_request_empty));
                    } else {
                        CommonBean bean = JSON.parseObject(jsonData, CommonBean.class);
                        if (bean.getCode() == 0) {
                            // The stored password is replaced only on code 0, so later logout or
                            // password-change calls authenticate with the new value.
                            PreferenceUtil.putString2("pwd", newPwd);
                            IntentUtils.sendBroadcast("ACTION_ALTER_PWD_SUCCESS");
                        } else {
                            String errorReason = bean.onReason();
                            IntentUtils.sendBroadcastWithExtra("ACTION_ALTER_PWD_FAIL",
                                    "KEY_ALTER_PWD", errorReason);
                            Logger.getInstance().error("alter account pwd error reason:" + errorReason);
                        }
                    }
                } catch (Throwable e) {
                    // Exceptions here report the generic network string, not the exception's
                    // message.
                    IntentUtils.sendBroadcastWithExtra("ACTION_ALTER_PWD_FAIL",
                            "KEY_ALTER_PWD", AppUtils.getContext().getString(R.string.error_request_network));

                    e.printStackTrace();
                }
            }
        });
    }

    /*
     * 注册
     */
    public synchronized void registerUser(final int countryCode, final String phoneNumber,
                                          final String referrerId) {
        // Registers a phone number with an optional referrer and stores nothing locally; the
        // outcome goes out only as a broadcast.
        ExecutorUtils.execute(new Runnable() {
            @Override
            public void run() {
                String jsonData = null;
                try {
                    jsonData = ApiClient.getInstance().registerUser(countryCode, phoneNumber,
                            referrerId);

                    Logger.getInstance().debug("user register callback :" + jsonData);
                    if (TextUtils.isEmpty(jsonData)) {
                        Logger.getInstance().error("user register callback is empty");
                        IntentUtils.sendBroadcastWithExtra("ACTION_REGISTER_APP_FAIL", "KEY_REGISTER_APP",
                                AppUtils.getContext().getString(R.string.error_request_empty));
                    } else {
                        CommonBean bean = JSON.parseObject(jsonData, CommonBean.class);
                        // Codes 130020 and 130014 are treated exactly like 0, so receivers cannot
                        // tell them apart from a plain success.
                        if (bean.getCode() == 0 || bean.getCode() == 130020 || bean.getCode() == 130014) {
                            IntentUtils.sendBroadcast("ACTION_REGISTER_APP_SUCCESS");
                        } else {
                            String error = bean.onReason();
                            IntentUtils.sendBroadcastWithExtra("ACTION_REGISTER_APP_FAIL", "KEY_REGISTER_APP",
                                    error);
                            Logger.getInstance().error("user register error reason:" + error);
                        }
                    }
                } catch (Throwable e) {
                    IntentUtils.sendBroadcastWithExtra("ACTION_REGISTER_APP_FAIL", "KEY_REGISTER_APP",
                            ErrorMessageUtils.getErrorMessage(e));
                    e.printStackTrace();
                }
            }
        });
    }

    /*
     * 验证APP帐号
     */
    public synchronized void verifyUser(final String uid, final String checkCode) {
        // Sends a uid and check code for verification; only code 0 counts as success, and no local
        // state is changed.
        ExecutorUtils.execute(new Runnable() {
            @Override
            public void run() {
                String jsonData = null;
                try {
                    jsonData = ApiClient.getInstance().verifyUser(uid, checkCode);

                    Logger.getInstance().debug("user verify callback :" + jsonData);
                    if (TextUtils.isEmpty(jsonData)) {
                        Logger.getInstance().error("user verify callback is empty");
                        IntentUtils.sendBroadcastWithExtra("ACTION_VERIFY_APP_FAIL",
                                "KEY_VERIFY_APP", AppUtils.getContext().getString(R.string.error_request_empty));
                    } else {
                        CommonBean bean = JSON.parseObject(jsonData, CommonBean.class);
                        if (bean.getCode() == 0) {
                            IntentUtils.sendBroadcast("ACTION_VERIFY_APP_SUCCESS");
                        } else {
                            String error = bean.onReason();
                            IntentUtils.sendBroadcastWithExtra("ACTION_VERIFY_APP_FAIL",
                                    "KEY_VERIFY_APP", error);
                            Logger.getInstance().error("user verify reason:" + error);
                        }
                    }

                } catch (Throwable e) {
                    IntentUtils.sendBroadcastWithExtra("ACTION_VERIFY_APP_FAIL",
                            "KEY_VERIFY_APP", ErrorMessageUtils.getErrorMessage(e));

                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 重置密码
     */
    public synchronized void verifyAgain(final String phoneNumber) {
        // Calls the server's password reset for the given number and reports on the VERIFY_AGAIN
        // actions; it changes no local state.
        ExecutorUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String jsonData = ApiClient.getInstance().resetUserPassword(phoneNumber);

                    Logger.getInstance().debug("user reset callback :" + jsonData);
                    if (TextUtils.isEmpty(jsonData)) {
                        Logger.getInstance().error("user verify callback is empty");
                        IntentUtils.sendBroadcastWithExtra("ACTION_VERIFY_AGAIN_FAIL",
                                "KEY_VERIFY_AGAIN", AppUtils.getContext().getString(R.string.error_request_empty));
                    } else {
                        CommonBean bean = JSON.parseObject(jsonData, CommonBean.class);
                        if (bean.getCode() == 0) {
                            IntentUtils.sendBroadcast("ACTION_VERIFY_AGAIN_SUCCESS");
                        } else {
                            String error = bean.onReason();
                            IntentUtils.sendBroadcastWithExtra("ACTION_VERIFY_AGAIN_FAIL",
                                    "KEY_VERIFY_AGAIN", error);
                            Logger.getInstance().error("user verify again reason:" + error);
                        }
                    }

                } catch (Throwable e) {
                    IntentUtils.sendBroadcastWithExtra("ACTION_VERIFY_AGAIN_FAIL",
                            "KEY_VERIFY_AGAIN", ErrorMessageUtils.getErrorMessage(e));

                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 初始化应用
     */
    public synchronized void createApp() {
        // Initialises the app with the server; success is recorded locally so callers can check
        // "is_first_create".
        ExecutorUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String jsonData = ApiClient.getInstance().initApp();
                    Logger.getInstance().debug("create app callback :" + jsonData);
                    if (TextUtils.isEmpty(jsonData)) {
                        Logger.getInstance().error("create app callback is empty");
                        IntentUtils.sendBroadcastWithExtra("ACTION_CREATE_APP_FAIL",
                                "KEY_CREATE_APP", AppUtils.getContext().getString(R.string.error_request_empty));
                    } else {
                        LoginBean bean = JSON.parseObject(jsonData, LoginBean.class);

                        // Code 130010 is accepted like 0; in both cases "is_first_create" is set
                        // to 1 before the success broadcast.
                        if (bean.getCode() == 0 || bean.getCode() == 130010) {
                            // 创建成功，把该标志置1
                            PreferenceUtil.putInt2("is_first_create", 1);
                            IntentUtils.sendBroadcast("ACTION_CREATE_APP_SUCCESS");
                        } else {
                            String error = bean.onReason();
                            IntentUtils.sendBroadcastWithExtra("ACTION_CREATE_APP_FAIL",
                                    "KEY_CREATE_APP", error);
                            Logger.getInstance().error("create app error reason:" + error);
                        }
                    }
                } catch (Throwable e) {
                    IntentUtils.sendBroadcastWithExtra("ACTION_CREATE_APP_FAIL",
                            "KEY_CREATE_APP", ErrorMessageUtils.getErrorMessage(e));

                    e.printStackTrace();
                }
            }
        });
    }

    // 获取重定向地址
    public synchronized void redirect(final String asCode) {
        // Looks up a redirect URL and company name for the given code and stores them for later
        // use.
        ExecutorUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String jsonData = null;
                    jsonData = ApiClient.getInstance().redirectApp(asCode);
                    Logger.getInstance().debug("redirect callback :" + jsonData);
                    if (TextUtils.isEmpty(jsonData)) {
                        IntentUtils.sendBroadcastWithExtra(
                                "ACTION_REDIRECT_FAIL",
                                "KEY_ACTION_REDIRECT",
                                AppUtils.getContext().getString(R.string.error_request_empty));
                        return;
                    }
                    RedirectBean redirectBean = JSON.parseObject(
                            jsonData, RedirectBean.class);
                    // Both values are overwritten only on code 0, so any failure keeps whatever
                    // was stored before.
                    if (redirectBean.getCode() == 0) {
                        // 重定向地址保存到本地，获取重定向地址失败时依然保存之前的
                        PreferenceUtil.putString2("redirect_url",
                                redirectBean.getUrl());

                        // 公司名保存到本地
                        PreferenceUtil.putString2("company_name",
                                redirectBean.getCompany());
                        IntentUtils.sendBroadcastWithExtra(
                                "ACTION_REDIRECT_SUCCESS",
                                "KEY_ACTION_REDIRECT", redirectBean);
                    } else {
                        String errorMsg = redirectBean.onReason();
                        // Code 404 swaps the server's reason for the local
                        // request_redirect_fail_check_number string; every other code passes
                        // onReason through unchanged.
                        IntentUtils.sendBroadcastWithExtra(
                                "ACTION_REDIRECT_FAIL",
                                "KEY_ACTION_REDIRECT",
                                redirectBean.getCode() == 404
                                        ? AppUtils.getContext().getString(R.string.request_redirect_fail_check_number)
                                        : errorMsg);
                    }
                } catch (Throwable e) {
                    IntentUtils.sendBroadcastWithExtra("ACTION_REDIRECT_FAIL",
                            "KEY_ACTION_REDIRECT", ErrorMessageUtils.getErrorMessage(e));

                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sends credentials, country code, the code and the app name for authentication, and reports
     * the result on the AUTH actions.
     */
    public synchronized void authenticate(final String phone, final String pwd,
                                          final String countryCode, final String asCode, final String appName) {
        ExecutorUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String jsonData = null;
                    jsonData = ApiClient.getInstance().authApp(phone, pwd, countryCode, asCode, appName);
                    Logger.getInstance().debug("authentication callback :" + jsonData);
                    if (TextUtils.isEmpty(jsonData)) {
                        IntentUtils.sendBroadcastWithExtra("ACTION_AUTH_FAIL",
                                "KEY_ACTION_AUTH", AppUtils.getContext().getString(R.string.error_request_empty));
                        return;
                    }
                    CommonBean logoutBean = JSON.parseObject(jsonData, CommonBean.class);
                    // On code 0 the parsed bean itself is broadcast as the extra, not a text
                    // message.
                    if (logoutBean.getCode() == 0) {
                        IntentUtils.sendBroadcastWithExtra("ACTION_AUTH_SUCCESS",
                                "KEY_ACTION_AUTH", logoutBean);
                    } else {
                        // A rejected authentication clears all local login state before the
                        // failure broadcast. Empty replies and exceptions skip this and leave the
                        // state as it was.
                        resetLoginState(AccountManager.this);
                        IntentUtils.sendBroadcastWithExtra(
                                "ACTION_AUTH_FAIL",
                                "KEY_ACTION_AUTH", logoutBean.onReason());
                    }
                } catch (Throwable e) {
                    // Thrown errors report their own message through ErrorMessageUtils and do not
                    // reset the login.
                    IntentUtils.sendBroadcastWithExtra("ACTION_AUTH_FAIL",
                            "KEY_ACTION_AUTH", ErrorMessageUtils.getErrorMessage(e));

                    e.printStackTrace();
                }
            }
        });
    }
}
