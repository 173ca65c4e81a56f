/*
 * Stand-in for the Facebook SDK's Sharer (com.facebook.share): a share's result.
 */
package com.facebook.share;

public interface Sharer {
    class Result {
    }
}
