package com.evbetor.iapp.common.config;

/**
 * The app's version and channel codes, sent as headers with every API request. The headers may
 * not be null, so each starts with a value; the Application may set them at start.
 */
public final class AppInfo {

    public static String appVersion = "1.0";

    /** Channel code; empty when the build names none. */
    public static String appFc = "";

    /** Second channel code; empty when the build names none. */
    public static String appFc2 = "";

    private AppInfo() {
    }
}
