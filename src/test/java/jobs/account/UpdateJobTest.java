/*
 * Tests the update check on AboutSettingActivity against versions the stub cloud offers for this
 * build's version type. about opens the screen and waits three seconds so the check has answered
 * before its label is read. A newer offer shows tip3, and a tap downloads the package and hands it
 * to the installer. An offer that isn't newer shows tip2, and a tap only shows a toast.
 */
package jobs.account;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import host.AppHost;
import net.zaltatro.shanyu.R;
import net.zaltatro.uuwifi.ui.activity.AboutSettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.cloud.CloudServer;

/** App update (AboutSettingActivity, reached as in FeedbackJobTest): version check → download → install handed to the system. */
@RunWith(RobolectricTestRunner.class)
public class UpdateJobTest {
    private static AboutSettingActivity about(AppHost host) {
        host.start(new Intent(AppHost.app(), AboutSettingActivity.class));
        host.settle(3000);
        return (AboutSettingActivity) host.top();
    }

    @Test
    public void newerVersionIsDownloadedAndHandedToTheInstaller() throws Exception {
        byte[] apk = "APK 1.1".getBytes(StandardCharsets.UTF_8);
        // The offer carries version 1.1, release notes, the value "A", the file name and the bytes
        // the server will serve for it.
        CloudServer.start().offerVersion(app.api.AppUtils.getVersionType(), "1.1", "修复问题", "A", "app-1.1.apk", apk);
        AppHost host = Account.host();
        AboutSettingActivity a = about(host);
        assertEquals(a.getString(R.string.activity_about_setting_version_tip3), Account.text(a, R.id.tv_version_tip));

        Account.click(host, a, R.id.ll_version);
        // Waits for the host's log of the VIEW intent the app gives the system, then checks that
        // it carries the APK MIME type.
        host.until(() -> Account.printed().contains("handed to the system: Intent { act=android.intent.action.VIEW"),
                "the downloaded package handed to the installer");
        assertTrue(Account.printed(), Account.printed().contains("typ=application/vnd.android.package-archive"));
        // The file at getApkPath must hold exactly the bytes served, and the server must have seen
        // exactly one download.
        assertArrayEquals(apk, Files.readAllBytes(Paths.get(a.getApkPath())));
        assertEquals(1, CloudServer.get().count("GET /UUWiFiWSv2/files/app-1.1.apk"));
    }

    @Test
    public void aNewerMajorVersionIsOfferedThoughItsLastPartIsNotHigher() throws Exception {
        // 2.0 must count as newer although its last part is 0, so the comparison cannot rest on
        // the last part alone.
        CloudServer.start().offerVersion(app.api.AppUtils.getVersionType(), "2.0", "", "A", "app-2.0.apk", new byte[]{1});
        AboutSettingActivity a = about(Account.host());
        assertEquals(a.getString(R.string.activity_about_setting_version_tip3), Account.text(a, R.id.tv_version_tip));
    }

    @Test
    public void withNoNewerVersionTheScreenSaysItIsTheLatest() throws Exception {
        CloudServer.start().offerVersion(app.api.AppUtils.getVersionType(), "1.0", "", "A", "app-1.0.apk", new byte[]{1});
        AppHost host = Account.host();
        AboutSettingActivity a = about(host);
        assertEquals(a.getString(R.string.activity_about_setting_version_tip2), Account.text(a, R.id.tv_version_tip));
        Account.click(host, a, R.id.ll_version);
        assertEquals(a.getString(R.string.activity_about_setting_version_tip6), Account.toast());
        // With nothing newer offered, no download request is made.
        assertEquals(0, CloudServer.get().count("GET /UUWiFiWSv2/files/app-1.0.apk"));
    }
}
