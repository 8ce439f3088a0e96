package com.evbetor.iapp.data.source.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.evbetor.iapp.common.config.FlipAnimation;

/**
 * The app's settings and per-user marks, in SharedPreferences. The member names are the ones
 * DataRepository calls.
 */
public class UserPrefs {

    private final SharedPreferences prefs;

    public UserPrefs(Context context) {
        prefs = context.getSharedPreferences("user_prefs", Context.MODE_PRIVATE);
    }

    /**
     * The signed-in user's id; -1 while signed out.
     */
    public int a() {
        return prefs.getInt("user_id", -1);
    }

    public void a(int userId) {
        prefs.edit().putInt("user_id", userId).apply();
    }

    public FlipAnimation b() {
        return FlipAnimation.values()[prefs.getInt("flip_animation", 0)];
    }

    public void a(FlipAnimation animation) {
        prefs.edit().putInt("flip_animation", animation.ordinal()).apply();
    }

    /**
     * The day (yyyy-MM-dd) of the last book push, or null before the first.
     */
    public String d() {
        return prefs.getString("book_push_date", null);
    }

    public void a(String date) {
        prefs.edit().putString("book_push_date", date).apply();
    }

    /**
     * When the user's data last changed here (epoch millis), 0 if never.
     */
    public long b(int userId) {
        return prefs.getLong("user_update_time_" + userId, 0L);
    }

    /**
     * Marks the user's data as changed now.
     */
    public void c(int userId) {
        prefs.edit().putLong("user_update_time_" + userId, System.currentTimeMillis()).apply();
    }

    /**
     * Whether locally kept data still waits to be flushed.
     */
    public void b(boolean pending) {
        prefs.edit().putBoolean("pending_data", pending).apply();
    }
}
