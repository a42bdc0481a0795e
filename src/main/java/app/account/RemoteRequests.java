/*
 * Sends account, device, data-package, order, contact, version, feedback, log and real-name
 * requests through ApiClient and reports each result to the app as a local broadcast. Most public
 * methods queue a Runnable with ExecutorUtils. That Runnable reads the stored "phonenum" and "pwd"
 * preferences, calls ApiClient, treats an empty reply as failure, parses the JSON with fastjson
 * into a bean, and broadcasts a success or fail action chosen by the bean's code. queryAccountInfo
 * stores a SIP domain in UUWiFiDataApplication through bindCurrentDevice, and queryMyDataPackages
 * later filters on it, so the account query should have completed first. Log uploads and the
 * real-name submission instead finish in xUtils callbacks, which broadcast the outcome and clean
 * up files.
 */
package app.account;

import android.content.Intent;
import android.text.TextUtils;

import app.api.ApiClient;
import app.api.PayType;
import app.api.VersionType;
import app.contact.db.ContactDatabase;
import app.log.Logger;
import app.monitor.FileUtils;
import app.net.client.DisplayUtils;
import app.util.AppUtils;
import app.util.ErrorMessageUtils;
import app.util.ExecutorUtils;
import app.util.IntentUtils;
import app.util.PreferenceUtil;

import android.support.v4.content.LocalBroadcastManager;
import com.alibaba.fastjson.JSON;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.zaltatro.shanyu.R;
import net.zaltatro.uuwifi.SipHelper;
import net.zaltatro.uuwifi.UUWiFiDataApplication;
import net.zaltatro.uuwifi.bean.AnnouncementBean;
import net.zaltatro.uuwifi.bean.BindDeviceBean;
import net.zaltatro.uuwifi.bean.CommonBean;
import net.zaltatro.uuwifi.bean.CorporateContactBean;
import net.zaltatro.uuwifi.bean.DataPackageBean;
import net.zaltatro.uuwifi.bean.MyDataPackageBean;
import net.zaltatro.uuwifi.bean.PayOrderBean;
import net.zaltatro.uuwifi.bean.SynccontactsBean;
import net.zaltatro.uuwifi.bean.UrlBean;
import net.zaltatro.uuwifi.bean.UserAccountInfoBean;

import org.xutils.common.Callback;

/**
 * 远程服务请求
 */
public class RemoteRequests {

    /**
     * 查询账户信息
     *
     * @param account 账号
     */
    public synchronized void queryAccountInfo(final String account){
        // The method only queues the work and returns, so callers learn the result from
        // ACTION_ACCOUNT_INFO_SUCCESS or ACTION_ACCOUNT_INFO_FAIL, never from a return value;
        // synchronized guards only this hand-off, not the body of run unless execute runs it
        // inline.
        ExecutorUtils.execute(new Runnable() {
            @Override
            public void run() {
                // Credentials are read when the task runs, not when it is queued, so a login that
                // changes them in between is what the request uses; missing preferences become
                // empty strings rather than null.
                String userName = PreferenceUtil.getString2("phonenum", "");
                String password = PreferenceUtil.getString2("pwd", "");
                try {
                    // userName and password authenticate the call, while account is the account
                    // being queried and may differ from the logged-in user.
                    String response = ApiClient.getInstance().queryAccount(userName, password, account);
                    Logger.getInstance().debug("get account info callback -> " + response);

                    // A null or empty reply fails before any JSON parsing, with the localized
                    // empty-request message as the fail extra.
                    if (TextUtils.isEmpty(response)) {
                        IntentUtils.sendBroadcastWithExtra("ACTION_ACCOUNT_INFO_FAIL", "ACTION_ACCOUNT_INFO_KEY_FAIL",
                                AppUtils.getContext().getString(R.string.error_request_empty));
                        return;
                    }

                    // Code 0 is the only success value here; any other code takes the server's
                    // reason text from onReason.
                    UserAccountInfoBean bean = JSON.parseObject(response, UserAccountInfoBean.class);
                    if (bean.getCode() == 0) {//请求成功
                        // Binding runs before the success broadcast, so receivers already see the
                        // updated SIP domain, which queryMyDataPackages later uses to filter
                        // packages.
                        bindCurrentDevice(userName, bean);//绑定当前设备

                        Map<String, Object> params = new HashMap<>();
                        // Monthly and daily package lists are published and cached only as a pair:
                        // if the package info, its monthly list or the rent list is null, neither
                        // key is added nor cached, so receivers must cope with both keys being
                        // absent.
                        if(null != bean.getPkgInfos() && null != bean.getPkgInfos().getD()
                                && null != bean.getRentList()){
                            params.put("ACTION_ACCOUNT_INFO_KEY_MONTH_PKG", bean.getPkgInfos().getD());
                            params.put("ACTION_ACCOUNT_INFO_KEY_DAY_PKG", bean.getRentList());
                            // Both lists are written to file under fixed title and key names,
                            // replacing whatever the previous query stored there.
                            PreferenceUtil.putObjectToFile("title_account_pack_info", "key_account_pack_info", bean.getPkgInfos().getD());
                            PreferenceUtil.putObjectToFile("title_account_day_pack_info", "key_account_day_pack_info", bean.getRentList());
                        }
                        if(null != bean.getActInfo()){
                            params.put("ACTION_ACCOUNT_INFO_KEY_ACT", bean.getActInfo());
                        }
                        if (null != bean.getDevInfos()) {//设备绑定到当前账号
                            params.put("ACTION_ACCOUNT_INFO_KEY_DEV", bean.getDevInfos());
                        }

                        // The monthly usage preference is only overwritten when usage info is
                        // present; otherwise the value stored by an earlier query stays.
                        if (bean.getUsageInfo() != null) {
                            //每月流量使用情况
                            PreferenceUtil.putInt2("KEY_DEVICE_USAGE_MONTHLY", bean.getUsageInfo().getDataMT());
                        }

                        // Success is broadcast even when params is empty, for example when the
                        // reply carries no packages, activity or devices.
                        IntentUtils.sendBroadcastWithMap("ACTION_ACCOUNT_INFO_SUCCESS", params);//获取信息成功
                    } else {
                        // This branch and the catch build the Intent directly on
                        // LocalBroadcastManager instead of going through IntentUtils, but they use
                        // the same action and key as the empty-reply branch, so receivers see one
                        // failure shape with a string extra.
                        String errorMessage = bean.onReason();

                        Intent result = new Intent("ACTION_ACCOUNT_INFO_FAIL");
                        result.putExtra("ACTION_ACCOUNT_INFO_KEY_FAIL", errorMessage);
                        LocalBroadcastManager.getInstance(AppUtils.getContext()).sendBroadcast(result);
                    }
                } catch (Throwable e) {
                    // Catching Throwable means parse errors and runtime exceptions inside the task
                    // also end as a fail broadcast, with text built by ErrorMessageUtils from the
                    // exception.
                    e.printStackTrace();
                    String errorMessage = ErrorMessageUtils.getErrorMessage(e);
                    Intent result = new Intent("ACTION_ACCOUNT_INFO_FAIL");
                    result.putExtra("ACTION_ACCOUNT_INFO_KEY_FAIL", errorMessage);
                    LocalBroadcastManager.getInstance(AppUtils.getContext()).sendBroadcast(result);
                }
            }
        });
    }

