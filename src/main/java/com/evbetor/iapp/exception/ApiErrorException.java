package com.evbetor.iapp.exception;

/**
 * An error the app or its API server names with a code, such as -199 for "not signed in".
 */
public class ApiErrorException extends RuntimeException {

    private final int code;

    public ApiErrorException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
