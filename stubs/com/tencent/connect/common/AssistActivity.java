/*
 * Stand-in for Tencent QQ's AssistActivity (com.tencent.connect.common), the screen through
 * which QQ signs in and shares. QQ is not rebuilt: it answers at once. Login gives this device's
 * QQ user for the app (open id and token derived from the app id and the package). A share is
 * sent when QQ accepts its content (req_type 1 with a summary or a target address, req_type 5 with
 * a readable image file) and fails otherwise. System properties stub.qq.login and stub.qq.share =
 * cancel | error make the player cancel or QQ fail.
 */
package com.tencent.connect.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.UUID;

public class AssistActivity extends Activity {
    public static final String EXTRA_ACTION = "qq.action";
    public static final String EXTRA_APP_ID = "qq.app_id";
    public static final String EXTRA_PARAMS = "qq.params";
    public static final String EXTRA_RESULT = "qq.result";
    public static final String EXTRA_RESPONSE = "qq.response";
    public static final String EXTRA_ERROR_CODE = "qq.error_code";
    public static final String EXTRA_ERROR_MESSAGE = "qq.error_message";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String action = getIntent().getStringExtra(EXTRA_ACTION);
        String mode = System.getProperty("stub.qq." + action, "");
        Intent answer = new Intent();
        if (mode.equals("cancel") && "login".equals(action)) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        if (mode.equals("cancel")) {
            answer.putExtra(EXTRA_RESULT, "cancel");
        } else if (mode.equals("error")) {
            error(answer, -6, "QQ " + action + " failed");
        } else if ("login".equals(action)) {
            String openId = hex(getIntent().getStringExtra(EXTRA_APP_ID) + "/" + getPackageName());
            try {
                answer.putExtra(EXTRA_RESPONSE, new JSONObject().put("ret", 0).put("openid", openId)
                        .put("access_token", hex(openId + "/token")).put("expires_in", "7776000").toString());
            } catch (JSONException e) {
                error(answer, -4, String.valueOf(e));
            }
        } else if (accepts(getIntent().getBundleExtra(EXTRA_PARAMS))) {
            answer.putExtra(EXTRA_RESPONSE, "{\"ret\":0}");
        } else {
            error(answer, -6, "QQ refused the content");
        }
        setResult(RESULT_OK, answer);
        finish();
    }

    private static boolean accepts(Bundle params) {
        if (params == null) {
            return false;
        }
        if (params.getInt("req_type") == 5) {
            String path = params.getString("imageLocalUrl");
            return path != null && new File(path).isFile();
        }
        return !empty(params.getString("summary")) || !empty(params.getString("targetUrl"));
    }

    private static boolean empty(String text) {
        return text == null || text.trim().isEmpty();
    }

    private static void error(Intent answer, int code, String message) {
        answer.putExtra(EXTRA_RESULT, "error").putExtra(EXTRA_ERROR_CODE, code).putExtra(EXTRA_ERROR_MESSAGE, message);
    }

    private static String hex(String text) {
        return UUID.nameUUIDFromBytes(text.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "")
                .toUpperCase(Locale.ROOT);
    }
}
