/*
 * Launches the devicelog variant, which opens directly on the router log screen. It checks the log
 * folders and downloads one file by clicking the download view of its child row. The router stub
 * gets an extra modem file first, so that folder holds two entries.
 */
package jobs.device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.api.AppUtils;
import host.AppHost;
import host.VariantRunner;
import host.VariantRunner.Variant;
import net.zaltatro.shanyu.R;
import net.zaltatro.uuwifi.bean.DeviceLogFileBean;
import net.zaltatro.uuwifi.ui.device.DeviceLogActivity;
import stubs.router.RouterStub;

/** Job 8 in the only_device_log variant: the app opens straight on the router logs; one file downloaded. */
@RunWith(VariantRunner.class)
@Variant("devicelog")
public class OnlyDeviceLogTest {

    @Test
    public void startsOnTheRouterLogsAndDownloadsOneFile() throws Exception {
        RouterStub router = AppHost.joinRouter();
        // The extra file makes the modem folder hold two files, and its bytes are the expected
        // download.
        router.putLog("modem", "at-2.log", "AT+COPS?\n".getBytes());
        AppHost host = new AppHost(System.out);
        host.launch();
        // settle returns the top activity after up to 20000 ms, enough for the start to reach the
        // log screen.
        Activity a = host.settle(20000);
        assertTrue(a instanceof DeviceLogActivity);
        ExpandableListView list = a.findViewById(R.id.list_view_expand);
        ExpandableListAdapter groups = list.getExpandableListAdapter();
        assertEquals(2, groups.getGroupCount());
        // The group order is not fixed, so the modem group's index is found by its name.
        int modem = "modem".equals(groups.getGroup(0)) ? 0 : 1;
        assertEquals(2, groups.getChildrenCount(modem));

        @SuppressWarnings("unchecked") // the adapter hands out the group's whole list as a child
        java.util.List<DeviceLogFileBean.LogFile> files = (java.util.List<DeviceLogFileBean.LogFile>) groups.getChild(modem, 0);
        // The file's position in the group list is likewise found by name.
        int file = "at-2.log".equals(files.get(0).getName()) ? 0 : 1;
        // The child row is built straight from the adapter with the list as parent, and its
        // tv_down is clicked without any scrolling.
        groups.getChildView(modem, file, false, null, list).findViewById(R.id.tv_down).performClick();
        host.settle(3000);
        assertArrayEquals("AT+COPS?\n".getBytes(), Files.readAllBytes(new File(AppUtils.getDeviceDir(), "at-2.log").toPath()));
    }
}
