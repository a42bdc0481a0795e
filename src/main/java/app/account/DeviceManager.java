/*
 * Drives device and gateway operations, each as a task handed to ExecutorUtils whose result
 * reaches the caller only as an ACTION_*_SUCCESS or ACTION_*_FAIL broadcast. The calls come in two
 * shapes: account-side queries use named ApiClient methods and are judged by a numeric code in a
 * parsed bean, while gateway commands build a goform URL, send it through ApiClient.operateClient
 * and are judged by the string result field of the returned JSON. An empty response and any caught
 * exception both end in the FAIL broadcast for that operation. ListType and ClientAction choose
 * the gateway command in changeClientMode and are echoed back in its success extras. The class has
 * no fields, so the methods share no state.
 */
package app.account;

import android.text.TextUtils;

import app.api.ApiClient;
import app.log.Logger;
import app.util.AppUtils;
import app.util.ErrorMessageUtils;
import app.util.ExecutorUtils;
import app.util.IntentUtils;
import app.util.NetUtils;
import app.util.PreferenceUtil;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.JSON;

import java.io.Serializable;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import net.zaltatro.shanyu.R;
import net.zaltatro.uuwifi.bean.DayUsageBean;
import net.zaltatro.uuwifi.bean.DeviceFlowInfoBean;
import net.zaltatro.uuwifi.bean.DeviceInfoBean;

/**
 * 设备管理相关功能
 */
public class DeviceManager {

    /**
     * 设置设备客户端列表类型
     */
    public enum ListType implements Serializable {
        /**
         * 白名单
         */
        WHITE,
        /**
         * 黑名单
         */
        BLACK;
    }

    /**
     * 客户端操作
     */
    public enum ClientAction implements Serializable {
        /**
         *获取列表
         */
        GET,
        /**
         * 添加
         */
        ADD,
        /**
         * 移除
         */
        REMOVE;
    }

