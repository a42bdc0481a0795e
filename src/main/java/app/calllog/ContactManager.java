/*
 * Reads, searches and deletes contacts through the Android contacts provider, behind a lazily
 * created shared instance. The constructor registers a ContactObserver, so any provider change
 * reruns readAll, which refills the shared contacts list and signals through the ChangeListener
 * and a finish broadcast. readRecent copies that list, and reload refreshes it. getById and the
 * search methods bypass the list: they query the phone data table directly and return new beans
 * whose numbers pass through normalizePhone. Every method that queries or deletes first checks the
 * matching permission and re-fetches the resolver if it is null.
 */
package app.calllog;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;

import app.core.LogCategory;
import app.model.bean.ContactBean;
import app.monitor.TextConverter;
import app.util.AppUtils;
import app.util.ExecutorUtils;
import app.util.IntentUtils;
import app.util.Permissions;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves contacts from the system contacts provider. readAll returns the list that every later
 * readAll clears and refills in place; readRecent returns a copy of it.
 */
public class ContactManager implements ContactSource {
    /**
     * Used for every query and delete. It is set in the constructor and re-fetched from the app
     * context wherever a method finds it null.
     */
    public ContentResolver resolver;
    /**
     * readAll is the only method here that writes this list, and it holds the instance lock while
     * doing so.
     */
    public List<ContactBean> contacts = new ArrayList<>();

