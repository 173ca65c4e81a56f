/*
 * Stand-in for the Facebook SDK's ShareDialog (com.facebook.share.widget): opens the Facebook
 * screen (FacebookActivity) for result with the content; the answer, handed on by the host's
 * CallbackManager, reaches the registered callback.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

public class ShareDialog {
    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public static boolean canShow(Class<? extends ShareContent> contentType) {
        // This always returns true, whatever the type, while the SDK checks whether a dialog can
        // show that content.
        return true;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(CallbackManagerImpl.REQUEST_SHARE,
                new CallbackManagerImpl.Callback() {
                    @Override
                    public boolean onActivityResult(int resultCode, Intent data) {
                        if (resultCode != Activity.RESULT_OK || data == null) {
                            callback.onCancel();
                        } else if (data.hasExtra(FacebookActivity.EXTRA_ERROR)) {
                            callback.onError(new FacebookException(data.getStringExtra(FacebookActivity.EXTRA_ERROR)));
                        } else {
                            // The SDK's result can carry a post id; this empty result has none.
                            callback.onSuccess(new Sharer.Result());
                        }
                        return true;
                    }
                });
    }

    public void show(ShareContent content) {
        Intent intent = new Intent(activity, FacebookActivity.class);
        intent.putExtra(FacebookActivity.EXTRA_ACTION, "share");
        intent.putExtra(FacebookActivity.EXTRA_CONTENT, content.describe());
        activity.startActivityForResult(intent, CallbackManagerImpl.REQUEST_SHARE);
    }
}
