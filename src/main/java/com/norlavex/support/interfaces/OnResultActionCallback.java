package com.norlavex.support.interfaces;

/**
 * Hands a finished result, such as a list of friends, back to the caller.
 */
public interface OnResultActionCallback {
    void onResult(Object result);
}
