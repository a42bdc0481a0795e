/*
 * Drives the corporate-directory build end to end against the stubbed cloud server. `login` seeds
 * a company and an account, signs in through the login screen and returns the main screen; it also
 * sets the shared `host` field, which `pullDown` and the tests need. The first test walks from the
 * directory to a department, a person's details and a dial. It then changes the cloud data, pulls
 * to refresh, checks that the local contact database keeps accounts apart, and logs out. The
 * second test checks that the toggle shows one of its two fragments at a time.
 */
package jobs.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import app.contact.db.ContactDatabase;
import app.fragment.contact.ContactDetailActivity2;
import app.fragment.contact.DeptContactActivity;
import app.util.Md5Utils;
import host.AppHost;
import host.VariantRunner;

import java.util.List;

import net.zaltatro.shanyu.R;
import net.zaltatro.uuwifi.bean.CorporateContactBean;
import net.zaltatro.uuwifi.ui.MainActivity;
import net.zaltatro.uuwifi.ui.call.CallActivity;
import net.zaltatro.uuwifi.ui.fragment.ContactCorporateFragment;
import net.zaltatro.uuwifi.ui.fragment.ContactToggleFragment;
import net.zaltatro.uuwifi.ui.fragment.MyFragment;
import net.zaltatro.uuwifi.ui.setup.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

import stubs.cloud.CloudServer;

/** Variant 3: the corporate directory synced from the cloud, its departments, people and details. */
@RunWith(VariantRunner.class)
@VariantRunner.Variant("main3")
public class CorporateJobTest {
    /**
     * Null until `login` runs; `pullDown` settles through it, so `pullDown` must not run before
     * `login`.
     */
    private AppHost host;

    private MainActivity login(String phone) {
        CloudServer cloud = CloudServer.get();
        cloud.addCompany("6001", "星海科技");
        cloud.addAccount("86" + phone, Md5Utils.md5("secret77"), 0);
        host = new AppHost(System.out);
        host.launch();
        // Gives application start-up up to 60 seconds before the login screen is opened.
        host.settle(60000);
        Activity login = host.start(new Intent(AppHost.app(), LoginActivity.class));
        host.settle(5000);
        // The redirect field is filled only when it is visible, so the helper works whether or not
        // the login screen asks for a company code.
        if (login.findViewById(R.id.et_redirect).isShown()) {
            ((EditText) login.findViewById(R.id.et_redirect)).setText("6001");
            host.settle(3000);
        }
        ((EditText) login.findViewById(R.id.et_login_phonenumber)).setText(phone);
        ((EditText) login.findViewById(R.id.et_login_pwd)).setText("secret77");
        login.findViewById(R.id.bt_login_contain).performClick();
        long deadline = System.currentTimeMillis() + 30000;
        while (!(host.top() instanceof MainActivity) && System.currentTimeMillis() < deadline) host.step();
        host.settle(5000);
        return (MainActivity) host.top();
    }

    /**
     * Builds a fresh row view from the adapter and passes `pos` as both position and id, so the
     * row need not be laid out or on screen.
     */
    private static void tapRow(ListView list, int pos) {
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
    }

