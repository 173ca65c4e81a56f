/*
 * Stand-in for Google Play services' ApiException (com.google.android.gms.common.api): a failed
 * call, its message naming the status code (12501 sign-in cancelled, 4 sign-in required, 8
 * internal error).
 */
package com.google.android.gms.common.api;

public class ApiException extends Exception {
    public ApiException(int statusCode) {
        super(statusCode + ": " + (statusCode == 12501 ? "sign in cancelled"
                : statusCode == 4 ? "sign in required" : "internal error"));
    }
}
