/*
 * Drives the package screens for an account whose bound device owns one monthly package seeded in
 * CloudServer. The package is checked in the home header, its "more" list, and the account tab's
 * list, which then leads into buying. A second test opens the list directly, without a logged-in
 * account, and expects the purchase to be refused. The default locale is switched to China for the
 * area name and restored after each test.
 */
package jobs.packages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import app.util.DateUtils;
import host.AppHost;
import net.zaltatro.shanyu.R;
import net.zaltatro.uuwifi.ui.MainActivity;
import net.zaltatro.uuwifi.ui.account.AccountPackageActivity;
import net.zaltatro.uuwifi.ui.account.PackageListActivity;
import net.zaltatro.uuwifi.ui.account.PackageOwnActivity;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.cloud.CloudServer;

/** The account's packages for its bound device: the home header, its list, the account page's list and buying from it. */
@RunWith(RobolectricTestRunner.class)
public class MyPackagesTest {
    private static final long DAY = 86400000L;
    /**
     * JUnit makes a new instance for each test, so this captures the locale before that test
     * changes it. restoreLocale puts it back for later tests.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    @Test
    public void ownPackagesOnHomeAndAccountPagesThenBuyMore() {
        // a city's package under a Chinese locale: the area shows the city's Chinese name
        Locale.setDefault(Locale.CHINA);
        CloudServer cloud = CloudServer.start();
        // A price of 25000 is shown as "25.0元" below, matching the thousandths-of-a-yuan unit
        // Pack.account uses. The area key "shanghai" is shown as 上海 under the China locale.
        cloud.addPackage("OWN-M1", "M", "自有月包", "每月3G", 25000, 30, 3072).area = "shanghai";
        String uid = Pack.account("13700137011", 0, "PKOWN001");
        // The package started two days ago and ends 30 days after its start. So 28 days remain
        // from now, which is the "有效期：28天" checked below.
        long start = System.currentTimeMillis() - 2 * DAY, end = start + 30 * DAY;
        cloud.addOwned(uid, "PKOWN001", "OWN-M1", start, end);
        AppHost host = Pack.host();
        MainActivity main = Pack.start(host, uid);

        // home: the first own package in the header, its list behind "more"
        assertEquals("自有月包", Pack.text(main, R.id.tv_package_name));
        Pack.click(host, main, R.id.tv_more_package);
        AccountPackageActivity own = host.until(AccountPackageActivity.class);
        View row = ((LinearLayout) own.findViewById(R.id.ll_packs)).getChildAt(0);
        assertEquals("自有月包", Pack.text(row, R.id.tv_package_desc));
        assertEquals("剩余：不限量", Pack.text(row, R.id.tv_package_rest));
        assertEquals("25.0元", Pack.text(row, R.id.tv_package_price));
        assertEquals("有效期：28天", Pack.text(row, R.id.tv_package_avlid_period));
        assertEquals("地区：上海", Pack.text(row, R.id.tv_package_area));
        // The applicable device is shown as the "UUWIFI" prefix followed by the bound device id.
        assertEquals("适用设备：UUWIFIPKOWN001", Pack.text(row, R.id.tv_package_tip));
        assertEquals("生效时间：" + DateUtils.formatDate(start, "yyyy-MM-dd"), Pack.text(row, R.id.tv_package_buy_date));
        // The end is shown to the minute, while the start above is shown as a date only.
        assertEquals("到期时间：" + DateUtils.formatDate(end, "yyyy-MM-dd HH:mm"), Pack.text(row, R.id.tv_package_inavlid_date));
        // Closing the list and settling brings the main screen back on top. Pack.click asserts
        // that the account tab it clicks next is shown.
        own.finish();
        host.settle(2000);

        // account page: "my packages" lists the same package for the bound device; buy more from there
        Pack.click(host, Pack.accountTab(host, main).findViewById(R.id.ll_my_package));
        PackageOwnActivity list = host.until(PackageOwnActivity.class);
        assertEquals("适用设备：UUWIFIPKOWN001", Pack.text(list, R.id.tv_pack_tip));
        View accountRow = ((LinearLayout) list.findViewById(R.id.ll_packs)).getChildAt(0);
        assertEquals("自有月包", Pack.text(accountRow, R.id.tv_package_desc));
        Pack.click(host, list, R.id.tv_buy_package);
        PackageListActivity buy = host.until(PackageListActivity.class);
        // The purchase screen opens with the bound device id already filled in.
        assertEquals("PKOWN001", Pack.text(buy, R.id.et_device_or_account));
    }

    @Test
    public void buyingFromTheListWithoutABoundDeviceIsRefused() {
        AppHost host = Pack.host();
        // The list is opened straight with a device extra, but no login or bound device is stored.
        // So the buy button is refused with a toast and the list stays on top.
        Intent intent = new Intent(AppHost.app(), PackageOwnActivity.class).putExtra("EXTRA_PACK_DEVICE", "PKOWN002");
        PackageOwnActivity list = (PackageOwnActivity) host.start(intent);
        host.settle(2000);
        Pack.click(host, list, R.id.tv_buy_package);
        assertEquals("请先绑定设备再购买套餐", Pack.toast());
        assertTrue(host.top() == list);
    }
}
