package com.evbetor.iapp.exception;

/**
 * The session could not be renewed; the user has to sign in again.
 */
public class LoginExpiredException extends RuntimeException {

    public LoginExpiredException(String message) {
        super(message);
    }
}
