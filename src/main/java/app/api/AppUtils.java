/*
 * Static helpers that read the stored login session from PreferenceUtil, build server URLs and
 * query strings, launch the app's screens through Intents, and turn codes (server errors, network
 * types, subscriber ids, brands) into display text. The class keeps no state of its own, so each
 * call reads preferences, resources or the clock afresh, and results can change between calls.
 * Several helpers build on each other: isSpecialBrandLogin uses isBusinessUser,
 * getImagePathFromUrl uses getImageDir, openHomeScreen uses isLoggedIn, getAreaName uses
 * isChineseLocale, and getLoginRedirectUrl falls back to getWebDefaultUrl. Context, resources and
 * base paths come from the same-named app.util.AppUtils, which is why those calls are fully
 * qualified.
 */
package app.api;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.LinearLayout;

import app.core.ContactRepositoryProvider;
import app.fragment.web.WebActivity;
import app.log.Logger;
import app.ui.base.BaseApplication;
import app.util.DateUtils;
import app.util.DisplayUtils;
import app.util.MacGenerator;
import app.util.NetUtils;
import app.util.PreferenceUtil;
import app.util.ToastUtils;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;

import net.zaltatro.shanyu.R;
import net.zaltatro.uuwifi.SipHelper;
import net.zaltatro.uuwifi.bean.LoginBean;
import net.zaltatro.uuwifi.bean.WXInfoBean;
import net.zaltatro.uuwifi.ui.MainActivity;
import net.zaltatro.uuwifi.ui.call.CallActivity;
import net.zaltatro.uuwifi.ui.setup.LoginActivity;

import android.support.v4.content.ContextCompat;

/**
 * Only static members and no fields; calls written as app.util.AppUtils.x() go to the other class
 * with the same simple name, while bare AppUtils.x() calls inside this file resolve to this class.
 */
public final class AppUtils {

    /**
     * 判断用户是否已经登录
     *
     * @return true 已经登录，false 未登录
     */
    public static boolean isLoggedIn() {
        // The stored flag is an int, so any positive value counts as logged in, and a missing key
        // reads as the default 0, giving false.
        return PreferenceUtil.getInt2("is_login", 0) > 0;
    }

    public static boolean isSipRegistered() {
        // Only a SIP state equal to 1 counts as registered; every other state value returns false.
        return SipHelper.get().getSipState() == 1;
    }

    /**
     * 判断用户是否是商家身份
     *
     * @return 商家为true，普通用户为false
     */
    public static boolean isBusinessUser() {
        // The login object is read back from file storage, so this is null before any login info
        // has been saved; the null check below then makes the result false.
        LoginBean login = (LoginBean) PreferenceUtil.getObjectFromFile("title_login_info",
                "key_login_info");
        // Exactly the user type strings "1" and "2" count as business; a null user type fails both
        // equals calls and gives false.
        return login != null && ("1".equals(login.getUserType()) || "2".equals(login.getUserType()));
    }

    /**
     * 获取版本类型
     *
     * @return {@link VersionType}
     */
    public static String getVersionType() {
        // The switch matches the resource string exactly and case-sensitively; an OEM name not
        // listed falls to default and the method returns the empty string.
        String oemName = app.util.AppUtils.getContext().getResources().getString(R.string.oemname);
        String versionTag = "";
        switch (oemName) {
            case "*":
                versionTag = VersionType.VERSION_UUWIFIPHONE.toString();
                break;
            case "UUWIFI":
                versionTag = VersionType.VERSION_UUWIFIDATA.toString();
                break;
            case "YoYoWiFi":
            case "WXD-":
            case "TGMiFi":
                versionTag = VersionType.VERSION_ANDROID.toString();
                break;
            default:
                break;
        }
        return versionTag;
    }

    public static String getPushToken(String brand) {
        // The first switch turns the brand into an internal code (-1 when unmatched), and the
        // second picks the preference key from it. A null brand throws NullPointerException in the
        // string switch.
        int code = -1;
        switch (brand) {
            case "HUAWEI":
                code = 0;
                break;
            case "Xiaomi":
                code = 1;
                break;
        }
        String pushToken;
        switch (code) {
            case 1:
                pushToken = PreferenceUtil.getString2("mi_reg_id", "");
                break;
            case 0:
                pushToken = PreferenceUtil.getString2("hw_push_token", "");
                break;
            // Any brand other than the two matched ones reads the same key as code 1, so an
            // unknown brand gets the stored Xiaomi registration id or an empty string.
            default:
                pushToken = PreferenceUtil.getString2("mi_reg_id", "");
                break;
        }
        return pushToken;
    }

