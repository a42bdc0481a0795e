/*
 * Opens the country picker from the login screen and jumps the list with the SideBar by sending a
 * touch at the middle of the K row. It then filters by search text, picks the single result and
 * confirms. The choice comes back to LoginActivity as an OK result with country code 81. After
 * that, the login button's enable rule follows the shorter foreign number length.
 */
package jobs.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import app.model.bean.CountryBean;
import host.AppHost;
import net.zaltatro.app.view.SideBar;
import net.zaltatro.shanyu.R;
import net.zaltatro.uuwifi.ui.setup.CountriesListActivity;
import net.zaltatro.uuwifi.ui.setup.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Countries: LoginActivity → CountriesListActivity (list, letter bar, search) → the chosen code back on the login screen. */
@RunWith(RobolectricTestRunner.class)
public class CountriesJobTest {
    @Test
    public void searchedCountryReturnsItsCodeToLogin() {
        AppHost host = Account.host();
        LoginActivity login = Account.loginFromStart(host);
        Account.click(host, login, R.id.ll_country_container);
        CountriesListActivity c = host.until(CountriesListActivity.class);
        ListView list = c.findViewById(R.id.lv_activity_countrieslist_listview);
        assertTrue(list.getAdapter().getCount() > 20);

        // the letter bar: touching a letter moves the list to its section
        SideBar bar = c.findViewById(R.id.side_bar);
        int i = bar.letters.indexOf("K");
        assertTrue(bar.letters.toString(), i > 0);
        // The rows are taken as centred in the bar: half of the height left over after all rows,
        // plus half a row more than i rows, lands mid-row. For example, height 1000, itemHeight
        // 30, 26 letters and i 10 give (1000-780)/2 + 30*10.5 = 110 + 315 = 425.
        float y = (bar.getHeight() - bar.itemHeight * bar.letters.size()) / 2f + bar.itemHeight * (i + 0.5f);
        bar.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, y, 0));
        host.settle(500);
        assertEquals("K", Account.text(c, R.id.tv_char));
        // When no item is selected, the position is -1, so the first visible row is read instead.
        CountryBean first = (CountryBean) list.getAdapter().getItem(list.getSelectedItemPosition() >= 0
                ? list.getSelectedItemPosition() : list.getFirstVisiblePosition());
        assertEquals('K', first.getUpperInitial());

        // search, pick, confirm
        c.searchView.getEtSearch().setText("日本");
        host.settle(2000);
        assertEquals(1, list.getAdapter().getCount());
        // The adapter's view for row 0 is built directly and its rl_country is clicked, which
        // picks the entry without a list item click.
        list.getAdapter().getView(0, null, list).findViewById(R.id.rl_country).performClick();
        Account.click(host, c, R.id.btn_ensure);
        assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());
        assertTrue(host.top() == login);
        assertEquals(81, login.countryCode);
        assertTrue(Account.text(login, R.id.tv_country_selected).contains("日本"));
        // abroad, the login button waits for 6 digits, not 11
        Account.type(login, R.id.et_login_phonenumber, "90123");
        assertFalse(login.loginButton.isEnabled());
        Account.type(login, R.id.et_login_phonenumber, "901234");
        assertTrue(login.loginButton.isEnabled());
    }
}