    /**
     * Registers for changes on the contacts URI with descendants included, so an edit to any
     * single contact also notifies. The handler is bound to the main looper, so onChange, and with
     * it readAll, runs on the main thread.
     */
    public ContactManager() {
        resolver = AppUtils.getContext().getContentResolver();

        // 注册ContentObserver
        resolver.registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true,
                new ContactObserver(new Handler(Looper.getMainLooper())));
    }

    /**
     * The single shared manager, created on the first getInstance call.
     */
    public static ContactManager instance;

    /**
     * Creation happens under the class lock, so two first callers can't each build a manager and
     * register two observers.
     */
    public static ContactManager getInstance() {
        synchronized (ContactManager.class) {
            if (instance == null) {
                instance = new ContactManager();
            }
        }
        return instance;
    }

    // reloads the contacts whenever the contacts provider changes
    public class ContactObserver extends ContentObserver {
        /**
         * The handler passed here decides which thread receives onChange.
         */
        public ContactObserver(Handler handler) {
            super(handler);
        }

        /**
         * Each provider notification runs a full readAll, so the listener gets a deleted and then
         * an inserted event, and the finish broadcast is sent again.
         */
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);
            Log.d("Contact", "ContactObserver onChange -> " + selfChange + ", Uri -> " + uri.toString());
            readAll();
        }
    }

    // query all contacts from DB---重新查询通讯录
    @Override
    public synchronized List<ContactBean> readAll() {
        // The list is emptied before the permission and cursor checks, so those early returns hand
        // back an empty list rather than the previous contacts.
        contacts.clear();
        if (!Permissions.hasContactsPermission()) {
            Log.e("Contact", "it has read contacts permission ?");
            return contacts;
        }
        // The start time goes to onDeleted and is also used for the duration in the final log.
        long time = System.currentTimeMillis();
        if (resolver == null) {
            resolver = AppUtils.getContext().getContentResolver();
        }

        // onDeleted fires before the query runs, so it is sent even when the cursor turns out null
        // and no onInserted follows.
        if (listener != null) {
            listener.onDeleted(DataType.CONTACT, time);
        }

        // Only the contact id and the primary display name are read; phone numbers are not part of
        // the beans built here.
        String[] projects = new String[]{
                ContactsContract.RawContacts.CONTACT_ID,
                ContactsContract.RawContacts.DISPLAY_NAME_PRIMARY
        };
        // Rows come from the raw contacts table ordered by the provider's sort_key column, and the
        // list keeps that order. Several raw contacts can share one CONTACT_ID, and each becomes
        // its own bean.
        Cursor cursor = resolver.query(ContactsContract.RawContacts.CONTENT_URI, projects, null, null, "sort_key");

        if (cursor == null) {
            Log.e("Contact", "queryContacts cursor null");

            return contacts;
        }
        Log.d("Contact", "queryContacts cursor size -> " + cursor.getCount());

        while (cursor.moveToNext()) {
            long id =  cursor.getLong(cursor.getColumnIndex(ContactsContract.RawContacts.CONTACT_ID));
            String text = cursor.getString(cursor.getColumnIndex(ContactsContract.RawContacts.DISPLAY_NAME_PRIMARY));

            // Raw contacts without a display name are dropped, so the list can be shorter than
            // what count reports.
            if (TextUtils.isEmpty(text)) {
                continue;
            }

            // The stored character is the first one of TextConverter's converted form of the name,
            // not of the name itself.
            char firstChar = TextConverter.getInstance().convertString(text).charAt(0);
            ContactBean contact = new ContactBean(id, text, firstChar);

            if (AppUtils.isLogEnabled()) {
                Log.d("Contact", "queryContacts -> " + contact.toString());
            }
            contacts.add(contact);
        }
        cursor.close();
        // The broadcast goes out only after a query has filled the list; the permission and
        // null-cursor returns send neither it nor onInserted.
        IntentUtils.sendBroadcast("BASE_ACTION_CONTACT_FINISH");
        long takeTime = System.currentTimeMillis();
        // onInserted gets the end time, while onDeleted got the start time.
        if (listener != null) {
            listener.onInserted(DataType.CONTACT, takeTime);
        }
        Log.i("Contact", "queryContacts size -> " + contacts.size() + ", time -> " + (takeTime - time));

        return contacts;
    }

    // just get contacts size
    @Override
    public int count() {
        // Returns -1 both without read permission and when the query yields no cursor, so the
        // value can't tell these cases apart. A result of 0 means the query ran and found no rows.
        if (!Permissions.hasContactsPermission()) {
            Log.e("Contact", "it has read contacts permission ?");
            return -1;
        }
        if (resolver == null) {
            resolver = AppUtils.getContext().getContentResolver();
        }

        // Counts every raw contact row with no projection or filter, including rows that readAll
        // skips for lacking a name.
        Cursor cursor = resolver.query(ContactsContract.RawContacts.CONTENT_URI, null, null, null, null);
        if (cursor == null) {
            Log.e("Contact", "getContactsSize cursor null");
            return -1;
        }
        int size = cursor.getCount();
        Log.d("Contact", "getContactsSize -> " + size);
        cursor.close();
        return size;
    }

    /**
     * Removes a contact by deleting its data rows first, then its raw contact rows, both matched
     * on CONTACT_ID. It returns true when either delete reports at least one row, so an id that no
     * longer exists gives false. Without write permission nothing is deleted and it returns false.
     */
    @Override
    public synchronized boolean deleteById(long id) {
        // The timer covers only the two deletes; the duration is logged only when logging is
        // enabled.
        long time = System.currentTimeMillis();

        if (!Permissions.hasWriteContactsPermission()) {
            Log.e("Contact", "it has write contacts permission ?");

            return false;
        }
        if (resolver == null) {
            resolver = AppUtils.getContext().getContentResolver();
        }

        int status1 = resolver.delete(ContactsContract.Data.CONTENT_URI, ContactsContract.Data.CONTACT_ID + " = ?", new String[]{"" + id});
        int status2 = resolver.delete(ContactsContract.RawContacts.CONTENT_URI, ContactsContract.RawContacts.CONTACT_ID + " = ?", new String[]{"" + id});

        long takeTime = System.currentTimeMillis();
        if (AppUtils.isLogEnabled()) {
            Log.d("Contact", "deleteContact time take:" + (takeTime - time));
        }
        return (status1 > 0 || status2 > 0);
    }

    // just get all contacts
    @Override
    public synchronized List<ContactBean> readRecent() {
        // No query happens here; the result is empty until a readAll has run. The copy is taken
        // under the lock, so a reload on another thread can't change it while a caller reads it.
        return new ArrayList<>(contacts);
    }

    // just reload contacts
    @Override
    public void reload() {
        // Wraps readAll in a Runnable handed to ExecutorUtils.execute. Nothing is returned, so the
        // refreshed data reaches callers through readRecent, the listener and the finish
        // broadcast.
        ExecutorUtils.execute(new Runnable() {
            @Override
            public void run() {
                readAll();
            }
        });
    }

    /**
     * Builds one full bean for a contact id from its phone rows. Every row's number is normalized
     * and kept if non-empty, while the name and photo id are taken from the last row read. It
     * returns null without permission, on a null cursor, or when no name or no number was found,
     * for example for a contact with a name but no phone rows.
     */
    @Override
    public ContactBean getById(long id) {
        if (!Permissions.hasContactsPermission()) {
            Log.e("Contact", "it has read contacts permission ?");
            return null;
        }

        if (resolver == null) {
            resolver = AppUtils.getContext().getContentResolver();
        }
        String[] projection = {
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.CommonDataKinds.Phone.PHOTO_ID,
        };
        String where = ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ? ";
        String[] whereValue = new String[]{String.valueOf(id)};

        Cursor cursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, where, whereValue, null);
        if (cursor == null) {
            Log.e("Contact", id + "queryContactById cursor null");

            return null;
        }
        Log.d("Contact", id + " queryContactById query size -> " + cursor.getCount());
        List<String> numbers = new ArrayList<>();
        String nameText = "";
        String phone;
        // The value -1 remains only when no row was read, and that case already returns null
        // below.
        long photoId = -1;

        while (cursor.moveToNext()) {
            nameText = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
            phone = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
            photoId = cursor.getLong(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_ID));
            phone = normalizePhone(phone);

            if (!TextUtils.isEmpty(phone))
                numbers.add(phone);

            if (AppUtils.isLogEnabled()) {
                Log.d("Contact", id + " queryContactById -> name:" + nameText + ", number:" + phone);
            }
        }
        cursor.close();

        // A contact needs both a name and at least one number; otherwise it is reported as not
        // found.
        if (TextUtils.isEmpty(nameText) || numbers.size() == 0) {

            return null;
        }

        char firstChar = TextConverter.getInstance().convertString(nameText).charAt(0);
        // Unlike the search results, this bean carries every number, the photo id and the
        // CONTACT_LOCAL category.
        ContactBean bean = new ContactBean(id, nameText, numbers, photoId, firstChar, LogCategory.CONTACT_LOCAL);
        if (AppUtils.isLogEnabled()) {
            Log.d("Contact", id + " queryContactById -> " + bean.toString());
        }

        return bean;
    }

    /**
     * Finds phone rows whose display name contains the text, using an SQL LIKE with the text
     * wrapped in percent signs, sorted by display name. Each matching phone row gives its own bean
     * with one number, so a contact with two numbers appears twice. Percent or underscore
     * characters in the text act as LIKE wildcards. Rows with an empty number or name are skipped.
     */
    @Override
    public List<ContactBean> queryByName(String text) {
        long time = System.currentTimeMillis();
        // include with Chinese character
        List<ContactBean> beans = new ArrayList<>();

        if (!Permissions.hasContactsPermission()) {
            Log.e("Contact", "it has read contacts permission ?");
            return beans;
        }

        if (resolver == null) {
            resolver = AppUtils.getContext().getContentResolver();
        }

        // Empty text returns no results; this is checked only after the permission test.
        if (TextUtils.isEmpty(text)) {

            return beans;
        }

        String[] projection = {
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME
        };

        String where = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " like ? ";
        String[] whereValue = new String[]{"%" + text + "%"};
        String sortOrder = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME;
        Cursor cursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, where, whereValue, sortOrder);
        if (cursor == null) {
            Log.e("Contact", "queryContactByChinese cursor null");
            return beans;
        }
        Log.d("Contact", text + " queryContactByChinese query size -> " + cursor.getCount());

        while (cursor.moveToNext()) {
            long id = cursor.getLong(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
            String phone = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
            phone = normalizePhone(phone);

            if (TextUtils.isEmpty(phone)) {
                continue;
            }
            String nameText = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
            if (TextUtils.isEmpty(nameText)) {
                continue;
            }
            List<String> numbers = new ArrayList<>();
            numbers.add(phone);
            ContactBean bean = new ContactBean(id, nameText, numbers);
            beans.add(bean);

            if (AppUtils.isLogEnabled()) {
                Log.d("Contact", text + " queryContactByChinese -> " + bean.toString());
            }
        }
        cursor.close();
        Log.d("Contact", text + " queryContactByChinese -> time:" + (System.currentTimeMillis() - time));
        return beans;
    }

    /**
     * Scans every phone row and keeps those where the upper-cased name, or TextConverter's
     * convertString or mapString form of it, matches the input through String.matches, which needs
     * the whole string to match. For example, "ZH.*" keeps a name whose upper-cased form is "ZHANG
     * WEI", while "ZH" alone keeps nothing. A malformed pattern makes matches throw
     * PatternSyntaxException.
     */
    @Override
    public List<ContactBean> queryByNumber(String numberText) {
        long time = System.currentTimeMillis();

        // the input is used as a regular expression on the name forms
        List<ContactBean> beans = new ArrayList<>();

        if (!Permissions.hasContactsPermission()) {
            Log.e("Contact", "it has read contacts permission ?");
            return beans;
        }

        if (resolver == null) {
            resolver = AppUtils.getContext().getContentResolver();
        }

        if (TextUtils.isEmpty(numberText)) {

            return beans;
        }

        String[] projection = {
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER,
        };
        String sortOrder = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME;

        // No selection is passed, so all filtering happens in Java over the full phone table.
        Cursor cursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, null, null, sortOrder);
        if (cursor == null) {
            Log.e("Contact", "queryContactByRegex cursor null");
            return beans;
        }
        Log.d("Contact", numberText + " queryContactByRegex query size -> " + cursor.getCount());

        while (cursor.moveToNext()) {
            String nameText = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
            if (TextUtils.isEmpty(nameText)) {
                continue;
            }
            String strInteger = TextConverter.getInstance().mapString(nameText);
            String conText = TextConverter.getInstance().convertString(nameText);

            // Only the raw name is upper-cased; the input pattern and the converted forms are used
            // as they are.
            String upperName = nameText.toUpperCase();
            if (AppUtils.isLogEnabled()) {
                Log.d("Contact", numberText + " queryContactByCharacter -> " + upperName + ", " + numberText + ", " + conText + ", " + strInteger);
            }
            // The id and number are read only for rows that pass the name test, and a passing row
            // with an empty number is still dropped.
            if (upperName.matches(numberText) || (!TextUtils.isEmpty(conText) && conText.matches(numberText)) || (!TextUtils.isEmpty(strInteger) && strInteger.matches(numberText))) {
                long id = cursor.getLong(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
                String phone = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                phone = normalizePhone(phone);

                if (TextUtils.isEmpty(phone)) {
                    continue;
                }
                List<String> numbers = new ArrayList<>();
                numbers.add(phone);
                ContactBean bean = new ContactBean(id, nameText, numbers);
                if (AppUtils.isLogEnabled()) {
                    Log.d("Contact", numberText + " queryContactByCharacter -> " + bean.toString());
                }
                beans.add(bean);
            }
        }
        cursor.close();
        Log.d("Contact", numberText + " queryContactByCharacter -> time:" + (System.currentTimeMillis() - time));
        return beans;
    }

    /**
     * Does the same full scan as queryByNumber, but with plain substring tests. The input is
     * upper-cased and searched with contains in the upper-cased name and in the converted and
     * mapped forms. For example, input "li" becomes "LI" and matches the name "Li Lei" through "LI
     * LEI". Each matching phone row gives one bean with a single normalized number.
     */
    @Override
    public List<ContactBean> queryByDigit(String text) {
        long time = System.currentTimeMillis();

        List<ContactBean> beans = new ArrayList<>();
        if (!Permissions.hasContactsPermission()) {
            Log.e("Contact", "it has read contacts permission ?");
            return beans;
        }

        if (resolver == null) {
            resolver = AppUtils.getContext().getContentResolver();
        }

        if (TextUtils.isEmpty(text)) {
            return beans;
        }

        String[] projection = {
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER,
        };
        String sortOrder = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME;

        Cursor cursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, null, null, sortOrder);
        if (cursor == null) {
            Log.e("Contact", "queryContactByCharacter cursor null");
            return beans;
        }
        Log.d("Contact", text + " queryContactByCharacter query size -> " + cursor.getCount());

        while (cursor.moveToNext()) {
            String nameText = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
            if (TextUtils.isEmpty(nameText)) {
                continue;
            }
            String strInteger = TextConverter.getInstance().mapString(nameText);
            String conText = TextConverter.getInstance().convertString(nameText);

            String upperName = nameText.toUpperCase();
            // The input is not treated as a pattern here; contains does a literal search.
            String regex = text.toUpperCase();
            if (AppUtils.isLogEnabled()) {
                Log.d("Contact", text + " queryContactByCharacter -> " + upperName + ", " + regex + ", " + conText + ", " + strInteger);
            }
            if (upperName.contains(regex)
                    || (!TextUtils.isEmpty(conText) && conText.contains(regex))
                    || (!TextUtils.isEmpty(strInteger) && strInteger.contains(regex))) {
                long id = cursor.getLong(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
                String phone = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                phone = normalizePhone(phone);

                if (TextUtils.isEmpty(phone)) {
                    continue;
                }
                List<String> numbers = new ArrayList<>();
                numbers.add(phone);
                ContactBean bean = new ContactBean(id, nameText, numbers);
                if (AppUtils.isLogEnabled()) {
                    Log.d("Contact", text + " queryContactByCharacter -> " + bean.toString());
                }
                beans.add(bean);
            }
        }
        cursor.close();
        Log.d("Contact", text + " queryContactByCharacter -> time:" + (System.currentTimeMillis() - time));
        return beans;
    }

    /**
     * Lets the provider filter with LIKE on either the stored number or the display name
     * containing the text anywhere, not only at the start. The comparison uses the stored number
     * before normalization, so "13800" does not find a number saved as "138-0013-8000". Rows with
     * an empty name or number are skipped, and each row gives a bean with one number.
     */
    @Override
    public List<ContactBean> queryByPrefix(String numberText) {
        long time = System.currentTimeMillis();

        // include with number digit
        List<ContactBean> beans = new ArrayList<>();
        if (!Permissions.hasContactsPermission()) {
            Log.e("Contact", "it has read contacts permission ?");
            return beans;
        }

        if (resolver == null) {
            resolver = AppUtils.getContext().getContentResolver();
        }

        if (TextUtils.isEmpty(numberText)) {
            return beans;
        }

        String[] projection = {
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER,
        };

        String where = ContactsContract.CommonDataKinds.Phone.NUMBER + " like ? or " +
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " like ? ";
        String[] whereValue = new String[]{"%" + numberText + "%", "%" + numberText + "%"};
        String sortOrder = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME;
        Cursor cursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, where, whereValue, sortOrder);
        if (cursor == null) {
            Log.e("Contact", "queryContactByDigit cursor null");
            return beans;
        }
        Log.d("Contact", numberText + " queryContactByDigit query size -> " + cursor.getCount());

        while (cursor.moveToNext()) {
            long id = cursor.getLong(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
            String nameText = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
            if (TextUtils.isEmpty(nameText)) {
                continue;
            }
            String phone = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
            phone = normalizePhone(phone);
            if (TextUtils.isEmpty(phone)) {

                continue;
            }
            List<String> numbers = new ArrayList<>();
            numbers.add(phone);
            ContactBean bean = new ContactBean(id, nameText, numbers);
            beans.add(bean);
            if (AppUtils.isLogEnabled()) {
                Log.d("Contact", numberText + " queryContactByDigit -> " + bean.toString());
            }
        }
        cursor.close();
        Log.d("Contact", numberText + " queryContactByDigit -> time:" + (System.currentTimeMillis() - time));
        return beans;
    }

    /**
     * Returns "" for a null or empty number and otherwise removes only spaces and hyphens, so "+86
     * 138-0013" becomes "+861380013" and plus signs or parentheses stay. Every caller treats the
     * "" result as a row to skip.
     */
    public final String normalizePhone(String phone) {
        if (TextUtils.isEmpty(phone)) {
            return "";
        }
        if (phone.contains(" ") || phone.contains("-")) {
            phone = phone.replace(" ", "");
            phone = phone.replace("-", "");
        }
        return phone;
    }

    /**
     * Optional listener told by readAll when the CONTACT data is dropped and refilled; when null,
     * no notifications are sent.
     */
    public ChangeListener listener;
}
