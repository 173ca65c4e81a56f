/*
 * Callback that receives an integer result code and a message.
 */
package com.norlavex.support.interfaces;

public interface OnSimpleActionCallback {
    void onAction(int resultCode, String message);
}
