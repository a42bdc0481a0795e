/*
 * Reads the device call log through the ContentResolver and turns each row into a CallLog2 record.
 * The constructor registers a ContentObserver on the main looper, so every change under the call
 * log URI reruns readAll, which builds a fresh list and then sends the
 * "BASE_ACTION_CALLLOG_FINISH" broadcast. reloadAsync runs the same read on a worker thread.
 * queryByDigit runs a separate substring search on name and number and drops entries that
 * containsEntry reports as the same call. formatDuration turns a seconds count into a compact text
 * such as "1h2m3s".
 */
package app.calllog;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.CallLog;
import android.text.TextUtils;
import android.util.Log;

import app.core.LogKind;
import app.model.bean.CallLog2;
import app.util.AppUtils;
import app.util.ExecutorUtils;
import app.util.IntentUtils;
import app.util.Permissions;

import java.util.ArrayList;
import java.util.List;

public class CallLogReader implements CallLogSource {

    private static final String TAG = "b";

    /**
     * Fetched in the constructor; readAll and queryByDigit fetch it again if it is null.
     */
    private ContentResolver resolver;
    /**
     * readAll fills a new list on each read and returns it, so a list returned earlier does not
     * change on the next read.
     */
    private List<CallLog2> records;
    /**
     * When set, it receives a millisecond timestamp through onDeleted before each full read and
     * through onInserted after it. When it is null, both calls are skipped.
     */
    private ChangeListener timingListener;

    private static CallLogReader instance;

    public CallLogReader() {
        records = new ArrayList<>();
        resolver = AppUtils.getContext().getContentResolver();
        // Each construction registers its own observer. The true flag also reports changes on
        // child URIs. Because the Handler is bound to the main looper, onChange, and so the full
        // readAll, runs on the main thread.
        resolver.registerContentObserver(CallLog.Calls.CONTENT_URI, true, new CallLogObserver(new Handler(Looper.getMainLooper())));
    }

    /**
     * The null check and the creation both sit inside the class lock, so concurrent first calls
     * create only one instance.
     */
    public static CallLogReader getInstance() {
        synchronized (CallLogReader.class) {
            if (instance == null) {
                instance = new CallLogReader();
            }
        }
        return instance;
    }


    /**
     * @return 查询所有的通话记录，如果没有记录，长度为0的List
     */
    @Override
    public synchronized List<CallLog2> readAll() {
        // readAll is synchronized because the observer and reloadAsync call it from different
        // threads. Starting a new list means a missing permission or a null cursor returns an
        // empty list rather than stale entries.
        records = new ArrayList<>();

        // Without permission, the fresh empty list is returned and no broadcast is sent.
        if (!Permissions.hasCallLogPermission()) {
            Log.e(TAG, "it has read call log permission ?");
            return records;
        }

        long start = System.currentTimeMillis();
        Log.i(TAG, "prepare calllog start");

        if (timingListener != null) {
            timingListener.onDeleted(DataType.CALLLOG, System.currentTimeMillis());
        }

        if (resolver == null) {
            resolver = AppUtils.getContext().getContentResolver();
        }

        // The projection must list every column read in the loop below. The version checks here
        // and in the loop are paired for that reason.
        List<String> columnNames = new ArrayList<>();
        columnNames.add(CallLog.Calls._ID);
        columnNames.add(CallLog.Calls.CACHED_NAME);
        columnNames.add(CallLog.Calls.NUMBER);

        columnNames.add(CallLog.Calls.TYPE); // 0x01:来电 0x02:外拨 0x03:未接;
        columnNames.add(CallLog.Calls.DATE);
        columnNames.add(CallLog.Calls.DURATION);


        // Below Lollipop these three columns are not requested, and the loop leaves formatNumber
        // and location null and photoId at -1.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            columnNames.add(CallLog.Calls.CACHED_FORMATTED_NUMBER);
            columnNames.add(CallLog.Calls.CACHED_PHOTO_ID);
            columnNames.add(CallLog.Calls.GEOCODED_LOCATION);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            columnNames.add(CallLog.Calls.CACHED_PHOTO_URI);
        }

