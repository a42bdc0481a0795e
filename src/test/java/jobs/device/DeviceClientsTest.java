/*
 * Checks the router-clients screen against the router stub. It moves a connected client into the
 * black list, tries to add it again, removes it, and then switches the router to white-list mode.
 * Each step is verified both in the router stub's state and in the expandable list's groups.
 */
package jobs.device;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;

import host.AppHost;
import host.VariantRunner;
import net.zaltatro.shanyu.R;
import net.zaltatro.uuwifi.ui.device.DeviceClientsActivity;
import stubs.router.RouterStub;

/** Job 6: the connected, black and white lists from the router's goform pages; add, remove, list mode. */
@RunWith(VariantRunner.class)
public class DeviceClientsTest {

    @Test
    public void blockAClientUnblockItAndSwitchToTheWhiteList() throws Exception {
        RouterStub router = AppHost.joinRouter();
        AppHost host = new AppHost(System.out);
        Activity a = Phone.screen(host, DeviceClientsActivity.class);
        ExpandableListView list = a.findViewById(R.id.elv_clients);
        ExpandableListAdapter groups = list.getExpandableListAdapter();
        // Group 0 is the stub's two connected clients; group 1, the black list, starts empty.
        assertEquals(2, groups.getChildrenCount(0));
        assertEquals(0, groups.getChildrenCount(1));

        // Child 1 of group 0 is the second connected client.
        row(groups, list, 0, 1).findViewById(R.id.tv_black).performClick(); // laptop-b → black list
        host.settle(3000);
        assertEquals("laptop-b", router.blackList().get("AA:BB:CC:00:00:02"));
        assertEquals(1, groups.getChildrenCount(1));
        assertEquals("laptop-b", ((TextView) row(groups, list, 1, 0).findViewById(R.id.tv_name)).getText().toString());

        // The client is already listed, so the router refuses and the app shows the matching
        // toast.
        row(groups, list, 0, 1).findViewById(R.id.tv_black).performClick(); // again: the router refuses
        host.settle(3000);
        assertEquals(a.getString(R.string.device_wifi_client_device_already_in_list), Phone.toast());

        // The same button on a black-list row removes the client from the list.
        row(groups, list, 1, 0).findViewById(R.id.tv_black).performClick(); // out of the black list
        host.settle(3000);
        assertEquals(0, router.blackList().size());
        assertEquals(0, groups.getChildrenCount(1));

        Phone.tap(a, R.id.tv_mode_white);
        // Switching mode asks for confirmation first; the router reports white-list mode as "vip".
        Phone.confirm(host);
        host.settle(2000);
        assertEquals("vip", router.workMode());
        assertEquals(a.getString(R.string.device_wifi_client_change_mode_success), Phone.toast());
    }

    /**
     * Builds a child view straight from the adapter with no recycled view, so it works whether or
     * not the group is expanded.
     */
    private static View row(ExpandableListAdapter groups, ExpandableListView list, int group, int child) {
        return groups.getChildView(group, child, false, null, list);
    }
}
