/*
 * Walks the router log screen from the device tab through a full download and an upload with a
 * note. The router stub serves the log tree and file contents, and the cloud stub receives the
 * upload. The order matters because each Phone.confirm answers whichever dialog is on top. The
 * download's success dialog must be confirmed before the note dialog opens, or the second confirm
 * would hit the wrong dialog.
 */
package jobs.device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.api.AppUtils;
import app.util.DialogHelper;
import host.AppHost;
import host.VariantRunner;
import net.zaltatro.shanyu.R;
import net.zaltatro.uuwifi.ui.device.DeviceLogActivity;
import stubs.cloud.CloudServer;
import stubs.router.RouterStub;

/** Job 8: the router's log folders and files, downloaded to the device log folder and uploaded with a note. */
@RunWith(VariantRunner.class)
public class DeviceLogTest {

    @Test
    public void downloadAllAndUploadWithANote() throws Exception {
        RouterStub router = AppHost.joinRouter();
        CloudServer cloud = CloudServer.start();
        cloud.addDevice(RouterStub.DEVICE, "");
        // The count of logs the cloud already holds is taken first, so the last assertion checks
        // for exactly one new upload rather than an absolute number.
        int kept = cloud.device(RouterStub.DEVICE).logs.size();
        AppHost host = new AppHost(System.out);
        Activity main = Phone.openDeviceTab(host);
        Phone.tap(main, R.id.ll_device_log);
        host.settle(3000);
        // The tap only starts the log screen; host.top() after the settle checks that it really
        // came to the front.
        Activity a = host.top();
        assertTrue(a instanceof DeviceLogActivity);
        ExpandableListAdapter groups = ((ExpandableListView) a.findViewById(R.id.list_view_expand)).getExpandableListAdapter();
        assertEquals(2, groups.getGroupCount());
        // Two folders hold three files between them. The two child counts are summed so the test
        // does not depend on which folder is group 0.
        assertEquals(3, groups.getChildrenCount(0) + groups.getChildrenCount(1));

        Phone.tap(a, R.id.ll_log_download);
        host.settle(3000);
        assertEquals(a.getString(R.string.dialog_device_download_success), DialogHelper.getInstance().messageView.getText().toString());
        // One downloaded file is compared byte for byte, and the other is only checked to exist in
        // the device log folder.
        assertArrayEquals("wan up\n".getBytes(), Files.readAllBytes(new File(AppUtils.getDeviceDir(), "messages-2.log").toPath()));
        assertTrue(new File(AppUtils.getDeviceDir(), "at-1.log").isFile());
        Phone.confirm(host);

        // The commit button opens a dialog with a text field. The note is typed there, and
        // confirming it starts the upload, which is given 5000 ms.
        Phone.tap(a, R.id.btn_log_commit);
        ((EditText) Phone.dialog().findViewById(R.id.et_content)).setText("wifi drops");
        Phone.confirm(host);
        host.settle(5000);
        assertEquals(a.getString(R.string.str_activity_getdevicelog_upload_success), DialogHelper.getInstance().messageView.getText().toString());
        assertEquals(kept + 1, cloud.device(RouterStub.DEVICE).logs.size());
    }
}