    /**
     * 获取设备目录
     *
     * @return 文件夹全称，结尾带一个分隔符
     */
    public static String getDeviceDir() {
        // Builds on the log path rather than the base path used by getImageDir, so device files
        // sit under the log directory.
        return app.util.AppUtils.getLogPath() + "Device" + File.separator;
    }

    /**
     * 获取图片缓存文件夹
     *
     * @return 返回图片缓存文件夹，结尾带一个"/"字符
     */
    public static String getImageDir() {
        return app.util.AppUtils.getBasePath() + "IMAGE" + File.separator;
    }

    /**
     * 获取最近7天样列 {07-24,07-23,07-22,07-21...} 下标越大时间越新
     *
     * @return 最近7天
     */
    public static String[] getLast7Days() {
        // Fills from the end: i = 0 puts today's date in records[6], and i = 6 puts the date six
        // days earlier in records[0].
        String[] records = new String[7];
        for (int i = 0; i < 7; i++) {
            String dateStr = DateUtils.getFutureDate(-i, "MM-dd");
            records[6 - i] = dateStr;
        }
        return records;
    }

    public static String getLocaleString() {
        Locale locale = Locale.getDefault();
        // For a default locale of Chinese in China this gives "zh_CN"; a locale with no country
        // gives a trailing underscore, such as "zh_".
        return locale.getLanguage() + "_" + locale.getCountry();
    }

    /**
     * 获取手机mac
     *
     * @return 手机mac
     */
    public static String getMacAddress() {
        String userMac = PreferenceUtil.getString2("mac", "");
        Logger.getInstance().debug("local save mac -> " + userMac);
        // A stored value shorter than five characters is treated as missing, and the phone's own
        // address is tried next.
        if (TextUtils.isEmpty(userMac) || userMac.length() < 5) {
            userMac = NetUtils.getPhoneMac();
            Logger.getInstance().debug("phone mac -> " + userMac);
            if (TextUtils.isEmpty(userMac)) {
                // Reached only when neither storage nor the device supplied an address, so a
                // generated address is used.
                userMac = new MacGenerator().generateMac();
                Logger.getInstance().debug("random mac -> " + userMac);
            }
        }
        // Whatever non-empty value was chosen is written back, so later calls return the same
        // address from storage instead of reading or generating a new one.
        if (!TextUtils.isEmpty(userMac)) {
            PreferenceUtil.putString2("mac", userMac);
            Logger.getInstance().debug("mac -> " + userMac);
        }
        return userMac;
    }

    public static String getAdminDeviceUrl() {
        return ServerConfig.deviceUrl;
    }

    public static String getAdminIndexUrl() {
        return ServerConfig.indexUrl;
    }

    public static String getAdminLoginUrl() {
        return ServerConfig.loginUrl;
    }

    public static String getAuthParams() {
        String loginAccount = PreferenceUtil.getString2("phonenum", "0");
        String loginPwd = PreferenceUtil.getString2("pwd", "");
        // Returns a fragment that starts with "&", meant to follow a URL that already ends in "?"
        // (see getLoginRedirectUrl). With nothing stored, uid defaults to "0" and pwd to empty.
        return "&uid=" + loginAccount + "&pwd=" + loginPwd;
    }

    public static String getWebBaseUrl() {
        return ApiEndpoints.httpApiUrl;
    }

    public static String getLoginRedirectUrl() {
        // A stored redirect URL is used only when the login_ui_redirect_url boolean resource is
        // true; otherwise the stored value is ignored.
        if (app.util.AppUtils.getContext().getResources().getBoolean(R.bool.login_ui_redirect_url)) {
            String url = PreferenceUtil.getString2("redirect_url", "");
            if (!TextUtils.isEmpty(url)) {
                // Appends "?" so that callers can add "&name=value" pieces such as getAuthParams()
                // directly; the stored value is expected not to carry its own query.
                return url + "?";
            }
        }
        return AppUtils.getWebDefaultUrl();
    }

    public static String getServiceUrl() {
        return BaseUrls.baseUrl;
    }

