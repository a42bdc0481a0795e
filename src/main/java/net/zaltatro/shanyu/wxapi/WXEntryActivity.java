/*
 * Receives the WeChat SDK's callback after an auth request: onCreate or onNewIntent hands the
 * intent to IWXAPI, which calls onResp. A successful SENDAUTH response passes its code to
 * getAccessToken, which runs on a background executor, exchanges the code over HTTPS, stores the
 * tokens, broadcasts the outcome and then asks for the user info. The activity finishes right
 * after onResp and does not wait for the exchange.
 */
package net.zaltatro.shanyu.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import app.account.WxLogin;
import app.api.ApiClient;
import app.api.WeChatConfig;
import app.log.Logger;
import app.util.ErrorMessageUtils;
import app.util.ExecutorUtils;
import app.util.IntentUtils;
import app.util.PreferenceUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 微信登录回调: 微信 SDK 授权后启动 <包名>.wxapi.WXEntryActivity, 用授权 code 换取 access_token,
 * 保存 EXTRA_ACCESS_TOKEN / EXTRA_ACCESS_OPENID / EXTRA_REFRESH_ACCESS_TOKEN, 广播
 * ACTION_ACCESS_TOKEN_SUCCESS / ACTION_ACCESS_TOKEN_FAIL (KEY_ACCESS_TOKEN), 成功后获取用户信息。
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    public IWXAPI wxApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The API object must exist before handleIntent, which dispatches to onReq or onResp.
        wxApi = WXAPIFactory.createWXAPI(this, WeChatConfig.appId);
        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so that later getIntent calls see it rather than the first one.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    /**
     * Requests that WeChat sends to the app are ignored.
     */
    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        Logger.getInstance().debugTagged("WX", "resp -> type: " + resp.getType() + ", errCode: " + resp.errCode);
        // 用户拒绝或取消授权时不再请求
        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            // The cast is valid only because the type was checked as COMMAND_SENDAUTH.
            getAccessToken(((SendAuth.Resp) resp).code);
        }
        // Runs for every response, including errors and other types, so the screen never stays
        // open.
        finish();
    }

    /**
     * 用授权 code 换取 access_token
     */
    public final void getAccessToken(final String code) {
        // getSync blocks, so the exchange runs off the main thread; the task keeps running after
        // the activity has finished.
        ExecutorUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String path = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=" + WeChatConfig.appId
                            + "&secret=" + WeChatConfig.appSecret + "&code=" + code + "&grant_type=authorization_code";
                    RequestParams req = new RequestParams(path);
                    // The connection attempt gives up after 5 seconds and ends in the catch below.
                    req.setConnectTimeout(5000);
                    req.setAutoResume(false);
                    req.setCacheMaxAge(0L);
                    ApiClient.getInstance().configureSsl(req);
                    String result = x.http().getSync(req, String.class);
                    JSONObject json = JSON.parseObject(result);
                    // Fails when the body parses to null or has no access_token; the server's
                    // errmsg travels as the extra, or "" when there is no JSON.
                    if (json == null || TextUtils.isEmpty(json.getString("access_token"))) {
                        IntentUtils.sendBroadcastWithExtra("ACTION_ACCESS_TOKEN_FAIL", "KEY_ACCESS_TOKEN",
                                json == null ? "" : json.getString("errmsg"));
                        return;
                    }
                    // All three values are stored before the success broadcast, so receivers can
                    // read them at once.
                    PreferenceUtil.putString2("EXTRA_ACCESS_TOKEN", json.getString("access_token"));
                    PreferenceUtil.putString2("EXTRA_ACCESS_OPENID", json.getString("openid"));
                    PreferenceUtil.putString2("EXTRA_REFRESH_ACCESS_TOKEN", json.getString("refresh_token"));
                    IntentUtils.sendBroadcast("ACTION_ACCESS_TOKEN_SUCCESS");
                    // The user-info request is made only after a token has been obtained.
                    new WxLogin().getWxInfo(json.getString("access_token"), json.getString("openid"));
                } catch (Throwable e) {
                    IntentUtils.sendBroadcastWithExtra("ACTION_ACCESS_TOKEN_FAIL", "KEY_ACCESS_TOKEN",
                            ErrorMessageUtils.getErrorMessage(e));
                    e.printStackTrace();
                }
            }
        });
    }
}
