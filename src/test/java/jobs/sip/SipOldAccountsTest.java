/*
 * Logs in on the "old" variant, where the login screen first takes a company code, and checks that
 * the two SIP accounts it makes both register and are both dropped at logout. The company and
 * account are added to a CloudServer, and the SipPeer here authenticates with the account's
 * sipPwd. After login the test waits until SipCore holds two accounts in state 1, then reads
 * SipHelper's overall state and its maps by URI and by name. Logging out must remove the peer's
 * binding, set the overall state to -1 and empty both maps.
 */
package jobs.sip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import app.util.Md5Utils;

import host.AppHost;
import host.VariantRunner;

import java.util.Map;

import jobs.account.Account;
import lib.voip.sip.SipCore;
import net.zaltatro.shanyu.R;
import net.zaltatro.uuwifi.SipHelper;
import net.zaltatro.uuwifi.ui.MainActivity;
import net.zaltatro.uuwifi.ui.setup.LoginActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import stubs.cloud.CloudServer;
import stubs.sip.SipPeer;

/** Old-interface login registers its two SIP accounts, the state maps show each; log out unregisters them. */
@RunWith(VariantRunner.class)
@VariantRunner.Variant("old")
public class SipOldAccountsTest {
    /**
     * Already carries the 86 prefix that the other SIP tests add to the phone number.
     */
    private static final String UID = "8613900139072";
    private AppHost host;

    /**
     * Removing the accounts after each test keeps the two registrations from reaching the next
     * test's SipCore.
     */
    @After
    public void noAccount() throws Exception {
        SipCore.get().removeAccounts();
    }

    @Test
    public void bothAccountsRegisterAndLogOutUnregistersThem() throws Exception {
        CloudServer cloud = CloudServer.start();
        cloud.addCompany("6001", "星海科技");
        if (cloud.account(UID) == null) cloud.addAccount(UID, Md5Utils.md5("pass1234"), 0);
        // Unlike the new-interface login, registration here is checked against sipPwd, not the
        // login password.
        SipPeer peer = SipPeer.start(uid -> cloud.account(uid) == null ? null : cloud.account(uid).sipPwd);
        host = new AppHost(System.out);
        Activity login = host.start(new Intent(AppHost.app(), LoginActivity.class));
        ((EditText) login.findViewById(R.id.et_redirect)).setText("6001");
        // The company code is typed and given 3 s before the phone number and password are set.
        host.settle(3000);
        ((EditText) login.findViewById(R.id.et_login_phonenumber)).setText("13900139072");
        ((EditText) login.findViewById(R.id.et_login_pwd)).setText("pass1234");
        login.findViewById(R.id.bt_login_contain).performClick();
        host.until(() -> host.top() instanceof MainActivity, "main screen after login");
        // Both accounts must reach state 1; the count alone would pass while one was still
        // registering or refused.
        host.until(() -> SipCore.get().accounts.size() == 2 && SipCore.get().accounts.stream().allMatch(a -> a.state == 1), "two accounts registered");
        assertEquals(1, SipHelper.get().getSipState());
        assertTrue(peer.bindings.containsKey(UID));
        Map<String, Integer> byUri = SipHelper.get().getSipStateByUri();
        assertEquals(Integer.valueOf(1), byUri.get("sip:" + UID + "@127.0.0.1:5060"));
        // The IP is read from the first URI in the map, the host part of that address.
        assertEquals("127.0.0.1", SipHelper.get().getIpByAddressUri(byUri.keySet().iterator().next()));
        assertEquals(Integer.valueOf(1), SipHelper.get().getSipStateByName().get(UID));

        MainActivity main = (MainActivity) host.top();
        Account.accountTab(host, main).logoutText.performClick();
        host.until(() -> !peer.bindings.containsKey(UID), "unregistered at the registrar");
        // After logout the overall state is -1, the same value a refused registration gives.
        assertEquals(-1, SipHelper.get().getSipState());
        assertTrue(SipHelper.get().getSipStateByUri().isEmpty());
        assertFalse(SipHelper.get().getSipStateByName().containsKey(UID));
    }
}