    /**
     * 当前账号绑定了某一设备,与具体应用中的uid有关联
     *
     * @param userId 当前账号
     * @param accountBean 账号包含的信息
     */
    public final void bindCurrentDevice(String userId, UserAccountInfoBean accountBean){
        // With an empty user id the method returns without touching the SIP domain, unlike the
        // null-list and no-match cases below, which both clear it.
        if(TextUtils.isEmpty(userId))
        {
            return;
        }

        List<UserAccountInfoBean.DevInfosBean> dev = accountBean.getDevInfos();//设备信息列表
        // A reply without a device list clears the SIP domain to an empty string, so a domain from
        // an earlier account does not carry over.
        if(null == dev)
        {
            UUWiFiDataApplication.setSipDomain("");
            return;
        }
        // The first device whose uid equals the user id wins. Example: devices [{uid "A", vid
        // "v1"}, {uid "B", vid "v2"}] with userId "B" set the domain to "v2" and stop the loop.
        for (UserAccountInfoBean.DevInfosBean bean : dev)//设备使用VID和UID
        {
            if(null == bean)
            {
                continue;
            }

            String uid = bean.getUid();
            // The match is an exact, case-sensitive string comparison, and devices with an empty
            // uid are skipped.
            if(!TextUtils.isEmpty(uid) && userId.equals(uid))//根据UID找到对应设备
            {
                UUWiFiDataApplication.setSipDomain(bean.getVid());//找到之后,保存VID
                return;
            }
        }

        // Reached only when no device matched, so the domain is cleared rather than left at a
        // stale value.
        UUWiFiDataApplication.setSipDomain("");
    }