    /**
     * 商城接口地址，结尾带"/"
     */
    public static String getShopUrl() {
        // Returns the same base URL as getServiceUrl.
        return BaseUrls.baseUrl;
    }

    public static String getWebDefaultUrl() {
        return ApiEndpoints.apiUrl;
    }

    public static String getWxInfoQuery() {
        WXInfoBean wxInfo = (WXInfoBean) PreferenceUtil.getObjectFromFile("TITLE_WX_INFO",
                "EXTRA_WX_INFO");
        if (wxInfo == null) {
            // An empty bean stands in when no WeChat info has been stored, so the query is still
            // built with each field taken from the empty bean.
            wxInfo = new WXInfoBean();
        }
        // Each user field is passed through Uri.encode; the nickname is sent twice, as userName
        // and nickName, region is province followed directly by city with no separator, and the
        // four token parameters are always sent with empty values.
        String info = "&eoufrom=apph5&os=android&userType=app" + "&userImg=" + Uri.encode(wxInfo.getHeadimgurl())
                + "&userName=" + Uri.encode(wxInfo.getNickname()) + "&nickName=" + Uri.encode(wxInfo.getNickname())
                + "&sex=" + Uri.encode(String.valueOf(wxInfo.getSex())) + "&region="
                + Uri.encode(wxInfo.getProvince() + wxInfo.getCity()) + "&wechatId=" + Uri.encode(wxInfo.getOpenid())
                + "&accessToken=" + "&refreshToken=" + "&expiresIn=" + "&scope=" + "&unionId="
                + Uri.encode(wxInfo.getUnionid());
        Logger.getInstance().debugTagged("WX", "wx info -> " + info);
        return info;
    }

    /**
     * 判断是否是中文语言地区
     *
     * @return true 中文语言地区，false 其它语言
     */
    public static boolean isChineseLocale() {
        Logger.getInstance().debug("default locale -> " + Locale.getDefault().toString() + ",\n china locale -> "
                + Locale.CHINA.toString() + ",\n chinese local -> " + Locale.CHINESE.toString());
        // Matches any locale whose string form contains "zh", such as "zh_CN" or "zh_TW"; "en_US"
        // gives false.
        return Locale.getDefault().toString().contains("zh");
    }

    /**
     * 验证号码有效性
     *
     * @param content 号码内容
     * @return 有效为true，无效为false
     */
    public static boolean isValidNumber(String content) {
        // Null and empty content both return false before the BaseApplication check is reached.
        if (TextUtils.isEmpty(content)) {
            return false;
        }
        // For non-empty input, the result is whatever BaseApplication.isActivityOpen returns for
        // the content.
        return BaseApplication.isActivityOpen(content);
    }

    /**
     * 是否特殊品牌登录
     *
     * @param brand 品牌
     * @return true 特殊品牌且为商家用户，false 其它
     */
    public static boolean isSpecialBrandLogin(String brand) {
        // Four of the brand names are compared ignoring case, while "*" must match exactly; the
        // brand check runs before isBusinessUser, and a null brand throws NullPointerException.
        return (brand.equalsIgnoreCase("UUWIFI") || brand.equals("*") || brand.equalsIgnoreCase("MiFi")
                || brand.equalsIgnoreCase("KB100_") || brand.equalsIgnoreCase("ES-M8-")) && isBusinessUser();
    }

    /**
     * 判断日期是否是昨天
     *
     * @param date   日期
     * @param format 格式化样式
     * @return true 是，false 否
     */
    public static boolean isDateEqualsYesterday(String date, String format) {
        // The comparison is on formatted strings, so date must be written in the same format; with
        // format "MM-dd", a date is "yesterday" only if it equals the day-before string in that
        // exact pattern.
        String yesDate = DateUtils.getFutureDate(-1, format);
        if (!TextUtils.isEmpty(yesDate) && yesDate.equals(date)) {
            return true;
        }
        return false;
    }

