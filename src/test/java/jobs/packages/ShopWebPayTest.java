package jobs.packages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import java.util.List;

import app.fragment.web.WebActivity;
import host.AppHost;
import host.VariantRunner;
import host.VariantRunner.Variant;
import net.zaltatro.shanyu.R;

import org.junit.Test;
import org.junit.runner.RunWith;

import stubs.cloud.CloudServer;

/**
 * A shop order paid from the shop's web page (shop build): the page's Alipay link → ShopImpl.payOrder against
 * the shop base → the billing stand-in answers unpaid → the failure message.
 */
@RunWith(VariantRunner.class)
@Variant("shop")
public class ShopWebPayTest {

    @Test
    public void webPagesAlipayLinkPaysTheShopOrder() {
        CloudServer cloud = CloudServer.start();
        String uid = Pack.account("13700137071", 0, null);
        AppHost host = Pack.host();
        com.alipay.sdk.app.PayTask.setResultStatus("6001");
        Pack.start(host, uid);
        WebActivity web = (WebActivity) host.start(new Intent(AppHost.app(), WebActivity.class)
                .putExtra("EXTRA_WEB_URL", "http://server.example/shop/order.html").putExtra("EXTRA_WEB_NEED_TITLE", true)
                .putExtra("EXTRA_WEB_TITLE", "订单").putExtra("EXTRA_WEB_NEED_GOBACK", true));
        host.settle(3000);
        WebView view = web.findViewById(R.id.web_view);
        // the page's "pay with Alipay" link, as the WebView hands it to the app
        boolean taken = shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view,
                "http://server.example/shop/redirect/pay/aliPay?orderId=SHOP-7001&payPrice=88.5");
        assertTrue(taken);
        assertEquals("支付已取消", host.dialog());
        List<CloudServer.Order> orders = cloud.orders();
        CloudServer.Order o = orders.get(orders.size() - 1);
        assertEquals("SHOP-7001", o.id);
        assertEquals("ALIPAY", o.payType);
        assertEquals(88500, o.amount);
        assertFalse(o.paid);
    }
}
