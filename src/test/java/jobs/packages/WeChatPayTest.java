package jobs.packages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.GridView;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.util.List;

import host.AppHost;
import net.zaltatro.shanyu.R;
import net.zaltatro.shanyu.wxapi.WXPayEntryActivity;
import net.zaltatro.uuwifi.ui.MainActivity;
import net.zaltatro.uuwifi.ui.account.PackageListActivity;
import net.zaltatro.uuwifi.ui.activity.PayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.cloud.CloudServer;

/**
 * Paying a package with WeChat Pay: the order goes to the WeChat app through the served SDK, and WeChat
 * answers in the app's .wxapi.WXPayEntryActivity (here handed the response by the test, as WeChat's app is
 * not rebuilt), which tells the pay screen.
 */
@RunWith(RobolectricTestRunner.class)
public class WeChatPayTest {

    /** The WeChat app on the phone (only as an installed package). */
    private static void installWeChat() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.tencent.mm";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = "com.tencent.mm";
        info.signatures = new android.content.pm.Signature[] {new android.content.pm.Signature("0102")};
        PackageManager pm = AppHost.app().getPackageManager();
        shadowOf(pm).installPackage(info);
    }

    /** WeChat's answer, as WeChat's app hands it to the app's entry activity. */
    private static void answer(AppHost host, int errCode) {
        WXPayEntryActivity entry = (WXPayEntryActivity) host.start(new Intent(AppHost.app(), WXPayEntryActivity.class));
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        entry.onResp(resp);
        host.settle(2000);
    }

    /**
     * The dialog on the screen: the pay screen shows WeChat's answer while the entry activity is still on top, and
     * its onResume then binds the shared DialogHelper to a new dialog, so the one on the screen is the latest shown.
     */
    private static android.app.Dialog shown() {
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue("no dialog shown", d != null && d.isShowing());
        return d;
    }

    @Test
    public void weChatPayAnswersPaidThenCancelled() {
        CloudServer cloud = CloudServer.start();
        cloud.addPackage("WX-M1", "M", "微信月包", "每月1G", 10000, 30, 1024);
        String uid = Pack.account("13700137061", 0, "PKWXP001");
        installWeChat();
        AppHost host = Pack.host();
        MainActivity main = Pack.start(host, uid);
        Pack.click(host, Pack.accountTab(host, main).findViewById(R.id.tv_buy_package));
        PackageListActivity list = host.until(PackageListActivity.class);
        GridView grid = list.findViewById(R.id.gv_package_list);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View item = grid.getAdapter().getView(i, null, grid);
            if (Pack.text(item, R.id.tv_data_package_name).equals("微信月包")) item.findViewById(R.id.ll_data_package).performClick();
        }
        Pack.click(host, list, R.id.tv_ensure_buy);
        PayActivity pay = host.until(PayActivity.class);

        Pack.click(host, pay, R.id.ll_activity_recharge_wx);
        Pack.click(host, pay, R.id.btn_pay);
        List<CloudServer.Order> orders = cloud.orders();
        CloudServer.Order o = orders.get(orders.size() - 1);
        assertEquals("WEIXIN", o.payType);
        assertEquals(uid, o.uid);
        assertEquals("正在跳转支付…", Pack.toast());

        answer(host, BaseResp.ErrCode.ERR_USER_CANCEL);
        assertTrue(host.top() == pay);
        assertEquals("支付已取消", Pack.text(shown().getWindow().getDecorView(), R.id.tv_msg));
        shown().findViewById(R.id.btn_positive).performClick();
        host.settle(1000);

        Pack.click(host, pay, R.id.btn_pay);
        answer(host, BaseResp.ErrCode.ERR_OK);
        assertEquals("支付成功", Pack.text(shown().getWindow().getDecorView(), R.id.tv_msg));
        assertFalse("only WeChat's notice to the cloud marks the order paid", cloud.orders().get(cloud.orders().size() - 1).paid);
        shown().findViewById(R.id.btn_positive).performClick();
        host.settle(3000);
        assertTrue(host.top() instanceof MainActivity);
    }
}