        String[] names = new String[columnNames.size()];
        String selection = null;
        String[] selectionArgs = null;
        String sortOrder = null;
        names = columnNames.toArray(names);
        // A null selection and sort order return every row in the provider's default order.
        Cursor cursor = resolver.query(
                CallLog.Calls.CONTENT_URI,
                names, selection, selectionArgs, sortOrder);

        // A null cursor ends the read with the empty list and sends no finish broadcast.
        if (cursor == null) {
            Log.e(TAG, "prepare calllog cursor null");
            return records;
        }

        while (cursor.moveToNext()) {
            CallLog2 calllog = new CallLog2();

            long id = cursor.getLong(cursor.getColumnIndex(CallLog.Calls._ID));
            String name = cursor.getString(cursor.getColumnIndex(CallLog.Calls.CACHED_NAME));
            String number = cursor.getString(cursor.getColumnIndex(CallLog.Calls.NUMBER));

            String formatNumber = null;
            int photoId = -1;
            String location = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                formatNumber = cursor.getString(cursor.getColumnIndex(CallLog.Calls.CACHED_FORMATTED_NUMBER));
                photoId = cursor.getInt(cursor.getColumnIndex(CallLog.Calls.CACHED_PHOTO_ID));
                location = cursor.getString(cursor.getColumnIndex(CallLog.Calls.GEOCODED_LOCATION));
            }

