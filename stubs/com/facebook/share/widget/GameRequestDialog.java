/*
 * Stand-in for the Facebook SDK's GameRequestDialog (com.facebook.share.widget): opens the
 * Facebook screen (FacebookActivity) for result with the invitation; the chosen recipients reach
 * the registered callback through the host's CallbackManager.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.share.model.GameRequestContent;

import java.util.List;

public class GameRequestDialog {
    private final Activity activity;

    public GameRequestDialog(Activity activity) {
        this.activity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Result> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(CallbackManagerImpl.REQUEST_GAME_REQUEST,
                new CallbackManagerImpl.Callback() {
                    @Override
                    public boolean onActivityResult(int resultCode, Intent data) {
                        if (resultCode != Activity.RESULT_OK || data == null) {
                            callback.onCancel();
                        } else if (data.hasExtra(FacebookActivity.EXTRA_ERROR)) {
                            callback.onError(new FacebookException(data.getStringExtra(FacebookActivity.EXTRA_ERROR)));
                        } else {
                            callback.onSuccess(new Result(data.getStringArrayListExtra(FacebookActivity.EXTRA_RECIPIENTS)));
                        }
                        return true;
                    }
                });
    }

    public void show(GameRequestContent content) {
        Intent intent = new Intent(activity, FacebookActivity.class);
        intent.putExtra(FacebookActivity.EXTRA_ACTION, "request");
        // Only the message is passed on, so the title and filters never reach the picker, unlike
        // in the SDK.
        intent.putExtra(FacebookActivity.EXTRA_CONTENT, content.getMessage());
        activity.startActivityForResult(intent, CallbackManagerImpl.REQUEST_GAME_REQUEST);
    }

    /**
     * Unlike the SDK's result, this has no request id, only the recipients.
     */
    public static class Result {
        private final List<String> recipients;

        Result(List<String> recipients) {
            this.recipients = recipients;
        }

        public List<String> getRequestRecipients() {
            return recipients;
        }
    }
}
