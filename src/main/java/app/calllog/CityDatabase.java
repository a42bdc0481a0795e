/*
 * Provides a name lookup backed by a bundled SQLite file. Construction copies the file from the
 * app's assets into the databases directory unless it is already there. Each lookup then opens
 * that file, reads city_cn from table citypy where city_en equals the given abbreviation, and
 * closes it again. Construction has to happen before lookups: when the file is absent, the lookup
 * logs an error and returns an empty string. getInstance lazily creates one shared instance under
 * a class lock.
 */
package app.calllog;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import app.log.Logger;
import app.util.AppUtils;
import app.util.CloseUtils;

public class CityDatabase implements NameResolver {

    /**
     * Holds the object getInstance hands out; it is null until the first call.
     */
    public static CityDatabase instance;

    public static CityDatabase getInstance() {
        // The class lock stops two threads from each building an instance, which would also run
        // the asset copy twice.
        synchronized (CityDatabase.class) {
            if (null == instance) {
                instance = new CityDatabase();
            }
        }
        return instance;
    }

    /**
     * The asset copy runs here and blocks on file I/O, so after a successful copy the file is in
     * place before any lookup through this object.
     */
    public CityDatabase() {
        copyDatabaseFromAssets();
    }

    /**
     * Returns true when the file already exists or was copied, and false when copying failed; an
     * existing file is never overwritten.
     */
    public final boolean copyDatabaseFromAssets() {
        boolean set = true;
        String databasePath = AppUtils.getDatabasesDir();
        File dir = new File(databasePath);
        if (!dir.exists()) {
            set = dir.mkdir();
            if (AppUtils.isLogEnabled()) {
                Logger.getInstance().debug("databases file mkdir: " + set);
            }
        }

        // Same directory and file name that getNameByAbbr checks before opening.
        File dbFile = new File(databasePath, "lys.db");
        if (dbFile.exists()) {
            if (AppUtils.isLogEnabled()) {
                Logger.getInstance().debug("databases file is exist");
            }
            return true;
        } else {
            InputStream in = null;
            FileOutputStream out = null;
            try {
                in = AppUtils.getContext().getAssets().open("lys.db");
                out = new FileOutputStream(dbFile);
                byte[] buffer = new byte[1024];
                int read = 0;
                // Copies in 1024-byte chunks until read returns -1 at end of stream.
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                out.flush();
                out.close();
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
                CloseUtils.closeQuietly(out);
                CloseUtils.closeQuietly(in);
                // Deleting the partly written file keeps the exists check above from accepting a
                // truncated database on the next run.
                dbFile.delete();
                return false;
            }
            if (AppUtils.isLogEnabled()) {
                Logger.getInstance().debug("copy databases file success");
            }
            return true;
        }
    }

    @Override
    public String getNameByAbbr(String abbr) {
        String databasePath = AppUtils.getDatabasesDir();
        File file = new File(databasePath, "lys.db");
        if (!file.exists()) {
            Logger.getInstance().error("db file is not exist, did you initialize ?");
            return "";
        }
        // Opened by name through the context on every call and closed before returning, so no
        // connection is held between lookups.
        SQLiteDatabase db = AppUtils.getContext().openOrCreateDatabase("lys.db",
                SQLiteDatabase.OPEN_READWRITE, null);
        if (null == db) {
            Logger.getInstance().error("open db file fail");
            return "";
        }
        Cursor cursor = db.query("citypy", new String[] { "city_cn" }, "city_en=?",
                new String[] { abbr }, null, null, null);
        if (null == cursor) {
            Logger.getInstance().error("query city cn name, cursor is empty");
            return "";
        }
        // No matching row: both the cursor and the database are closed before the empty result.
        if (!cursor.moveToFirst()) {
            Logger.getInstance().error("query city cn name, cursor is empty");
            cursor.close();
            db.close();
            return "";
        }
        int columnIndex = cursor.getColumnIndex("city_cn");
        String cityCn = cursor.getString(columnIndex);
        if (AppUtils.isLogEnabled()) {
            Logger.getInstance().debug("query city name, en: " + abbr + ", cn: " + cityCn);
        }
        if (null != cursor) {
            cursor.close();
        }
        if (null != db) {
            db.close();
        }
        return cityCn;
    }
}
