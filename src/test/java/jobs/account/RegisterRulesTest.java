/*
 * Checks, one rule at a time, the register screens' own validation and how they show the server's
 * refusals. register opens RegisterActivity directly with the register type extra, skipping the
 * login screen. The tests assert on the toast or dialog text shown and on what reached the stub
 * server: no code sent, no new code issued, no account PUT.
 */
package jobs.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import host.AppHost;
import net.zaltatro.shanyu.R;
import net.zaltatro.uuwifi.ui.setup.RegisterActivity;
import net.zaltatro.uuwifi.ui.setup.SetPasswordActivity;
import net.zaltatro.uuwifi.ui.setup.VerificationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.cloud.CloudServer;

/** The rules the register job rests on: the screens' own checks and the server's refusals as the screens show them. */
@RunWith(RobolectricTestRunner.class)
public class RegisterRulesTest {
    /**
     * Opens RegisterActivity in register mode and returns it once the screen has had two seconds
     * to settle.
     */
    private static RegisterActivity register(AppHost host) {
        Intent i = new Intent(AppHost.app(), RegisterActivity.class).putExtra("register_or_forgetpwd_type", "register");
        host.start(i);
        host.settle(2000);
        return (RegisterActivity) host.top();
    }

    @Test
    public void registerScreenNeedsFullPhoneParentAndTerms() {
        AppHost host = Account.host();
        RegisterActivity r = register(host);
        // Seven digits: the +86 rule needs 11, so next stays disabled; emptying the field disables
        // it too.
        Account.type(r, R.id.et_phone, "1390013");
        assertFalse("next disabled below 11 digits for +86", r.findViewById(R.id.bt_register_next).isEnabled());
        Account.type(r, R.id.et_phone, "");
        assertFalse("next disabled with no phone", r.findViewById(R.id.bt_register_next).isEnabled());
        Account.type(r, R.id.et_phone, "13900139002");
        assertTrue(r.findViewById(R.id.bt_register_next).isEnabled());
        // With a valid phone but no parent id, the screen refuses by toast.
        Account.click(host, r, R.id.bt_register_next);
        host.settle(5000);
        assertEquals(r.getString(R.string.empty_parent_id), Account.toast());
        Account.type(r, R.id.et_parent, "1001");
        // The terms start accepted, as the other register flows pass without touching them; this
        // click turns them off, so next is refused with actvity_register_net_tip13 and no code
        // reaches the server.
        Account.click(host, r, R.id.iv_register_agreeprotocol);
        Account.click(host, r, R.id.bt_register_next);
        assertEquals(r.getString(R.string.actvity_register_net_tip13), Account.toast());
        assertEquals(null, CloudServer.lastCode("8613900139002"));
    }

    @Test
    public void wrongCodeAndEarlyResendShowTheServersReason() {
        AppHost host = Account.host();
        RegisterActivity r = register(host);
        Account.type(r, R.id.et_phone, "13900139003");
        Account.type(r, R.id.et_parent, "1001");
        Account.click(host, r, R.id.bt_register_next);
        host.confirm();
        VerificationActivity v = host.until(VerificationActivity.class);

        // Next with an empty code field is refused on the screen itself.
        Account.click(host, v, R.id.bt_verification_next);
        assertEquals(v.getString(R.string.toast_verification_etisempty), Account.toast());

        String code = CloudServer.lastCode("8613900139003");
        // Picks a code that cannot be the real one: 000000, or 111111 if the server happened to
        // send 000000.
        Account.type(v, R.id.et_verification_mes, code.equals("000000") ? "111111" : "000000");
        Account.click(host, v, R.id.bt_verification_next);
        // The server's refusal comes back as a dialog, and the user stays on the verification
        // screen.
        assertEquals(v.getString(R.string.code_message_verify_code_error), host.dialog());
        assertTrue(host.top() instanceof VerificationActivity);

        // resend waits for the countdown; the server allows a new code only a minute after the last
        assertFalse(v.findViewById(R.id.tv_verification_getmesag).isClickable());
        // Advances the main looper 121 seconds, past the resend countdown; the label then returns
        // to activity_verification_tip1 and can be tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121));
        assertEquals(v.getString(R.string.activity_verification_tip1), Account.text(v, R.id.tv_verification_getmesag));
        Account.click(host, v, R.id.tv_verification_getmesag);
        // The server still refuses a new code as too frequent, and the last code it issued is
        // unchanged.
        assertEquals(v.getString(R.string.code_message_register_frequently), host.dialog());
        assertEquals(code, CloudServer.lastCode("8613900139003"));
    }

    @Test
    public void setPasswordRefusesShortOddAndUnequalPasswords() {
        AppHost host = Account.host();
        host.start(new Intent(AppHost.app(), SetPasswordActivity.class).putExtra("EXTRA_PHONE", "13900139004")
                .putExtra("EXTRA_CCODE", 86));
        host.settle(2000);
        SetPasswordActivity s = (SetPasswordActivity) host.top();
        // Each row is password, repeat, expected toast: 5 and 21 characters fail the length rule,
        // a space and "!" fail the letters-and-digits rule, and unequal entries fail the match
        // rule.
        String[][] cases = {
                {"abc12", "abc12", s.getString(R.string.activity_setpassword_tip2)},
                {"abc123456789012345678", "abc123456789012345678", s.getString(R.string.activity_setpassword_tip2)},
                {"abc 123!", "abc 123!", s.getString(R.string.pwd_contain_letter_number)},
                {"abc12345", "abc12346", s.getString(R.string.activity_setpassword_tip4)},
        };
        for (String[] c : cases) {
            Account.type(s, R.id.et_setpassword_pwd, c[0]);
            Account.type(s, R.id.et_setpassword_pwd_again, c[1]);
            Account.click(host, s, R.id.bt_setpassword_contain);
            assertEquals(c[0] + "/" + c[1], c[2], Account.toast());
        }
        // None of the refused cases sent the account update to the server.
        assertEquals(0, CloudServer.get().count("PUT /UUWiFiWSv2/v2/account"));
    }
}
