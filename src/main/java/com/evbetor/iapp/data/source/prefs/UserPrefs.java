package com.evbetor.iapp.data.source.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.evbetor.iapp.common.config.FlipAnimation;

/**
 * The app's settings and per-user marks, in SharedPreferences.
 */
public class UserPrefs {

    private final SharedPreferences prefs;

    public UserPrefs(Context context) {
        prefs = context.getSharedPreferences("user_prefs", Context.MODE_PRIVATE);
    }

    /**
     * The signed-in user's id; -1 while signed out.
     */
    public int getUserId() {
        return prefs.getInt("user_id", -1);
    }

    public void setUserId(int userId) {
        prefs.edit().putInt("user_id", userId).apply();
    }

    public FlipAnimation getFlipAnimation() {
        return FlipAnimation.values()[prefs.getInt("flip_animation", 0)];
    }

    public void setFlipAnimation(FlipAnimation animation) {
        prefs.edit().putInt("flip_animation", animation.ordinal()).apply();
    }

    /**
     * The day (yyyy-MM-dd) of the last book push, or null before the first.
     */
    public String getBookPushDate() {
        return prefs.getString("book_push_date", null);
    }

    public void setBookPushDate(String date) {
        prefs.edit().putString("book_push_date", date).apply();
    }

    /**
     * When the user's data last changed here (epoch millis), 0 if never.
     */
    public long getUserUpdateTime(int userId) {
        return prefs.getLong("user_update_time_" + userId, 0L);
    }

    /**
     * Marks the user's data as changed now.
     */
    public void markUserUpdated(int userId) {
        prefs.edit().putLong("user_update_time_" + userId, System.currentTimeMillis()).apply();
    }

    /**
     * Whether locally kept data still waits to be flushed.
     */
    public void setPendingData(boolean pending) {
        prefs.edit().putBoolean("pending_data", pending).apply();
    }
}
