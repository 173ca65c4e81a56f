/*
 * Builds the AlertDialog and shows it at once on the given activity; the shorter overload passes
 * no negative button. Nothing is returned, so callers act only through the callbacks.
 */
package com.norlavex.support.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.norlavex.support.interfaces.OnDialogCallback;

/**
 * A message dialog with one or two buttons; each button calls its callback, which dismisses it.
 */
public class DialogUtil {

    public static void showDialog(Activity activity, String title, String message, boolean cancelable,
                                  String positiveText, OnDialogCallback positiveCallback) {
        showDialog(activity, title, message, cancelable, positiveText, positiveCallback, null, null);
    }

    public static void showDialog(Activity activity, String title, String message, boolean cancelable,
                                  String positiveText, final OnDialogCallback positiveCallback,
                                  String negativeText, final OnDialogCallback negativeCallback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // positiveCallback must not be null, as it is called without a check.
                        positiveCallback.dialogCallBack(dialog, which);
                    }
                });
        // The negative button is added only when its text is given; its callback must then be
        // non-null, since it too is called unchecked.
        if (negativeText != null) {
            builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    negativeCallback.dialogCallBack(dialog, which);
                }
            });
        }
        // show must run on the main thread while the activity is still alive.
        builder.show();
    }
}
