/*
 * A static entry point that forwards to LoginActivity.start, so callers need only a Context.
 */
package com.evbetor.iapp.util;

import android.content.Context;

import com.evbetor.iapp.ui.authorization.LoginActivity;

/**
 * Opens the sign-in screen.
 */
public final class LoginHelper {

    private LoginHelper() {
    }

    public static void startLogin(Context context) {
        LoginActivity.start(context);
    }
}
