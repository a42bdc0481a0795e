/*
 * Starts the device pack screen directly with the extras the host screen would pass: one month
 * pack, one rental and the connected device's id. It then checks what the lists show and follows
 * the buy button. The beans are built here with only the fields the screen displays. The cloud
 * stub is started because the buy screen it leads to talks to the cloud.
 */
package jobs.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;

import host.AppHost;
import host.VariantRunner;
import net.zaltatro.shanyu.R;
import net.zaltatro.uuwifi.bean.DeviceFlowInfoBean;
import net.zaltatro.uuwifi.ui.account.PackageListActivity;
import net.zaltatro.uuwifi.ui.device.DevicePackActivity;
import stubs.cloud.CloudServer;
import stubs.router.RouterStub;

/** Job 12c: the device's packs (month packs and rentals) as the host starts the screen; buy opens the device's package list. */
@RunWith(VariantRunner.class)
public class DevicePackTest {

    @Test
    public void showsTheDevicesPacksAndBuysForIt() throws Exception {
        AppHost.joinRouter();
        CloudServer.start().addDevice(RouterStub.DEVICE, "");
        DeviceFlowInfoBean.PkgInfosBean.DBean month = new DeviceFlowInfoBean.PkgInfosBean.DBean();
        month.setTitle("月包 2G");
        month.setRest(1024);
        // Prices are stored in thousandths of the shown amount: the screen turns 30000 into "30.0"
        // and 5000 into "5.0", each followed by the yuan string.
        month.setPrice(30000);
        month.setVid(RouterStub.DEVICE);
        DeviceFlowInfoBean.RentListBean rent = new DeviceFlowInfoBean.RentListBean();
        rent.setRemarks("日租 1天");
        rent.setPrice(5000);
        rent.setAreaCodes("u.as.cn");
        ArrayList<DeviceFlowInfoBean.PkgInfosBean.DBean> months = new ArrayList<>();
        months.add(month);
        ArrayList<DeviceFlowInfoBean.RentListBean> rents = new ArrayList<>();
        rents.add(rent);
        AppHost host = new AppHost(System.out);
        // Both lists travel as parcelable array extras under the keys the screen reads, and
        // "connected_device" names the device whose packs these are.
        Activity a = host.start(new Intent(AppHost.app(), DevicePackActivity.class)
                .putParcelableArrayListExtra("extra_device_month_pack_lst", months)
                .putParcelableArrayListExtra("extra_device_day_pack_lst", rents)
                .putExtra("connected_device", RouterStub.DEVICE));
        host.settle(1000);
        List<String> texts = AppHost.texts(a);
        // The list of all visible texts is the assertion message, so a failure prints what the
        // screen actually showed.
        assertTrue(texts.toString(), texts.contains("月包 2G") && texts.contains("日租 1天"));
        assertTrue(texts.toString(), texts.contains("30.0" + a.getString(R.string.yuan)) && texts.contains("5.0" + a.getString(R.string.yuan)));

        Phone.tap(a, R.id.tv_buy_package);
        host.settle(2000);
        Activity buy = host.top();
        assertTrue(buy instanceof PackageListActivity);
        // The package list opens with the device field already filled, so the purchase goes to the
        // device rather than the account.
        assertEquals("12345678", Phone.text(buy, R.id.et_device_or_account));
        Phone.done(host);
    }
}
