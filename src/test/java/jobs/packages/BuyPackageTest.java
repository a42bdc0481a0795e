/*
 * Walks the purchase flow from the account tab's buy link through PackageListActivity to
 * PayActivity against the CloudServer stub, then checks the balance, the stored order and the
 * dialogs or toasts the app shows. catalogue and payScreen are chained: the first opens the list
 * and picks a package by name, the second confirms it and waits for the pay screen, and lastOrder
 * reads back what the stub recorded. Amounts are in thousandths of a yuan, so 30000 shows as 30.0元
 * and 1000 as 1 yuan.
 */
package jobs.packages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.alipay.sdk.app.PayTask;

import java.util.List;

import host.AppHost;
import net.zaltatro.shanyu.R;
import net.zaltatro.uuwifi.ui.MainActivity;
import net.zaltatro.uuwifi.ui.account.PackageListActivity;
import net.zaltatro.uuwifi.ui.activity.PayActivity;
import net.zaltatro.uuwifi.ui.setup.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.cloud.CloudServer;

/** The catalogue for the bound device and buying a package from it: balance, Alipay, WeChat, refusals. */
@RunWith(RobolectricTestRunner.class)
public class BuyPackageTest {

    /** From the account tab's buy link to the package list of the bound device; picks the package named. */
    private static PackageListActivity catalogue(AppHost host, MainActivity main, String pkgName) {
        Pack.click(host, Pack.accountTab(host, main).findViewById(R.id.tv_buy_package));
        PackageListActivity list = host.until(PackageListActivity.class);
        GridView grid = list.findViewById(R.id.gv_package_list);
        // Items are built through the adapter with no recycled view, so each row is available even
        // if the grid has not laid it out; the first row whose name matches is clicked, and a
        // missing name fails the test.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View item = grid.getAdapter().getView(i, null, grid);
            if (Pack.text(item, R.id.tv_data_package_name).equals(pkgName)) {
                item.findViewById(R.id.ll_data_package).performClick();
                return list;
            }
        }
        throw new AssertionError(pkgName + " not in the grid");
    }

    private static PayActivity payScreen(AppHost host, PackageListActivity list) {
        Pack.click(host, list, R.id.tv_ensure_buy);
        return host.until(PayActivity.class);
    }

    /**
     * Scans from the end so the newest order for uid is returned; null when the stub holds none
     * for it.
     */
    private static CloudServer.Order lastOrder(String uid) {
        List<CloudServer.Order> orders = CloudServer.get().orders();
        for (int i = orders.size() - 1; i >= 0; i--) if (orders.get(i).uid.equals(uid)) return orders.get(i);
        return null;
    }

    @Test
    public void boundDevicesCatalogueBoughtWithTheBalance() {
        CloudServer cloud = CloudServer.start();
        cloud.addPackage("BUY-M1", "M", "月包五G", "每月5G", 30000, 30, 5120);
        String uid = Pack.account("13700137001", 50000, "PKBUY001");
        AppHost host = Pack.host();
        MainActivity main = Pack.start(host, uid);

        PackageListActivity list = catalogue(host, main, "月包五G");
        EditText id = list.findViewById(R.id.et_device_or_account);
        assertEquals("PKBUY001", id.getText().toString());
        assertFalse("locked: buy_package_need_bind", id.isEnabled());
        assertEquals("应付金额：30.0元", Pack.text(list, R.id.tv_should_payment));

        PayActivity pay = payScreen(host, list);
        assertEquals("30", Pack.text(pay, R.id.tv_pay_activity_price).replaceAll("\\.0+$", ""));
        // The package-list request count is taken before paying so the later assertion can show
        // that a successful payment made the account page ask again.
        int asked = cloud.count("GET /UUWiFiWSv2/v2/myDataPackage");
        Pack.click(host, pay, R.id.ll_activity_recharge_account);
        Pack.click(host, pay, R.id.btn_pay);
        assertEquals("支付成功", host.dialog());
        // The balance payment takes the price from the balance: 50000 - 30000 = 20000.
        assertEquals(20000, cloud.account(uid).balance);
        CloudServer.Order o = lastOrder(uid);
        assertTrue(o.paid && "BUY-M1".equals(o.pkgId) && "PKBUY001".equals(o.vid) && "DATAPKG".equals(o.orderType));
        // ACTION_UPDATE_PACKAGE: the account page asks for its packages again
        assertTrue(cloud.count("GET /UUWiFiWSv2/v2/myDataPackage") > asked);
        host.confirm();
        assertTrue(host.top() instanceof MainActivity);
    }

    @Test
    public void alipayUnpaidWechatAbsentAndBalanceTooLow() {
        CloudServer cloud = CloudServer.start();
        cloud.addPackage("BUY-M2", "M", "月包十G", "每月10G", 60000, 30, 10240);
        String uid = Pack.account("13700137002", 1000, "PKBUY002");
        AppHost host = Pack.host();
        // The stubbed Alipay SDK is set to return this status before the pay screen opens, and the
        // app reports it as a cancelled payment, leaving an unpaid ALIPAY order in the stub.
        PayTask.setResultStatus("6001");
        PayActivity pay = payScreen(host, catalogue(host, Pack.start(host, uid), "月包十G"));

        // Alipay (the default row): the order waits, the billing stand-in answers unpaid
        Pack.click(host, pay, R.id.btn_pay);
        assertEquals("支付已取消", host.dialog());
        assertFalse(lastOrder(uid).paid);
        assertEquals("ALIPAY", lastOrder(uid).payType);
        host.confirm();

        // WeChat: no WeChat app on the phone
        int orders = cloud.orders().size();
        Pack.click(host, pay, R.id.ll_activity_recharge_wx);
        Pack.click(host, pay, R.id.btn_pay);
        assertEquals("未安装微信", Pack.toast());
        assertEquals(orders, cloud.orders().size());

        // the balance (1 yuan) is below the price: the server refuses, the screen says why
        Pack.click(host, pay, R.id.ll_activity_recharge_account);
        Pack.click(host, pay, R.id.btn_pay);
        assertEquals("余额支付失败", host.dialog()); // the app's text for the server's code 130067
        assertEquals(1000, cloud.account(uid).balance);
    }

    @Test
    public void shortDeviceIdAsksForNothingAndBuyingLoggedOutGoesToLogin() {
        CloudServer cloud = CloudServer.start();
        AppHost host = Pack.host();
        // With is_login 0 and a four-character device id, the list screen toasts for an 8-digit id
        // without requesting packages, shown by the unchanged request count, and buying sends the
        // user to the login screen.
        app.util.PreferenceUtil.putInt2("is_login", 0);
        int asked = cloud.count("GET /UUWiFiWSv2/v2/datapackage");
        Intent intent = new Intent(AppHost.app(), PackageListActivity.class).putExtra("EXTRA_PACK_DEVICE", "PK12");
        PackageListActivity list = (PackageListActivity) host.start(intent);
        host.settle(3000);
        assertEquals("请输入8位设备号", Pack.toast());
        assertEquals(asked, cloud.count("GET /UUWiFiWSv2/v2/datapackage"));

        Pack.click(host, list, R.id.tv_ensure_buy);
        assertEquals("请先登录", Pack.toast());
        host.until(LoginActivity.class);
    }
}
