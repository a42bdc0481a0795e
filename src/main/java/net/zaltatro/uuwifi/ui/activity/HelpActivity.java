/*
 * Shows help content in a WebView. initViews applies the settings and clients, then picks the
 * source. If help_fun_url_from_web is set, it uses the URL saved under help_url, falling back to
 * the bundled page when that is empty; otherwise it uses the bundled page directly. The bundled
 * page is Chinese when help_fun_protocol_only_chinese is set or the locale string is zh_CN, and
 * English otherwise. Links with the two IntentScheme prefixes are handed to other apps.
 */
package net.zaltatro.uuwifi.ui.activity;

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

import app.log.Logger;
import app.ui.base.BaseActivity;
import app.util.PreferenceUtil;
import app.util.StatusBarUtils;
import app.api.AppUtils;
import app.api.IntentScheme;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import net.zaltatro.shanyu.R;

public class HelpActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.iv_left)
    public ImageView backImage;

    @ViewInject(R.id.tv_title)
    public TextView titleText;

    @ViewInject(R.id.web_view)
    public WebView webView;

    @ViewInject(R.id.progress_bar)
    public ProgressBar progressBar;

    @Override
    public void setUpContentView(Bundle savedInstanceState) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            StatusBarUtils.setStatusBarColor(HelpActivity.this, getResources().getColor(R.color.colorTitleColor));
        }
        setContentView(R.layout.activity_help);
        x.view().inject(this);
    }

    @Override
    public void initData() {
        backImage.setOnClickListener(this);
    }

    @Override
    public void initViewState() {
        backImage.setImageResource(R.drawable.icon_common_back);
        titleText.setText(getString(R.string.activity_help_title));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_left) {
            finish();
        }
    }

    @Override
    public void onLeftFling() {
        super.onLeftFling();
        finish();
    }

    public void initWebClients() {
        // With this set, the WebView ignores touches that arrive while another window covers it.
        this.webView.setFilterTouchesWhenObscured(true);
        this.webView.requestFocus();
        this.webView.setWebViewClient(new WebViewClient() {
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
                super.onReceivedSslError(view, handler, error);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                try {
                    // Links with the two IntentScheme prefixes go to another app through
                    // ACTION_VIEW instead of this WebView.
                    if (url.startsWith(IntentScheme.SCHEME_WEIXIN.toString()) || url.startsWith(IntentScheme.SCHEME_ALIPAYS.toString())) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                        return true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return true;
                }
                // Every other link stays inside this WebView.
                view.loadUrl(url);
                return true;
            }
        });
        this.webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                Logger.getInstance().debug("newProgress:" + newProgress);
                // The bar is visible while progress is below 100 and hidden at 100.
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

    @SuppressLint("SetJavaScriptEnabled")
    public final void initWebSettings() {
        this.webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        this.webView.requestFocus();
        //初始化设置
        WebSettings ws = this.webView.getSettings();
        ws.setJavaScriptEnabled(true);// 支持javascript
        ws.setSaveFormData(true);// 保存表单数据
        ws.setLoadWithOverviewMode(true);// 是否缩放页面来适应WebView的宽度
        // The cache is bypassed, so each load fetches the page again.
        ws.setCacheMode(WebSettings.LOAD_NO_CACHE);// 设置缓存模式
        ws.setSupportZoom(true); // 支持缩放
    }

    public final void loadDefaultHelpPage() {
        // This flag forces the Chinese page whatever the device locale.
        if (this.getResources().getBoolean(R.bool.help_fun_protocol_only_chinese)) {
            this.webView.loadUrl(" file:///android_asset/uuwifiHelp_zh_CN.html ");
        } else {
            // The comparison ignores case, so "zh_cn" also gets the Chinese page, while "zh_TW" or
            // "en_US" gets English.
            if (AppUtils.getLocaleString().equalsIgnoreCase("zh_CN")) {
                this.webView.loadUrl(" file:///android_asset/uuwifiHelp_zh_CN.html ");
            } else {
                this.webView.loadUrl(" file:///android_asset/uuwifiHelp_en_US.html ");
            }
        }
    }

    public final void loadHelpPage() {
        // Defaults to "", so a missing preference falls back to the bundled page.
        String helpFileUrl = PreferenceUtil.getString2("help_url", "");
        Logger.getInstance().debug("help file url -> " + helpFileUrl);
        if (!TextUtils.isEmpty(helpFileUrl)) {
            this.webView.loadUrl(helpFileUrl);
        } else {
            loadDefaultHelpPage();
        }
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        initWebSettings();
        initWebClients();
        // A resource flag decides whether a saved remote URL may be used at all.
        if (this.getResources().getBoolean(R.bool.help_fun_url_from_web)) {
            loadHelpPage();
        } else {
            loadDefaultHelpPage();
        }
    }
}
