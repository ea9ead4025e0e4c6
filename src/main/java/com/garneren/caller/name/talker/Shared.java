/*
 * Reads and writes boolean settings in one private preferences file through a single lazily
 * created instance. Each call takes a Context, and reads fall back to the given default for keys
 * never written.
 */
package com.garneren.caller.name.talker;

import android.content.Context;
import android.content.SharedPreferences;

public class Shared {
    private static Shared instance;

    public static Shared getInstance() {
        if (instance == null) {
            instance = new Shared();
        }
        return instance;
    }

    /**
     * All keys share the file "SpeakCallerName".
     */
    private SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("SpeakCallerName", Context.MODE_PRIVATE);
    }

    public boolean getBooleanValueFromPreference(String key, boolean defaultValue, Context context) {
        return getPreferences(context).getBoolean(key, defaultValue);
    }

    public void saveBooleanToPreferences(String key, boolean value, Context context) {
        getPreferences(context).edit().putBoolean(key, value).apply();
    }
}
