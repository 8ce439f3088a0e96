package com.evbetor.iapp.common.config;

/**
 * Where the API server answers. It is a setting, not a fixed address: the system property
 * iapp.api.baseUrl, else the stub server on loopback. ApiClient reads it once, when it builds
 * its Retrofit instance.
 */
public final class ApiConfig {

    public static final String baseUrl =
            System.getProperty("iapp.api.baseUrl", "http://127.0.0.1:8787/");

    private ApiConfig() {
    }
}
