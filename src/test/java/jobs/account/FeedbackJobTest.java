/*
 * Reaches ProblemreturnActivity through the account tab and the about screen, and checks that
 * blank text is refused. Before sending real text, it writes a log file and a stale zip at the
 * app-log zip path. It then finds the feedback file the stub saved for this account and waits for
 * the log upload. The uploaded AppLog archive must hold the new log but not the stale entry, so
 * the archive is rebuilt rather than added to. Confirming the success dialog returns to the about
 * screen.
 */
package jobs.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.api.LogType;
import app.util.AppUtils;
import app.util.Md5Utils;
import host.AppHost;
import net.zaltatro.shanyu.R;
import net.zaltatro.uuwifi.ui.MainActivity;
import net.zaltatro.uuwifi.ui.activity.AboutSettingActivity;
import net.zaltatro.uuwifi.ui.activity.ProblemreturnActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.cloud.CloudServer;

/** Feedback: account tab → about → ProblemreturnActivity → v2/feedback → success shown; an empty text is refused. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackJobTest {
    @Test
    public void feedbackReachesTheServerAndTheScreenSaysSo() throws Exception {
        CloudServer cloud = CloudServer.start();
        cloud.addAccount("8613900139050", Md5Utils.md5("pass1234"), 0);
        AppHost host = Account.host();
        MainActivity main = Account.startLoggedIn(host, "8613900139050", Md5Utils.md5("pass1234"));
        main.fourthTab.performClick();
        host.settle(2000);
        main.findViewById(R.id.ll_help1).performClick();
        AboutSettingActivity about = host.until(AboutSettingActivity.class);
        Account.click(host, about, R.id.tv_feedback);
        ProblemreturnActivity fb = host.until(ProblemreturnActivity.class);

        // Three spaces count as empty, so the text is trimmed before the check.
        Account.type(fb, R.id.et_activity_problem_content, "   ");
        Account.click(host, fb, R.id.bt_activity_problem_contain);
        assertEquals(fb.getString(R.string.feedback_empty), Account.toast());

        // the log folder is zipped over an earlier archive of this minute and sent with the text
        File named = new File(AppUtils.getLogPath(), "通话日志.txt");
        named.getParentFile().mkdirs();
        Files.write(named.toPath(), "call dropped".getBytes(StandardCharsets.UTF_8));
        File earlier = new File(app.api.AppUtils.getLogZipPath(LogType.LoG_APP));
        earlier.getParentFile().mkdirs();
        // The stale archive holds one empty entry, earlier.txt, which must not show up in the
        // upload.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(earlier))) {
            out.putNextEntry(new ZipEntry("earlier.txt"));
            out.closeEntry();
        }
        // The upload count is read before sending, so the wait below ends only on the upload this
        // feedback causes.
        int uploads = cloud.count("POST /UUWiFiWSv2/upload");

        Account.type(fb, R.id.et_activity_problem_content, "通话断线");
        Account.click(host, fb, R.id.bt_activity_problem_contain);
        assertEquals(fb.getString(R.string.feedback_success), host.dialog());
        String kept = "";
        // The stub writes each feedback as a file under its feedback directory. The file that
        // mentions this account's number is kept, and its text must hold "_feedback_" followed by
        // the typed message.
        try (Stream<Path> files = Files.list(cloud.dir().resolve("feedback"))) {
            for (Path p : (Iterable<Path>) files::iterator) {
                String t = new String(Files.readAllBytes(p), StandardCharsets.UTF_8);
                if (t.contains("8613900139050")) kept = t;
            }
        }
        assertTrue(kept, kept.contains("_feedback_通话断线"));
        // The log upload can finish after the success dialog appears, so the test waits for it
        // before reading the archive.
        host.until(() -> cloud.count("POST /UUWiFiWSv2/upload") != uploads, "the log uploaded");
        String entries = Account.newestLogZipEntries(cloud, "AppLog");
        assertTrue(entries, entries.contains("通话日志.txt") && !entries.contains("earlier.txt"));
        // Confirming the success dialog also closes the feedback screen, leaving the about screen
        // on top.
        host.confirm();
        assertTrue(host.top() instanceof AboutSettingActivity);
    }
}
