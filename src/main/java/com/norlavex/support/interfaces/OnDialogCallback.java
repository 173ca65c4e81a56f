package com.norlavex.support.interfaces;

import android.content.DialogInterface;

/**
 * Called when a button of a DialogUtil dialog is pressed; actionCode is the button's which.
 */
public interface OnDialogCallback {
    void dialogCallBack(DialogInterface dialog, int actionCode);
}