            String uri = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                uri = cursor.getString(cursor.getColumnIndex(CallLog.Calls.CACHED_PHOTO_URI));

            }

            int type = cursor.getInt(cursor.getColumnIndex(CallLog.Calls.TYPE)); // 0x01:来电 0x02:外拨 0x03:未接;
            long date = cursor.getLong(cursor.getColumnIndex(CallLog.Calls.DATE));
            long duration = cursor.getLong(cursor.getColumnIndex(CallLog.Calls.DURATION));

            calllog.setId(id);
            calllog.setName(name);
            calllog.setNumber(number);
            calllog.setFormatNumber(formatNumber);

            calllog.setType(type);
            calllog.setDate(date);
            calllog.setDuration(duration);

            calllog.setPhotoId(photoId);
            calllog.setPhotoUri(uri);

            calllog.setLocation(location);

            // Every record read here is tagged as a local log.
            calllog.setCallAccount(LogKind.LOG_LOCAL);
            if (AppUtils.isLogEnabled()) {
                Log.d(TAG, "prepare calllog:"+ calllog.toString());
            }

            records.add(calllog);
        }

        cursor.close();

        // The broadcast is sent only after the whole list is built. reloadAsync's caller learns of
        // the result only through this broadcast.
        IntentUtils.sendBroadcast("BASE_ACTION_CALLLOG_FINISH");

        long end = System.currentTimeMillis();
        if (timingListener != null) {
            timingListener.onInserted(DataType.CALLLOG, end);
        }
        // Logs the record count and the elapsed milliseconds since start.
        Log.i(TAG, "prepare calllog end -> calllog size:" + records.size() + ", time：" + (end - start));
        return records;
    }

    @Override
    public void reloadAsync() {
        // asynchronous read call log
        ExecutorUtils.execute(new Runnable() {
            @Override
            public void run() {
                // The result reaches callers only through the finish broadcast.
                readAll();
            }
        });
    }


    /**
     * Permission is checked first, then the digit. A null or empty digit returns an empty list
     * without querying.
     */
    @Override
      public List<CallLog2> queryByDigit(String digit) {
        long start = System.currentTimeMillis();
        List<CallLog2> result = new ArrayList<>();
        if (!Permissions.hasCallLogPermission()) {
            Log.e(TAG, "it has read call log permission ?");
            return result;
        }

        if (resolver == null) {
            resolver = AppUtils.getContext().getContentResolver();
        }

        if (TextUtils.isEmpty(digit)) {
            return result;
        }

        String[] projection = new String[]{
                CallLog.Calls._ID, CallLog.Calls.CACHED_NAME, CallLog.Calls.NUMBER
        };
        // Matches rows whose cached name or number contains the digit. For "138", both arguments
        // become "%138%", which matches the number "13800001111". The digit is a bound argument,
        // but any % or _ in it still acts as a LIKE wildcard.
        String selection = CallLog.Calls.CACHED_NAME + " like ? or " + CallLog.Calls.NUMBER + " like ?";
        String[] selectionArgs = new String[]{"%" + digit + "%", "%" + digit + "%"};

        Cursor cursor = resolver.query(
                CallLog.Calls.CONTENT_URI,
                projection, selection, selectionArgs, null);
        if (cursor == null) {
            Log.e(TAG, digit + " queryCalllogByDigit cursor null");
            // Here the method returns null, while the other early exits return an empty list, so
            // callers must handle both.
            return null;
        }
        Log.d(TAG, digit + " queryCalllogByDigit cursor size -> " + cursor.getCount());

        while (cursor.moveToNext()) {
            long id = cursor.getLong(cursor.getColumnIndex(CallLog.Calls._ID));
            String name = cursor.getString(cursor.getColumnIndex(CallLog.Calls.CACHED_NAME));
            String number = cursor.getString(cursor.getColumnIndex(CallLog.Calls.NUMBER));
            if (AppUtils.isLogEnabled()) {
                Log.d(TAG, digit + " queryCalllogByDigit -> id: " + id + " name:" + name + ", number:" + number);
            }

            CallLog2 calllog = new CallLog2(id, name, number);
            if (AppUtils.isLogEnabled()) {
                Log.d(TAG, digit + " queryCalllogByDigit -> " + calllog.toString());
            }

            // Each row is checked against all rows kept so far, so duplicates by isSameCall are
            // kept once, in first-seen order.
            if (!containsEntry(result, calllog)) {
                result.add(calllog);
            }
        }
        cursor.close();

        long end = System.currentTimeMillis();
        Log.d(TAG, digit + " queryCalllogByDigit -> time:" + (end - start) + ", size: " + result.size());
        return result;
    }

    /**
     * A linear scan that returns true on the first element whose isSameCall accepts callLog, and
     * false for an empty list.
     */
    public boolean containsEntry(List<CallLog2> callLogs, CallLog2 callLog) {
        for (CallLog2 c : callLogs) {
            if (c.isSameCall(callLog)) {
                return true;
            }
        }
        return false;
    }


    /**
     * An inner, non-static class, so each observer refers back to the reader that registered it.
     */
    public class CallLogObserver extends ContentObserver {

        public CallLogObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);
            Log.d(TAG, "ContactObserver onChange -> " + selfChange + ", Uri -> " + uri.toString());
            // Any change reloads the whole call log rather than only the changed row.
            readAll();
        }
    }


    /**
     * @param seconds 数字类型通话记录中，通话秒数
     * @return 通话时间Time，格式如 1h2m3s
     */
    public String formatDuration(long seconds) {
        // Zero and negative counts both give "0s".
        if (seconds <= 0) {
            return "0s";
        }

        StringBuilder time = new StringBuilder();
        // Each step divides by its modulus and keeps the remainder under the matching suffix: 60
        // seconds, 60 minutes, 24 hours, then all remaining days. 3723 gives 3s, then 62 → 2m,
        // then 1 → 1h, so the result is "1h2m3s".
        long[] mods = new long[]{60, 60, 24, Long.MAX_VALUE};
        String[] suffixes = new String[]{"s", "m", "h", "d"};
        int i = 0;

        while (i < mods.length && seconds > 0) {
            long curr = seconds % mods[i];
            // Zero components are left out, so 3600 gives "1h" rather than "1h0m0s". Inserting at
            // index 0 puts larger units first.
            if (curr > 0) {
                time.insert(0, curr + suffixes[i]);
            }
            seconds = seconds / mods[i];
            if (seconds < 1) {
                break;
            }
            if (++i == mods.length) {
                break;
            }
        }
        return time.toString();
    }
}
