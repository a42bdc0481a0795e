/*
 * Hosts a WebView that loads a URL passed in the fragment arguments, turns selected in-page
 * navigations into native actions, and completes WeChat and Alipay payments that the page
 * requests. onCreateView binds the layout. onActivityCreated then reads the arguments, registers
 * the payment receiver, and calls configureWebSettings, setupWebClients and loadUrl in that order,
 * so the clients are in place before the first load. Payment links caught in
 * shouldOverrideUrlLoading go to submitOrder, and later payment steps arrive as local broadcasts
 * that PayReceiver hands to handleWxPay, handleAliPay, handleWxPayResult or showPayHint. Alipay
 * results come back from a worker thread through PayHandler, and the same handler runs the delayed
 * task that hides the progress bar.
 */
package net.zaltatro.uuwifi.ui.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.support.v4.content.LocalBroadcastManager;

import app.api.AppUtils;
import app.api.BaseUrls;
import app.api.IntentScheme;
import app.api.PayType;
import app.api.ServerConfig;
import app.api.StoragePaths;
import app.api.WeChatConfig;
import app.account.ShopImpl;
import app.core.api.capture.ScreenshotHelper;
import app.databinding.WebPageBinding;
import app.log.Logger;
import app.util.DialogHelper;
import app.util.IntentUtils;
import app.util.NetUtils;
import app.util.OrientationUtils;
import app.util.StatusBarUtils;
import app.util.WaitDialog;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;

import net.zaltatro.app.base.BaseFragment;
import net.zaltatro.shanyu.R;
import net.zaltatro.uuwifi.bean.PayResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The public fields below hold defaults that onActivityCreated overwrites with any matching
 * arguments, so set them before that callback or pass them as arguments.
 */
public class WebViewFragment extends BaseFragment implements View.OnClickListener {

    /**
     * 地址
     */
    public String url = null;
    /**
     * 是否启用返回上一个web页面
     */
    public boolean goBackEnabled = true;
    /**
     * 是否显示web加载进度
     */
    public boolean showProgress = true;
    /**
     * 浏览连接的来源
     */
    public String from = null;

    /**
     * Null until onCreateView binds the inflated layout; every other method reads views through
     * it, so none of them may run before onCreateView.
     */
    public WebPageBinding binding = null;

    /**
     * Its toString returns the lowercase value, so the `from` string from the arguments is
     * compared against "home", "shop" or "main" by way of toString().
     */
    public enum PayFrom {
        FROM_HOME("home"), FROM_SHOP("shop"), FROM_MAIN("main");

        public final String value;

        PayFrom(String value) { this.value = value; }

        @Override public String toString() {
            return value;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without attaching it, because the fragment manager attaches the
        // returned view itself.
        View view = inflater.inflate(R.layout.fragment_webview, container, false);

        binding = DataBindingUtil.bind(view);

        return view;
    }

    /**
     * 释放WebView并注销支付广播
     */
    @Override
    public void onDestroy() {
        // Child views are removed before destroy() so the WebView drops them first. The receiver
        // registered in onActivityCreated is then unregistered, which stops payment broadcasts
        // from reaching a destroyed fragment.
        super.onDestroy();
        binding.webView.removeAllViews();
        binding.webView.destroy();
        if (payReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(payReceiver);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void initListeners() {
        // The error layout's action text retries the load through onClick, and onActivityCreated
        // may relabel it by origin.
        binding.errorInclude.actionText.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Each key is read only if present, so missing arguments keep the field defaults. For
        // example, a bundle holding only EXTRA_WEB_URL still leaves goBackEnabled and showProgress
        // true.
        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey("EXTRA_WEB_URL"))
                url = args.getString("EXTRA_WEB_URL");
            if (args.containsKey("EXTRA_WEB_GOBACK"))
                goBackEnabled = args.getBoolean("EXTRA_WEB_GOBACK");
            if (args.containsKey("EXTRA_WEB_FROM")) {
                from = args.getString("EXTRA_WEB_FROM");
                if (!TextUtils.isEmpty(from)) {
                    // A "home" origin labels the retry action as going home and a "shop" origin
                    // labels it as refresh; any other origin keeps the layout's default text.
                    if (from.equals(PayFrom.FROM_HOME.toString())) {
                        binding.errorInclude.actionText.setText(getString(R.string.error_go_home));
                    } else if (from.equals(PayFrom.FROM_SHOP.toString())) {
                        binding.errorInclude.actionText.setText(R.string.error_refresh);
                    }
                }
            }
            if (args.containsKey("EXTRA_WEB_SHOW_PROGRESS"))
                showProgress = args.getBoolean("EXTRA_WEB_SHOW_PROGRESS");
        }

        Logger.getInstance().debugTagged("Webview", "url -> " + url + ", from -> " + from);

        // The receiver is registered before the first load so that payment broadcasts set off by
        // the page are not missed. It listens for four actions, which PayReceiver maps to its
        // handlers.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(payReceiver, IntentUtils.createIntentFilter("ACTION_WX_PAY_FINISH", "ACTION_ORDER_PAY_AL", "ACTION_ORDER_PAY_WX", "ACTION_ORDER_PAY_FAIL"));

        configureWebSettings();
        setupWebClients();
        loadUrl();
    }

