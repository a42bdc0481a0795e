/*
 * Defines the SQLite schema for contact records and for one version value per account;
 * SQLiteOpenHelper runs onCreate the first time the database is opened.
 */
package app.contact.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 通讯录业务数据库帮助
 */
public class ContactDbHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "contact.db";
    private static final int VERSION = 1;

    public ContactDbHelper(Context context) {
        super(context, DB_NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE t_contact(rid INTEGER PRIMARY KEY AUTOINCREMENT"
                + ",id INTEGER, name TEXT, namepy TEXT, company TEXT, dept TEXT"
                + ", post TEXT, sex TEXT, mobile TEXT, telphone TEXT"
                + ", phonenum TEXT, remark TEXT, seq TEXT, deptseq TEXT, account TEXT"
                + ");");
        // account is the primary key, so t_cver holds at most one cver per account.
        db.execSQL("CREATE TABLE t_cver(account TEXT PRIMARY KEY NOT NULL, cver TEXT);");
    }

    /**
     * The body is empty, so raising VERSION leaves the tables of existing databases unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
