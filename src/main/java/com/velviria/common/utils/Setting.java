/*
 * Holds the context's default shared preferences. getEditor calls edit() on every call, and its
 * changes take effect only once the caller commits or applies that editor.
 */
package com.velviria.common.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The application's settings: "password" (an MD5) and "hint".
 */
public class Setting {

    private SharedPreferences sharedPreferences;

    public Setting(Context context) {
        this.sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public SharedPreferences getSharedPreferences() {
        return sharedPreferences;
    }

    public SharedPreferences.Editor getEditor() {
        return sharedPreferences.edit();
    }
}
