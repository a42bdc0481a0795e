/*
 * Stores and reads app settings in SharedPreferences in private mode. The primitive getters and
 * setters and putObject/getObject use the file named common_name, while putObjectToFile and
 * getObjectFromFile take the file name from the caller. Objects are saved with Java serialization
 * and encoded as Base64 text, so a stored object must be read back with the matching method and
 * the same file name. Writes use apply, which updates memory at once and saves to disk in the
 * background.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class PreferenceUtil {

    public static final String TAG = "t";

    /**
     * Returns defValue when the key is absent from common_name.
     */
    public static boolean getBoolean2(String key, boolean defValue) {
        SharedPreferences sha = AppUtils.getContext().getSharedPreferences("common_name", Context.MODE_PRIVATE);
        return sha.getBoolean(key, defValue);
    }

    public static void putBoolean2(String key, boolean value) {
        SharedPreferences sha = AppUtils.getContext().getSharedPreferences("common_name", Context.MODE_PRIVATE);
        sha.edit().putBoolean(key, value).apply();
    }

    public static void putString2(String key, String value) {
        SharedPreferences sha = AppUtils.getContext().getSharedPreferences("common_name", Context.MODE_PRIVATE);
        sha.edit().putString(key, value).apply();
    }

    public static int getInt2(String key, int defValue) {
        SharedPreferences sha = AppUtils.getContext().getSharedPreferences("common_name", Context.MODE_PRIVATE);
        return sha.getInt(key, defValue);
    }

    public static String getString2(String key, String defValue) {
        SharedPreferences sha = AppUtils.getContext().getSharedPreferences("common_name", Context.MODE_PRIVATE);
        return sha.getString(key, defValue);
    }

    /**
     * Serializes the object and stores it as Base64 text under key. If the object or anything it
     * references is not Serializable, the resulting IOException is printed and nothing is written,
     * so any earlier value for the key stays.
     */
    public static void putObject(String key, Object object) {
        SharedPreferences sha = AppUtils.getContext().getSharedPreferences("common_name", Context.MODE_PRIVATE);

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream oos;
        try {
            oos = new ObjectOutputStream(baos);
            oos.writeObject(object);
            // The DEFAULT flag inserts line breaks into the encoded text; the matching DEFAULT
            // decode in getObject accepts them.
            String objectString = new String(android.util.Base64.encode(baos.toByteArray(), android.util.Base64.DEFAULT));
            sha.edit().putString(key, objectString).apply();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void putInt2(String key, int value) {
        SharedPreferences sha = AppUtils.getContext().getSharedPreferences("common_name", Context.MODE_PRIVATE);
        sha.edit().putInt(key, value).apply();
    }

    /**
     * Uses the same storage format as putObject, but in the caller's preference file, and closes
     * both streams afterwards.
     */
    public static void putObjectToFile(String fName, String key, Object object) {

        SharedPreferences sha = AppUtils.getContext().getSharedPreferences(fName, Context.MODE_PRIVATE);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream oos = null;
        try {
            oos = new ObjectOutputStream(baos);
            oos.writeObject(object);
            String objectString = new String(android.util.Base64.encode(baos.toByteArray(), android.util.Base64.DEFAULT));
            sha.edit().putString(key, objectString).apply();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                baos.close();
                if (oos != null)
                    oos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns null when the key is absent, holds an empty string, or fails to deserialize. The
     * cast to T is unchecked, so if the stored type differs from what the caller expects, the
     * ClassCastException is thrown at the caller's assignment, not here.
     */
    public static <T> T getObject(String key) {
        SharedPreferences sha = AppUtils.getContext().getSharedPreferences("common_name", Context.MODE_PRIVATE);
        if (sha.contains(key)) {
            String objectString = sha.getString(key, null);
            if (TextUtils.isEmpty(objectString)) {
                Log.d(TAG, "preference util get object string null");
                return null;
            }

            // Malformed Base64 makes decode throw IllegalArgumentException, and this method does
            // not catch it.
            byte[] bytes = android.util.Base64.decode(objectString.getBytes(), android.util.Base64.DEFAULT);

            ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
            ObjectInputStream ois = null;
            try {
                ois = new ObjectInputStream(bais);
                // Returning inside try still runs the finally block, so the streams are closed on
                // success as well.
                return (T) ois.readObject();
            } catch (IOException | ClassNotFoundException e) {
                e.printStackTrace();
            } finally {
                try {
                    bais.close();
                    if (ois != null)
                        ois.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Reads what putObjectToFile wrote under the same fName and key, with the same null results as
     * getObject.
     */
    public static <T> T getObjectFromFile(String fName, String key) {
        SharedPreferences sha = AppUtils.getContext().getSharedPreferences(fName, Context.MODE_PRIVATE);
        if (sha.contains(key)) {
            String objectString = sha.getString(key, null);
            if (TextUtils.isEmpty(objectString)) {
                Log.d(TAG, "preference util get object string null");
                return null;
            }

            // Decodes the String directly instead of its bytes; for Base64 text both forms give
            // the same bytes.
            byte[] bytes = android.util.Base64.decode(objectString, android.util.Base64.DEFAULT);

            ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
            ObjectInputStream ois = null;
            try {
                ois = new ObjectInputStream(bais);
                return (T) ois.readObject();
            } catch (IOException | ClassNotFoundException e) {
                e.printStackTrace();
            } finally {
                try {
                    bais.close();
                    if (ois != null)
                        ois.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }
}
