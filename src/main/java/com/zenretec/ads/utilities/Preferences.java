/*
 * Wraps one app-private SharedPreferences file together with the single Editor opened with it.
 * Reads go straight to the stored values. Puts go to that editor and build up across calls, and
 * save commits them all at once.
 */
package com.zenretec.ads.utilities;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Named SharedPreferences; put calls are kept until save().
 */
public class Preferences {

	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;

	public static Preferences open(Context context, String name) {
		// MODE_PRIVATE keeps the file to this app.
		return new Preferences(context.getSharedPreferences(name, Context.MODE_PRIVATE));
	}

	private Preferences(SharedPreferences preferences) {
		this.preferences = preferences;
		// One editor serves the object's whole life, so every put made before a save is written
		// together.
		this.editor = preferences.edit();
	}

	public String getString(String key) {
		// Gives null when the key is absent.
		return preferences.getString(key, null);
	}

	public void putString(String key, String value) {
		editor.putString(key, value);
	}

	public boolean getBoolean(String key) {
		return preferences.getBoolean(key, false);
	}

	public void putBoolean(String key, boolean value) {
		editor.putBoolean(key, value);
	}

	public long getLong(String key, long defaultValue) {
		return preferences.getLong(key, defaultValue);
	}

	public void putLong(String key, long value) {
		editor.putLong(key, value);
	}

	public float getFloat(String key, float defaultValue) {
		return preferences.getFloat(key, defaultValue);
	}

	public void putFloat(String key, float value) {
		editor.putFloat(key, value);
	}

	/**
	 * True only when every key is stored.
	 */
	public boolean contains(String... keys) {
		for (String key : keys) {
			// Only saved keys count here; values put since the last save are not yet visible.
			if (!preferences.contains(key)) {
				return false;
			}
		}
		return true;
	}

	public void save() {
		// commit writes synchronously, so the caller waits until the file is written.
		editor.commit();
	}
}