    /**
     * 获得截屏的地址
     */
    public String takeScreenshot() {
        // Returns whatever ScreenshotHelper.saveScreenshot yields after it renders the current
        // WebView into screenshot.png under StoragePaths.imageDir.
        return new ScreenshotHelper().saveScreenshot(binding.webView, StoragePaths.imageDir, "screenshot.png");
    }

    /**
     * 隐藏web控制
     */
    public final void hideControls() {
        // Runs only while the bar is visible, so repeated calls from onProgressChanged and the
        // delayed task do no extra work. It restores full status and navigation bar opacity after
        // showControls dimmed them to 0.8.
        if (binding.progressBar.isShown()) {
            binding.progressBar.setVisibility(View.GONE);
            StatusBarUtils.setStatusBarAlpha(getActivity(), 1F);
            StatusBarUtils.setNavigationBarAlpha(getActivity(), 1F);
        }
    }

    /**
     * JavaScript, DOM storage, the HTML5 app cache and database storage are switched on because
     * the pages rely on scripts and local storage. The cache and database live in private app
     * directories named "cache" and "database".
     */
    @SuppressLint("SetJavaScriptEnabled")
    public final void configureWebSettings() {
        WebSettings settings = binding.webView.getSettings();
        settings.setJavaScriptEnabled(true);                                                        // 可执行JavaScript
        settings.setJavaScriptCanOpenWindowsAutomatically(true);                                    // 是否支持JavaScript通过window.open打开新窗口。默认false
        settings.setDomStorageEnabled(true);                                                        /* (HTML5 storage support)*/
        final String appCachePath = getActivity().getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();     // 设置应用缓存路径
        settings.setAppCachePath(appCachePath);
        // The size is in bytes, so 5000000L allows about 5 MB of application cache.
        settings.setAppCacheMaxSize(5000000L);   // 设置缓存的最大容量
        settings.setAppCacheEnabled(true);  /* (Enable HTML5 Application Cache)*/
        settings.setDatabaseEnabled(true);    /* (Enable HTML database support)*/
        settings.setDatabasePath(getActivity().getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath());     // 数据库路径
        settings.setAllowFileAccess(true);                                                          // 程序可以访问 file:// 形式的本地文件系统 (注意可能的安全问题)
        // The cache mode is chosen once, when the settings are built. With no network at that
        // moment, pages come from cache when present, and they stay in that mode even if the
        // network returns later.
        if (NetUtils.isNetworkAvailable()) {                                                        // 有网络时按默认方式加载，否则优先使用缓存
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        settings.setSupportZoom(false);                                                             // 不支持缩放
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setAllowFileAccessFromFileURLs(false);
        // setMixedContentMode exists only from API 21, and TEXT_AUTOSIZING below needs API 19,
        // hence the version checks.
        if(Build.VERSION.SDK_INT >= 21){
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        settings.setLoadsImagesAutomatically(true);                                                 // 图片加载自动
        settings.setBlockNetworkImage(false);                                                       // 允许加载网络图片
        if (Build.VERSION.SDK_INT >= 19) {
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        } else {
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        }
    }

    /**
     * 设置client
     */
    public void setupWebClients() {
        // Touches are discarded while another window covers the WebView. Focus is requested so
        // that page input fields can take the keyboard.
        binding.webView.setFilterTouchesWhenObscured(true);
        binding.webView.requestFocus();

        binding.webView.setWebViewClient(new WebViewClient() {
            @Override

            /**
             * 打开网页时不调用系统浏览器， 而是在本WebView中显示
             */
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every navigation is handled here and the method always returns true. The URL is
                // either turned into a native action or loaded into this same view at the end, so
                // no link leaves for an external browser. The R.bool flags switch whole groups of
                // rules on or off for each build.
                Logger.getInstance().infoTagged("Webview", "shouldOverrideUrlLoading -> url: " + url);
                if (getResources().getBoolean(R.bool.app_fun_data)) {
                    try {
                        // URLs that start with the WeChat or Alipay schemes are handed to
                        // whichever app handles them. If starting the activity throws, for example
                        // because no such app is installed, the navigation is still consumed and
                        // nothing loads.
                        if (url.startsWith(IntentScheme.SCHEME_WEIXIN.toString()) || url.startsWith(IntentScheme.SCHEME_ALIPAYS.toString())) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(intent);
                            return true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        return true;
                    }
                    Uri uri = Uri.parse(url);
                    if (uri.getScheme().equals("js")) {
                        if (uri.getAuthority().equals("webview")) {
                            if (uri.getEncodedQuery().equals("oemname=BTH-CAT")) {
                                IntentUtils.sendBroadcast("ACTION_SHOW_DEVICE");
                                return true;
                            }
                        }
                    }
                }

                if (getResources().getBoolean(R.bool.app_fun_shop)) {
                    if (!TextUtils.isEmpty("")
                            && !TextUtils.isEmpty(url)
                            && url.equals("")) {
                        IntentUtils.sendBroadcast("ACTION_SHOW_DEVICE");
                        if (!from.equals(PayFrom.FROM_HOME.toString())) {
                            getActivity().finish();
                        }
                        return true;
                    }

                    // URLs that do not contain BaseUrls.emptyText need a logged-in user. Without
                    // one, WeChat login starts and the navigation is dropped. This check runs
                    // before the payment branches, so payment links outside that base require
                    // login first.
                    if (!url.contains(BaseUrls.emptyText)) {
                        Logger.getInstance().debugTagged("Webview", "shouldOverrideUrlLoading -> url:" + url);
                        if (!AppUtils.isLoggedIn()) {
                            AppUtils.loginWithWeChat(getActivity());
                            return true;
                        }
                    }
                    Uri uri = Uri.parse(url);
                    // Payment redirects carry orderId and payPrice as query parameters. For
                    // example, ".../redirect/pay/aliPay?orderId=42&payPrice=9.9" calls submitOrder
                    // with the Alipay pay type, "42" and "9.9". A missing parameter reaches
                    // submitOrder as null.
                    if (uri.toString().contains("redirect/pay/weChat?")) {
                        String orderId = uri.getQueryParameter("orderId");
                        String payPrice = uri.getQueryParameter("payPrice");
                        Logger.getInstance().debugTagged("Webview", "wx order id -> " + orderId + ", pay price -> " + payPrice);
                        submitOrder(PayType.PAY_WX.toString(), orderId, payPrice);
                        return true;
                    } else if (uri.toString().contains("redirect/pay/aliPay?")) {
                        String orderId = uri.getQueryParameter("orderId");
                        String payPrice = uri.getQueryParameter("payPrice");
                        Logger.getInstance().debugTagged("Webview", "ali order id -> " + orderId + ", pay price -> " + payPrice);
                        submitOrder(PayType.PAY_ALI.toString(), orderId, payPrice);
                        return true;
                    } else if (url.equals("")) {
                        IntentUtils.sendBroadcast("ACTION_SHOW_ACCOUNT");
                        loadUrl();
                        if (!from.equals(PayFrom.FROM_HOME.toString())) {
                            getActivity().finish();
                        }
                        return true;
                    } else if (!from.equals(PayFrom.FROM_HOME.toString()) && url.contains(BaseUrls.emptyText)) {
                        IntentUtils.sendBroadcast("ACTION_SHOW_HOME");
                        getActivity().finish();
                        return true;
                    } else if (url.contains("https://open.weixin.qq.com/connect/oauth2/authorize?")) {
                        IntentUtils.sendBroadcast("ACTION_SHOW_HOME");
                        if (!from.equals(PayFrom.FROM_HOME.toString())) {
                            getActivity().finish();
                        }
                        return true;
                    }
                }

                // Navigations that no rule consumed load in place, which keeps browsing inside the
                // fragment.
                view.loadUrl(url);
                return true;
            }


            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Logger.getInstance().infoTagged("Webview", "onPageFinished -> " + url);
                // Network images are unblocked again after every page finishes, in case anything
                // blocked them during loading.
                binding.webView.getSettings().setBlockNetworkImage(false);
            }

            @Override
            /**
             * 在开始加载网页时会回调
             */
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Each new page hides the error layout and shows the WebView again, so an earlier
                // load error does not stay on screen. For the home origin, a URL containing
                // "404.jsp" broadcasts that autoplay and the bottom bar should be shown.
                super.onPageStarted(view, url, favicon);
                Logger.getInstance().infoTagged("Webview", "onPageStarted -> " + url);
                binding.errorInclude.getRoot().setVisibility(View.GONE);
                binding.webView.setVisibility(View.VISIBLE);
                if (PayFrom.FROM_HOME.toString().equals(from)) {
                    if (url.contains("404.jsp")) {
                        IntentUtils.sendBroadcast("ACTION_HOME_SHOW_AUTOPLAY");
                        IntentUtils.sendBroadcast("ACTION_SHOW_NAGATIVE_BAR");
                    }
                    if (!url.contains(BaseUrls.emptyText) && !url.contains("")) {
                        Logger.getInstance().debugTagged("Webview", "shouldOverrideUrlLoading -> url:" + url);
                        IntentUtils.sendBroadcast("ACTION_HOME_HIDE_AUTOPLAY");
                        IntentUtils.sendBroadcast("ACTION_HIDE_NAGATIVE_BAR");
                    } else {
                        IntentUtils.sendBroadcast("ACTION_HOME_SHOW_AUTOPLAY");
                        IntentUtils.sendBroadcast("ACTION_SHOW_NAGATIVE_BAR");
                    }
                }
            }

            @SuppressWarnings("deprecation")
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                return super.shouldInterceptRequest(view, url);
            }

            // WebViewClient's ERROR_ constants are negative, so the check admits network-level
            // failures. Those replace the WebView with the error layout, whose text is the
            // load-error string followed by the description.
            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                if (error.getErrorCode() < 0) {
                    binding.errorInclude.getRoot().setVisibility(View.VISIBLE);
                    binding.webView.setVisibility(View.GONE);
                    binding.errorInclude.emptyText.setText(String.format("%s%s", getString(R.string.error_load_url), error.getDescription()));
                }
            }