    /**
     * Synthesises a downward drag: down at y 20, then moves from y 60 to 900 in steps of 40 (22
     * moves) with event times offset by y ms, and up at 1000 ms; the final settle leaves time for
     * the refresh.
     */
    private void pullDown(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
        for (int y = 60; y <= 900; y += 40) v.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 100, 900, 0));
        host.settle(5000);
    }

    @Test
    public void syncedDirectoryShowsDepartmentsPeopleAndDetailsAndPullRefreshesIt() {
        CloudServer cloud = CloudServer.start();
        cloud.putContact(101, "王经理", "星海科技", "销售部", "经理", "13511110001", "02011110001");
        cloud.putContact(102, "赵工", "星海科技", "研发部", "工程师", "13511110002", "");
        cloud.putContact(103, "钱会计", "星海科技", "财务部", "会计", "13511110003", "");
        MainActivity main = login("13900139021");
        main.secondTab.performClick();
        host.settle(3000);
        ContactToggleFragment toggle = (ContactToggleFragment) main.getSupportFragmentManager().findFragmentByTag("tag_contact");
        ContactCorporateFragment corporate = toggle.corporateFragment;
        List<String> texts = AppHost.texts(main);
        assertTrue(texts.toString(), texts.contains("销售部") && texts.contains("研发部") && texts.contains("财务部"));

        // Looks up the sales department's position in the fragment's backing list; `get()` throws
        // if that department was not synced.
        int sales = corporate.corporateList.indexOf(corporate.corporateList.stream().filter(b -> "销售部".equals(b.getDept())).findFirst().get());
        tapRow(corporate.corporateListView, sales);
        host.settle(3000);
        DeptContactActivity dept = (DeptContactActivity) host.top();
        assertTrue(AppHost.texts(dept).toString(), AppHost.texts(dept).contains("王经理"));
        tapRow(dept.contactList, 0);
        host.settle(3000);
        ContactDetailActivity2 detail = (ContactDetailActivity2) host.top();
        texts = AppHost.texts(detail);
        assertTrue(texts.toString(), texts.contains("星海科技") && texts.contains("经理") && texts.contains("13511110001")
                && texts.contains("02011110001"));
        detail.phoneList.getAdapter().getView(0, null, detail.phoneList).findViewById(R.id.dial_outcall).performClick();
        host.settle(2000);
        assertTrue(host.top() instanceof CallActivity);
        assertTrue(host.top().getIntent().getStringExtra("extra_call_phone").endsWith("13511110001"));
        // All three screens are closed so that `AppHost.texts(main)` after the pull reads the
        // directory alone.
        host.top().finish();
        detail.finish();
        dept.finish();
        host.settle(3000);

        // the directory changes on the cloud: a pull fetches the new version
        cloud.removeContact(103);
        cloud.putContact(101, "王总", "星海科技", "销售部", "总监", "13511110001", "");
        pullDown(corporate.refreshLayout);
        texts = AppHost.texts(main);
        assertFalse(texts.toString(), texts.contains("财务部"));
        assertEquals("王总", new ContactDatabase().findByPhone("13511110001").get(0).getName());

        // another account's directory on this phone stays out of this account's search
        ContactDatabase other = new ContactDatabase();
        other.account = "8613900139099";
        CorporateContactBean stranger = new CorporateContactBean("销售部", 0);
        stranger.setId(201);
        stranger.setName("孙助理");
        stranger.setMobile("13511110009");
        other.insertContact(stranger);
        // The keyword is a prefix shared by both mobiles, so only account scoping keeps the other
        // account's contact out of the results.
        List<CorporateContactBean> found = new ContactDatabase().searchByKeyword("1351111");
        assertTrue(found.stream().anyMatch(b -> "王总".equals(b.getName())));
        assertTrue(found.stream().noneMatch(b -> "孙助理".equals(b.getName())));

        // logging out clears the directory
        main.fourthTab.performClick();
        host.settle(3000);
        ((MyFragment) main.getSupportFragmentManager().findFragmentByTag("tag_my")).logoutText.performClick();
        host.settle(5000);
        assertTrue(new ContactDatabase().getAllContacts().isEmpty());
    }

    @Test
    public void toggleSwitchesBetweenTheDirectoryAndThePhonesContacts() {
        // Installs the phone's own contacts provider; its one contact is what the phone-contacts
        // fragment must show after the toggle.
        Phonebook.install();
        Phonebook.contact(1, "张三", "zhang san", "13800000001");
        MainActivity main = login("13900139022");
        main.secondTab.performClick();
        host.settle(3000);
        ContactToggleFragment toggle = (ContactToggleFragment) main.getSupportFragmentManager().findFragmentByTag("tag_contact");
        // After login the corporate fragment is the one shown first.
        assertTrue(toggle.contactFragment.isHidden() && !toggle.corporateFragment.isHidden());
        toggle.rightToggle.performClick();
        host.settle(3000);
        assertTrue(toggle.corporateFragment.isHidden() && !toggle.contactFragment.isHidden());
        assertTrue(AppHost.texts(main).contains("张三"));
        toggle.leftToggle.performClick();
        host.settle(3000);
        assertTrue(toggle.contactFragment.isHidden() && !toggle.corporateFragment.isHidden());
    }
}
