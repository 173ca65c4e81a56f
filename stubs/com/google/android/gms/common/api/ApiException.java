/*
 * Stand-in for Google Play services' ApiException (com.google.android.gms.common.api): a failed
 * call with its status code (12501 sign-in cancelled, 4 sign-in required, 8 internal error).
 */
package com.google.android.gms.common.api;

public class ApiException extends Exception {
    private final int statusCode;

    public ApiException(int statusCode) {
        super(statusCode + ": " + (statusCode == 12501 ? "sign in cancelled"
                : statusCode == 4 ? "sign in required" : "internal error"));
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
