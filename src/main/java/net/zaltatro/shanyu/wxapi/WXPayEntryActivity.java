/*
 * Receives the WeChat SDK's pay callback the same way as the login entry: onCreate or onNewIntent
 * hands the intent to IWXAPI, onResp turns a pay response into a local broadcast, and the activity
 * finishes after every response.
 */
package net.zaltatro.shanyu.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import app.api.WeChatConfig;
import app.log.Logger;
import app.util.IntentUtils;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * 微信支付结果回调: 微信 SDK 支付完成后启动 <包名>.wxapi.WXPayEntryActivity, 这里把支付结果
 * 转为本地广播 ACTION_WX_PAY_FINISH (EXTRA_WX_PAY_CODE / EXTRA_WX_PAY_REASON), 由 PayActivity
 * 和 WebViewFragment 接收。
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    public IWXAPI wxApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wxApi = WXAPIFactory.createWXAPI(this, WeChatConfig.appId);
        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        Logger.getInstance().debugTagged("WX", "pay resp -> type: " + resp.getType() + ", errCode: " + resp.errCode);
        // Responses of any other type only close the screen.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            Map<String, Object> extra = new HashMap<>();
            // Boxed as an Integer; OrientationUtils.getWxPayMessage maps 0, -1 and -2 to text.
            extra.put("EXTRA_WX_PAY_CODE", resp.errCode);
            // A null errStr is sent as "", so receivers never get null here.
            extra.put("EXTRA_WX_PAY_REASON", resp.errStr == null ? "" : resp.errStr);
            IntentUtils.sendBroadcastWithMap("ACTION_WX_PAY_FINISH", extra);
        }
        finish();
    }
}
