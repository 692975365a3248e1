/*
 * Wraps one private preferences file named "candypro" with int and long getters that read 0 for a
 * missing key and setters that write through apply.
 */
package com.velrelor.candypro.commons;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored settings; an unset number reads 0.
 */
public class SharedPreManager {
    public static final String USER_KEY = "USER_KEY";
    private final SharedPreferences mPreferences;

    public SharedPreManager(Context context) {
        mPreferences = context.getSharedPreferences("candypro", Context.MODE_PRIVATE);
    }

    public int getInt(String key) {
        return mPreferences.getInt(key, 0);
    }

    public long getLong(String key) {
        return mPreferences.getLong(key, 0);
    }

    public void saveInt(String key, int value) {
        // apply() updates the in-memory values at once and writes the file in the background, so a
        // get right after sees the new value.
        mPreferences.edit().putInt(key, value).apply();
    }

    public void saveLong(String key, long value) {
        mPreferences.edit().putLong(key, value).apply();
    }
}
