package jobs.account;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import app.util.PreferenceUtil;
import host.AppHost;
import net.zaltatro.uuwifi.ui.MainActivity;
import net.zaltatro.uuwifi.ui.fragment.AccountFragment;
import net.zaltatro.uuwifi.ui.setup.LoginActivity;

import org.robolectric.shadows.ShadowToast;

import stubs.cloud.CloudServer;

/** What the account tests share: the way in, waiting for a screen, and what the user sees. */
public final class Account {
    private Account() {
    }

    /** What the host printed since the last host() (screens, "handed to the system: ..."). */
    static final ByteArrayOutputStream PRINTED = new ByteArrayOutputStream();

    /** A host whose printing is kept in PRINTED too. */
    static AppHost host() {
        PRINTED.reset();
        return new AppHost(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                System.out.write(b);
                synchronized (PRINTED) {
                    PRINTED.write(b);
                }
            }
        }, true));
    }

    static String printed() {
        synchronized (PRINTED) {
            return PRINTED.toString();
        }
    }

    /**
     * The app started with an account stored by an earlier login (phone, md5 password, country code),
     * settled on the main screen.
     */
    static MainActivity startLoggedIn(AppHost host, String uid, String md5Pwd) {
        PreferenceUtil.putInt2("is_login", 1);
        PreferenceUtil.putString2("phonenum", uid);
        PreferenceUtil.putString2("pwd", md5Pwd);
        PreferenceUtil.putString2("ccode", "86");
        host.launch();
        MainActivity main = host.until(MainActivity.class);
        host.settle(3000);
        return main;
    }

    /** The login screen, as the account tab's login entry opens it (jobs.main.HomeAccountTest). */
    static LoginActivity login(AppHost host) {
        host.start(new Intent(AppHost.app(), LoginActivity.class));
        host.settle(3000);
        return (LoginActivity) host.top();
    }

    /** The login screen reached from the app's start: the account tab's login entry (logged out). */
    static LoginActivity loginFromStart(AppHost host) {
        host.launch();
        MainActivity main = host.until(MainActivity.class);
        host.settle(2000);
        main.fourthTab.performClick();
        host.settle(2000);
        main.findViewById(net.zaltatro.shanyu.R.id.ll_unbind).performClick();
        return host.until(LoginActivity.class);
    }

    /** The main screen's account tab, settled. */
    public static AccountFragment accountTab(AppHost host, MainActivity main) {
        main.fourthTab.performClick();
        host.settle(3000);
        return (AccountFragment) main.getSupportFragmentManager().findFragmentByTag("tag_account");
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static void click(AppHost host, Activity a, int id) {
        View v = a.findViewById(id);
        assertTrue(a.getClass().getSimpleName() + ": " + a.getResources().getResourceEntryName(id) + " not shown", v.isShown());
        v.performClick();
        host.settle(1000);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The entry names of the newest log zip the cloud kept whose name holds kind (e.g. "CrashLog"), each followed by a space. */
    static String newestLogZipEntries(CloudServer cloud, String kind) throws IOException {
        Path zip;
        try (Stream<Path> files = Files.list(cloud.dir().resolve("logs"))) {
            zip = files.filter(p -> p.toString().contains(kind)).max(Comparator.comparingLong(p -> p.toFile().lastModified())).get();
        }
        String entries = "";
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry e = in.getNextEntry(); e != null; e = in.getNextEntry()) entries += e.getName() + " ";
        }
        return entries;
    }
}
