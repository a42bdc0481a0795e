/*
 * Checks the default build's dialer tab. It seeds the phone book and call log, a cloud account, a
 * SIP peer that authenticates against that account, and one earlier SIP call, then logs in and
 * waits for SIP registration. With that in place it exercises the call log, dialling with empty
 * digits, deleting a log row, T9 matching and dialling a match.
 */
package jobs.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import app.util.Md5Utils;
import host.AppHost;

import java.util.List;

import lib.voip.sip.SipCore;
import lib.voip.sip.call.SipCall;
import net.zaltatro.shanyu.R;
import net.zaltatro.uuwifi.SipHelper;
import net.zaltatro.uuwifi.ui.MainActivity;
import net.zaltatro.uuwifi.ui.call.CallActivity;
import net.zaltatro.uuwifi.ui.fragment.DialerFragment;
import net.zaltatro.uuwifi.ui.setup.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.cloud.CloudServer;
import stubs.sip.SipPeer;

/** The dialer tab (default build): the call log, T9 matching into the match list, dial. */
@RunWith(RobolectricTestRunner.class)
public class DialerJobTest {
    /**
     * The cloud account id is this number prefixed with 86.
     */
    private static final String PHONE = "13900139011";
    private AppHost host;

    @Test
    public void typedDigitsMatchByPinyinAndNumberAndAMatchIsDialled() throws Exception {
        Phonebook.install();
        Phonebook.contact(1, "张三", "zhang san", "13800000001");
        Phonebook.contact(2, "李四", "li si", "13900000002");
        Phonebook.call("王五", "13700000003", 3, System.currentTimeMillis() - 3600000, 0);
        CloudServer cloud = CloudServer.start();
        String uid = "86" + PHONE;
        // The account is added only when absent, so a server that already holds it from an earlier
        // test is reused as is.
        if (cloud.account(uid) == null) cloud.addAccount(uid, Md5Utils.md5("secret99"), 0);
        // The SIP peer looks up passwords in the cloud and answers null for unknown users.
        SipPeer.start(u -> cloud.account(u) == null ? null : cloud.account(u).pwd);
        host = new AppHost(System.out);
        // an earlier SIP call of this phone
        SipCore.get().history.add(new SipCall(false, "9908002088886666", null, SipCall.State.END));
        host.launch();
        host.settle(60000);
        Activity login = host.start(new Intent(AppHost.app(), LoginActivity.class));
        ((EditText) login.findViewById(R.id.et_login_phonenumber)).setText(PHONE);
        ((EditText) login.findViewById(R.id.et_login_pwd)).setText("secret99");
        login.findViewById(R.id.bt_login_contain).performClick();
        host.until(() -> host.top() instanceof MainActivity, "main screen after login");
        // Dialling needs a registered SIP state, so the test waits for state 1 before touching the
        // dialer.
        host.until(() -> SipHelper.get().getSipState() == 1, "registered");
        MainActivity main = (MainActivity) host.top();
        main.firstTab.performClick();
        host.settle(3000);
        DialerFragment dialer = (DialerFragment) main.getSupportFragmentManager().findFragmentByTag("tag_dialer");
        List<String> texts = AppHost.texts(main);
        assertTrue(texts.toString(), texts.contains("今天") && texts.contains("02088886666"));
        // the dial button with no digits takes the last number of the log, without the channel prefix it dials with
        EditText digits = dialer.binding.dialpad.getDigits();
        dialer.getView().findViewById(R.id.fl_center).performClick();
        assertEquals("02088886666", digits.getText().toString());
        digits.setText("");
        host.settle(3000);
        // swiping the row open and tapping delete removes the entry
        dialer.binding.callLogListView.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ll_delete).performClick();
        host.settle(3000);
        assertTrue(AppHost.texts(main).contains("暂无通话记录"));
        assertTrue(SipHelper.get().getAllList().isEmpty());

        // On a T9 keypad 9 holds z and 7 holds s, the initials of the pinyin sort key "zhang san";
        // "li si" gives 5 and 7, so only the first contact matches.
        digits.setText("97");
        host.settle(3000);
        texts = AppHost.texts(main);
        assertTrue(texts.toString(), texts.contains("张三") && !texts.contains("李四"));
        // "1370" is a prefix of the call-log number and not of either contact's number, so the
        // match list switches to the call entry.
        digits.setText("1370");
        host.settle(3000);
        texts = AppHost.texts(main);
        assertTrue(texts.toString(), texts.contains("13700000003") && !texts.contains("张三"));
        digits.setText("97");
        host.settle(3000);
        // Tapping a match replaces the typed digits with that contact's number.
        dialer.binding.matchListView.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rl_match_item).performClick();
        assertEquals("13800000001", digits.getText().toString());
        dialer.getView().findViewById(R.id.fl_center).performClick();
        host.until(() -> host.top() instanceof CallActivity, "call screen");
        // The dialled number is the typed one with the channel prefix added, and the display name
        // comes from the matched contact.
        assertEquals("9908013800000001", host.top().getIntent().getStringExtra("extra_call_phone"));
        assertEquals("张三", host.top().getIntent().getStringExtra("extra_call_display_name"));
    }
}
