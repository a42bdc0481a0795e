/*
 * Exercises LogService directly through Robolectric's service controller. The first test binds
 * without a start and lets 60 s of main-looper time pass, so the size check runs with no log file.
 * It then runs a LogCollectorThread by hand and checks that the failed collector released the wake
 * lock. The second test starts the service with a log directory extra and lets the looper run
 * until the live log file exists. It then destroys the service and checks that the media receiver
 * is unregistered and that no later size check recreates the file.
 */
package jobs.account;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.time.Duration;

import host.AppHost;
import net.zaltatro.app.log.LogService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/** The logcat service of the manifest: bound before any start, a collector that fails, and its destroy. */
@RunWith(RobolectricTestRunner.class)
public class LogServiceTest {
    @Test
    public void withoutAStartTheSizeCheckWaitsAndAFailedCollectorLetsTheWakeLockGo() {
        LogService service = Robolectric.buildService(LogService.class).create().get();
        service.onBind(new Intent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60000)); // the size check, with no file yet

        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // run() is called on the test thread rather than started, so the collector has finished
        // before the wake-lock check.
        service.new LogCollectorThread().run(); // startLogcat meets the missing file
        assertFalse(service.wakeLock.isHeld());
    }

    @Test
    public void destroyStopsTheSizeCheckAndTheMediaReceiver() throws Exception {
        File dir = new File(AppHost.app().getFilesDir(), "logcat");
        Intent start = new Intent().putExtra("log_dir_path", dir.getPath() + File.separator);
        ServiceController<LogService> controller = Robolectric.buildService(LogService.class, start).create().startCommand(0, 1);
        LogService service = controller.get();
        File live = new File(dir, "default_log.txt");
        // Advancing the looper 31 s lets the scheduled work create default_log.txt in the given
        // directory.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(31000));
        assertTrue(live.exists());

        controller.destroy();
        assertTrue(shadowOf(AppHost.app()).getRegisteredReceivers().stream().noneMatch(w -> w.broadcastReceiver == service.mediaReceiver));
        // The file is deleted before 61 s more pass, so it could only come back from a size check
        // still scheduled after destroy.
        live.delete();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(61000));
        assertFalse("no size check after destroy", live.exists());
    }
}
