/*
 * Reads and writes single preference values through the default shared preferences, using the
 * application context from MyApplication; every write commits at once.
 */
package org.DallaTra.androidapp;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Static access to the default shared preferences of the application, the same
 * store that Investar.getPreference() returns. A missing String is "", a missing
 * boolean false and a missing long 0.
 */
public class PreferencesManager {

	private static SharedPreferences getPreference() {
		// Needs MyApplication.onCreate to have run first; otherwise the context passed here is
		// null.
		return PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext());
	}

	public static void createPreference(String key, String value) {
		// commit() writes synchronously, so the next read in any class already sees the new value.
		getPreference().edit().putString(key, value).commit();
	}

	public static String getPreferenceData(String key) {
		return getPreference().getString(key, "");
	}

	public static void createBooleanPreference(String key, boolean value) {
		getPreference().edit().putBoolean(key, value).commit();
	}

	public static boolean getBooleanPreferenceData(String key) {
		return getPreference().getBoolean(key, false);
	}

	public static void createLongPreference(String key, long value) {
		getPreference().edit().putLong(key, value).commit();
	}

	public static long getLongPreferenceData(String key) {
		return getPreference().getLong(key, 0);
	}

	public static void deletePreference(String key) {
		// Removing a key makes later reads return the defaults again, and isPreferenceAvailable
		// report false.
		getPreference().edit().remove(key).commit();
	}

	public static boolean isPreferenceAvailable(String key) {
		return getPreference().contains(key);
	}
}
