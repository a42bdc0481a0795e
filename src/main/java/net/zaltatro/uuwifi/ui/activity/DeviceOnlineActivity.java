/*
 * Shows a device web page in a WebView with pull-to-refresh. initViews applies the settings,
 * installs the clients and loads the admin login URL. The first time a finished page's URL
 * contains the admin index URL, loading stops and the admin device URL is loaded instead;
 * redirectHandled limits this to once. Page progress drives the progress bar and ends a
 * pull-to-refresh, and a 5-second fallback on handler also ends it.
 */
package net.zaltatro.uuwifi.ui.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import app.util.StatusBarUtils;
import app.util.AppUtils;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import java.lang.ref.WeakReference;

import net.zaltatro.shanyu.R;

public class DeviceOnlineActivity extends BaseActivity implements View.OnClickListener, OnRefreshListener {
    @ViewInject(R.id.tv_title)
    public TextView titleText;

    @ViewInject(R.id.iv_left)
    public ImageView backImage;

    @ViewInject(R.id.progress_bar)
    public ProgressBar progressBar;

    @ViewInject(R.id.srl_device_online)
    public SmartRefreshLayout refreshLayout;

    @ViewInject(R.id.web_view)
    public WebView webView;

    /**
     * Used only for postDelayed runnables, and cleared in onDestroy. It keeps only a weak
     * reference to the activity, so pending work does not hold the activity.
     */
    public WeakActivityHandler handler = new WeakActivityHandler(this);
    /**
     * Once set, later visits to the index page are left alone. For example, navigating back to it
     * later stays on that page.
     */
    public boolean redirectHandled = false;

    @Override
    public void initData() {
        backImage.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void initViewState() {
        backImage.setImageResource(R.drawable.icon_common_back);
        titleText.setText(getString(R.string.device_online));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_left) {
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Child views are removed before destroy, and the WebView is not used after this.
        this.webView.removeAllViews();
        this.webView.destroy();
        if (handler != null) {
            // Drops a pending refresh timeout so it cannot touch views after destruction.
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onLeftFling() {
        super.onLeftFling();
        finish();
    }

    @SuppressLint("SetJavaScriptEnabled")
    public final void initWebSettings() {
        WebSettings settings = this.webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setAppCacheEnabled(true);//HTML5 支持离线应用缓存
        settings.setAppCachePath(AppUtils.getCacheDirPath());
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);// 设置缓存模式
        settings.setDomStorageEnabled(true);//设置DOM缓存
        settings.setSupportZoom(false); // 不支持缩放
        settings.setAllowUniversalAccessFromFileURLs(true);
        settings.setAllowFileAccessFromFileURLs(true);
        settings.setBlockNetworkImage(false);
        // Mixed-content mode is an API 21 setting, hence the version check.
        if (Build.VERSION.SDK_INT >= 21) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
    }

    public void initWebClients() {
        this.webView.requestFocus();
        this.webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Logger.getInstance().debug("onPageFinished -> " + url);
                // 首次到达该页面时改为加载主页面
                if (url.contains(app.api.AppUtils.getAdminIndexUrl()) && !redirectHandled) {
                    redirectHandled = true;
                    // Stops the current load before starting the device page, so the device page
                    // replaces the index page.
                    view.stopLoading();
                    webView.loadUrl(app.api.AppUtils.getAdminDeviceUrl());
                }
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
                // Keeps every link inside this WebView by loading it here and returning true.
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
                // A full load hides the bar and ends a running pull-to-refresh, so the spinner
                // stops as soon as the page is done.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                    if (refreshLayout.isRefreshing()) {
                        refreshLayout.finishRefresh();
                    }
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                }
                progressBar.setProgress(newProgress);
                super.onProgressChanged(view, newProgress);
            }
        });
        // Runs after both clients are set, so the redirect check in onPageFinished sees this first
        // load.
        this.webView.loadUrl(app.api.AppUtils.getAdminLoginUrl());
    }

    @Override
    public void setUpContentView(Bundle savedInstanceState) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            StatusBarUtils.setStatusBarColor(DeviceOnlineActivity.this, getResources().getColor(R.color.colorTitleColor));
        }
        setContentView(R.layout.activity_device_online);
        x.view().inject(this);
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        // Settings must be applied before initWebClients, which triggers the first load.
        initWebSettings();
        initWebClients();
        this.webView.setFilterTouchesWhenObscured(true);
        this.webView.setFocusable(true);
    }

    @Override
    public void onRefresh(final RefreshLayout refreshLayout) {
        // Reloads only while a pull is in progress.
        if (refreshLayout.isRefreshing()) {
            this.webView.reload();
        }
        // Fallback after 5 * 1000 = 5000 ms: a page that never reaches 100 still ends the spinner.
        // It uses the refreshLayout passed to onRefresh.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.finishRefresh();
                }
            }
        }, 5 * 1000);
    }

    /**
     * A static nested class with a weak reference does not keep the activity reachable through
     * queued messages.
     */
    public static class WeakActivityHandler extends Handler {
        public final WeakReference<DeviceOnlineActivity> activityRef;

        public WeakActivityHandler(DeviceOnlineActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // get() returns null once the activity has been collected, so no message is handled
            // then. Every msg.what currently falls to default.
            final DeviceOnlineActivity activity = activityRef.get();
            if (activity != null) {
                switch (msg.what) {
                    default:
                        break;
                }
            }
        }
    }
}