    /**
     * The gateway IP is read when the task runs, not when this method is called, so it reflects
     * the network at that moment.
     */
    public synchronized void connectDevice() {
        ExecutorUtils.execute(new Runnable() {
            @Override
            public void run() {
                final String ip = NetUtils.getGatewayIp();
                try {
                    String response = ApiClient.getInstance().connectDeviceUdp(ip);
                    Logger.getInstance().debug("connect device callback: " + response);
                    if (TextUtils.isEmpty(response)) {
                        IntentUtils.sendBroadcastWithExtra("ACTION_CONNECT_DEVICE_FAIL"
                                , "KEY_ACTION_CONNECT_DEVICE", AppUtils.getContext().getString(R.string.error_request_empty));
                        return;
                    }

                    DeviceInfoBean deviceInfoBean = JSON.parseObject(response, DeviceInfoBean.class);
                    if (deviceInfoBean.getCode() == 200 || deviceInfoBean.getCode() == 0) {
                        // Both 200 and 0 count as success. Only getData() is broadcast rather than
                        // the whole bean, so receivers get the device data object directly.
                        IntentUtils.sendBroadcastWithExtra("ACTION_CONNECT_DEVICE_SUCCESS"
                                , "KEY_ACTION_CONNECT_DEVICE", deviceInfoBean.getData());
                    } else {
                        IntentUtils.sendBroadcastWithExtra("ACTION_CONNECT_DEVICE_FAIL"
                                , "KEY_ACTION_CONNECT_DEVICE", deviceInfoBean.onReason());
                    }
                } catch (Exception e) {
                    // Unlike the other operations, a failure here is reported with the fixed
                    // error_request_network string instead of the exception's own message, and
                    // only Exception is caught, not Error.
                    IntentUtils.sendBroadcastWithExtra("ACTION_CONNECT_DEVICE_FAIL"
                            , "KEY_ACTION_CONNECT_DEVICE"
                            , AppUtils.getContext().getString(R.string.error_request_network));
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Requests the station list from the gateway with a fixed getstationlist command, so it takes
     * no arguments.
     */
    public void fetchStationList() {
        ExecutorUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String url = "https://gateway.example/goform/goform_get_cmd_process?cmd=getstationlist";
                    String response = ApiClient.getInstance().operateClient(url);
                    Logger.getInstance().debug("operate client: getStationList() " + response);
                    if (TextUtils.isEmpty(response)) {
                        IntentUtils.sendBroadcastWithExtra("ACTION_STATION_LIST_FAIL"
                                , "KEY_STATION_LIST", AppUtils.getContext().getString(R.string.error_request_empty));
                        return;
                    }

                    JSONObject json = JSON.parseObject(response);
                    // result "0" and "1" both count as success
                    if ("0".equals(json.getString("result")) || "1".equals(json.getString("result"))) {
                        // The raw response string is broadcast rather than the parsed object, so
                        // receivers parse the station list themselves.
                        IntentUtils.sendBroadcastWithExtra("ACTION_STATION_LIST_SUCCESS"
                                , "KEY_STATION_LIST", response);
                    } else {
                        // Any other result value yields a fixed failure text instead of a message
                        // taken from the response.
                        IntentUtils.sendBroadcastWithExtra("ACTION_STATION_LIST_FAIL"
                                , "KEY_STATION_LIST", "sss");
                    }
                } catch (Throwable e) {
                    IntentUtils.sendBroadcastWithExtra("ACTION_STATION_LIST_FAIL"
                            , "KEY_STATION_LIST", ErrorMessageUtils.getErrorMessage(e));
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 获取设备信息
     * @param deviceId deviceId
     * @param devicePwd devicePwd
     */
    public synchronized void fetchDeviceInfo(String deviceId, String devicePwd, String objs) {
        ExecutorUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The device arguments are passed straight through. Unlike getDayUsage,
                    // nothing is read from preferences.
                    String response = ApiClient.getInstance().queryDeviceInfo(deviceId, devicePwd, objs);
                    Logger.getInstance().debug("device info callback: " + response);
                    if (TextUtils.isEmpty(response)) {
                        IntentUtils.sendBroadcastWithExtra("ACTION_DEVICE_INFO_FAIL"
                                , "KEY_ACTION_DEVICE_INFO", AppUtils.getContext().getString(R.string.error_request_empty));
                        return;
                    }

                    DeviceFlowInfoBean flowInfoBean = JSON.parseObject(response, DeviceFlowInfoBean.class);
                    // Both 0 and 200 count as success here, as in connectDevice, while getDayUsage
                    // accepts only 0.
                    if (flowInfoBean.getCode() == 0 || flowInfoBean.getCode() == 200) {
                        // The response is split into four extras under separate keys and sent in
                        // one broadcast; the package extra is unwrapped through
                        // getPkgInfos().getD(), so receivers get that inner value rather than the
                        // package wrapper.
                        Map<String, Object> extra = new HashMap<>();
                        extra.put("KEY_ACTION_DEVICE_INFO_USEAGE", flowInfoBean.getUsageInfo());
                        extra.put("KEY_ACTION_DEVICE_INFO_DEV", flowInfoBean.getDevInfos());
                        extra.put("KEY_ACTION_DEVICE_INFO_PKG", flowInfoBean.getPkgInfos().getD());
                        extra.put("KEY_ACTION_DEVICE_INFO_RENT", flowInfoBean.getRentList());
                        IntentUtils.sendBroadcastWithMap("ACTION_DEVICE_INFO_SUCCESS", extra);
                    } else {
                        IntentUtils.sendBroadcastWithExtra("ACTION_DEVICE_INFO_FAIL"
                                , "KEY_ACTION_DEVICE_INFO", flowInfoBean.onReason());
                    }
                } catch (Throwable e) {
                    IntentUtils.sendBroadcastWithExtra("ACTION_DEVICE_INFO_FAIL"
                            , "KEY_ACTION_DEVICE_INFO", ErrorMessageUtils.getErrorMessage(e));
                    e.printStackTrace();
                }
            }
        });
    }

    public void getDayUsage(String deviceId, String devicePwd, long lastDate, int pageNum) {
        ExecutorUtils.execute(new Runnable() {
            @Override
            public void run() {
                // The account phone number and password are read from preferences each time the
                // task runs, defaulting to empty strings, and are sent along with the caller's
                // device arguments.
                String mPhoneNum = PreferenceUtil.getString2("phonenum", "");
                String pwd = PreferenceUtil.getString2("pwd", "");

                String response = null;
                try {
                    // The endpoint is chosen by two boolean resources, app_fun_data first. If both
                    // are false no request is made, response stays null, and the empty check below
                    // sends the error_request_empty failure.
                    if (AppUtils.getContext().getResources().getBoolean(R.bool.app_fun_data)) {
                        response = ApiClient.getInstance().getDayUsage(mPhoneNum, pwd, deviceId, devicePwd, lastDate, pageNum);
                    } else if (AppUtils.getContext().getResources().getBoolean(R.bool.app_fun_shop)) {
                        response = ApiClient.getInstance().getShopDayUsage(mPhoneNum, pwd, deviceId, devicePwd, lastDate, pageNum);
                    }
                    Logger.getInstance().debug("day usage: " + response);
                    if (TextUtils.isEmpty(response)) {
                        IntentUtils.sendBroadcastWithExtra("ACTION_DAY_USAGE_FAIL"
                                , "KEY_DAY_USAGE", AppUtils.getContext().getString(R.string.error_request_empty));
                        return;
                    }

                    DayUsageBean dayUsageBean = JSON.parseObject(response, DayUsageBean.class);
                    if (dayUsageBean.getCode() == 0) {
                        // Success carries the usage list under KEY_DAY_USAGE and the
                        // getTotalNumber value under KEY_DAY_USAGE_SUM, while the failure
                        // broadcast reuses KEY_DAY_USAGE for its message string.
                        Map<String, Object> extra = new HashMap<>();
                        extra.put("KEY_DAY_USAGE", dayUsageBean.getUsageList());
                        extra.put("KEY_DAY_USAGE_SUM", dayUsageBean.getTotalNumber());
                        IntentUtils.sendBroadcastWithMap("ACTION_DAY_USAGE_SUCCESS", extra);
                    } else {
                        IntentUtils.sendBroadcastWithExtra("ACTION_DAY_USAGE_FAIL"
                                , "KEY_DAY_USAGE", dayUsageBean.onReason());
                    }
                } catch (Throwable e) {
                    IntentUtils.sendBroadcastWithExtra("ACTION_DAY_USAGE_FAIL"
                            , "KEY_DAY_USAGE", ErrorMessageUtils.getErrorMessage(e));
                    e.printStackTrace();
                }
            }
        });
    }

    public void setWorkMode(String mode) {
        ExecutorUtils.execute(new Runnable() {
            @Override
            public void run() {

                try {
                    // mode is concatenated into the query without URL encoding, so callers must
                    // pass a value that is already valid inside a URL.
                    String url = "https://gateway.example/goform/goform_set_cmd_process?goformId=setworkmode" +
                            "&mode="+mode+"&admin=admin&pwd=admin&option=autoAdd";
                    String response = ApiClient.getInstance().operateClient(url);
                    Logger.getInstance().debug("operate client: " + response);
                    if (TextUtils.isEmpty(response)) {
                        IntentUtils.sendBroadcastWithExtra("ACTION_SET_WORK_MODE_FAIL"
                                , "KEY_SET_WORK_MODE", AppUtils.getContext().getString(R.string.error_request_empty));
                        return;
                    }

                    JSONObject json = JSON.parseObject(response);
                    if ("0".equals(json.getString("result"))) {
                        // On success the parsed JSONObject itself is passed as the broadcast map,
                        // which works because fastjson's JSONObject implements Map.
                        IntentUtils.sendBroadcastWithMap("ACTION_SET_WORK_MODE_SUCCESS"
                                , json);
                    } else {
                        // Any result other than "0" fails with an empty message string.
                        IntentUtils.sendBroadcastWithExtra("ACTION_SET_WORK_MODE_FAIL"
                                , "KEY_SET_WORK_MODE", "");
                    }
                } catch (Throwable e) {
                    IntentUtils.sendBroadcastWithExtra("ACTION_SET_WORK_MODE_FAIL"
                            , "KEY_SET_WORK_MODE", ErrorMessageUtils.getErrorMessage(e));
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 更改客户端模式(黑名单、白名单)
     * @param clientsBean 客户端信息
     * @param action 操作类型
     * @param type 黑名单或是白名单
     */
    public void changeClientMode(DeviceInfoBean.DataBean.ClientsBean clientsBean, ClientAction action, ListType type) {
        ExecutorUtils.execute(new Runnable() {
            @Override
            public void run() {

                try {
                    StringBuilder builder = new StringBuilder();
                    // GET picks the blacklist or, for WHITE, the getviplist command, and never
                    // reads clientsBean, so a null clientsBean is accepted only for GET.
                    if (action == ClientAction.GET) {
                        if (type == ListType.BLACK) {
                            builder.append("https://gateway.example/goform/goform_get_cmd_process?cmd=getblacklist");
                        } else {
                            builder.append("https://gateway.example/goform/goform_get_cmd_process?cmd=getviplist");
                        }
                    } else {
                        // ADD and REMOVE share one set-command URL that starts with the client's
                        // MAC and the fixed admin parameters; the MAC is appended without
                        // encoding.
                        builder.append("https://gateway.example/goform/goform_set_cmd_process?");
                        builder.append("mac_addr=");
                        builder.append(clientsBean.getMAC());
                        builder.append("&admin=admin&pwd=admin");
                        if (action == ClientAction.ADD) {
                            // Only the hostname is URL-encoded as UTF-8, and an empty or null name
                            // still sends an empty hostname parameter. For example, ADD with
                            // WHITE, MAC AA:BB and name My Phone appends mac_addr=AA:BB, the admin
                            // parameters, hostname=My+Phone, then period=-1 and goformId=addtovip.
                            if (!TextUtils.isEmpty(clientsBean.getNAME())) {
                                builder.append("&hostname=");
                                builder.append(URLEncoder.encode(clientsBean.getNAME(), "UTF-8"));
                            } else {
                                builder.append("&hostname=");
                            }
                            // WHITE maps to the vip commands, and only the vip add sends
                            // period=-1.
                            if (type == ListType.WHITE) {
                                builder.append("&period=-1&goformId=addtovip");
                            } else {
                                builder.append("&goformId=addtoblack");
                            }
                        } else {
                            if (type == ListType.WHITE) {
                                builder.append("&goformId=removefromviplist");
                            } else {
                                builder.append("&goformId=removefromblacklist");
                            }
                        }
                    }
                    String response = ApiClient.getInstance().operateClient(builder.toString());
                    Logger.getInstance().debug("operate client: " + response);
                    if (TextUtils.isEmpty(response)) {
                        IntentUtils.sendBroadcastWithExtra("ACTION_DEVICE_MODE_FAIL"
                                , "KEY_DEVICE_MODE", AppUtils.getContext().getString(R.string.error_request_empty));
                        return;
                    }

                    JSONObject json = JSON.parseObject(response);
                    // Every action, GET included, treats result "0" as success. The extras echo
                    // type and action so one receiver can tell which operation finished, and
                    // station_list holds that response field as a string, or null when it is
                    // absent.
                    if ("0".equals(json.getString("result"))) {
                        Map<String, Object> extra = new HashMap<>();
                        extra.put("mode", type);
                        extra.put("action", action);
                        extra.put("station_list", json.getString("station_list"));
                        IntentUtils.sendBroadcastWithMap("ACTION_DEVICE_MODE_SUCCESS"
                                , extra);
                    } else {
                        // The failure text is read from the response field named reson.
                        IntentUtils.sendBroadcastWithExtra("ACTION_DEVICE_MODE_FAIL"
                                , "KEY_DEVICE_MODE", json.getString("reson"));
                    }
                } catch (Throwable e) {
                    IntentUtils.sendBroadcastWithExtra("ACTION_DEVICE_MODE_FAIL"
                            , "KEY_DEVICE_MODE", ErrorMessageUtils.getErrorMessage(e));
                    e.printStackTrace();
                }
            }
        });
    }
}
