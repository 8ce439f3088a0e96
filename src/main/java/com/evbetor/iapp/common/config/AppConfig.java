package com.evbetor.iapp.common.config;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public final class AppConfig {

    private AppConfig() {
    }

    /**
     * A random id made on the first call and kept in the app's preferences, so it stays the same
     * until the app's data is cleared.
     */
    public static String getInstallId(Context context) {
        SharedPreferences prefs =
                context.getSharedPreferences("app_config", Context.MODE_PRIVATE);
        String id = prefs.getString("install_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("install_id", id).apply();
        }
        return id;
    }
}
