/*
 * Stand-in for the LINE SDK's LineAuthenticationActivity (com.linecorp.linesdk.auth), the LINE
 * login screen. LINE is not rebuilt: it answers at once with this device's LINE user for the
 * channel (user id and token derived from the channel id and the package) and keeps the session.
 * System property stub.line.login = cancel | error makes the player cancel or the login fail.
 */
package com.linecorp.linesdk.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class LineAuthenticationActivity extends Activity {
    static final String EXTRA_CHANNEL_ID = "line.channel_id";
    static final String EXTRA_SCOPES = "line.scopes";
    static final String EXTRA_RESPONSE_CODE = "line.response_code";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String mode = System.getProperty("stub.line.login", "");
        String channelId = getIntent().getStringExtra(EXTRA_CHANNEL_ID);
        Intent answer = new Intent();
        if (mode.equals("cancel")) {
            setResult(RESULT_CANCELED, answer.putExtra(EXTRA_RESPONSE_CODE, "CANCEL"));
        } else if (mode.equals("error")) {
            setResult(RESULT_OK, answer.putExtra(EXTRA_RESPONSE_CODE, "AUTHENTICATION_AGENT_ERROR")
                    .putExtra("message", "LINE login failed"));
        } else {
            String userId = "U" + hex(channelId + "/" + getPackageName());
            String name = "LINE Player " + userId.substring(userId.length() - 4);
            String token = hex(userId + "/" + getIntent().getStringExtra(EXTRA_SCOPES));
            LineLoginApi.session(this, channelId).edit().putString("user_id", userId)
                    .putString("display_name", name).putString("token", token).apply();
            setResult(RESULT_OK, answer.putExtra(EXTRA_RESPONSE_CODE, "SUCCESS").putExtra("user_id", userId)
                    .putExtra("display_name", name).putExtra("token", token));
        }
        finish();
    }

    private static String hex(String text) {
        return UUID.nameUUIDFromBytes(text.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
    }
}
