/*
 * Adapts HttpLoggingInterceptor's logger to a PrintStream, writing each log message as its own
 * line.
 */
package com.evbetor.iapp.data.source.remote;

import java.io.PrintStream;

import okhttp3.logging.HttpLoggingInterceptor;

final class LogPrinter implements HttpLoggingInterceptor.Logger {
    private final PrintStream out;

    private LogPrinter(PrintStream out) {
        this.out = out;
    }

    /**
     * The constructor is private, so instances come only from this factory.
     */
    static HttpLoggingInterceptor.Logger create(PrintStream out) {
        return new LogPrinter(out);
    }

    @Override
    public void log(String message) {
        out.println(message);
    }
}
