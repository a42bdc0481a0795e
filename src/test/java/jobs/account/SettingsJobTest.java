/*
 * Covers two settings jobs. Picking Chinese and going back restarts the app through SplashActivity
 * into a new MainActivity with the zh locale and preference. The about screen's help and terms
 * links open WebViews on bundled asset pages chosen by the current locale. assertPage checks both
 * the loaded URL and that the asset exists and holds HTML.
 */
package jobs.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import java.io.InputStream;
import java.util.Locale;

import app.util.PreferenceUtil;
import host.AppHost;
import net.zaltatro.shanyu.R;
import net.zaltatro.uuwifi.ui.MainActivity;
import net.zaltatro.uuwifi.ui.activity.AboutSettingActivity;
import net.zaltatro.uuwifi.ui.activity.HelpActivity;
import net.zaltatro.uuwifi.ui.activity.SettingCommonActivity;
import net.zaltatro.uuwifi.ui.setup.SplashActivity;
import net.zaltatro.uuwifi.ui.setup.TermsOfServiceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Settings: the language choice restarts the app in that language; help and terms show their pages. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobTest {
    @Test
    public void choosingALanguageRestartsTheAppInIt() {
        AppHost host = Account.host();
        host.launch();
        MainActivity main = host.until(MainActivity.class);
        host.settle(2000);
        // The settings screen is reached from the account tab's right-hand title icon.
        Account.accountTab(host, main).getView().findViewById(R.id.iv_right).performClick();
        SettingCommonActivity settings = host.until(SettingCommonActivity.class);

        Account.click(host, settings, R.id.iv_zh);
        Account.click(host, settings, R.id.iv_left);
        // Steps the host until a MainActivity other than the old one is on top, with a 30-second
        // wall-clock limit so a missing restart fails instead of hanging.
        long deadline = System.currentTimeMillis() + 30000;
        while ((host.top() == main || !(host.top() instanceof MainActivity)) && System.currentTimeMillis() < deadline) host.step();
        // Only the log written after the last SettingCommonActivity line is searched, so earlier
        // launches of MainActivity and SplashActivity don't count.
        String after = Account.printed().substring(Account.printed().lastIndexOf("SettingCommonActivity"));
        assertTrue("restarted from the launcher: " + after, after.contains("closed MainActivity")
                && after.contains("== " + SplashActivity.class.getName()));
        assertTrue(host.top() instanceof MainActivity && host.top() != main);
        assertEquals("zh", PreferenceUtil.getString2("setting_language", ""));
        assertEquals(Locale.SIMPLIFIED_CHINESE, host.top().getResources().getConfiguration().locale);
    }

    @Test
    public void helpAndTermsShowTheirLocalPages() throws Exception {
        AppHost host = Account.host();
        host.start(new Intent(AppHost.app(), AboutSettingActivity.class));
        host.settle(2000);
        Activity about = host.top();
        // Pages are expected only for zh_CN and en_US; any other locale falls back to en_US.
        String lang = app.api.AppUtils.getLocaleString().equalsIgnoreCase("zh_CN") ? "zh_CN" : "en_US";

        Account.click(host, about, R.id.tv_help);
        HelpActivity help = host.until(HelpActivity.class);
        assertPage(help, "file:///android_asset/uuwifiHelp_" + lang + ".html");
        // Help is closed so the about screen is on top again for the next click.
        help.finish();
        host.settle(1000);

        Account.click(host, about, R.id.tv_protocol);
        TermsOfServiceActivity terms = host.until(TermsOfServiceActivity.class);
        assertPage(terms, "file:///android_asset/uuwifiProtocol_" + lang + ".html");
    }

    /** The page handed to the screen's WebView, and that the app ships it. */
    private static void assertPage(Activity a, String url) throws Exception {
        WebView web = a.findViewById(R.id.web_view);
        assertEquals(url, shadowOf(web).getLastLoadedUrl().trim());
        try (InputStream in = a.getAssets().open(url.substring("file:///android_asset/".length()))) {
            assertTrue(new String(in.readAllBytes(), "UTF-8").contains("<html"));
        }
    }
}
