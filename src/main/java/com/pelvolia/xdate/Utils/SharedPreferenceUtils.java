/*
 * Wraps named SharedPreferences files, with the file chosen by name on each call. The Context is
 * held in a static field set by the constructor, so all methods, instance and static alike, use
 * whichever Context was passed most recently. The static updatePreference overloads therefore work
 * only after some instance has been constructed. Each write opens an editor, applies one change or
 * a batch, and calls commit() synchronously.
 */
package com.pelvolia.xdate.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import java.util.Map;
import java.util.Set;

public class SharedPreferenceUtils {

    /**
     * Static but assigned in the constructor, so constructing any instance replaces the Context
     * for every user of this class.
     */
    private static Context mContext; 

    public SharedPreferenceUtils(Context context) {
        mContext = context;
    }

    public Map<String, ?> getData(String name) {
        SharedPreferences sharedPrefs = mContext.getSharedPreferences(name, Context.MODE_PRIVATE);
        Map<String, ?> pairs = sharedPrefs.getAll();
        return pairs;
    }

    public String getStringData(String name, String key) {
        SharedPreferences sharedPrefs = mContext.getSharedPreferences(name, Context.MODE_PRIVATE);
        // Returns null, not "", when the key is absent.
        String value = sharedPrefs.getString(key, null);

        return value;
    }

    public int getIntData(String name, String key) {

        SharedPreferences sharedPrefs = mContext.getSharedPreferences(name, Context.MODE_PRIVATE);
        int value = sharedPrefs.getInt(key, 0);

        return value;
    }

    /**
     * Despite its name, this returns an int; a value stored by the long overload of
     * updatePreference is read as a long and narrowed to int.
     */
    public int getLongData(String name, String key) {

        SharedPreferences sharedPrefs = mContext.getSharedPreferences(name, Context.MODE_PRIVATE);
        // Reading the raw value through getAll reveals its stored type before any typed getter is
        // called. For example, a stored 5000000000L becomes 705032704 after intValue().
        Object stored = sharedPrefs.getAll().get(key);
        int value = stored instanceof Long ? ((Long) stored).intValue() : sharedPrefs.getInt(key, 0);
		return value;
    }

    /**
     * Static, so it depends on mContext having been set by an earlier constructor call; if it was
     * never set, mContext is null and this throws NullPointerException.
     */
    public static void updatePreference(String name, String key, int value) {
        SharedPreferences pref = mContext.getSharedPreferences(name, Context.MODE_PRIVATE);
        Editor e = pref.edit();
        e.putInt(key, value);
        e.commit();
    }

    public void updatePreference(String name, String key, long value) {
        SharedPreferences pref = mContext.getSharedPreferences(name, Context.MODE_PRIVATE);
        Editor e = pref.edit();
        e.putLong(key, value);
        e.commit();
    }
    /**
     * 更新指定SharePerference到指定Key(String)
     */
    public static void updatePreference(String name, String key, String value) {
        SharedPreferences pref = mContext.getSharedPreferences(name, Context.MODE_PRIVATE);
        Editor e = pref.edit();
        e.putString(key, value);
        e.commit();
    }
    public void savePreference(String name, Map<String, ?> pairs) {

        SharedPreferences pref = mContext.getSharedPreferences(name, Context.MODE_PRIVATE);
        Editor e = pref.edit();
        // Only Integer, String, Boolean and Set values are written; values of other types, such as
        // Long or Float, are passed over.
        for (String key : pairs.keySet()) {
            Object value = pairs.get(key);
            if (value instanceof Integer)
                e.putInt(key, (Integer) value);
            else if (value instanceof String)
                e.putString(key, (String) value);
            else if (value instanceof Boolean)
                e.putBoolean(key, (Boolean) value);
            else if (value instanceof Set<?>)
                e.putStringSet(key, (Set<String>) value);
        }

        // All pairs from the map go into the file in this single commit.
        e.commit();
    }

    public void clearPreferences(String name) {
        SharedPreferences pref = mContext.getSharedPreferences(name, Context.MODE_PRIVATE);
        Editor e = pref.edit();
        // clear() removes every key in this named file once committed.
        e.clear();
        e.commit();
    }

    public void removePreference(String name, String key) {
        SharedPreferences pref = mContext.getSharedPreferences(name, Context.MODE_PRIVATE);
        Editor e = pref.edit();
        e.remove(key);
        e.commit();
    }
}
