/*
 * Reads and writes values in one SharedPreferences file, named after the app's package and opened
 * in private mode through MyApplication.getContext(). Strings, ints and booleans are stored
 * directly. Lists are stored as Gson JSON strings and read back either as GridViewInfo lists or as
 * LinkedLists of strings. Every write ends with commit(), which writes synchronously, so a get
 * right after a put sees the new value. When a key is absent, the getters fall back to "", 0,
 * false or an empty list.
 */
package com.pelvolia.xdate.Utils;

import android.app.Activity;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelvolia.xdate.Entity.GridViewInfo;
import com.pelvolia.xdate.MyApplication;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class PreferenceUtil {

	//update SharePerference data
	public static void putSharedPreference(String key, Object value) {
		SharedPreferences appPrefs = MyApplication.getContext().getSharedPreferences(
			MyApplication.getContext().getPackageName(), Activity.MODE_PRIVATE);
		SharedPreferences.Editor peEditor = appPrefs.edit();
		// The value must be a String or null; any other type throws ClassCastException at this
		// cast.
		peEditor.putString(key, (String) value);
		peEditor.commit();
	}

	public static void putIntPreference(String key, Object value) {
		SharedPreferences appPrefs = MyApplication.getContext().getSharedPreferences
			(MyApplication.getContext().getPackageName(), Activity.MODE_PRIVATE);
		SharedPreferences.Editor peEditor = appPrefs.edit();
		// The value must be an Integer: a null makes unboxing throw NullPointerException, and any
		// other type throws ClassCastException.
		peEditor.putInt(key, (Integer)value);
		peEditor.commit();
	}

	public static void putPreference( String key, boolean value ) {
		SharedPreferences appPrefs = MyApplication.getContext().getSharedPreferences
				(MyApplication.getContext().getPackageName(), Activity.MODE_PRIVATE);
		SharedPreferences.Editor peEditor = appPrefs.edit();
		peEditor.putBoolean(key, value);
		peEditor.commit();
	}

	//get data from SharePerference
	public static String getSharedPreference(String key) {
		SharedPreferences appPrefs = MyApplication.getContext().getSharedPreferences(
			MyApplication.getContext().getPackageName(), Activity.MODE_PRIVATE);
		String value = appPrefs.getString(key, "");

		return value;
	}

	public static int getIntPreference(String key) {
		SharedPreferences appPrefs = MyApplication.getContext().getSharedPreferences
			(MyApplication.getContext().getPackageName(), Activity.MODE_PRIVATE);
		int value = appPrefs.getInt(key, 0);
		return value;
    }

	public static boolean getPreference( String key ) {
		SharedPreferences appPrefs = MyApplication.getContext().getSharedPreferences
				(MyApplication.getContext().getPackageName(), Activity.MODE_PRIVATE);
		boolean value = appPrefs.getBoolean( key, false );
		return value;
	}

	//update SharePerference data
	public static void putListSharedPreference(String key, Object value) {
		SharedPreferences appPrefs = MyApplication.getContext().getSharedPreferences(
			MyApplication.getContext().getPackageName(), Activity.MODE_PRIVATE);
		SharedPreferences.Editor peEditor = appPrefs.edit();
		Gson gsonObj = new Gson();
		// Gson serialises whatever object is passed, so a key written here must be read back with
		// a getter expecting the same shape, e.g. a GridViewInfo list read by
		// getListSharedPreference.
		peEditor.putString(key, gsonObj.toJson(value));
		peEditor.commit();
	}

	//get data from SharePerference
    public static List<GridViewInfo> getListSharedPreference(String key) {
        SharedPreferences appPrefs = MyApplication.getContext().getSharedPreferences(
                MyApplication.getContext().getPackageName(), Activity.MODE_PRIVATE);
        String value = appPrefs.getString(key, "");

		List<GridViewInfo> mlist = new ArrayList<>();
		// An empty stored string, including the default for a missing key, skips parsing and
		// returns the new empty ArrayList.
		if(!value.equals("")) {
			Gson gsonObj = new Gson();
			Type type = new TypeToken<List<GridViewInfo>>() {
			}.getType();
			// The anonymous TypeToken subclass keeps the generic element type, so Gson builds
			// GridViewInfo objects rather than generic maps; JSON of a different shape makes Gson
			// throw.
			mlist = gsonObj.fromJson(value, type);
		}

        return mlist;
    }

	public static LinkedList<String> getPhotoList(String key) {
		SharedPreferences appPrefs = MyApplication.getContext().getSharedPreferences(
				MyApplication.getContext().getPackageName(), Activity.MODE_PRIVATE);
		String value = appPrefs.getString(key, "");

		LinkedList<String> mlist = new LinkedList<String>();
		if(!value.equals("")) {
			Gson gsonObj = new Gson();
			// Same pattern as the list getter above, but the result is a LinkedList of strings.
			Type type = new TypeToken<LinkedList<String>>() {
			}.getType();
			mlist = gsonObj.fromJson(value, type);
		}

		return mlist;
	}

}
