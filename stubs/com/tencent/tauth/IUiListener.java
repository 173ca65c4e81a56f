/*
 * Stand-in for Tencent QQ's IUiListener (com.tencent.tauth): the outcome of a QQ call.
 */
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
