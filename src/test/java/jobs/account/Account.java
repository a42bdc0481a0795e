package jobs.account;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import app.util.DialogHelper;
import app.util.ToastUtils;
import host.AppHost;
import net.zaltatro.uuwifi.ui.setup.LoginActivity;

import org.robolectric.shadows.ShadowToast;

/** What the account tests share: the way in, waiting for a screen, and what the user sees. */
final class Account {
    private Account() {
    }

    /** A host with the app's shared toast bound to this test's main looper. */
    static AppHost host() {
        ToastUtils.toast = null;
        ToastUtils.handler = new Handler(Looper.getMainLooper());
        return new AppHost(System.out);
    }

    /** The login screen, as the account tab's login entry opens it (jobs.main.HomeAccountTest). */
    static LoginActivity login(AppHost host) {
        host.start(new Intent(AppHost.app(), LoginActivity.class));
        host.settle(3000);
        return (LoginActivity) host.top();
    }

    /** Runs the app until a screen of the class is on top (at most 30 s), then lets it settle. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T until(AppHost host, Class<T> cls) {
        long deadline = System.currentTimeMillis() + 30000;
        while (!cls.isInstance(host.top()) && System.currentTimeMillis() < deadline) host.step();
        host.settle(2000);
        assertTrue("expected " + cls.getSimpleName() + ", on " + host.top(), cls.isInstance(host.top()));
        return (T) host.top();
    }

    /** Runs the app until the shared dialog shows (at most 30 s); its message. */
    static String dialog(AppHost host) {
        DialogHelper d = DialogHelper.getInstance();
        long deadline = System.currentTimeMillis() + 30000;
        while ((d.dialog == null || !d.dialog.isShowing()) && System.currentTimeMillis() < deadline) host.step();
        assertTrue("no dialog shown", d.dialog != null && d.dialog.isShowing());
        return d.messageView.getText().toString();
    }

    /** The user taps the shared dialog's positive button. */
    static void confirm(AppHost host) {
        dialog(host);
        DialogHelper.getInstance().positiveButton.performClick();
        host.settle(1000);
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
}