            // From API 23 the WebView calls the request-based overload above, so this one covers
            // older devices. It also logs the code, description and failing URL.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Logger.getInstance().error("errorCode:" + errorCode + ", description:" + description + ", failingUrl:" + failingUrl);
                if (errorCode < 0) {
                    binding.errorInclude.getRoot().setVisibility(View.VISIBLE);
                    binding.webView.setVisibility(View.GONE);
                    binding.errorInclude.emptyText.setText(String.format("%s%s", getString(R.string.error_load_url), description));
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // The error is logged, and the superclass keeps WebView's default handling, which
                // cancels the load.
                Logger.getInstance().error("SslError -> " + error.toString());
                super.onReceivedSslError(view, handler, error);
            }
        });

        binding.webView.setWebChromeClient(new WebChromeClient() {
            /**
             * 当JS调用alert函数时，会触发此方法而不是弹出系统浏览器，可以在此方法内弹出自定义对话框
             */
            @Override
            public boolean onJsAlert(WebView view, String url, String message,
                                     JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }

            // The bar follows view.getProgress() rather than newProgress. For example, 35 shows
            // the bar, 80 or more hides it, and 0 leaves it unchanged. When showProgress is false
            // the bar is never touched here.
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                Logger.getInstance().debug("newProgress:"+newProgress+", "+view.getProgress());
                if (showProgress) {
                    if (view.getProgress() >= 80) {
                        hideControls();
                    } else if (view.getProgress() > 0 && view.getProgress() < 80) {
                        showControls();
                    }
                }
                super.onProgressChanged(view, newProgress);
            }


        });
    }

    /**
     * 加载连接
     */
    public final void loadUrl() {
        // An empty or null url shows the error layout in place of the page, so a fragment started
        // without EXTRA_WEB_URL opens on its error screen.
        Logger.getInstance().debugTagged("Webview", "load net url -> " + url);
        if (!TextUtils.isEmpty(url)) {
            binding.webView.setVisibility(View.VISIBLE);
            binding.errorInclude.getRoot().setVisibility(View.GONE);
            binding.webView.loadUrl(url);
        } else {
            binding.webView.setVisibility(View.GONE);
            binding.errorInclude.getRoot().setVisibility(View.VISIBLE);
        }
    }


    /**
     * Returns false only after it steps back in WebView history. It returns true if the WebView is
     * null, going back is disabled, or there is no history left.
     */
    public boolean onBackPressed() {
        if (binding.webView == null) {
            return true;
        }
        if (!goBackEnabled) {
            return true;
        }
        if (binding.webView.canGoBack()) {
            binding.webView.goBack();
            return false;
        } else {
            return true;
        }
    }

    /**
     * 显示web控制
     */
    public final void showControls() {
        // Showing the bar dims the system bars to 0.8 opacity. Each call also removes the pending
        // hide task and posts it again 5000 ms out, so the bar hides 5 s after the last progress
        // update that landed between 1 and 79.
        if (!binding.progressBar.isShown()) {
            binding.progressBar.setVisibility(View.VISIBLE);
            StatusBarUtils.setStatusBarAlpha(getActivity(), 0.8F);
            StatusBarUtils.setNavigationBarAlpha(getActivity(), 0.8F);
        }
        if (hideControlsTask != null) {
            payHandler.removeCallbacks(hideControlsTask);
            payHandler.postDelayed(hideControlsTask, 5000L);
        }
    }

    /**
     * A click on the view with id btn_goback_home runs loadUrl again, which shows either the page
     * or the error layout depending on url.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_goback_home:
                loadUrl();
                break;
        }
    }

    /**
     * Code 1006 is the one that handleWxPayResult and handlePayResult attach to their success
     * dialog. It broadcasts ACTION_SHOW_ACCOUNT, reloads the page, and closes the activity unless
     * the origin is home. Any other code only dismisses the dialog.
     */
    @Override
    public void onPositiveClick(int resultCode) {
        super.onPositiveClick(resultCode);

        if (resultCode == 1006) {
            IntentUtils.sendBroadcast("ACTION_SHOW_ACCOUNT");
            loadUrl();
            if (!from.equals(PayFrom.FROM_HOME.toString())) {
                getActivity().finish();
            }
        } else {
            DialogHelper.getInstance().dismiss();
        }
    }

    /**
     * Created along with the fragment, so the registration in onActivityCreated and the unregister
     * in onDestroy both act on this one instance.
     */
    public BroadcastReceiver payReceiver = new PayReceiver();

    /**
     * Maps each action to a local result code and then switches on it. An intent without extras is
     * ignored, and an unlisted action keeps -1 and matches no case.
     */
    public class PayReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                if (intent.getExtras() != null) {
                    String action = intent.getAction();
                    final int RESULT_FINISH = 0;
                    final int RESULT_PAY_WX = 1;
                    final int RESULT_PAY_AL = 2;
                    final int RESULT_PAY_FAIL = 3;
                    int result = -1;
                    switch (action) {
                        case "ACTION_WX_PAY_FINISH":
                            result = RESULT_FINISH;
                            break;
                        case "ACTION_ORDER_PAY_WX":
                            result = RESULT_PAY_WX;
                            break;
                        case "ACTION_ORDER_PAY_AL":
                            result = RESULT_PAY_AL;
                            break;
                        case "ACTION_ORDER_PAY_FAIL":
                            result = RESULT_PAY_FAIL;
                            break;
                    }

                    switch (result) {
                        case RESULT_FINISH:
                            handleWxPayResult(intent);
                            break;
                        case RESULT_PAY_WX:
                            handleWxPay(intent);
                            break;
                        case RESULT_PAY_AL:
                            handleAliPay(intent);
                            break;
                        case RESULT_PAY_FAIL:
                            showPayHint(intent);
                            break;
                    }

                }
            }
        }
    }

    /**
     * The wait dialog is closed first. A negative code shows a WeChat error message from
     * OrientationUtils. Any other code shows the success dialog with code 1006 and this fragment
     * as listener, so confirming it reaches onPositiveClick. If either extra is absent, an
     * unknown-result message is shown.
     */
    public final void handleWxPayResult(Intent intent) {
        WaitDialog.getInstance().dismiss();
        if (IntentUtils.hasExtras(intent, "EXTRA_WX_PAY_CODE", "EXTRA_WX_PAY_REASON")) {
            int code = intent.getIntExtra("EXTRA_WX_PAY_CODE", -1);
            if (code < 0) {
                DialogHelper.getInstance().showWithPositiveText(OrientationUtils.getWxPayErrorMessage(code), "");
            } else {
                DialogHelper.getInstance().init(getActivity());
                DialogHelper.getInstance().setListener(this);
                DialogHelper.getInstance().showWithPositionAndText(getString(R.string.activity_recharge_tip1), 1006, "");
            }
        } else {
            DialogHelper.getInstance().showWithPositiveText(getString(R.string.pay_result_unknow), "");
        }
    }

    /**
     * The text comes from the KEY_ORDER_PAY extra. If that extra is missing or empty, a generic
     * recharge message is shown.
     */
    public final void showPayHint(Intent intent) {
        WaitDialog.getInstance().dismiss();
        String message = "";
        if (IntentUtils.hasExtras(intent, "KEY_ORDER_PAY")) {
            message = intent.getStringExtra("KEY_ORDER_PAY");
        }
        if (TextUtils.isEmpty(message)) {
            message = app.util.AppUtils.getContext().getString(R.string.activity_recharge_tip3);
        }
        DialogHelper.getInstance().showWithPositiveText(message, "");
    }

    /**
     * Created with the fragment through Handler's no-argument constructor, so it runs messages on
     * the looper of the constructing thread. It carries both the Alipay results and the delayed
     * hide task.
     */
    public PayHandler payHandler = new PayHandler(this);

    /**
     * Holds the fragment through a WeakReference so that a pending message does not keep a
     * destroyed fragment alive. If the fragment has been collected, the message is dropped. Only
     * what == 1005 is acted on.
     */
    public static class PayHandler extends Handler {
        public final WeakReference<WebViewFragment> fragmentRef;

        public PayHandler(WebViewFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            WebViewFragment fragment = fragmentRef.get();
            if (fragment != null) {
                switch (msg.what) {
                    case 1005:
                        fragment.handlePayResult(msg);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * The raw string from PayTask is wrapped in PayResult to read its status. An empty status
     * shows an unknown result, "9000" shows the success dialog with code 1006, and any other
     * status is turned into a message by OrientationUtils.
     */
    public final void handlePayResult(Message msg) {
        WaitDialog.getInstance().dismiss();
        PayResult payResult = new PayResult((String) msg.obj);
        String resultStatus = payResult.getResultStatus();
        if (TextUtils.isEmpty(resultStatus)) {
            DialogHelper.getInstance().showWithPositiveText(getString(R.string.pay_result_unknow), "");
        } else {
            // 判断resultStatus 为9000则代表支付成功
            if (TextUtils.equals(resultStatus, "9000")) {
                DialogHelper.getInstance().showWithPositionAndText(getString(R.string.activity_recharge_tip1), 1006, "");
            } else {
                DialogHelper.getInstance().showWithPositiveText(OrientationUtils.getAliPayErrorMessage(resultStatus), "");
            }
        }
    }

    /**
     * An inner-class instance, so run() calls hideControls on this fragment. showControls
     * schedules it through payHandler.
     */
    public Runnable hideControlsTask = new HideControlsTask();

    public class HideControlsTask implements Runnable {
        @Override
        public void run() {
            hideControls();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    /**
     * The order string in KEY_ORDER_PAY arrives URL-encoded and is decoded as UTF-8 before it goes
     * to the Alipay SDK.
     */
    public final void handleAliPay(Intent intent) {
        if (IntentUtils.hasExtras(intent, "KEY_ORDER_PAY")) {
            String orderInfo = intent.getStringExtra("KEY_ORDER_PAY");
            Logger.getInstance().debugTagged("Webview", "ali pay orderinfo : " + orderInfo);
            if (TextUtils.isEmpty(orderInfo)) {
                DialogHelper.getInstance().showWithPositiveText(getString(R.string.pay_order_unknow), "");
            } else {
                try {
                    orderInfo = URLDecoder.decode(orderInfo, "UTF-8");
                    Logger.getInstance().debugTagged("Webview", "ali pay decode orderinfo : " + orderInfo);
                } catch (UnsupportedEncodingException e) {
                    DialogHelper.getInstance().showWithPositiveText(getString(R.string.pay_order_encoding_error), "");
                    e.printStackTrace();
                }

                final String finalOrderStr = orderInfo;
                // PayTask.pay blocks until the payment ends, so it runs on a new thread. Its
                // result string returns to the main thread as message 1005 on payHandler, which
                // calls handlePayResult.
                Runnable payRunnable = new Runnable() {
                    @Override
                    public void run() {
                        PayTask alipay = new PayTask(getActivity());
                        String result = alipay.pay(finalOrderStr, true);
                        Logger.getInstance().debugTagged("Webview", "ali pay result : " + result);
                        Message msg = new Message();
                        msg.what = 1005;
                        msg.obj = result;
                        payHandler.sendMessage(msg);
                    }
                };
                // The wait dialog stays up until handlePayResult dismisses it.
                WaitDialog.getInstance().show(getString(R.string.activity_recharge_tip8));
                Thread payThread = new Thread(payRunnable);
                payThread.start();

            }
        } else {
            DialogHelper.getInstance().showWithPositiveText(getString(R.string.pay_order_unknow), "");
        }
    }

    /**
     * The decoded order string must be a JSON object with the keys appId, partnerId, prepayId,
     * nonceStr, timestamp, package and sign. A missing key or invalid JSON closes the wait dialog
     * and shows a JSON error.
     */
    public final void handleWxPay(Intent intent) {
        if (IntentUtils.hasExtras(intent, "KEY_ORDER_PAY")) {
            String orderInfo = intent.getStringExtra("KEY_ORDER_PAY");
            Logger.getInstance().debugTagged("Webview", "WX pay orderinfo : " + orderInfo);
            if (TextUtils.isEmpty(orderInfo)) {
                DialogHelper.getInstance().showWithPositiveText(getString(R.string.pay_order_unknow), "");
            } else {
                try {
                    orderInfo = URLDecoder.decode(orderInfo, "UTF-8");
                    Logger.getInstance().debugTagged("Webview", "WX pay decode orderinfo : " + orderInfo);
                } catch (UnsupportedEncodingException e) {
                    DialogHelper.getInstance().showWithPositiveText(getString(R.string.pay_order_encoding_error), "");
                    e.printStackTrace();
                }

                WaitDialog.getInstance().show(getString(R.string.activity_recharge_tip8));

                try {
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
                    // sendReq only hands the request to the WeChat app, and its boolean result is
                    // just logged. The wait dialog stays open until the ACTION_WX_PAY_FINISH
                    // broadcast reaches handleWxPayResult.
                    boolean result = WXAPIFactory.createWXAPI(getActivity(), WeChatConfig.appId, false).sendReq(req);
                    Logger.getInstance().debugTagged("Webview", "WXPAY sendReq = " + result);
                } catch (JSONException e) {
                    WaitDialog.getInstance().dismiss();
                    DialogHelper.getInstance().showWithPositiveText(getString(R.string.pay_order_json_error), "");
                    e.printStackTrace();
                }
            }
        } else {
            DialogHelper.getInstance().showWithPositiveText(getString(R.string.pay_order_unknow), "");
        }
    }

    /**
     * Shows the default wait dialog, then passes the origin, pay type, order id and price to
     * ShopImpl.payOrder. The dialog is closed later by showPayHint, handleWxPayResult,
     * handlePayResult or the JSON error path in handleWxPay.
     */
    public final void submitOrder(final String payType, final String orderId, final String payPrice) {
        WaitDialog.getInstance().showDefault();
        new ShopImpl().payOrder(from, payType, orderId, payPrice);
    }
}
