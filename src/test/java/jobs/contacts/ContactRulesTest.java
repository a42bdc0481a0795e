/*
 * Pins down the lookup rules behind the contacts, dialer and directory screens. T9 digits become a
 * regex matched against pinyin and numbers, and call-log rows are grouped by day. Corporate
 * directory updates keep the fields they leave empty, and area ids become display names. Each test
 * sets up its own data, through the Phonebook fake for system contacts and the call log, or
 * directly through the classes under test.
 */
package jobs.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;

import app.adapter.DialerAdapter;
import app.calllog.CallLogReader;
import app.calllog.CityDatabase;
import app.calllog.CountryManager;
import app.calllog.ContactManager;
import app.contact.db.ContactDatabase;
import app.model.bean.CallLog2;
import app.model.bean.ContactBean;
import app.util.PreferenceUtil;
import app.util.StringUtils;
import host.AppHost;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import net.zaltatro.uuwifi.bean.CorporateContactBean;
import net.zaltatro.uuwifi.bean.DayPackageBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** The rules the contacts, dialer and directory jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class ContactRulesTest {

    /**
     * Collects display names in list order so results can be compared as a list.
     */
    private static List<String> names(List<ContactBean> beans) {
        List<String> out = new ArrayList<>();
        for (ContactBean b : beans) out.add(b.getName());
        return out;
    }

    @Test
    public void t9DigitsMatchNamesByWholePinyinOrInitialsAndNumbersBySubstring() {
        // Each digit becomes its letter class, 9 to WXYZ and 7 to PQRS; a 1, which carries no
        // letters, makes the whole pattern empty.
        assertEquals("[WXYZ][PQRS]", StringUtils.t9ToRegex("97"));
        assertEquals("", StringUtils.t9ToRegex("197"));
        new AppHost(System.out); // a new run of the app: its phone book readers start anew
        // The readers need both permissions, granted before the phone book is filled.
        Shadows.shadowOf(AppHost.app()).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_CALL_LOG);
        Phonebook.install();
        Phonebook.contact(1, "张三", "zhang san", "13800000001");
        Phonebook.contact(2, "李四", "li si", "13900000002");
        Phonebook.call("王五", "13700000003", 1, System.currentTimeMillis(), 30);
        ContactManager contacts = ContactManager.getInstance();
        // initials ZS, the whole pinyin ZHANGSAN; a part of the pinyin is no match
        assertEquals(Arrays.asList("张三"), names(contacts.queryByNumber(StringUtils.t9ToRegex("97"))));
        // 94264726 spells Z-H-A-N-G-S-A-N, the full pinyin; 9426 spells only ZHAN and matches
        // nothing.
        assertEquals(Arrays.asList("张三"), names(contacts.queryByNumber(StringUtils.t9ToRegex("94264726"))));
        assertEquals(0, contacts.queryByNumber(StringUtils.t9ToRegex("9426")).size());
        // The digits sit inside 13900000002 but not at its start, so this query matches inside a
        // number, not only at its beginning.
        assertEquals(Arrays.asList("李四"), names(contacts.queryByPrefix("0000002")));
        // The call log is searched the same way: 370000 lies inside 13700000003.
        List<CallLog2> calls = CallLogReader.getInstance().queryByDigit("370000");
        assertEquals(1, calls.size());
        assertEquals("13700000003", calls.get(0).getNumber());
    }

    @Test
    public void callLogRowsStartADayGroupOnlyWhenTheDayChanges() {
        // Three calls: today at 20 o'clock, nine hours earlier at 11 the same day, and yesterday
        // at 20; row 0 opens a group (type 2), row 1 continues the same day (type 3), row 2 opens
        // a new day (type 2).
        long day = 24L * 3600 * 1000;
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 20);
        long evening = c.getTimeInMillis();
        List<CallLog2> items = new ArrayList<>();
        for (long date : new long[] {evening, evening - 9 * 3600 * 1000L, evening - day}) {
            CallLog2 log = new CallLog2(date, "", "13800000001");
            log.setDate(date);
            items.add(log);
        }
        DialerAdapter adapter = new DialerAdapter(items);
        assertEquals(Arrays.asList(2, 3, 2), Arrays.asList(adapter.getItemViewType(0), adapter.getItemViewType(1), adapter.getItemViewType(2)));
    }

    @Test
    public void anUpdateOverwritesOnlyTheFieldsItCarriesAndARemovalDeletes() {
        // Set to the same number the beans carry as their last field.
        PreferenceUtil.putString2("phonenum", "13900139031");
        ContactDatabase db = new ContactDatabase();
        CorporateContactBean bean = new CorporateContactBean(7, "王经理", "", "星海科技", "销售部", "经理", "M", "13511110001",
                "02011110001", "13511110001", "", 0, 0, "13900139031");
        db.insertContact(bean);
        CorporateContactBean update = new CorporateContactBean(7, "王总", "", "", "销售部", "总监", "", "", "", "", "", 0, 0, "13900139031");
        // The update leaves company and telephone empty, so those stored values stay, while the
        // name and post it does carry overwrite.
        db.updateContact(update);
        CorporateContactBean stored = db.findByPhone("13511110001").get(0);
        assertEquals("王总", stored.getName());
        assertEquals("总监", stored.getPost());
        assertEquals("星海科技", stored.getCompany());
        assertEquals("02011110001", stored.getTelephone());
        // Deleting by id 7 removes the row that was found by its mobile number.
        db.deleteContact(7);
        assertTrue(db.findByPhone("13511110001").isEmpty());
    }

    @Test
    public void packageAreasNameTheCityFromLysDbAndTheCountryFromTheCountryList() {
        DayPackageBean.RentInfosBean rent = new DayPackageBean.RentInfosBean();
        // A full area id resolves to the city's name, and a two-part id resolves to the country.
        rent.setAreaid("as.cn.gd.guangzhou");
        assertEquals("广州", rent.getShowLocation());
        rent.setAreaid("as.cn");
        assertEquals("中国", rent.getShowLocation());
        // An unknown abbreviation gives an empty string.
        assertEquals("", CityDatabase.getInstance().getNameByAbbr("atlantis"));
        // The lookup accepts the list's display form: the name followed by the dialling code in
        // brackets.
        assertEquals(86, CountryManager.getInstance().getCountryByName("中国(+86)").code);
    }
}
