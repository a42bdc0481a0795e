/*
 * Seeds the shop notice, two top-level categories and 25 products in the first category, then
 * launches the shop build to its home. Both grids are read through their adapters. The product
 * grid's enclosing SmartRefreshLayout is found by walking up the view parents and triggered to
 * load the second page of ten.
 */
package jobs.packages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import host.AppHost;
import host.VariantRunner;
import host.VariantRunner.Variant;
import net.zaltatro.shanyu.R;
import net.zaltatro.uuwifi.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

import stubs.cloud.CloudServer;

/** The shop build's home: the shop's categories and recommended products through ShopImpl, more on load-more. */
@RunWith(VariantRunner.class)
@Variant("shop")
public class ShopHomeTest {

    @Test
    public void shopHomeShowsCategoriesAndProductsAndLoadsMore() {
        CloudServer cloud = CloudServer.start();
        cloud.setShopNotice("全场包邮");
        cloud.addShopCategory(91, 0, "随身WiFi", "");
        cloud.addShopCategory(92, 0, "流量卡", "");
        // The products get ids 901 to 925, all in category 91, named 商品1 to 商品25.
        for (int i = 1; i <= 25; i++) cloud.addShopProduct(900 + i, 91, "商品" + i, 99.5f, 129f, "");
        AppHost host = Pack.host();
        host.launch();
        MainActivity main = host.until(MainActivity.class);
        // A long settle lets the home's category and product requests finish before the grids are
        // read.
        host.settle(5000);

        GridView categories = main.findViewById(R.id.gv_shop_categories);
        GridView products = main.findViewById(R.id.gv_shop_desc);
        // At least the two seeded categories must be present; others may also be listed.
        assertTrue(categories.getAdapter().getCount() >= 2);
        View first = categories.getAdapter().getView(0, null, categories);
        assertEquals("随身WiFi", Pack.text(first, R.id.tv_shop_category));
        // The first page holds ten of the 25 products, starting with 商品1.
        assertEquals(10, products.getAdapter().getCount());
        assertEquals("商品1", Pack.text(products.getAdapter().getView(0, null, products), R.id.tv_shop_desc));

        android.view.ViewParent p = products.getParent();
        while (!(p instanceof SmartRefreshLayout)) p = p.getParent();
        SmartRefreshLayout refresh = (SmartRefreshLayout) p;
        refresh.startLoadMore();
        host.settle(4000);
        // One load-more adds the next ten products: 10 + 10 = 20.
        assertEquals(20, products.getAdapter().getCount());
    }
}