    /**
     * The four extras are read by WebActivity under these keys; the context must be an Activity
     * because startActivity is called on it without adding a new-task flag.
     */
    public static void openWebPage(Activity context, String url, boolean needTitle, String title,
                                   boolean goBack) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("EXTRA_WEB_URL", url);
        intent.putExtra("EXTRA_WEB_NEED_TITLE", needTitle);
        intent.putExtra("EXTRA_WEB_NEED_GOBACK", goBack);
        intent.putExtra("EXTRA_WEB_TITLE", title);
        context.startActivity(intent);
    }

    public static void loginWithWeChat(Activity context) {
        // The app id comes from WeChatConfig, and the final true asks the SDK to check the app
        // signature.
        IWXAPI api = WXAPIFactory.createWXAPI(context, WeChatConfig.appId, true);
        // Without the WeChat app installed, the method shows a toast and returns without sending
        // any request.
        if (!api.isWXAppInstalled()) {
            ToastUtils.show("请先安装微信");
            return;
        }
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "shop app";
        // Only whether the request was handed to the SDK is known here; this method neither reads
        // nor handles the authorization response.
        boolean result = api.sendReq(req);
        Logger.getInstance().infoTagged("WX", "Req-> req: " + req.state + ", scope:" + req.scope
                + " sendReq result -> " + result);
    }

    /**
     * 获取自动切换的设备目录
     *
     * @return 目录结尾有一个"/"标识
     */
    public static String getAutoDeviceDir() {
        return app.util.AppUtils.getLogPath() + "AutoDevice" + File.separator;
    }

    public static String getImagePathFromUrl(String sourceUrl) {
        String[] temp = sourceUrl.split("/");
        String fileName = temp[temp.length - 1];
        Logger.getInstance().debugTagged("Util", "form url -> " + sourceUrl + ", name -> " + fileName);
        return getImageDir() + fileName;
    }

    public static boolean isDateEqualsToday(String date, String format) {
        String todayDate = DateUtils.getFutureDate(0, format);
        // Same string comparison as isDateEqualsYesterday but with an offset of 0, so date must
        // already be formatted with the given pattern.
        if (!TextUtils.isEmpty(todayDate) && todayDate.equals(date)) {
            return true;
        }
        return false;
    }

    public static void startLoginActivity(Activity context) {
        context.startActivity(new Intent(context, LoginActivity.class));
    }

    /**
     * 获某名天后的时间
     *
     * @param daysAfter 天后，可以为负数
     * @return 时间毫秒
     */
    public static long getTimeAfterDays(int daysAfter) {
        Calendar calendar = Calendar.getInstance();
        // Calendar.add rolls over month and year boundaries, and the current time of day is kept,
        // so the result is the same clock time shifted by whole days.
        calendar.add(Calendar.DATE, daysAfter);
        return calendar.getTimeInMillis();
    }

    /**
     * 启动通话界面
     *
     * @param context     界面上下文
     * @param callType    通话类型
     * @param phone       需要拨打的号码
     * @param displayName 显示的呼出号码描述
     */
    public static void startCallActivity(Activity context, String callType, String phone, String displayName) {
        // CallActivity reads the call type, number and display name from these three extras.
        Intent intent = new Intent(context, CallActivity.class);
        intent.putExtra("extra_call_type", callType);
        intent.putExtra("extra_call_phone", phone);
        intent.putExtra("extra_call_display_name", displayName);
        context.startActivity(intent);
    }

    public static void openHomeScreen(Activity context) {
        Intent intent = new Intent();
        // The app_fun_login_first resource decides whether login state matters: when true, a
        // logged-out user goes to LoginActivity; when false, everyone goes straight to
        // MainActivity.
        if (app.util.AppUtils.getContext().getResources().getBoolean(R.bool.app_fun_login_first)) {
            if (!AppUtils.isLoggedIn()) {
                intent.setClass(context, LoginActivity.class);
            } else {
                intent.setClass(context, MainActivity.class);
            }
        } else {
            intent.setClass(context, MainActivity.class);
        }
        context.startActivity(intent);
    }

    /**
     * 获取地区名称
     *
     * @param area 地区
     * @return area name
     */
    public static String getAreaName(String area) {
        // Null or empty input returns an empty string before any splitting.
        if (TextUtils.isEmpty(area)) {
            return "";
        }
        // The key is the part after the last dot: "CN.GD" gives key "GD", and an area with no dot
        // is its own key.
        String[] split = area.split("\\.");
        String key = split[split.length - 1];
        String result = ContactRepositoryProvider.getCountrySource().getNameByAbbr(key);
        // In a Chinese locale, an empty lookup or one that returns the key unchanged is retried
        // with the whole area string in the city resolver.
        if (isChineseLocale() && (TextUtils.isEmpty(result) || result.equals(key))) { // an unknown country comes back as is
            result = ContactRepositoryProvider.getCityNameResolver().getNameByAbbr(area);
        }
        // When both lookups give nothing, the raw key is returned, so the caller always gets a
        // non-empty string for non-empty input.
        if (TextUtils.isEmpty(result)) {
            result = key;
        }
        Logger.getInstance().debug("get area name -> area: " + area + ", name -> " + result);
        return result;
    }

    public static SpannableString createSizedText(String text, int textSize) {
        SpannableString spannableString = new SpannableString(text);
        // The size is given in sp and converted to pixels for AbsoluteSizeSpan, and the span
        // covers the whole text; EXCLUSIVE_EXCLUSIVE means text inserted later at either edge is
        // not resized.
        spannableString.setSpan(new AbsoluteSizeSpan(DisplayUtils.spToPx(textSize)), 0, spannableString.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    public static SpannableString createColoredSizedText(String text, int textColor, int textSize) {
        SpannableString spannableString = new SpannableString(text);
        // Color and size are two separate spans over the same full range, each with the same
        // exclusive edges as in createSizedText.
        spannableString.setSpan(new ForegroundColorSpan(textColor), 0, spannableString.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new AbsoluteSizeSpan(DisplayUtils.spToPx(textSize)), 0, spannableString.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    public static String getErrorMessage(int code) {
        // Starts as empty, so any code not listed falls through the default branch and returns an
        // empty string.
        String message = "";
        switch (code) {
            case 12:
                message = app.util.AppUtils.getContext().getString(R.string.server_wrong);
                break;
            case 11:
                message = app.util.AppUtils.getContext().getString(R.string.connect_timeout);
                break;
            case 121:
                message = app.util.AppUtils.getContext().getString(R.string.number_not_exist);
                break;
            case 122:
                message = app.util.AppUtils.getContext().getString(R.string.pwd_wrong);
                break;
            case 123:
                message = app.util.AppUtils.getContext().getString(R.string.account_invalid);
                break;
            case 130011:
                message = app.util.AppUtils.getContext().getString(R.string.code_message_app_not_exist);
                break;
            case 130010:
                message = app.util.AppUtils.getContext().getString(R.string.code_message_app_exist);
                break;
            case 130012:
                message = app.util.AppUtils.getContext().getString(R.string.code_message_app_create_fail);
                break;
            case 130013:
                message = app.util.AppUtils.getContext().getString(R.string.code_message_app_module_not_exist);
                break;
            case 130014:
                message = app.util.AppUtils.getContext().getString(R.string.code_message_register_frequently);
                break;
            case 130015:
                message = app.util.AppUtils.getContext().getString(R.string.code_message_agent_not_found);
                break;
            case 130016:
                message = app.util.AppUtils.getContext().getString(R.string.code_message_agent_forbidden_login);
                break;
            case 130020:
                message = app.util.AppUtils.getContext().getString(R.string.code_message_app_msg_send);
                break;
            case 130021:
                message = app.util.AppUtils.getContext().getString(R.string.code_message_user_not_exist);
                break;
            case 130022:
                message = app.util.AppUtils.getContext().getString(R.string.code_message_country_not_support);
                break;
            case 130024:
                message = app.util.AppUtils.getContext().getString(R.string.code_message_msg_send_error);
                break;
            case 130025:
                message = app.util.AppUtils.getContext().getString(R.string.code_message_verify_code_error);
                break;
            case 130026:
                message = app.util.AppUtils.getContext().getString(R.string.code_message_object_error);
                break;
            case 130027:
                message = app.util.AppUtils.getContext().getString(R.string.code_message_query_fail);
                break;
            case 130028:
                message = app.util.AppUtils.getContext().getString(R.string.code_message_auth_fail);
                break;
            case 130029:
                message = app.util.AppUtils.getContext().getString(R.string.code_message_user_status_abnormal);
                break;
            case 130031:
                message = app.util.AppUtils.getContext().getString(R.string.code_message_pwd_error);
                break;
            case 130032:
                message = app.util.AppUtils.getContext().getString(R.string.code_message_new_pwd_simple);
                break;
            case 130033:
                message = app.util.AppUtils.getContext().getString(R.string.code_message_rent_limit_fail);
                break;
            case 130034:
                message = app.util.AppUtils.getContext().getString(R.string.code_message_month_limit_fail);
                break;
            case 130051:
                message = app.util.AppUtils.getContext().getString(R.string.code_message_device_not_exist);
                break;
            case 130052:
                message = app.util.AppUtils.getContext().getString(R.string.code_message_device_status_abnormal);
                break;
            case 130053:
                message = app.util.AppUtils.getContext().getString(R.string.code_message_device_auth_fail);
                break;
            case 130054:
                message = app.util.AppUtils.getContext().getString(R.string.code_message_device_bind_fail);
                break;
            case 130055:
                message = app.util.AppUtils.getContext().getString(R.string.code_message_unbind_fail);
                break;
            case 130057:
                message = app.util.AppUtils.getContext().getString(R.string.device_bind_limit);
                break;
            case 130059:
                message = app.util.AppUtils.getContext().getString(R.string.code_message_agent_not_same);
                break;
            case 130062:
                message = app.util.AppUtils.getContext().getString(R.string.code_message_order_not_support);
                break;
            case 130063:
                message = app.util.AppUtils.getContext().getString(R.string.code_message_order_id_not_found);
                break;
            case 130064:
                message = app.util.AppUtils.getContext().getString(R.string.code_message_order_price_error);
                break;
            case 130065:
                message = app.util.AppUtils.getContext().getString(R.string.code_message_order_alpay_fail);
                break;
            case 130066:
                message = app.util.AppUtils.getContext().getString(R.string.code_message_order_wxpay_fail);
                break;
            case 130067:
                message = app.util.AppUtils.getContext().getString(R.string.code_message_order_actpay_fail);
                break;
            case 130068:
                message = app.util.AppUtils.getContext().getString(R.string.code_message_order_not_found);
                break;
            case 130069:
                message = app.util.AppUtils.getContext().getString(R.string.code_message_share_fail);
                break;
            case 130073:
                // The text for this one code depends on the package_limit_buy_only_ones boolean
                // resource: the only-one message when true, the time-limit message otherwise.
                if (app.util.AppUtils.getContext().getResources().getBoolean(R.bool.package_limit_buy_only_ones)) {
                    message = app.util.AppUtils.getContext().getString(R.string.code_message_package_limit_only_one);
                } else {
                    message = app.util.AppUtils.getContext().getString(R.string.code_message_package_limit_time);
                }
                break;
            case 130074:
                message = app.util.AppUtils.getContext().getString(R.string.code_message_platform_balance_not_enough);
                break;
            case 132:
                // Codes 132 and 130032 share one message, as do 131 and 130031 below.
                message = app.util.AppUtils.getContext().getString(R.string.code_message_new_pwd_simple);
                break;
            case 131:
                message = app.util.AppUtils.getContext().getString(R.string.code_message_pwd_error);
                break;
            default:
                break;
        }
        return message;
    }

    public static LinearLayout createDividerView(Context context, float heightDp) {
        LinearLayout v = new LinearLayout(context);
        v.setLayoutParams(
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(heightDp)));
        v.setBackgroundResource(R.color.colorBackApp);
        return v;
    }

    public static String getCarrierName(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        int hasPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE);
        String IMSI = "";
        // Without READ_PHONE_STATE the subscriber id is never read and stays empty, so the method
        // returns an empty string instead of throwing.
        if (hasPermission == PackageManager.PERMISSION_GRANTED) {
            IMSI = manager.getSubscriberId();
        }
        // no SIM card: the subscriber id is null
        if (IMSI == null) {
            IMSI = "";
        }
        // Only the start of the subscriber id is checked: two prefixes map to the first name, one
        // prefix each to the other two, and any other prefix returns an empty string.
        if (IMSI.startsWith("46000") || IMSI.startsWith("46002")) {
            return "中国移动";
        } else if (IMSI.startsWith("46001")) {
            return "中国联通";
        } else if (IMSI.startsWith("46003")) {
            return "中国电信";
        } else {
            return "";
        }
    }

    public static Drawable createOvalDrawable(int color) {
        GradientDrawable shape = new GradientDrawable();
        // A solid fill in the given color; with no size set, the oval takes the bounds of the view
        // it is drawn in.
        shape.setColor(color);
        shape.setShape(GradientDrawable.OVAL);
        return shape;
    }

    public static String getBrandPrefixedName(String brand, String def) {
        // Matching is exact and case-sensitive: brand "Xiaomi" with def "123" gives
        // "MI-Android123", and any unmatched brand gets the "XX-Android" prefix. A null brand
        // throws NullPointerException.
        switch (brand) {
            case "Xiaomi":
                def = "MI-Android" + def;
                break;
            case "HUAWEI":
                def = "HW-Android" + def;
                break;
            default:
                def = "XX-Android" + def;
                break;
        }
        return def;
    }

    /**
     * 构造URL
     *
     * @param base   url
     * @param params 参数
     * @return url + params
     * @throws RuntimeException 没有Path的时候直接抛出异常
     */
    public static String buildUrl(String base, Map<String, Object> params) {
        // Null or empty base throws a RuntimeException, since there is nothing to append
        // parameters to.
        if (TextUtils.isEmpty(base)) {
            throw new RuntimeException(" path is empty");
        }
        if (!base.contains("?")) {
            base = base + "?";
        }
        for (String key : params.keySet()) {
            // Values are turned into text by string concatenation, so a null value appears as
            // "null"; keys and values are appended as given. An empty map leaves just base plus
            // "?".
            base += "&" + key + "=" + params.get(key);
        }
        Logger.getInstance().debug("url -> " + base);
        return base;
    }

    public static String getLogZipPath(LogType type) {
        // The timestamp has minute precision, so two archives of the same type made within one
        // minute get the same path.
        String date = DateUtils.formatDate(System.currentTimeMillis(), "yyyy-MM-dd_HH:mm");
        String name;
        switch (type) {
            case LOG_CRASH:
                name = app.util.AppUtils.getArchivePath() + app.util.AppUtils.getAppName() + "_CrashLog_" + date
                        + ".zip";
                break;
            case LOG_DEVICE:
                name = app.util.AppUtils.getArchivePath() + app.util.AppUtils.getAppName() + "_DeviceLog_" + date
                        + ".zip";
                break;
            case LoG_APP:
                name = app.util.AppUtils.getArchivePath() + app.util.AppUtils.getAppName() + "_AppLog_" + date
                        + ".zip";
                break;
            // Any other type gets the same "_AppLog_" name as LoG_APP.
            default:
                name = app.util.AppUtils.getArchivePath() + app.util.AppUtils.getAppName() + "_AppLog_" + date
                        + ".zip";
                break;
        }
        return name;
    }

    public static String getNetworkTypeName(int networkType) {
        String networkTypeName;
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
                networkTypeName = "GPRS";
                break;
            case TelephonyManager.NETWORK_TYPE_EDGE:
                networkTypeName = "EDGE";
                break;
            case TelephonyManager.NETWORK_TYPE_UMTS:
                networkTypeName = "UMTS";
                break;
            case TelephonyManager.NETWORK_TYPE_CDMA:
                networkTypeName = "CDMA";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                networkTypeName = "EVDO_0";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                networkTypeName = "EVDO_A";
                break;
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                networkTypeName = "1xRTT";
                break;
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                networkTypeName = "HSDPA";
                break;
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                networkTypeName = "HSUPA";
                break;
            case TelephonyManager.NETWORK_TYPE_HSPA:
                networkTypeName = "HSPA";
                break;
            case TelephonyManager.NETWORK_TYPE_IDEN:
                networkTypeName = "IDEN";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                networkTypeName = "EVDO_B";
                break;
            case TelephonyManager.NETWORK_TYPE_LTE:
                networkTypeName = "LTE";
                break;
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                networkTypeName = "EHRPD";
                break;
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                networkTypeName = "HSPAP";
                break;
            case TelephonyManager.NETWORK_TYPE_GSM:
                networkTypeName = "GSM";
                break;
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                networkTypeName = "TD_SCDMA";
                break;
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                networkTypeName = "IWLAN";
                break;
            // The literal 19 is matched by number and named LTE_CA.
            case 19:
                networkTypeName = "LTE_CA";
                break;
            // default sits directly above the UNKNOWN case and falls through to it, so any
            // unlisted value also returns "UNKNOWN".
            default:
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                networkTypeName = "UNKNOWN";
                break;
        }
        return networkTypeName;
    }
}
