/*
 * Drives the flow history screen from the account tab against a CloudServer seeded with 25 days of
 * usage for the bound device. It checks the first page, two load-more pages and the empty fourth
 * load. Rows come newest first, ten per page, and the last page holds only the remainder.
 */
package jobs.packages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import app.util.DateUtils;
import host.AppHost;
import net.zaltatro.shanyu.R;
import net.zaltatro.uuwifi.ui.account.FlowHistoryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.cloud.CloudServer;

/** The bound device's daily use from the account page: newest first, more days on load-more, until all are shown. */
@RunWith(RobolectricTestRunner.class)
public class FlowHistoryTest {
    /**
     * Milliseconds in one day, used to step each seeded usage record back a whole day from now.
     */
    private static final long DAY = 86400000L;

    /**
     * Builds the adapter's view for position i with no recycled view and joins the date and count
     * texts with one space. Callers split on that space to take the count, which works because the
     * yyyy-MM-dd date has no space in it.
     */
    private static String row(ListView list, int i) {
        View v = list.getAdapter().getView(i, null, list);
        return Pack.text(v, R.id.tv_day_usage_date) + " " + Pack.text(v, R.id.tv_day_usage_count);
    }

    @Test
    public void usageHistoryPagesBackInTime() {
        CloudServer cloud = CloudServer.start();
        String uid = Pack.account("13700137041", 0, "PKUSE001");
        long now = System.currentTimeMillis();
        // Record k lies k days back plus one hour and counts 100 + k. So yesterday (k=1) is 101,
        // k=10 is 110 and k=20 is 120.
        for (int k = 1; k <= 25; k++) cloud.addDayUsage("PKUSE001", now - k * DAY + 3600000L, 100 + k, 0);
        AppHost host = Pack.host();
        Pack.click(host, Pack.accountTab(host, Pack.start(host, uid)).findViewById(R.id.ll_flow_history));
        FlowHistoryActivity h = host.until(FlowHistoryActivity.class);
        ListView list = h.findViewById(R.id.lv_history_flow);

        assertEquals("记录总数(25)", Pack.text(h, R.id.tv_sum));
        assertEquals(10, list.getAdapter().getCount()); // the last 10 days
        // Row 0 is the newest record (k=1): yesterday's date and a count of 101, shown as "101M".
        assertEquals(DateUtils.formatDate(now - DAY + 3600000L, "yyyy-MM-dd") + " 101M", row(list, 0));
        // Row 9 is the tenth day back (k=10), so the first page ends at 110M.
        assertEquals("110M", row(list, 9).split(" ")[1]);

        SmartRefreshLayout more = h.findViewById(R.id.rlv_history_flow);
        more.startLoadMore();
        host.settle(3000);
        // The second page adds the next ten records, so row 19 is k=20 and shows 120M.
        assertEquals(20, list.getAdapter().getCount());
        assertEquals("120M", row(list, 19).split(" ")[1]);
        more.startLoadMore();
        host.settle(3000);
        // Only 5 of the 25 records remain after two pages, so the third page brings the count to
        // 25 rather than 30.
        assertEquals(25, list.getAdapter().getCount());
        more.startLoadMore();
        host.settle(3000);
        // A fourth load-more finds nothing further and only shows this toast.
        assertEquals("没有更多数据了", Pack.toast());
        // There is one request for the first page and one for each of the three load-mores. ">="
        // tolerates extra requests.
        assertTrue(cloud.count("GET /UUWiFiWSv2/v2/dayUsage") >= 4);
    }
}
