/*
 * Plants a crash log in the app's crash directory before launch, then starts the app and waits for
 * the stub to record one more upload POST. It then checks that the newest CrashLog archive lists
 * the planted file and that the crash directory is empty or gone.
 */
package jobs.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import app.util.AppUtils;
import host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.cloud.CloudServer;

/** Crash log: a crash log left by the last run is zipped and uploaded (WS upload) at the next start, then cleared. */
@RunWith(RobolectricTestRunner.class)
public class CrashLogJobTest {
    @Test
    public void crashLogOfTheLastRunIsUploadedAtStartAndCleared() throws Exception {
        CloudServer cloud = CloudServer.start();
        File crashDir = new File(AppUtils.getCrashPath());
        crashDir.mkdirs();
        Files.write(new File(crashDir, "crash-1.log").toPath(), "java.lang.IllegalStateException: boom".getBytes(StandardCharsets.UTF_8));
        // The upload count is taken before launch, so exactly one new upload can be asserted.
        int uploads = cloud.count("POST /UUWiFiWSv2/upload");

        AppHost host = Account.host();
        host.launch();
        host.until(() -> cloud.count("POST /UUWiFiWSv2/upload") != uploads, "the crash log uploaded");
        host.settle(2000);
        assertEquals(uploads + 1, cloud.count("POST /UUWiFiWSv2/upload"));

        String entries = Account.newestLogZipEntries(cloud, "CrashLog");
        assertTrue(entries, entries.contains("crash-1.log"));
        String[] left = crashDir.list();
        // list() returns null when the directory no longer exists, so either an absent or an empty
        // directory passes.
        assertTrue("crash dir cleared", left == null || left.length == 0);
    }
}
