/*
 * Drives the recharge screen from the account tab, with Alipay's result status set on PayTask. The
 * first test pays a 200 yuan tile, confirms the matching BAL order in CloudServer, marks it paid
 * and refreshes the account tab to see the new balance. The second test checks the custom amount
 * rules: whole hundreds only, at most 10000 yuan. Only 300 reaches the pay screen, whose
 * PayParameterBean carries the amount in yuan.
 */
package jobs.packages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.alipay.sdk.app.PayTask;

import java.util.List;

import host.AppHost;
import net.zaltatro.shanyu.R;
import net.zaltatro.uuwifi.bean.PayParameterBean;
import net.zaltatro.uuwifi.ui.MainActivity;
import net.zaltatro.uuwifi.ui.account.RechargeActivity;
import net.zaltatro.uuwifi.ui.activity.PayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.cloud.CloudServer;

/** Recharging the balance: the amount tiles and the custom amount, paid through Alipay, the balance shown after. */
@RunWith(RobolectricTestRunner.class)
public class RechargeTest {

    /**
     * Opens the account tab, clicks its charge entry and waits for the recharge screen.
     */
    private static RechargeActivity recharge(AppHost host, MainActivity main) {
        Pack.click(host, Pack.accountTab(host, main).findViewById(R.id.tv_charge));
        return host.until(RechargeActivity.class);
    }

    @Test
    public void rechargeTwoHundredByAlipayShowsTheNewBalance() {
        CloudServer cloud = CloudServer.start();
        // A starting balance of 5000 thousandths is 5 yuan. With the 200 yuan recharge it makes
        // the 205.00元 checked at the end.
        String uid = Pack.account("13700137021", 5000, null);
        AppHost host = Pack.host();
        RechargeActivity r = recharge(host, Pack.start(host, uid));
        assertEquals(uid, Pack.text(r, R.id.tv_activity_recharge_account_name));
        Pack.click(host, r, R.id.tv_activity_recharge_money_200);
        Pack.click(host, r, R.id.tv_recharge_confirm);
        PayActivity pay = host.until(PayActivity.class);
        // For a recharge the pay screen hides its balance-payment row.
        assertTrue("no balance row for a recharge", !pay.findViewById(R.id.ll_activity_recharge_account).isShown());

        // Status "9000" makes the payment succeed. The finally block restores "6001", the status
        // ShopWebPayTest expects to produce "支付已取消", so later tests do not inherit a success.
        PayTask.setResultStatus("9000");
        try {
            Pack.click(host, pay, R.id.btn_pay);
            assertEquals("支付成功", host.dialog());
        } finally {
            PayTask.setResultStatus("6001");
        }
        List<CloudServer.Order> orders = cloud.orders();
        CloudServer.Order o = orders.get(orders.size() - 1);
        assertEquals("BAL", o.orderType);
        // 200 yuan is recorded in thousandths: 200 × 1000 = 200000.
        assertEquals(200000, o.amount);
        // Marks the order paid in the cloud, as Alipay's notice would, before the balance is read
        // again.
        assertTrue(cloud.pay(o.id)); // Alipay's notice to the cloud
        host.confirm();
        MainActivity main = host.until(MainActivity.class);
        View account = Pack.accountTab(host, main);
        // the page asked again on ACTION_UPDATE_ACCOUNT, maybe before Alipay's notice: the user pulls it down
        ((com.scwang.smartrefresh.layout.SmartRefreshLayout) account.findViewById(R.id.refresh_layout)).startRefresh();
        host.settle(3000);
        // 5000 + 200000 = 205000 thousandths, shown as 205.00元.
        assertEquals("205.00元", Pack.text(account, R.id.tv_balance));
    }

    @Test
    public void customAmountMustBeWholeHundredsUpToTenThousand() {
        String uid = Pack.account("13700137022", 0, null);
        AppHost host = Pack.host();
        RechargeActivity r = recharge(host, Pack.start(host, uid));
        EditText custom = r.findViewById(R.id.tv_activity_recharge_money);
        custom.requestFocus();
        // 150 is not a multiple of 100, so confirming only shows a toast and leaves the recharge
        // screen on top.
        custom.setText("150");
        Pack.click(host, r, R.id.tv_recharge_confirm);
        assertEquals("请输入100的整数倍金额", Pack.toast());
        assertTrue(host.top() == r);

        // Typing an amount over the limit raises an alert immediately, before confirm is pressed.
        // Confirming after dismissing it is still refused with a toast.
        custom.setText("20000");
        AlertDialog tooMuch = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(tooMuch.isShowing());
        assertEquals("单次充值金额不能超过10000元", ((android.widget.TextView) tooMuch.findViewById(android.R.id.message)).getText().toString());
        tooMuch.dismiss();
        Pack.click(host, r, R.id.tv_recharge_confirm);
        assertEquals("单次充值金额不能超过10000元", Pack.toast());
        assertTrue(host.top() == r);

        // 300 is a whole number of hundreds and within the limit, so it reaches the pay screen.
        custom.setText("300");
        Pack.click(host, r, R.id.tv_recharge_confirm);
        PayActivity pay = host.until(PayActivity.class);
        PayParameterBean p = pay.getIntent().getParcelableExtra("PayParameterBean");
        // The bean holds yuan (300), not the thousandths the cloud's orders use.
        assertEquals(300f, p.getAmount(), 0f);
        assertEquals("BAL", p.getOrdertype());
    }
}
