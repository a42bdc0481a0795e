/*
 * Opens DayPackDetailActivity directly with a hand-built rental pack and drives its two date
 * pickers, checking the day count, the total and, for a valid range, the RENT order and balance
 * left in the CloudServer stub. pick taps a date field and confirms a date counted from today,
 * while day renders the same offset in the yyyyMMdd form the stub stores, so the order's dates can
 * be compared. A null pack and an end date before the start are both refused with a toast.
 */
package jobs.packages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;

import java.util.Calendar;
import java.util.List;

import host.AppHost;
import net.zaltatro.shanyu.R;
import net.zaltatro.uuwifi.bean.DayPackageBean;
import net.zaltatro.uuwifi.ui.account.DayPackDetailActivity;
import net.zaltatro.uuwifi.ui.activity.PayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.cloud.CloudServer;

/**
 * A day (rental) pack: DayPackDetailActivity, which nothing in the tree opens, started by the host with
 * its pack; the dates from today, the day count and total, paid with the balance.
 */
@RunWith(RobolectricTestRunner.class)
public class DayPackTest {

    private static DayPackDetailActivity open(AppHost host, DayPackageBean.RentInfosBean pack) {
        Intent intent = new Intent(AppHost.app(), DayPackDetailActivity.class);
        // A null pack leaves the extra out, which the refusal test uses to reach the pack-less
        // state.
        if (pack != null) intent.putExtra("extra_day_pack_info", pack);
        DayPackDetailActivity a = (DayPackDetailActivity) host.start(intent);
        host.settle(2000);
        return a;
    }

    /** The user taps a date field and picks the day daysFromToday in the picker. */
    private static void pick(AppHost host, DayPackDetailActivity a, int field, int daysFromToday) {
        Pack.click(host, a, field);
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, daysFromToday);
        DatePickerDialog d = a.datePickerDialog;
        assertTrue(d.isShowing());
        // DatePickerDialog.updateDate takes the zero-based Calendar month as it is, so no
        // adjustment is needed here, unlike in day.
        d.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle(500);
    }

    private static String day(int daysFromToday) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, daysFromToday);
        // MONTH is zero-based, so one is added for the printed form: a March date has MONTH 2 and
        // prints as 03.
        return String.format("%04d%02d%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
    }

    @Test
    public void threeDaysFromTodayPaidWithTheBalance() {
        CloudServer cloud = CloudServer.start();
        cloud.addPackage("7701", "D", "日租包", "每天1G", 20000, 1, 1024);
        String uid = Pack.account("13700137031", 100000, "PKDAY001");
        AppHost host = Pack.host();
        Pack.start(host, uid);
        DayPackageBean.RentInfosBean pack = new DayPackageBean.RentInfosBean();
        pack.setRentid(7701);
        pack.setAreaid("as.cn");
        pack.price = 20000;
        DayPackDetailActivity a = open(host, pack);
        assertEquals("地区：中国", Pack.text(a, R.id.tv_location));
        // The pack starts as one day at its own price: 20000 / 1000 = 20.
        assertEquals("天数：1", Pack.text(a, R.id.tv_time));
        assertEquals("总价：20", Pack.text(a, R.id.tv_totle_price));

        // Ending two days after a start of today counts both ends, giving three days and a total
        // of 3 × 20 = 60 yuan; the order then records dsDate day(0), deDate day(2) and dataDay 3.
        pick(host, a, R.id.ll_time_end, 2);
        assertEquals("天数：3天", Pack.text(a, R.id.tv_time));
        assertEquals("总价：60元", Pack.text(a, R.id.tv_totle_price));
        Pack.click(host, a, R.id.tv_buy_pack);
        PayActivity pay = host.until(PayActivity.class);
        assertFalse("no WeChat for a rental", pay.findViewById(R.id.ll_activity_recharge_wx).isShown());
        Pack.click(host, pay, R.id.ll_activity_recharge_account);
        Pack.click(host, pay, R.id.btn_pay);
        assertEquals("支付成功", host.dialog());
        List<CloudServer.Order> orders = cloud.orders();
        CloudServer.Order o = orders.get(orders.size() - 1);
        assertTrue(o.paid);
        assertEquals("RENT", o.orderType);
        assertEquals("3", o.dataDay);
        assertEquals(day(0), o.dsDate);
        assertEquals(day(2), o.deDate);
        // Paying 60000 from a 100000 balance leaves 40000.
        assertEquals(40000, cloud.account(uid).balance);
    }

    @Test
    public void noPackOrEndBeforeStartIsRefused() {
        AppHost host = Pack.host();
        DayPackDetailActivity none = open(host, null);
        assertEquals("总价：--", Pack.text(none, R.id.tv_totle_price));
        Pack.click(host, none, R.id.tv_buy_pack);
        assertEquals("套餐信息有误", Pack.toast());

        DayPackageBean.RentInfosBean pack = new DayPackageBean.RentInfosBean();
        pack.setRentid(7702);
        pack.setAreaid("cn");
        pack.price = 15000;
        DayPackDetailActivity a = open(host, pack);
        // Moving only the start three days ahead puts it after the unchanged end, so the count
        // shows 0 days, the buy tap is refused and the screen stays on top.
        pick(host, a, R.id.ll_time_start, 3);
        assertEquals("天数：0天", Pack.text(a, R.id.tv_time));
        Pack.click(host, a, R.id.tv_buy_pack);
        assertEquals("结束日期不能早于开始日期", Pack.toast());
        assertTrue(host.top() == a);
    }
}
