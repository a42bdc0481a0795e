/*
 * Runs two device queries against ApiClient inside tasks handed to ExecutorUtils, and reports each
 * outcome only through broadcasts, never through a return value. Each task follows the same path:
 * fetch the raw response, send a FAIL broadcast with a localized message if it is empty, parse it
 * with fastjson, then choose SUCCESS or FAIL by the parsed code, where only 0 counts as success.
 * Any Throwable, a parse error included, becomes a FAIL broadcast carrying the ErrorMessageUtils
 * text. The two methods share no state and can be called in any order.
 */
package app.account;

import android.text.TextUtils;

import app.api.ApiClient;
import app.log.Logger;
import app.util.AppUtils;
import app.util.ErrorMessageUtils;
import app.util.ExecutorUtils;
import app.util.IntentUtils;

import com.alibaba.fastjson.JSON;

import net.zaltatro.shanyu.R;
import net.zaltatro.uuwifi.bean.ApiDeviceInfoBean;
import net.zaltatro.uuwifi.bean.ApiDevicePkgBean;

public class ApiDeviceQuery {

    /**
     * 获取设备信息
     * @param deviceId device id
     * @param cmdId cmd id
     */
    public synchronized void fetchDeviceInfo(String deviceId, String cmdId) {
        // The request runs inside the submitted task, so callers get the result only by listening
        // for the ACTION_API_DEVICE_INFO_SUCCESS or ACTION_API_DEVICE_INFO_FAIL broadcast.
        ExecutorUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String response = ApiClient.getInstance().getApiDeviceInfo(deviceId, cmdId);
                    Logger.getInstance().debug("apiDeviceInfo callback -> " + response);
                    // A null or empty response is reported with the error_request_empty string
                    // instead of being parsed.
                    if (TextUtils.isEmpty(response)) {
                        IntentUtils.sendBroadcastWithExtra("ACTION_API_DEVICE_INFO_FAIL"
                                , "KEY_API_DEVICE_INFO", AppUtils.getContext().getString(R.string.error_request_empty));
                        return;
                    }

                    ApiDeviceInfoBean deviceInfoBean = JSON.parseObject(response, ApiDeviceInfoBean.class);
                    if (deviceInfoBean.getCode() == 0) {
                        // viFiStatus arrives as a JSON string nested inside the response, so it is
                        // parsed a second time into ViFiStatus and attached with setDeviceInfo
                        // before the bean is broadcast.
                        String viFiStatus = deviceInfoBean.getViFiStatus();
                        Logger.getInstance().debugTagged("Impl", "apiDeviceInfo wifi status -> " + viFiStatus);
                        if (!TextUtils.isEmpty(viFiStatus)) {
                            ApiDeviceInfoBean.ViFiStatus vi = JSON.parseObject(viFiStatus, ApiDeviceInfoBean.ViFiStatus.class);
                            deviceInfoBean.setDeviceInfo(vi);
                        } else {
                            // A missing viFiStatus is only logged; the SUCCESS broadcast still
                            // goes out, with no ViFiStatus attached to the bean.
                            Logger.getInstance().errorTagged("Impl", "apiDeviceInfo viFiStatus is empty");
                        }
                        IntentUtils.sendBroadcastWithExtra("ACTION_API_DEVICE_INFO_SUCCESS"
                                , "KEY_API_DEVICE_INFO", deviceInfoBean);
                    } else {
                        // Any nonzero code fails, and the message comes from onReason() on the
                        // parsed bean.
                        IntentUtils.sendBroadcastWithExtra("ACTION_API_DEVICE_INFO_FAIL"
                                , "KEY_API_DEVICE_INFO", deviceInfoBean.onReason());
                    }
                } catch (Throwable e) {
                    IntentUtils.sendBroadcastWithExtra("ACTION_API_DEVICE_INFO_FAIL"
                            , "KEY_API_DEVICE_INFO", ErrorMessageUtils.getErrorMessage(e));
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 获取设备套餐信息
     * @param devPkgId device package id
     * @param deviceId device id
     */
    public synchronized void fetchDevicePkg(String devPkgId, String deviceId) {
        ExecutorUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String response = ApiClient.getInstance().getApiDevicePackage(devPkgId, deviceId);
                    Logger.getInstance().debug("apiDevicePkg callback -> " + response);
                    if (TextUtils.isEmpty(response)) {
                        IntentUtils.sendBroadcastWithExtra("ACTION_API_DEVICE_PKG_FAIL"
                                , "KEY_API_DEVICE_PKG", AppUtils.getContext().getString(R.string.error_request_empty));
                        return;
                    }

                    ApiDevicePkgBean baseItem = JSON.parseObject(response, ApiDevicePkgBean.class);
                    if (baseItem.getCode() == 0) {
                        // On success the whole parsed bean travels under KEY_API_DEVICE_PKG, while
                        // on failure the same key carries a string from getReason(), so receivers
                        // must check the action before casting the extra.
                        IntentUtils.sendBroadcastWithExtra("ACTION_API_DEVICE_PKG_SUCCESS"
                                , "KEY_API_DEVICE_PKG", baseItem);
                    } else {
                        IntentUtils.sendBroadcastWithExtra("ACTION_API_DEVICE_PKG_FAIL",
                                "KEY_API_DEVICE_PKG", baseItem.getReason());
                    }
                } catch (Throwable e) {
                    IntentUtils.sendBroadcastWithExtra("ACTION_API_DEVICE_PKG_FAIL",
                            "KEY_API_DEVICE_PKG", ErrorMessageUtils.getErrorMessage(e));
                    e.printStackTrace();
                }
            }
        });
    }
}
