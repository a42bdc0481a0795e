/*
 * Runs the contacts tab of the default build against four phone-book entries installed before the
 * app starts. start launches the app, requires MainActivity after settling, opens the second tab
 * and keeps its ContactFragment. The tests then act through the fragment's binding and read the
 * text on screen. The detail test also drives the SIP layer's call history, to check that the
 * contact's call log page reloads when a call ends. No test logs in.
 */
package jobs.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ListView;

import lib.voip.sip.SipCore;
import lib.voip.sip.call.SipCall;
import net.zaltatro.uuwifi.SipHelper;

import host.AppHost;

import java.util.List;

import net.zaltatro.shanyu.R;
import net.zaltatro.uuwifi.ui.MainActivity;
import net.zaltatro.uuwifi.ui.contact.ContactDetailActivity;
import net.zaltatro.uuwifi.ui.fragment.ContactFragment;
import net.zaltatro.uuwifi.ui.setup.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** The contacts tab (default build): the phone's contacts by initial, search, detail, delete. */
@RunWith(RobolectricTestRunner.class)
public class ContactsJobTest {
    private AppHost host;
    private MainActivity main;
    private ContactFragment contacts;

    @Before
    public void start() {
        // The phone book is filled before launch, so the tab's first load already sees these
        // entries; two of the numbers carry spaces or dashes.
        Phonebook.install();
        Phonebook.contact(1, "张三", "zhang san", "138 0000 0001");
        Phonebook.contact(2, "李四", "li si", "13900000002");
        Phonebook.contact(3, "安娜", "an na", "137-0000-0003");
        Phonebook.contact(4, "刘备", "liu bei", "13600000004");
        host = new AppHost(System.out);
        host.launch();
        // Settles the launch for up to 60 seconds and requires MainActivity on top afterward.
        Activity top = host.settle(60000);
        assertTrue("main screen, not " + top, top instanceof MainActivity);
        main = (MainActivity) top;
        main.secondTab.performClick();
        host.settle(3000);
        // The fragment is looked up by its tag only after the tab switch has settled.
        contacts = (ContactFragment) main.getSupportFragmentManager().findFragmentByTag("tag_contact");
    }

    private List<String> shown() {
        return AppHost.texts(main);
    }

    @Test
    public void listIsGroupedByInitialAndARowOpensTheDetail() {
        String texts = String.join(",", shown());
        // Rows are ordered by pinyin: a header letter, then each row's first character and name,
        // with li before liu under L.
        assertTrue(texts, texts.contains("A,安,安娜,L,李,李四,刘,刘备,Z,张,张三"));
        RecyclerView list = contacts.binding.recyclerView;
        // Position 3 is 张三, after 安娜, 李四 and 刘备.
        list.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.ll_item).performClick();
        host.settle(3000);
        assertTrue(host.top() instanceof ContactDetailActivity);
        List<String> detail = AppHost.texts(host.top());
        // The detail shows the number without the spaces it was stored with.
        assertTrue(detail.toString(), detail.contains("张三") && detail.contains("13800000001"));
        host.top().finish();
        host.settle(2000);
        // logged out, the call icon asks for the login first
        list.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.iv_dialer).performClick();
        host.settle(3000);
        // With no login in this run, the call icon opens LoginActivity instead of dialling.
        assertTrue(String.valueOf(host.top()), host.top() instanceof LoginActivity);
    }

    @Test
    public void searchByNumberOrNameAndDeleteARow() {
        EditText search = contacts.binding.searchView.getEtSearch();
        // 1390 matches only 李四's number; 刘 then matches by name.
        search.setText("1390");
        host.settle(3000);
        assertTrue(shown().toString(), shown().contains("李四") && !shown().contains("张三"));
        search.setText("刘");
        host.settle(3000);
        assertTrue(shown().toString(), shown().contains("刘备") && !shown().contains("李四"));
        // Clearing the search restores the full list before the delete.
        search.setText("");
        host.settle(3000);
        // the app asks only to read contacts: deleting needs the user to allow writing in the settings
        Shadows.shadowOf(AppHost.app()).grantPermissions(Manifest.permission.WRITE_CONTACTS);
        // Row 0 is 安娜; after the delete, three contacts remain in the phone book and the list no
        // longer shows her.
        contacts.binding.recyclerView.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ll_delete).performClick();
        host.settle(3000);
        assertEquals(3, Phonebook.contactCount());
        assertTrue(shown().toString(), !shown().contains("安娜") && shown().contains("张三"));
    }

    @Test
    public void detailCallLogPageShowsTheContactsCallsAndRefreshes() {
        // The SIP history starts empty and is synced once, so the page opens with no calls.
        SipCore.get().history.clear();
        SipHelper.get().getCallLogSync();
        contacts.binding.recyclerView.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.ll_item).performClick();
        host.settle(3000);
        ContactDetailActivity detail = (ContactDetailActivity) host.top();
        detail.findViewById(R.id.tv_calllog).performClick();
        host.settle(3000);
        ViewPager pager = detail.findViewById(R.id.vp_contact_detail);
        // tv_calllog switches the pager to its second page, index 1.
        assertEquals(1, pager.getCurrentItem());
        // a call with this contact ends: the SIP layer reloads its log and says so
        SipCore.get().history.add(new SipCall(false, "9908013800000001", "张三", SipCall.State.END));
        SipCore.get().history.add(new SipCall(false, "9908013900000002", "李四", SipCall.State.END));
        SipHelper.get().getCallLogAsync();
        host.settle(3000);
        ListView calls = detail.findViewById(R.id.lst_calllog);
        // After the async reload, the page lists only the call with 张三.
        assertEquals(1, calls.getAdapter().getCount());
        detail.findViewById(R.id.tv_info).performClick();
        host.settle(1000);
        // tv_info returns the pager to its first page.
        assertEquals(0, pager.getCurrentItem());
    }
}
