/*
 * Shows the service terms in a WebView under a title bar with a back button. After
 * setUpContentView sets the layout and injects the annotated view fields, initViews configures the
 * WebView settings, attaches the page and chrome clients, then loads the terms. A boolean resource
 * decides whether the terms come from a URL saved in preferences or from a bundled HTML asset
 * picked by locale. The progress bar follows load progress through the chrome client, and the back
 * button or a left fling closes the screen.
 */
package net.zaltatro.uuwifi.ui.setup;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.api.AppUtils;
import app.api.IntentScheme;
import app.api.ServerConfig;
import app.log.Logger;
import app.ui.base.BaseActivity;
import app.util.PreferenceUtil;
import app.util.StatusBarUtils;

import org.xutils.x;

import net.zaltatro.shanyu.R;

/**
 * 服务条款
 */

public class TermsOfServiceActivity extends BaseActivity {

    @org.xutils.view.annotation.ViewInject(R.id.iv_left)
    public ImageView backButton;

    @org.xutils.view.annotation.ViewInject(R.id.tv_title)
    public TextView titleView;

    @org.xutils.view.annotation.ViewInject(R.id.web_view)
    public WebView webView;

    @org.xutils.view.annotation.ViewInject(R.id.progress_bar)
    public ProgressBar progressBar;

    @Override
    public void setUpContentView(Bundle bundle) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            StatusBarUtils.setStatusBarColor(this, this.getResources().getColor(R.color.colorTitleColor));
        }
        // The annotated fields stay null until the inject call below runs, so initData and
        // initViewState, which use them, depend on this method having run first.
        setContentView(R.layout.activity_register_attendant_detial);
        // 注入带注解的视图字段
        x.view().inject(this);
    }

    @Override
    public void initData() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void initViewState() {
        backButton.setImageResource(R.drawable.icon_common_back);
        titleView.setText(R.string.service_terms);
    }

    @Override
    public void onLeftFling() {
        super.onLeftFling();
        finish();
    }

    public void setupWebView() {

        // Touches are dropped while another visible window covers the WebView.
        webView.setFilterTouchesWhenObscured(true);
        webView.requestFocus();


        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Logger.getInstance().debug("onPageFinished -> " + url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Logger.getInstance().error("errorCode:" + errorCode + ", description:" + description + ", failingUrl:" + failingUrl);
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                Logger.getInstance().error("SslError -> " + error.toString());
                String url = view.getUrl();
                if (url != null && ServerConfig.host.equals(Uri.parse(url).getHost())) {
                    handler.proceed();
                } else {
                    super.onReceivedSslError(view, handler, error);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                try {
                    // URLs beginning with either IntentScheme prefix are handed to whatever app
                    // handles them through ACTION_VIEW instead of being loaded in the page.
                    if (url.startsWith(IntentScheme.SCHEME_WEIXIN.toString())
                            || url.startsWith(IntentScheme.SCHEME_ALIPAYS.toString())) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                        return true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return true;
                }


                // Every other URL is loaded in this same WebView and true is returned, so links
                // stay inside this screen instead of opening another app.
                view.loadUrl(url);
                return true;
            }

        });
        /* WebChromeClient 处理页面内弹窗提醒 */
        webView.setWebChromeClient(new WebChromeClient() {
            //在页面内加载alert弹框。
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                Logger.getInstance().debug("newProgress:" + newProgress);
                // Only a value of exactly 100 hides the bar; any lower value, such as the small
                // one reported when the next page starts, shows it again.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                }
                progressBar.setProgress(newProgress);

                super.onProgressChanged(view, newProgress);
            }
        });
    }

    /* 配置WebSettings */
    @SuppressLint("SetJavaScriptEnabled")
    public final void configureWebSettings() {
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.requestFocus();
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSaveFormData(true);

        settings.setLoadWithOverviewMode(true);
        // Pages are fetched from the network each time instead of from the cache, so an updated
        // terms page shows on the next visit.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setSupportZoom(true);
    }

    public final void loadLocalProtocol() {
        // When this resource flag is true the Chinese asset is shown whatever the device locale
        // is.
        boolean onlyChinese = this.getResources().getBoolean(R.bool.help_fun_protocol_only_chinese);
        if (onlyChinese) {
            String file = "file:///android_asset/uuwifiProtocol_zh_CN.html";
            webView.loadUrl(" " + file + " ");
        } else {
            final String local = AppUtils.getLocaleString();
            // Only a locale string equal to zh_CN, ignoring case, picks the Chinese asset; zh_TW
            // or en_US, for example, both get the English one.
            if (local.equalsIgnoreCase("zh_CN")) {
                String file = "file:///android_asset/uuwifiProtocol_zh_CN.html";
                webView.loadUrl(" " + file + " ");
            } else {
                String file = "file:///android_asset/uuwifiProtocol_en_US.html";
                webView.loadUrl(" " + file + " ");
            }
        }
    }

    public final void loadServiceUrl() {
        // An empty or missing saved URL falls back to the bundled asset instead of leaving the
        // page blank.
        final String url = PreferenceUtil.getString2("service_url", "");
        Logger.getInstance().debug("service terms file url -> " + url);
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        } else {
            loadLocalProtocol();
        }
    }


    @Override
    public void initViews(Bundle bundle) {
        // Settings and clients are put in place before any load starts, so the first page already
        // gets progress updates and the URL handling above.
        configureWebSettings();
        setupWebView();

        // This flag chooses between the remote terms URL and the bundled asset.
        final boolean loadUrl = this.getResources().getBoolean(R.bool.login_fun_service_url_from_web);
        if (loadUrl) {
            loadServiceUrl();
        } else {
            loadLocalProtocol();
        }
    }
}
