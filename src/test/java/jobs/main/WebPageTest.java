package jobs.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.robolectric.shadows.ShadowWebView;

import app.api.AppUtils;
import app.fragment.web.WebActivity;
import app.util.Md5Utils;
import app.util.PreferenceUtil;
import host.AppHost;
import host.VariantRunner;
import net.zaltatro.shanyu.R;
import net.zaltatro.uuwifi.ui.MainActivity;
import stubs.cloud.CloudServer;

/** Web pages opened from the main screen (shop build: the account module's header and order grid open the shop's account page). */
@RunWith(VariantRunner.class)
@VariantRunner.Variant("shop")
@Config(shadows = WebPageTest.LoadedPage.class)
public class WebPageTest {
    /**
     * A WebView as the platform's behaves with a page loaded (Robolectric's has no engine): it takes the frame it
     * is laid out in, and the page is 600 px high at scale 1.
     */
    @Implements(WebView.class)
    public static class LoadedPage extends ShadowWebView {
        @RealObject
        private WebView real;

        @Implementation
        protected boolean setFrame(int left, int top, int right, int bottom) {
            return Shadow.directlyOn(real, View.class, "setFrame", ClassParameter.from(int.class, left),
                    ClassParameter.from(int.class, top), ClassParameter.from(int.class, right), ClassParameter.from(int.class, bottom));
        }

        @Implementation
        protected int getContentHeight() {
            return 600;
        }

        @Implementation
        protected float getScale() {
            return 1f;
        }
    }

    @Test
    public void accountModulesPagesOpenWithTitleShareGoBackAndClose() {
        CloudServer.start().addAccount("8613900139007", Md5Utils.md5("secret88"), 0);
        // the account an earlier login stored (the shop build's login screen is the packages issue's)
        PreferenceUtil.putInt2("is_login", 1);
        PreferenceUtil.putString2("phonenum", "8613900139007");
        PreferenceUtil.putString2("pwd", Md5Utils.md5("secret88"));
        PreferenceUtil.putString2("ccode", "86");
        AppHost host = new AppHost(System.out);
        MainActivity main = Main.start(host);
        Main.click(host, main.thirdTab);
        // the account module's WeChat/account header (AccountWxInfoFragment)
        Main.click(host, main.findViewById(R.id.rl_account_info));
        Activity web = host.top();
        assertTrue(web instanceof WebActivity);
        String title = main.getString(R.string.app_name);
        assertEquals(title, ((TextView) web.findViewById(R.id.tv_title)).getText().toString());
        WebView view = web.findViewById(R.id.web_view);
        String url = AppUtils.getWxInfoQuery() + AppUtils.getAuthParams();
        assertEquals(url, shadowOf(view).getLastLoadedUrl());
        // share: the page drawn to a file, handed on as a content uri of the app's file provider
        view.layout(0, 0, 480, 800); // the size the window gives it (no frames run here)
        web.findViewById(R.id.iv_right).performClick();
        Intent send = shadowOf(AppHost.app()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://net.zaltatro.shanyu.fileProvider", uri.getScheme() + "://" + uri.getAuthority());
        assertTrue(uri.getPath().endsWith("/screenshot.png"));
        assertTrue(new java.io.File(app.api.StoragePaths.imageDir, "screenshot.png").length() > 0);
        // back goes through the page's history first (a link the user followed)
        shadowOf(view).pushEntryToHistory(url);
        shadowOf(view).pushEntryToHistory("http://m.vendor.example/next.html");
        web.onBackPressed();
        assertEquals(1, shadowOf(view).getGoBackInvocations());
        assertFalse(web.isFinishing());
        // the close button of the title bar returns to the main screen
        Main.click(host, web.findViewById(R.id.iv_left));
        assertTrue(host.top() == main);

        // the shop's order grid (AccountOrderFragment) opens the same page
        Main.click(host, main.findViewById(R.id.rl_shop_wait_payment));
        assertEquals(title, ((TextView) host.top().findViewById(R.id.tv_title)).getText().toString());
        assertEquals(url, shadowOf((WebView) host.top().findViewById(R.id.web_view)).getLastLoadedUrl());
    }
}
