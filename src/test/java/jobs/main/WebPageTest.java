package jobs.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.api.AppUtils;
import app.fragment.web.WebActivity;
import host.AppHost;
import host.VariantRunner;
import net.zaltatro.shanyu.R;
import net.zaltatro.uuwifi.ui.MainActivity;

/** A web page opened from the main screen (shop build: the account header opens the shop's account page). */
@RunWith(VariantRunner.class)
@VariantRunner.Variant("shop")
public class WebPageTest {
    @Test
    public void accountHeaderOpensItsPageWithTitleAndCloses() {
        AppHost host = new AppHost(System.out);
        MainActivity main = Main.start(host);
        Main.click(host, main.fourthTab);
        Main.click(host, main.findViewById(R.id.rl_account_info));
        Activity web = host.top();
        assertTrue(web instanceof WebActivity);
        assertEquals("账号", ((TextView) web.findViewById(R.id.tv_title)).getText().toString());
        WebView view = web.findViewById(R.id.web_view);
        assertEquals(AppUtils.getWxInfoQuery() + AppUtils.getAuthParams(), shadowOf(view).getLastLoadedUrl());
        // the close button of the title bar returns to the main screen
        Main.click(host, web.findViewById(R.id.iv_left));
        assertTrue(host.top() == main);
    }
}
