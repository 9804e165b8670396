/*
 * Wraps one private SharedPreferences file, opened through the application context, behind a
 * static instance that newInstance replaces; getInstance returns null before the first newInstance
 * call. Reads return the given default when the key is missing. Writes use apply, so a read right
 * after them sees the new value, while the disk write happens later.
 */
package com.ralsania.wearchargingwidget.framework.managers;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Singleton over the app's SharedPreferences: int and boolean values read with a default.
 */
public class preferenceManager {

	private static preferenceManager mInstanceOfPreferenceManager = null;
	private SharedPreferences mPreferences;

	public static preferenceManager getInstance() {
		return mInstanceOfPreferenceManager;
	}

	public static preferenceManager newInstance(Context context) {
		mInstanceOfPreferenceManager = new preferenceManager(context);
		return mInstanceOfPreferenceManager;
	}

	private preferenceManager(Context context) {
		// Going through the application context keeps this long-lived singleton from holding a
		// reference to whatever context was passed in.
		mPreferences = context.getApplicationContext().getSharedPreferences(
				"wcw_preferences", Context.MODE_PRIVATE);
	}

	public int getIntPreference(String key, int defaultValue) {
		return mPreferences.getInt(key, defaultValue);
	}

	public void setIntPreference(String key, int value) {
		mPreferences.edit().putInt(key, value).apply();
	}

	public boolean getBooleanPreference(String key, boolean defaultValue) {
		return mPreferences.getBoolean(key, defaultValue);
	}

	public void setBooleanPreference(String key, boolean value) {
		mPreferences.edit().putBoolean(key, value).apply();
	}
}