    /**
     * 查询数据包
     */
    public synchronized void queryDataPackages(final String deviceId, final String lastPackageId) {
        // All outcomes use the extra key KEY_DATA_PACKAGE; it holds the package list on success
        // and a message string on failure, so receivers must branch on the action before reading
        // it.
        ExecutorUtils.execute(new Runnable() {
            @Override
            public void run() {
                String userName = PreferenceUtil.getString2("phonenum", "");
                try {
                    // Unlike the other calls, this request passes deviceId first and sends no
                    // password, only the stored phone number and lastPackageId.
                    String response = ApiClient.getInstance().getDataPackage(deviceId, userName, lastPackageId);
                    Logger.getInstance().debug("datapackage callback :" + response);

                    if (TextUtils.isEmpty(response)) {
                        IntentUtils.sendBroadcastWithExtra("ACTION_DATA_PACKAGE_FAIL", "KEY_DATA_PACKAGE",
                                AppUtils.getContext().getString(R.string.error_request_empty));
                        return;
                    }

                    // The raw reply is written to file before parsing, so even a reply with a
                    // nonzero code, or one that then fails to parse, is saved.
                    DisplayUtils.saveStringToFile("data_package_temp_file.txt", response);//指定文件名记录包信息
                    DataPackageBean bean = JSON.parseObject(response, DataPackageBean.class);//json格式化
                    if (bean.getCode() == 0) {//查询数据包成功
                        // The success extra is the bean's dpList as parsed and may be null if the
                        // reply lacks it.
                        IntentUtils.sendBroadcastWithExtra("ACTION_DATA_PACKAGE_SUCCESS", "KEY_DATA_PACKAGE",
                                bean.getDpList());
                    } else {//原因
                        IntentUtils.sendBroadcastWithExtra("ACTION_DATA_PACKAGE_FAIL", "KEY_DATA_PACKAGE",
                                bean.onReason());
                    }
                } catch (Throwable e) {
                    IntentUtils.sendBroadcastWithExtra("ACTION_DATA_PACKAGE_FAIL", "KEY_DATA_PACKAGE",
                            ErrorMessageUtils.getErrorMessage(e));
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 解绑设备
     */
    public synchronized void unbindDevice(final String deviceId, final String devicePwd) {
        // The outcome arrives as ACTION_UNBIND_DEVICE_SUCCESS, which carries no extra, or as
        // ACTION_UNBIND_DEVICE_FAIL with a message under KEY_UNBIND_DEVICE.
        ExecutorUtils.execute(new Runnable() {
            @Override
            public void run() {
                String userName = PreferenceUtil.getString2("phonenum", "");
                String password = PreferenceUtil.getString2("pwd", "");
                try {
                    // Account credentials and the device's own ID and password go together, so the
                    // server can check both sides of the binding.
                    String response = ApiClient.getInstance().unbindDevice(userName, password, deviceId, devicePwd);
                    Logger.getInstance().debug("unbind device callback :" + response);

                    if (TextUtils.isEmpty(response)) {
                        IntentUtils.sendBroadcastWithExtra("ACTION_UNBIND_DEVICE_FAIL", "KEY_UNBIND_DEVICE",
                                AppUtils.getContext().getString(R.string.error_request_empty));//为空,发送错误信息
                        return;
                    }

                    // Bind and unbind share BindDeviceBean and use only its code and reason here.
                    BindDeviceBean bean = JSON.parseObject(response, BindDeviceBean.class);
                    if (bean.getCode() == 0) {//请求状态
                        IntentUtils.sendBroadcast("ACTION_UNBIND_DEVICE_SUCCESS");//解绑成功
                    } else {
                        IntentUtils.sendBroadcastWithExtra("ACTION_UNBIND_DEVICE_FAIL", "KEY_UNBIND_DEVICE",
                                bean.onReason());
                    }
                } catch (Throwable e) {
                    IntentUtils.sendBroadcastWithExtra("ACTION_UNBIND_DEVICE_FAIL", "KEY_UNBIND_DEVICE",
                            ErrorMessageUtils.getErrorMessage(e));
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 绑定新的设备
     *
     * @param deviceId 设备ID
     * @param devicePwd 设备密码
     */
    public synchronized void bindDevice(final String deviceId, final String devicePwd) {
        // The outcome arrives as ACTION_BIND_DEVICE_SUCCESS or ACTION_BIND_DEVICE_FAIL, both keyed
        // by KEY_BIND_DEVICE.
        ExecutorUtils.execute(new Runnable() {
            @Override
            public void run() {
                String userName = PreferenceUtil.getString2("phonenum", "");
                String password = PreferenceUtil.getString2("pwd", "");
                try {
                    // The same four values as unbindDevice are sent, so the two requests differ
                    // only in the ApiClient call used.
                    String response = ApiClient.getInstance().bindDevice(userName, password, deviceId, devicePwd);
                    Logger.getInstance().debug("bind device callback :" + response);

                    if (TextUtils.isEmpty(response)) {
                        IntentUtils.sendBroadcastWithExtra("ACTION_BIND_DEVICE_FAIL", "KEY_BIND_DEVICE",
                                AppUtils.getContext().getString(R.string.error_request_empty));
                        return;
                    }

                    BindDeviceBean bean = JSON.parseObject(response, BindDeviceBean.class);
                    if (bean.getCode() == 0) {//绑定成功
                        // The success broadcast carries the device ID that was sent, not data
                        // from the reply.
                        IntentUtils.sendBroadcastWithExtra("ACTION_BIND_DEVICE_SUCCESS", "KEY_BIND_DEVICE",
                                deviceId);
                    } else {
                        IntentUtils.sendBroadcastWithExtra("ACTION_BIND_DEVICE_FAIL", "KEY_BIND_DEVICE",
                                bean.onReason());
                    }
                } catch (Throwable e) {
                    IntentUtils.sendBroadcastWithExtra("ACTION_BIND_DEVICE_FAIL", "KEY_BIND_DEVICE",
                            ErrorMessageUtils.getErrorMessage(e));//异常同样捕获
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 查询我的数据包,从本地配置获取手机号码和密码
     */
    public synchronized void queryMyDataPackages(final String deviceId, final String devicePwd) {
        // The outcome arrives as ACTION_MY_DATA_PACKAGE_SUCCESS with the filtered list or
        // ACTION_MY_DATA_PACKAGE_FAIL with a message, both under KEY_MY_DATA_PACKAGE.
        ExecutorUtils.execute(new Runnable() {
            @Override
            public void run() {
                String userName = PreferenceUtil.getString2("phonenum", "");
                String password = PreferenceUtil.getString2("pwd", "");
                try {
                    String response = ApiClient.getInstance().getMyDataPackage(userName, password, deviceId, devicePwd);
                    Logger.getInstance().debug("get my data package callback :" + response);

                    if (TextUtils.isEmpty(response)) {
                        IntentUtils.sendBroadcastWithExtra("ACTION_MY_DATA_PACKAGE_FAIL", "KEY_MY_DATA_PACKAGE",
                                AppUtils.getContext().getString(R.string.error_request_empty));
                        return;
                    }

                    MyDataPackageBean bean = JSON.parseObject(response, MyDataPackageBean.class);
                    if (bean.getCode() == 0) {
                        // The list returned by the bean is filtered in place through
                        // iterator.remove, so the broadcast carries that same list object after
                        // the filter has run.
                        List<MyDataPackageBean.PkgInfoListBean> infoEntities = bean.getPkgInfoList();
                        Iterator<MyDataPackageBean.PkgInfoListBean> iterator = infoEntities.iterator();
                        // Only entries whose vid equals the current SIP domain survive. Example:
                        // domain "v1" and entries with vids "v1", "" and "v2" leave only the
                        // first; when the domain is empty, every entry is removed, because empty
                        // vids are dropped before the comparison.
                        while (iterator.hasNext()) {//过滤无效或不匹配的数据包信息
                            MyDataPackageBean.PkgInfoListBean msg = iterator.next();
                            if (!TextUtils.isEmpty(msg.getVid()) && msg.getVid().equals(UUWiFiDataApplication.getSipDomain())) {
                                continue;
                            }

                            iterator.remove();//移除无效的数据包信息
                        }

                        // The success broadcast can carry an empty list when no package belongs to
                        // the bound device.
                        IntentUtils.sendBroadcastWithExtra("ACTION_MY_DATA_PACKAGE_SUCCESS", "KEY_MY_DATA_PACKAGE",
                                infoEntities);//有效,通知界面
                    } else {
                        IntentUtils.sendBroadcastWithExtra("ACTION_MY_DATA_PACKAGE_FAIL", "KEY_MY_DATA_PACKAGE",
                                bean.onReason());
                    }
                } catch (Throwable e) {
                    IntentUtils.sendBroadcastWithExtra("ACTION_MY_DATA_PACKAGE_FAIL", "KEY_MY_DATA_PACKAGE",
                            ErrorMessageUtils.getErrorMessage(e));
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 数据包订单接口
     *
     * @param deviceId 设备ID
     * @param payType 支付方式
     * @param pkgId 包ID
     * @param amount 金额
     * @param orderType 订单类型
     * @param dataDay 数据天数
     * @param startDate 开始日期
     * @param endDate 结束日期
     */
    public synchronized void placeOrder(final String deviceId, final String payType, final String pkgId, final String amount,
                                        final String orderType, final String dataDay, final String startDate, final String endDate) {
        // The outcome arrives as one of ACTION_PACK_ORDER_ALI, ACTION_PACK_ORDER_WX,
        // ACTION_PACK_ORDER_ACCOUNT or ACTION_PACK_ORDER_FAIL, with extras under
        // ACTION_PACK_ORDER_KEY.
        ExecutorUtils.execute(new Runnable() {
            @Override
            public void run() {
                String userName = PreferenceUtil.getString2("phonenum", "");
                String password = PreferenceUtil.getString2("pwd", "");
                try {
                    // The second argument is always sent as an empty string; every other value
                    // comes from the caller or the stored credentials.
                    String response = ApiClient.getInstance().orderPackage(deviceId, "", userName, password, payType, pkgId, amount, orderType, dataDay, startDate, endDate);
                    Logger.getInstance().debug("package order callback :" + response);//购买包信息回调

                    if (TextUtils.isEmpty(response)) {
                        IntentUtils.sendBroadcastWithExtra("ACTION_PACK_ORDER_FAIL", "ACTION_PACK_ORDER_KEY",
                                AppUtils.getContext().getString(R.string.error_request_empty));
                        return;
                    }

                    PayOrderBean bean = JSON.parseObject(response, PayOrderBean.class);
                    if (bean.getCode() == 0) {
                        // The three payType checks are separate ifs compared against PayType
                        // names, so on success a payType that matches none of them produces no
                        // broadcast at all.
                        if (payType.equals(PayType.PAY_ALI.toString())) {//支付方式与支付宝有关
                            // The Alipay and WeChat paths forward the server's order info
                            // unchanged, while the account-balance path sends a bare action with
                            // no extra.
                            IntentUtils.sendBroadcastWithExtra("ACTION_PACK_ORDER_ALI", "ACTION_PACK_ORDER_KEY",
                                    bean.getOrderInfo());
                        }
                        if (payType.equals(PayType.PAY_WX.toString())) {//支付方式微信
                            IntentUtils.sendBroadcastWithExtra("ACTION_PACK_ORDER_WX", "ACTION_PACK_ORDER_KEY",
                                    bean.getOrderInfo());
                        }
                        if (payType.equals(PayType.PAY_ACCOUNT.toString())) {//账户余额
                            IntentUtils.sendBroadcast("ACTION_PACK_ORDER_ACCOUNT");//通知数据报下单成功
                        }

                    } else {
                        IntentUtils.sendBroadcastWithExtra("ACTION_PACK_ORDER_FAIL", "ACTION_PACK_ORDER_KEY",
                                bean.onReason());
                    }
                } catch (Throwable e) {
                    IntentUtils.sendBroadcastWithExtra("ACTION_PACK_ORDER_FAIL", "ACTION_PACK_ORDER_KEY",
                            ErrorMessageUtils.getErrorMessage(e));
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 同步企业通讯录
     */
    public synchronized void queryCorporateContacts() {
        // The outcome arrives as ACTION_CORPORATE_CONTACT_SUCCESS with the change list or
        // ACTION_CORPORATE_CONTACT_FAIL with a message, both under KEY_CORPORATE_CONTACT.
        ExecutorUtils.execute(new Runnable() {
            @Override
            public void run() {
                String userName = PreferenceUtil.getString2("phonenum", "");
                String password = PreferenceUtil.getString2("pwd", "");

                // A new ContactDatabase is created for each run, and all reads and writes below go
                // through it.
                ContactDatabase contactDatabase = new ContactDatabase();
                String clientCver = contactDatabase.getCver();
                contactDatabase.getRowCount();
                // The stored contact count for this account is sent as a decimal string alongside
                // a fixed "0". Example: 42 stored contacts send "42".
                int cver = contactDatabase.getAccountContactCount();
                String clientCountCver = cver + "";

                try {
                    String response = ApiClient.getInstance().syncContacts(userName, password, "0", clientCountCver);
                    Logger.getInstance().debug("get corporate contacts callback :" + response);//通信录请求回调

                    if (TextUtils.isEmpty(response)) {
                        IntentUtils.sendBroadcastWithExtra("ACTION_CORPORATE_CONTACT_FAIL", "KEY_CORPORATE_CONTACT",
                                AppUtils.getContext().getString(R.string.error_request_empty));
                        return;
                    }

                    SynccontactsBean bean = JSON.parseObject(response, SynccontactsBean.class);
                    if (bean.getCode() == 0) {
                        String serverCver = bean.getCver();
                        // The server's version is stored before the change list is applied.
                        contactDatabase.saveCver(serverCver);

                        // Each entry is stamped with the current user name, so stored rows belong
                        // to this account. Action "U" updates a contact if its id exists and
                        // inserts it otherwise; "R" deletes by id. The match ignores case, and any
                        // other action is skipped.
                        List<CorporateContactBean> contactBeanList = bean.getContacts();
                        for (CorporateContactBean contactBean: contactBeanList) {
                            contactBean.setAccount(userName);
                            if (contactBean.getAct().equalsIgnoreCase("U")) {
                                if (contactDatabase.existsContact(contactBean.getId())) {
                                    contactDatabase.updateContact(contactBean);
                                } else {
                                    contactDatabase.insertContact(contactBean);
                                }
                            } else if (contactBean.getAct().equalsIgnoreCase("R")) {
                                contactDatabase.deleteContact(contactBean.getId());
                            }
                        }

                        // The broadcast carries the full change list from the reply, removed
                        // entries included, not the resulting database contents.
                        IntentUtils.sendBroadcastWithExtra("ACTION_CORPORATE_CONTACT_SUCCESS", "KEY_CORPORATE_CONTACT",
                                bean.getContacts());

                        // The call log is requested only after the database has been updated.
                        SipHelper.get().getCallLogAsync();
                    } else {
                        // This failure path uses getReason, not onReason as most other requests
                        // do.
                        IntentUtils.sendBroadcastWithExtra("ACTION_CORPORATE_CONTACT_FAIL", "KEY_CORPORATE_CONTACT",
                                bean.getReason());
                    }
                } catch (Throwable e) {
                    IntentUtils.sendBroadcastWithExtra("ACTION_CORPORATE_CONTACT_FAIL", "KEY_CORPORATE_CONTACT",
                            ErrorMessageUtils.getErrorMessage(e));
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 检测指定类型的版本
     */
    public void checkVersion(String accLow) {
        // accLow is passed as the version type, with empty device ID and module type.
        checkVersionByType(accLow, "", "");
    }

    /**
     * 检测终端设备版本
     *
     * @param deviceId 终端设备ID
     * @param moduleType 模块类型
     */
    public void checkDeviceVersion(String deviceId, String moduleType) {
        // Device checks send the literal type "D" with a device ID and module type, and their
        // results are routed in checkVersionByType.
        checkVersionByType("D", deviceId, moduleType);
    }

    /**
     * 根据不同的版本类型，执行版本检测更新操作
     */
    public synchronized void checkVersionByType(final String type, final String deviceId, final String moduleType) {
        // Apart from the empty-reply and error cases, the outcome depends on type: the broadcasts
        // are ACTION_APP_VERSION_DEVICE, _APP, _ANDFIX or _FAIL, all keyed by KEY_APP_VERSION.
        ExecutorUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String response = ApiClient.getInstance().queryAppVersion(type, deviceId, moduleType);
                    Logger.getInstance().debug("app version callback :" + response);//版本升级回调

                    if (TextUtils.isEmpty(response)) {
                        IntentUtils.sendBroadcastWithExtra("ACTION_APP_VERSION_FAIL", "KEY_APP_VERSION",
                                AppUtils.getContext().getString(R.string.error_request_empty));
                        return;
                    }

                    UrlBean bean = JSON.parseObject(response, UrlBean.class);
                    if (bean.getCode() == 0) {
                        // Only the device type also caches the bean to file before broadcasting;
                        // the three app types share ACTION_APP_VERSION_APP, and AndFix has its own
                        // action.
                        if (type.equals(VersionType.VERSION_DEVICE.toString())) {
                            PreferenceUtil.putObjectToFile("title_device_version_info", "key_device_version_info", bean);
                            IntentUtils.sendBroadcastWithExtra("ACTION_APP_VERSION_DEVICE", "KEY_APP_VERSION",
                                    bean);
                        }else if (type.equals(VersionType.VERSION_UUWIFIDATA.toString()) || type.equals(VersionType.VERSION_UUWIFIPHONE.toString())
                                || type.equals(VersionType.VERSION_ANDROID.toString()))
                        {
                            IntentUtils.sendBroadcastWithExtra("ACTION_APP_VERSION_APP", "KEY_APP_VERSION",
                                    bean);
                        } else if (type.equals(VersionType.VERSION_ANDFIX.toString()))
                        {
                            IntentUtils.sendBroadcastWithExtra("ACTION_APP_VERSION_ANDFIX", "KEY_APP_VERSION",
                                    bean);
                        } else {
                            // An unknown type is only logged, so the caller receives no broadcast
                            // for that request.
                            Logger.getInstance().error("app version error type");
                        }
                    } else {
                        IntentUtils.sendBroadcastWithExtra("ACTION_APP_VERSION_FAIL", "KEY_APP_VERSION",
                                bean.onReason());//错误信息
                    }
                } catch (Throwable e) {
                    IntentUtils.sendBroadcastWithExtra("ACTION_APP_VERSION_FAIL", "KEY_APP_VERSION",
                            ErrorMessageUtils.getErrorMessage(e));
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 提交反馈信息
     *
     * @param contact 联系方式
     * @param content 反馈内容
     * @param extraInfo 附加信息
     */
    public synchronized void submitFeedback(final String contact, final String content, final String extraInfo) {
        // The outcome arrives as ACTION_FEEDBACK_SUCCESS or as ACTION_FEEDBACK_FAIL with a message
        // under KEY_FEEDBACK.
        ExecutorUtils.execute(new Runnable() {
            @Override
            public void run() {
                String resultMessage = null;//保存提交结果
                try {
                    String response;
                    // A boolean resource chooses between the old interface, which sends the
                    // contact together with the stored password, and the new one, which sends no
                    // password; neither attaches a file.
                    if(AppUtils.getContext().getResources().getBoolean(R.bool.login_fun_use_old_interface))//使用旧接口
                    {
                        String password = PreferenceUtil.getString2("pwd", "");
                        response = ApiClient.getInstance().feedbackOld(contact, password, content,
                                extraInfo, null);
                    }
                    else
                    {
                        // The cast on null fixes which sendFeedback overload receives the empty
                        // attachment.
                        response = ApiClient.getInstance().sendFeedback(contact, content,
                                extraInfo, (File) null);
                    }

                    Logger.getInstance().debug("feedback callback -> " + response);
                    if (TextUtils.isEmpty(response)) {
                        resultMessage = AppUtils.getContext().getString(R.string.error_request_empty);
                        IntentUtils.sendBroadcastWithExtra("ACTION_FEEDBACK_FAIL", "KEY_FEEDBACK",
                                resultMessage);
                        return;
                    }

                    CommonBean bean = JSON.parseObject(response, CommonBean.class);//格式化
                    if (bean.getCode() == 0) {//反馈提交成功
                        resultMessage = "feedback success";
                        IntentUtils.sendBroadcast("ACTION_FEEDBACK_SUCCESS");
                    } else {//否则,提交失败
                        resultMessage = bean.getReason();
                        IntentUtils.sendBroadcastWithExtra("ACTION_FEEDBACK_FAIL", "KEY_FEEDBACK",
                                resultMessage);
                    }
                } catch (Throwable e) {
                    resultMessage = ErrorMessageUtils.getErrorMessage(e);
                    IntentUtils.sendBroadcastWithExtra("ACTION_FEEDBACK_FAIL", "KEY_FEEDBACK",
                            resultMessage);
                    e.printStackTrace();
                } finally {
                    // The finally block logs the result message at error level on every path that
                    // set one, including the success text "feedback success"; it is still null
                    // only when an unexpected path returned early.
                    if (!TextUtils.isEmpty(resultMessage)) {
                        Logger.getInstance().error(resultMessage);
                    }
                }
            }
        });
    }

    /**
     * 上传日志
     *
     * @param uid 账户信息
     * @param title 标题
     * @param desc 描述
     * @param logDir 日志目录
     * @param logCacheDir 日志缓存目录
     * @param zipName 要生成的压缩文件名
     */
    public synchronized void uploadLog(final String uid, final String title, final String desc, final String logDir,
                                       final String logCacheDir, final String zipName) {
        // Zips logDir into logCacheDir as zipName, uploads it and reports through
        // ACTION_UPLOAD_LOG_SUCCESS or ACTION_UPLOAD_LOG_FAIL with KEY_UPLOAD_LOG.
        ExecutorUtils.execute(new Runnable() {
            @Override
            public void run() {
                File logFile = null;//压缩日志文件
                String logMsg = null;//日志消息
                try {
                    // A null result means the zip could not be made; the task stops there with the
                    // zip_fail message and never contacts the server.
                    logFile = FileUtils.zipFile(logDir, logCacheDir, zipName);//压缩日志缓存目录,生成压缩包
                    if (logFile == null) {//状态异常
                        logMsg = AppUtils.getContext().getString(R.string.zip_fail);

                        IntentUtils.sendBroadcastWithExtra("ACTION_UPLOAD_LOG_FAIL", "KEY_UPLOAD_LOG",
                                logMsg);
                        return;
                    }

                    String response = ApiClient.getInstance().uploadLog(uid, title, desc, logFile);
                    Logger.getInstance().debug("upload log callback -> " + response);//日志服务上传
                    if (TextUtils.isEmpty(response)) {
                        logMsg = AppUtils.getContext().getString(R.string.error_request_empty);
                        IntentUtils.sendBroadcastWithExtra("ACTION_UPLOAD_LOG_FAIL", "KEY_UPLOAD_LOG",
                                logMsg);
                        return;
                    }

                    CommonBean bean = JSON.parseObject(response, CommonBean.class);//解析
                    if (bean.getCode() == 0) {//上传成功,清理日志目录
                        logMsg = "upload log success";
                        IntentUtils.sendBroadcast("ACTION_UPLOAD_LOG_SUCCESS");
                        // The log directory is cleared only after the server accepts the upload,
                        // so logs from a failed upload stay in place for a later attempt.
                        FileUtils.clearDir(logDir);
                    } else {//否则,上传失败
                        logMsg = bean.getReason();
                        IntentUtils.sendBroadcastWithExtra("ACTION_UPLOAD_LOG_FAIL", "KEY_UPLOAD_LOG",
                                logMsg);
                    }
                } catch (Throwable e) {
                    logMsg = ErrorMessageUtils.getErrorMessage(e);
                    IntentUtils.sendBroadcastWithExtra("ACTION_UPLOAD_LOG_FAIL", "KEY_UPLOAD_LOG",
                            logMsg);
                    e.printStackTrace();
                } finally {
                    // Because this runs in finally, the zip is deleted after success, failure, an
                    // exception and the early return on an empty reply alike.
                    if (null != logFile) {
                        logFile.delete();//删除日志文件
                    }

                    // On success the text "upload log success" is also written at error level.
                    if (!TextUtils.isEmpty(logMsg)) {
                        Logger.getInstance().error(logMsg);
                    }
                }
            }
        });
    }

    /**
     * 上传日志
     *
     * @param deviceId 设备ID
     * @param devicePwd 设备密码
     * @param uid 用户名
     * @param logDir 日志路径
     * @param logCacheDir 日志压缩路径
     * @param zipName 压缩名
     */
    public synchronized void uploadLogAsync(final String deviceId, final String devicePwd, final String uid, final String title, final String content, final String logDir,
                                            final String logCacheDir, final String zipName) {
        // The constructor takes its arguments in a different order from this method, with the
        // directories first, so a change to either signature must keep the two in step.
        ExecutorUtils.execute(new UploadLogTask(this, logDir, logCacheDir, zipName, deviceId, devicePwd, uid, title, content));
    }

    /**
     * 异步上传日志任务
     */
    class UploadLogTask implements Runnable {

        /**
         * Values are copied from the uploadLogAsync arguments and read unchanged by run and by
         * UploadLogCallback.
         */
        String deviceId;//设备ID
        String devicePwd;//设备密码
        String uid;
        String title;
        String content;

        /**
         * logDir is also read by UploadLogCallback through its task reference, so that it can
         * clear the directory after a successful upload.
         */
        String logDir;//日志目录
        String logCacheDir;//日志缓存目录
        String zipName;//压缩名

        /**
         * The remoteRequests argument is accepted but not stored.
         */
        UploadLogTask(RemoteRequests remoteRequests, String logDir, String logCacheDir, String zipName,
                      String deviceId, String devicePwd, String uid, String title, String content) {

            this.logDir = logDir;
            this.logCacheDir = logCacheDir;
            this.zipName = zipName;

            this.deviceId = deviceId;
            this.devicePwd = devicePwd;
            this.uid = uid;
            this.title = title;
            this.content = content;
        }

        @Override
        public void run() {
            try {
                // A null zip fails at once with zip_fail; no callback is created, so there is no
                // zip to delete.
                File logFile = FileUtils.zipFile(logDir, logCacheDir, zipName);//压缩日志,准备上传
                if (logFile == null) {
                    IntentUtils.sendBroadcastWithExtra("ACTION_UPLOAD_LOG_FAIL", "KEY_UPLOAD_LOG",
                            AppUtils.getContext().getString(R.string.zip_fail));//提示压缩失败
                    return;
                }

                // The task ends once the upload is started; results, cleanup of the zip and
                // clearing of the log directory all happen in UploadLogCallback, which receives
                // this task and the zip file.
                ApiClient.getInstance().uploadDeviceLog(deviceId, devicePwd, uid, title, content, logFile, new UploadLogCallback(this,logFile));
            } catch (Throwable e) {
                IntentUtils.sendBroadcastWithExtra("ACTION_UPLOAD_LOG_FAIL", "KEY_UPLOAD_LOG",
                        ErrorMessageUtils.getErrorMessage(e));//上传捕获
                e.printStackTrace();
            }
        }
    }

    /**
     * 日志上传回调
     */
    class UploadLogCallback implements Callback.CommonCallback<String>
    {
        /**
         * The task is kept so onSuccess can reach task.logDir.
         */
        UploadLogTask task;
        File logFile;//日志文件
        /**
         * Set by onSuccess or onError and read later by onFinished, which logs it.
         */
        String resultMessage;//反馈信息

        public UploadLogCallback(UploadLogTask task,File logFile)
        {
            this.task = task;
            this.logFile = logFile;
        }

        @Override
        public void onSuccess(String result) {
            Logger.getInstance().debug("upload log callback -> " + result);
            // A null or empty reply fails with the empty-request message; onFinished still deletes
            // the zip afterwards.
            if (TextUtils.isEmpty(result)) {//回调为空
                resultMessage = AppUtils.getContext().getString(R.string.error_request_empty);
                IntentUtils.sendBroadcastWithExtra("ACTION_UPLOAD_LOG_FAIL", "KEY_UPLOAD_LOG",
                        resultMessage);//广播
                return;
            }

            CommonBean bean = JSON.parseObject(result, CommonBean.class);
            if (bean.getCode() == 0) {
                resultMessage = "upload log success";
                IntentUtils.sendBroadcast("ACTION_UPLOAD_LOG_SUCCESS");

                // As in uploadLog, the source directory is cleared only when the server reports
                // code 0.
                FileUtils.clearDir(task.logDir);
            } else {
                resultMessage = bean.getReason();
                IntentUtils.sendBroadcastWithExtra("ACTION_UPLOAD_LOG_FAIL", "KEY_UPLOAD_LOG",
                        resultMessage);
            }
        }

        @Override
        public void onError(Throwable e, boolean b) {
            // Transport errors become a fail broadcast with text from ErrorMessageUtils.
            resultMessage = ErrorMessageUtils.getErrorMessage(e);//捕获异常
            IntentUtils.sendBroadcastWithExtra("ACTION_UPLOAD_LOG_FAIL", "KEY_UPLOAD_LOG",
                    resultMessage);
            e.printStackTrace();
        }

        /**
         * Cancellation sends no broadcast, so listeners get no result for a cancelled upload;
         * onFinished still cleans up.
         */
        @Override
        public void onCancelled(Callback.CancelledException e) {

        }

        @Override
        public void onFinished() {
            // This runs after success, error or cancellation, so the zip is removed and any result
            // message is logged on each of those paths.
            if (null != logFile) {
                logFile.delete();//删除日志
            }

            if (!TextUtils.isEmpty(resultMessage)) {
                Logger.getInstance().error(resultMessage);
            }
        }
    }

    /**
     * 获取公告
     */
    public synchronized void queryAnnouncement() {
        // The outcome arrives as ACTION_GET_ANNOUNCEMENT_SUCCESS with the message list or
        // ACTION_GET_ANNOUNCEMENT_FAIL with a message, both under KEY_GET_ANNOUNCEMENT.
        ExecutorUtils.execute(new Runnable() {
            @Override
            public void run() {
                String userName = PreferenceUtil.getString2("phonenum", "");
                String password = PreferenceUtil.getString2("pwd", "");
                try {
                    // Besides the credentials, two empty strings and 0 are sent as fixed
                    // arguments.
                    String response = ApiClient.getInstance().getAnnouncement(userName, password, "", "", 0);
                    Logger.getInstance().debug("get announcement callback :" + response);//公告回调处理

                    if (TextUtils.isEmpty(response)) {
                        IntentUtils.sendBroadcastWithExtra("ACTION_GET_ANNOUNCEMENT_FAIL", "KEY_GET_ANNOUNCEMENT",
                                AppUtils.getContext().getString(R.string.error_request_empty));
                        return;
                    }

                    AnnouncementBean bean = JSON.parseObject(response, AnnouncementBean.class);
                    if (bean.getCode() == 0) {//请求成功
                        // The list is broadcast before anything is saved, and it may be null or
                        // empty.
                        IntentUtils.sendBroadcastWithExtra("ACTION_GET_ANNOUNCEMENT_SUCCESS", "KEY_GET_ANNOUNCEMENT",
                                bean.getMsgList());

                        // The raw reply is saved only when the first message has an id above 0.
                        // Example: an empty list or a first msgId of 0 skips the save and keeps
                        // the previously stored file.
                        if (bean.getMsgList() != null && bean.getMsgList().size() > 0 && bean.getMsgList().get(0).getMsgId() > 0) {
                            DisplayUtils.saveStringToFile("announcement_temp_file", response);//保存指定文件
                        }
                    } else {
                        IntentUtils.sendBroadcastWithExtra("ACTION_GET_ANNOUNCEMENT_FAIL", "KEY_GET_ANNOUNCEMENT",
                                bean.onReason());
                    }
                } catch (Throwable e) {
                    IntentUtils.sendBroadcastWithExtra("ACTION_GET_ANNOUNCEMENT_FAIL", "KEY_GET_ANNOUNCEMENT",
                            ErrorMessageUtils.getErrorMessage(e));
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * 检测版本更新情况
     */
    public synchronized void checkAppVersion() {
        // Asks the older version interface about this app and reports through
        // ACTION_APP_VERSION_APP or ACTION_APP_VERSION_FAIL under KEY_APP_VERSION.
        ExecutorUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String userName = PreferenceUtil.getString2("phonenum", "");
                    String password = PreferenceUtil.getString2("pwd", "");
                    // The app's version name, not its numeric code, is what goes into the
                    // versionCode argument.
                    String versionCode = AppUtils.getVersionName();//获取应用版本名
                    // The platform type is sent as the fixed string "APPADR".
                    String response = ApiClient.getInstance().queryOldVersion(userName, password, versionCode, "APPADR");
                    Logger.getInstance().debug("app version callback :" + response);//应用版本回调

                    if (TextUtils.isEmpty(response)) {//版本信息响应为空
                        IntentUtils.sendBroadcastWithExtra("ACTION_APP_VERSION_FAIL", "KEY_APP_VERSION",
                                AppUtils.getContext().getString(R.string.error_request_empty));
                        return;
                    }

                    UrlBean bean = JSON.parseObject(response, UrlBean.class);
                    // Codes 0 and 11 both lead to ACTION_APP_VERSION_APP with the whole bean, so
                    // receivers must read the bean's code to tell the two apart; every other code
                    // fails.
                    if (bean.getCode() == 0 || bean.getCode() == 11) {
                        IntentUtils.sendBroadcastWithExtra("ACTION_APP_VERSION_APP", "KEY_APP_VERSION",
                                bean);//应用版本
                    } else {//否则,说明检测失败
                        IntentUtils.sendBroadcastWithExtra("ACTION_APP_VERSION_FAIL", "KEY_APP_VERSION",
                                bean.onReason());
                    }
                } catch (Throwable e) {
                    IntentUtils.sendBroadcastWithExtra("ACTION_APP_VERSION_FAIL", "KEY_APP_VERSION",
                            ErrorMessageUtils.getErrorMessage(e));//捕获到异常信息
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 实名信息认证
     *
     * @param uid 账号
     * @param pwd 密码
     * @param name 姓名
     * @param gender 性别
     * @param age 年龄
     * @param country 国家
     * @param identityType 证件类型
     * @param identityId 证件号码
     * @param identityFiles 证件文件
     */
    public synchronized void submitRealNameInfo(String uid, String pwd, String name, String gender,
                       String age, String country, String identityType, String identityId, final List<File> identityFiles) {
        // This is the only request not queued through ExecutorUtils: ApiClient is called on the
        // caller's thread and the result arrives in this callback as ACTION_VERIFY_INFO_SUCCESS,
        // _FAIL or _PROCESS under KEY_VERIFY_INFO.
        ApiClient.getInstance().submitRealNameInfo(uid, pwd, name, gender, age, country, identityType, identityId, identityFiles, new Callback.ProgressCallback<String>() {
            @Override
            public void onSuccess(String result) {//成功后回调
                Logger.getInstance().debug("upload verify info onSuccess: result -> " + result);
                // Unlike the other requests, the reply is parsed without an empty check, and this
                // callback has no catch around the parse.
                CommonBean bean = JSON.parseObject(result, CommonBean.class);
                // Codes 0 and 200 both count as success here.
                if (bean.getCode() == 0 || bean.getCode() == 200) {//回调成功
                    IntentUtils.sendBroadcast("ACTION_VERIFY_INFO_SUCCESS");
                    // The local identity files are deleted only after a successful submission, so
                    // after a failure the caller can still retry with the same files.
                    for (File file : identityFiles) {//删除已上传的文件
                        file.delete();
                    }
                } else {
                    IntentUtils.sendBroadcastWithExtra("ACTION_VERIFY_INFO_FAIL", "KEY_VERIFY_INFO",
                            bean.getReason());
                }
            }

            @Override
            public void onError(Throwable e, boolean b) {
                e.printStackTrace();
                Logger.getInstance().debug("upload verify info onError");
                IntentUtils.sendBroadcastWithExtra("ACTION_VERIFY_INFO_FAIL", "KEY_VERIFY_INFO",
                        ErrorMessageUtils.getErrorMessage(e));
            }

            @Override
            public void onCancelled(Callback.CancelledException cancelledException) {
                // A cancelled upload is reported as a failure carrying the user_cancel message, so
                // listeners need no separate cancel action.
                Logger.getInstance().debug("upload verify info onCancelled");
                IntentUtils.sendBroadcastWithExtra("ACTION_VERIFY_INFO_FAIL", "KEY_VERIFY_INFO",
                        AppUtils.getContext().getString(R.string.user_cancel));
            }

            @Override
            public void onFinished() {
                // No broadcast or cleanup is done here; all results were sent from onSuccess,
                // onError or onCancelled.
                Logger.getInstance().debug("upload verify info onFinished");
            }

            @Override
            public void onWaiting() {

            }

            @Override
            public void onStarted() {

            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                Logger.getInstance().debug("upload verify info onLoading: total -> " + total + ", current -> " + current);
                // The progress percent is current times 100 over total in double, truncated to
                // int. Example: 512 of 2048 bytes gives 25. When total is 0, Java's division gives
                // Infinity or NaN, which the int cast turns into Integer.MAX_VALUE or 0.
                IntentUtils.sendBroadcastWithExtra("ACTION_VERIFY_INFO_PROCESS", "KEY_VERIFY_INFO",
                        (int)((double)current * 100d / (double)total));
            }
        });
    }
}
