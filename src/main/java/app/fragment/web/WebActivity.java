/*
 * Hosts a WebViewFragment in the fl_web container, configured from intent extras for the URL, the
 * title, whether the title bar shows and whether back navigates inside the page. setUpContentView
 * creates the data binding that initViews, initData and initViewState then use. initViews reads
 * the extras and adds the fragment under the tag tag_web, with the URL as an argument. Back
 * presses are routed through the fragment, and the right title-bar button shares a screenshot
 * taken by the fragment through a FileProvider URI.
 */
package app.fragment.web;

import android.databinding.DataBindingUtil;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import app.databinding.ActivityWebBinding;
import app.log.Logger;
import app.net.client.DisplayUtils;
import app.ui.base.BaseActivity;
import app.util.IntentUtils;
import app.util.StatusBarUtils;
import app.util.ToastUtils;

import java.io.File;

import net.zaltatro.shanyu.R;
import net.zaltatro.uuwifi.ui.fragment.WebViewFragment;

public class WebActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Page address from the extras; null when the extra is absent, and passed to the fragment
     * unchanged.
     */
    public String url = null;
    public String title = null;
    /**
     * Both flags default to true and change only when the matching extra is present.
     */
    public boolean needTitle = true;
    public boolean needGoBack = true;
    public Fragment fragment = null;
    public FragmentManager fm = null;
    public ActivityWebBinding binding = null;

    @Override
    public void initViews(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (IntentUtils.hasExtras(intent, "EXTRA_WEB_URL")) {
            url = intent.getStringExtra("EXTRA_WEB_URL");
        }
        // An empty title falls back to the app name. The title view is written only when the title
        // extra exists; the else branch just keeps the fallback in the field.
        if (IntentUtils.hasExtras(intent, "EXTRA_WEB_TITLE")) {
            title = intent.getStringExtra("EXTRA_WEB_TITLE");
            if (TextUtils.isEmpty(title)) {
                title = getString(R.string.app_name);
            }
            binding.titleBar.titleText.setText(title);
        } else {
            title = getString(R.string.app_name);
        }
        if (IntentUtils.hasExtras(intent, "EXTRA_WEB_NEED_TITLE")) {
            needTitle = intent.getBooleanExtra("EXTRA_WEB_NEED_TITLE", true);
        }
        if (IntentUtils.hasExtras(intent, "EXTRA_WEB_NEED_GOBACK")) {
            needGoBack = intent.getBooleanExtra("EXTRA_WEB_NEED_GOBACK", true);
        }
        if (null != url && url.startsWith("")) {
            binding.titleBar.rightButton.setImageResource(R.drawable.icon_common_share);
            binding.titleBar.rightButton.setOnClickListener(this);
        } else {
            binding.titleBar.rightButton.setImageResource(0);
            binding.titleBar.rightButton.setOnClickListener(null);
        }

        Logger.getInstance().debugTagged("Webview", "url -> " + url + ", title -> " + title + ", needTitle -> " + needTitle + ", needGoBack -> " + needGoBack);
        fm = getSupportFragmentManager();
        // Reuse a fragment already held in the field or restored by the manager instead of
        // creating a second one.
        if (null == fragment) {
            fragment = fm.findFragmentByTag("tag_web");
        }
        if (null == fragment) {
            fragment = new WebViewFragment();
        }

        // A fragment that is already added, such as one restored by the manager, already has its
        // arguments. It is left alone rather than added a second time.
        if (fragment.isAdded()) {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString("EXTRA_WEB_URL", url);
        // The source argument is always FROM_SHOP, whatever the URL.
        bundle.putString("EXTRA_WEB_FROM", WebViewFragment.PayFrom.FROM_SHOP.toString());
        fragment.setArguments(bundle);

        FragmentTransaction ft = fm.beginTransaction();
        ft.add(R.id.fl_web, fragment, "tag_web");
        ft.commit();
    }

    @Override
    public void setUpContentView(Bundle savedInstanceState) {
        // enableSlowWholeDocumentDraw must be called before any WebView is created, which is why
        // it comes before setContentView.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.colorTitleColor));
            WebView.enableSlowWholeDocumentDraw();
        }

        // binding is assigned only here; initViews, initData and initViewState all dereference
        // it.
        binding = DataBindingUtil.setContentView(this,R.layout.activity_web);
    }

    @Override
    public void initData() {
        binding.titleBar.leftButton.setOnClickListener(this);

        if (needTitle) {
            binding.titleBar.getRoot().setVisibility(View.VISIBLE);
        } else {
            binding.titleBar.getRoot().setVisibility(View.GONE);
        }
    }
    @Override
    public void initViewState() {
        // A boolean resource picks either a close icon or a back icon for the left button; both
        // finish the activity.
        if (getResources().getBoolean(R.bool.app_fun_shop)) {
            binding.titleBar.leftButton.setImageResource(R.drawable.icon_close);
        }else {
            binding.titleBar.leftButton.setImageResource(R.drawable.icon_common_back);
        }
        binding.titleBar.titleText.setVisibility(View.VISIBLE);
    }    @Override
    public void onBackPressed() {
        // When needGoBack is false, back closes the screen at once without consulting the page.
        if (!needGoBack) {
            finish();
            return;
        }

        if (null != fragment) {
            WebViewFragment webFragment = (WebViewFragment) fragment;
            // The activity closes only when the fragment's onBackPressed returns true; otherwise
            // the press stays with the fragment.
            if (webFragment.onBackPressed()) {
                finish();
            }
        } else {
            finish();
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                //返回
                finish();
                break;
            case R.id.iv_right:
                //分享
                if (null != url && url.startsWith("")) {
                    String filePath = ((WebViewFragment)fragment).takeScreenshot();
                    // A blank path means no screenshot was produced, so a toast reports the
                    // failure instead of sharing.
                    if (!DisplayUtils.isNullOrBlank(filePath)) {
                        // The authority is the package name plus .fileProvider, which must match
                        // the provider declared for this app.
                        Uri uri = FileProvider.getUriForFile(this,
                                getPackageName() + ".fileProvider",
                                new File(filePath));
                        Logger.getInstance().debugTagged("share", "uri:" + uri);
                        IntentUtils.shareFile(this, uri, "image/*", "分享到");
                    } else {
                        ToastUtils.show("分享失败");
                    }
                }
                break;
            default:
                break;

        }
    }

    @Override
    public void onLeftFling() {
        super.onLeftFling();
        finish();
    }
}
