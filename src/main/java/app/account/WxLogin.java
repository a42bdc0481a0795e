/*
 * Checks and refreshes a WeChat access token, then fetches the user's info, running each step on
 * the executor and sending broadcasts for the outcomes. checkAccessToken goes on to getWxInfo when
 * the token is valid, or to refreshAccessToken when a refresh token is stored. A successful
 * refresh also leads to getWxInfo, now with the new token and openid. getWxInfo ends the chain: it
 * caches the user info, sets is_login to 2 and starts ShopImpl.getAccountInfo.
 */
package app.account;

import android.text.TextUtils;

import app.api.ApiClient;
import app.api.WeChatConfig;
import app.log.Logger;
import app.util.AppUtils;
import app.util.ErrorMessageUtils;
import app.util.ExecutorUtils;
import app.util.IntentUtils;
import app.util.PreferenceUtil;
import com.alibaba.fastjson.JSON;

import net.zaltatro.shanyu.R;
import net.zaltatro.uuwifi.bean.WXCheckTokenBean;
import net.zaltatro.uuwifi.bean.WXInfoBean;
import net.zaltatro.uuwifi.bean.WXRefreshTokenBean;

// wechat 相关的实现
public class WxLogin {

    /**
     * Errcode 0 means the token passed the check; the same token and openid are then reused for
     * getWxInfo.
     */
    public synchronized void checkAccessToken(final String access_token, final String openid) {
        ExecutorUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String result = ApiClient.getInstance().checkWxAccessToken(access_token, openid);
                    Logger.getInstance().debug("checkAccessToken callback -> " + result);
                    if (TextUtils.isEmpty(result)) {
                        IntentUtils.sendBroadcastWithExtra("ACTION_CHECK_ACCESS_TOKEN_FAIL",
                                "KEY_CHECK_ACCESS_TOKEN",
                                AppUtils.getContext().getString(R.string.error_request_empty));
                        return;
                    }

                    WXCheckTokenBean wxCheckTokenBean = JSON.parseObject(result, WXCheckTokenBean.class);
                    if (wxCheckTokenBean.getErrcode() == 0) {
                        // getWxInfo is queued before the success broadcast, and the user info
                        // arrives later in its own ACTION_WX_INFO broadcast.
                        getWxInfo(access_token, openid);
                        IntentUtils.sendBroadcastWithExtra("ACTION_CHECK_ACCESS_TOKEN_SUCCESS",
                                "KEY_CHECK_ACCESS_TOKEN",
                                wxCheckTokenBean);
                    } else {
                        // 有refreshToken时尝试刷新, 否则广播失败
                        String refreshToken = PreferenceUtil.getString2("EXTRA_REFRESH_ACCESS_TOKEN", "");
                        // When a refresh token is stored, no CHECK FAIL broadcast is sent. The
                        // outcome instead arrives as a REFRESH_ACCESS_TOKEN success or failure.
                        if (!TextUtils.isEmpty(refreshToken)) {
                            refreshAccessToken(refreshToken);
                        } else {
                            IntentUtils.sendBroadcastWithExtra("ACTION_CHECK_ACCESS_TOKEN_FAIL",
                                    "KEY_CHECK_ACCESS_TOKEN", wxCheckTokenBean.onReason());
                        }
                    }
                } catch (Throwable e) {
                    IntentUtils.sendBroadcastWithExtra("ACTION_CHECK_ACCESS_TOKEN_FAIL",
                            "KEY_CHECK_ACCESS_TOKEN",
                            ErrorMessageUtils.getErrorMessage(e));
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 刷新access_token的有效期
     *
     * @param refresh_token 刷新凭证
     */
    public synchronized void refreshAccessToken(final String refresh_token) {
        ExecutorUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String appid = WeChatConfig.appId;
                    // The app id comes from WeChatConfig, not from the caller; only the refresh
                    // token is passed in.
                    String result = ApiClient.getInstance().refreshWxAccessToken(appid, refresh_token);
                    // 返回内容含access_token, 不写入日志
                    Logger.getInstance().debug("refreshAccessToken callback -> "
                            + (TextUtils.isEmpty(result) ? "empty" : "received"));
                    if (TextUtils.isEmpty(result)) {
                        IntentUtils.sendBroadcastWithExtra("ACTION_REFRESH_ACCESS_TOKEN_FAIL",
                                "KEY_REFRESH_ACCESS_TOKEN",
                                AppUtils.getContext().getString(R.string.error_request_empty));
                        return;
                    }
                    WXRefreshTokenBean wxRefreshTokenBean = JSON.parseObject(result, WXRefreshTokenBean.class);
                    if (wxRefreshTokenBean.getErrcode() == 0) {
                        // The info request uses the access token and openid from the refresh
                        // response, not the ones that failed the check.
                        getWxInfo(wxRefreshTokenBean.getAccess_token(), wxRefreshTokenBean.getOpenid());
                        IntentUtils.sendBroadcastWithExtra("ACTION_REFRESH_ACCESS_TOKEN_SUCCESS",
                                "KEY_REFRESH_ACCESS_TOKEN",
                                wxRefreshTokenBean);
                    } else {
                        IntentUtils.sendBroadcastWithExtra("ACTION_REFRESH_ACCESS_TOKEN_FAIL",
                                "KEY_REFRESH_ACCESS_TOKEN", wxRefreshTokenBean.onReason());
                    }
                } catch (Throwable e) {
                    IntentUtils.sendBroadcastWithExtra("ACTION_REFRESH_ACCESS_TOKEN_FAIL",
                            "KEY_REFRESH_ACCESS_TOKEN",
                            ErrorMessageUtils.getErrorMessage(e));
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * 获取用户信息
     */
    public synchronized void getWxInfo(final String access_token, final String openId) {
        ExecutorUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String result = ApiClient.getInstance().getWxInfo(access_token, openId);
                    Logger.getInstance().debug("getWxInfo callback -> " + result);
                    if (TextUtils.isEmpty(result)) {
                        IntentUtils.sendBroadcastWithExtra("ACTION_WX_INFO_FAIL",
                                "KEY_WX_INFO",
                                AppUtils.getContext().getString(R.string.error_request_empty));
                        return;
                    }
                    WXInfoBean wxInfoBean = JSON.parseObject(result, WXInfoBean.class);
                    // On errcode 0 the info is cached and is_login is set to 2, the value that
                    // marks this path apart from the shop login's 1. A fresh ShopImpl is then
                    // created just to request account info.
                    if (wxInfoBean.getErrcode() == 0) {
                        // 刷新缓存
                        PreferenceUtil.putObjectToFile("TITLE_WX_INFO", "EXTRA_WX_INFO", wxInfoBean);
                        // 验证成功设置is_login的标志
                        PreferenceUtil.putInt2("is_login", 2);
                        //获取订单和设备的数量
                        new ShopImpl().getAccountInfo();
                        // The getAccountInfo call just above reports separately through
                        // ORDER_NUMBER broadcasts, so this success says nothing about whether that
                        // request worked.
                        IntentUtils.sendBroadcastWithExtra("ACTION_WX_INFO_SUCCESS",
                                "KEY_WX_INFO",
                                wxInfoBean);
                    } else {
                        // A non-zero errcode leaves the cached info and the is_login flag as they
                        // were.
                        IntentUtils.sendBroadcastWithExtra("ACTION_WX_INFO_FAIL",
                                "KEY_WX_INFO", wxInfoBean.onReason());
                    }
                } catch (Throwable e) {
                    IntentUtils.sendBroadcastWithExtra("ACTION_WX_INFO_FAIL",
                            "KEY_WX_INFO",
                            ErrorMessageUtils.getErrorMessage(e));
                    e.printStackTrace();
                }
            }
        });

    }
}
