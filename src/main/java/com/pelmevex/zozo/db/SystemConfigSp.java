package com.pelmevex.zozo.db;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Device-wide settings in the SharedPreferences file "systemconfig" (not per user). init must run
 * before the first get or set; later calls only refresh the context-bound preferences.
 */
public class SystemConfigSp {
    private static final String FILENAME = "systemconfig";

    private static SystemConfigSp systemConfigSp = null;

    private SharedPreferences sharedPreferences;

    private SystemConfigSp() {
    }

    public static synchronized SystemConfigSp instance() {
        if (systemConfigSp == null) {
            systemConfigSp = new SystemConfigSp();
        }
        return systemConfigSp;
    }

    public void init(Context ctx) {
        sharedPreferences = ctx.getApplicationContext().getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
    }

    /**
     * Returns 0 when nothing is saved under key.
     */
    public int getIntConfig(String key) {
        return sharedPreferences.getInt(key, 0);
    }

    public void setIntConfig(String key, int value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(key, value);
        editor.apply();
    }
}
