package jobs.packages;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import app.util.Md5Utils;
import app.util.PreferenceUtil;
import host.AppHost;
import net.zaltatro.uuwifi.ui.MainActivity;

import org.robolectric.shadows.ShadowToast;

import stubs.cloud.CloudServer;

/** What the package tests share: a logged-in start, waiting for screens and dialogs, what the user sees. */
final class Pack {
    static final String PASSWORD = "secret88";

    private Pack() {
    }

    static AppHost host() {
        return new AppHost(System.out);
    }

    /** An account (86 + phone) with the balance (1/1000 yuan) and, if vid is given, that device bound to it. */
    static String account(String phone, int balance, String vid) {
        CloudServer cloud = CloudServer.start();
        String uid = "86" + phone;
        cloud.addAccount(uid, Md5Utils.md5(PASSWORD), balance);
        if (vid != null) cloud.addDevice(vid, "123456").owner = uid;
        return uid;
    }

    /** The app started with the account stored by an earlier login, settled on the main screen. */
    static MainActivity start(AppHost host, String uid) {
        PreferenceUtil.putInt2("is_login", 1);
        PreferenceUtil.putString2("phonenum", uid);
        PreferenceUtil.putString2("pwd", Md5Utils.md5(PASSWORD));
        PreferenceUtil.putString2("ccode", "86");
        host.launch();
        return host.until(MainActivity.class);
    }

    /** The main screen's account tab, settled. */
    static View accountTab(AppHost host, MainActivity main) {
        click(host, main.fourthTab);
        return main.getSupportFragmentManager().findFragmentByTag("tag_account").getView();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static void click(AppHost host, View v) {
        assertTrue(v + " not shown", v.isShown());
        v.performClick();
        host.settle(3000);
    }

    static void click(AppHost host, Activity a, int id) {
        click(host, a.findViewById(id));
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }
}
