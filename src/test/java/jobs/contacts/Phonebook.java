package jobs.contacts;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

/**
 * The phone's own contacts and call log providers (com.android.contacts, call_log) as the tests'
 * host serves them: the rows a user's phone would hold, in the providers' column names.
 */
public final class Phonebook extends ContentProvider {
    private static SQLiteDatabase db;

    /** A fresh, empty phone book and call log, registered on the running application. */
    static void install() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE contacts(contact_id INTEGER, display_name TEXT, sort_key TEXT)");
        db.execSQL("CREATE TABLE phones(_id INTEGER PRIMARY KEY, contact_id INTEGER, data1 TEXT, data2 INTEGER, photo_id INTEGER)");
        db.execSQL("CREATE VIEW phone_view AS SELECT p._id, p.contact_id, c.display_name, p.data1, p.data2, p.photo_id"
                + " FROM phones p JOIN contacts c ON p.contact_id = c.contact_id");
        db.execSQL("CREATE TABLE calls(_id INTEGER PRIMARY KEY, name TEXT, number TEXT, type INTEGER, date INTEGER,"
                + " duration INTEGER, formatted_number TEXT, photo_id INTEGER, geocoded_location TEXT, photo_uri TEXT)");
        Robolectric.setupContentProvider(Phonebook.class, "com.android.contacts");
        Robolectric.setupContentProvider(Phonebook.class, "call_log");
    }

    /** A contact with its mobile numbers; sortKey as the phone's provider keys it (pinyin). */
    static void contact(long id, String name, String sortKey, String... numbers) {
        db.execSQL("INSERT INTO contacts VALUES(?,?,?)", new Object[] {id, name, sortKey});
        for (String n : numbers) db.execSQL("INSERT INTO phones(contact_id, data1, data2, photo_id) VALUES(?,?,2,0)", new Object[] {id, n});
    }

    /** A call: type 1 incoming, 2 outgoing, 3 missed. */
    static void call(String name, String number, int type, long date, long duration) {
        db.execSQL("INSERT INTO calls(name, number, type, date, duration, formatted_number, photo_id) VALUES(?,?,?,?,?,?,0)",
                new Object[] {name, number, type, date, duration, number});
    }

    static int contactCount() {
        return (int) android.database.DatabaseUtils.queryNumEntries(db, "contacts");
    }

    private static String table(Uri uri) {
        String path = uri.getPath();
        if (path.startsWith("/raw_contacts")) return "contacts";
        if (path.startsWith("/data/phones")) return "phone_view";
        if (path.startsWith("/calls")) return "calls";
        return "contacts";
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        return db.query(table(uri), projection, selection, args, null, null, sortOrder);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        if (uri.getPath().startsWith("/data")) {
            // a contact's data rows (its name and numbers) go: the contact leaves the list
            db.delete("phones", selection, args);
            int n = db.delete("contacts", selection, args);
            // the phone's provider tells its observers that the contacts changed
            getContext().getContentResolver().notifyChange(ContactsContract.Contacts.CONTENT_URI, null);
            return n;
        }
        return db.delete(table(uri), selection, args);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return Uri.withAppendedPath(uri, String.valueOf(db.insert(table(uri), null, values)));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update(table(uri), values, selection, args);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
