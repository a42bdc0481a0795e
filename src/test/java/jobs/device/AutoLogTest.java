package jobs.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import app.api.AppUtils;
import host.AppHost;
import host.VariantRunner;
import net.zaltatro.uuwifi.service.UUWiFiJobService;
import stubs.cloud.CloudServer;
import stubs.router.RouterStub;

/** Job 9: a router asking for log collection (autolog 1) has its logs pulled, and the app's timer job uploads them. */
@RunWith(VariantRunner.class)
public class AutoLogTest {

    @Test
    public void logsPulledOnConnectAndUploadedOnTheTimer() throws Exception {
        RouterStub router = AppHost.joinRouter();
        router.setField("autolog", 1);
        CloudServer cloud = CloudServer.start();
        long uploads = count(cloud.dir().resolve("logs"));
        AppHost host = new AppHost(System.out);
        Phone.openDeviceTab(host);
        assertTrue(new File(AppUtils.getAutoDeviceDir(), "messages-1.log").isFile());
        assertTrue(new File(AppUtils.getAutoDeviceDir(), "at-1.log").isFile());
        assertEquals(uploads, count(cloud.dir().resolve("logs")));

        JobScheduler jobs = (JobScheduler) AppHost.app().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        JobInfo timer = jobs.getPendingJob(1000);
        assertEquals(UUWiFiJobService.class.getName(), timer.getService().getClassName());
        Robolectric.buildService(UUWiFiJobService.class).create().get().onStartJob(null); // the system runs the job
        host.settle(5000);
        // at least this tab's upload (device tabs of earlier tests may still be listening: LocalBroadcastManager outlives them)
        assertTrue(count(cloud.dir().resolve("logs")) > uploads);
    }

    /** Device log uploads the cloud kept (one .txt of parameters each). */
    private static long count(Path dir) throws Exception {
        if (!Files.isDirectory(dir)) return 0;
        try (Stream<Path> s = Files.list(dir)) {
            return s.filter(f -> f.toString().endsWith(".txt")).filter(f -> {
                try {
                    String text = new String(Files.readAllBytes(f));
                    return text.contains("vid=" + RouterStub.DEVICE) && text.contains("_device_log\n");
                } catch (Exception e) {
                    return false;
                }
            }).count();
        }
    }
}
