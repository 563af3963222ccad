/*
 * Wraps one private SharedPreferences file. Every write goes through an editor and apply, so it
 * reaches memory at once and disk in the background. Every string read falls back to an empty
 * string when the key was never written. Each getsharedprefInstance call builds a new wrapper over
 * the same file, so all instances see the same data.
 */
package com.draterio.indiatelecomscanner.sharedpreferences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's SharedPreferences: the checker's profile, the gate ids by title and the login flag.
 */
public class AppSharedPreferences {
    private static final String PREF_NAME = "indiatelecomscanner";
    // The key that ActivityLogin also writes with putBoolean.
    private static final String KEY_LOGIN = "userloginstaus";
    private final SharedPreferences preferences;

    private AppSharedPreferences(Context context) {
        this.preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static AppSharedPreferences getsharedprefInstance(Context context) {
        return new AppSharedPreferences(context);
    }

    public void putString(String key, String value) {
        this.preferences.edit().putString(key, value).apply();
    }

    public String getString(String key) {
        return this.preferences.getString(key, "");
    }

    public void putBoolean(String key, boolean value) {
        this.preferences.edit().putBoolean(key, value).apply();
    }

    /**
     * Gives false until setLogin, or putBoolean with this key, has stored true.
     */
    public boolean isLogin() {
        return this.preferences.getBoolean(KEY_LOGIN, false);
    }

    public void setLogin(boolean login) {
        putBoolean(KEY_LOGIN, login);
    }
}
