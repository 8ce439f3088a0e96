package com.evbetor.iapp.common.config;

/**
 * rootDir is the folder the app keeps its own files in. The Application sets it at start, to the
 * context's files dir, before anything reads it.
 */
public final class StorageUtils {

    public static String rootDir;

    private StorageUtils() {
    }
}
