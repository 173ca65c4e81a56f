/*
 * Stand-in for the Facebook SDK's FacebookActivity (com.facebook), the screen the SDK opens for
 * login, share and game-request dialogs. Facebook is not rebuilt: the screen answers at once from
 * its input. Login signs in this device's player for the app (id derived from the app's Facebook
 * id and the package) with the permissions asked for. A share is posted when Facebook accepts its
 * content (photos carrying an image, a link with an address) and fails otherwise. A game request
 * with a message, from the signed-in user, goes to two friends who do not play yet (derived from
 * the user's id). System properties stub.facebook.login, stub.facebook.share and
 * stub.facebook.request = cancel | error make the player cancel or Facebook fail.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class FacebookActivity extends Activity {
    public static final String EXTRA_ACTION = "com.facebook.action";
    public static final String EXTRA_PERMISSIONS = "com.facebook.permissions";
    public static final String EXTRA_CONTENT = "com.facebook.content";
    public static final String EXTRA_ERROR = "com.facebook.error";
    public static final String EXTRA_USER_ID = "com.facebook.user_id";
    public static final String EXTRA_NAME = "com.facebook.name";
    public static final String EXTRA_TOKEN = "com.facebook.token";
    public static final String EXTRA_RECIPIENTS = "com.facebook.recipients";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String action = getIntent().getStringExtra(EXTRA_ACTION);
        String mode = System.getProperty("stub.facebook." + action, "");
        if (mode.equals("cancel")) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        Intent answer = new Intent();
        AccessToken current = AccessToken.getCurrentAccessToken();
        String content = getIntent().getStringExtra(EXTRA_CONTENT);
        if (mode.equals("error")) {
            answer.putExtra(EXTRA_ERROR, "Facebook " + action + " failed");
        } else if ("login".equals(action)) {
            List<String> permissions = getIntent().getStringArrayListExtra(EXTRA_PERMISSIONS);
            Collections.sort(permissions);
            String userId = FacebookSdk.number(FacebookSdk.getApplicationId() + "/" + getPackageName());
            answer.putExtra(EXTRA_USER_ID, userId);
            answer.putExtra(EXTRA_NAME, FacebookSdk.nameOf(userId));
            answer.putExtra(EXTRA_TOKEN, "EAA" + FacebookSdk.number(userId + "/" + permissions));
            answer.putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<>(permissions));
        } else if ("share".equals(action)) {
            if (content == null || content.equals("photo:0") || content.equals("link:")) {
                answer.putExtra(EXTRA_ERROR, "Facebook refused the content: " + content);
            }
        } else if (current == null) {
            answer.putExtra(EXTRA_ERROR, "not signed in to Facebook");
        } else if (content == null || content.trim().isEmpty()) {
            answer.putExtra(EXTRA_ERROR, "a game request needs a message");
        } else {
            String userId = current.getUserId();
            answer.putStringArrayListExtra(EXTRA_RECIPIENTS, new ArrayList<>(Arrays.asList(
                    FacebookSdk.number(userId + "/invitee/1"), FacebookSdk.number(userId + "/invitee/2"))));
        }
        setResult(RESULT_OK, answer);
        finish();
    }
}
