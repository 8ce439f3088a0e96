package com.evbetor.iapp.common.config;

import java.io.File;

public final class CacheDirectories {

    /**
     * Sent as the device id when the access token is refreshed.
     */
    public static final String CLIENT_ID = "iapp-android";

    private CacheDirectories() {
    }

    /**
     * The folder name under StorageUtils.rootDir, made if missing.
     */
    public static File getDirectory(String name) {
        File dir = new File(StorageUtils.rootDir, name);
        dir.mkdirs();
        return dir;
    }
}
