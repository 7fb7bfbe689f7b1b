// Stand-in for the Galdelia attribution SDK's SharedPrefsStore (not served): its key-value
// store in a private SharedPreferences file.
package com.galdelia.android.store;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefsStore {
    private final SharedPreferences prefs;

    public SharedPrefsStore(Context context) {
        prefs = context.getSharedPreferences("galdelia_sdk", Context.MODE_PRIVATE);
    }

    public String getString(String key, String def) { return prefs.getString(key, def); }

    public void putString(String key, String value) { prefs.edit().putString(key, value).apply(); }

    public long getLong(String key, long def) { return prefs.getLong(key, def); }

    public void putLong(String key, long value) { prefs.edit().putLong(key, value).apply(); }

    public boolean getBoolean(String key, boolean def) { return prefs.getBoolean(key, def); }

    public void putBoolean(String key, boolean value) { prefs.edit().putBoolean(key, value).apply(); }
}
