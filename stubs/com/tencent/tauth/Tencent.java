/*
 * Stand-in for Tencent QQ's Tencent (com.tencent.tauth). Login (request code 11101) and share to
 * QQ (10103) open the QQ screen (AssistActivity) for result; the host hands the result back
 * through handleResultData, which calls the listener.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.connect.auth.QQToken;
import com.tencent.connect.common.AssistActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
    private final QQToken qqToken;

    private Tencent(String appId) {
        qqToken = new QQToken(appId);
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    /**
     * In this stub the scope argument is ignored and the listener is not kept, so the outcome
     * reaches a listener only when the host passes QQ's result to handleResultData; the real SDK
     * sends the scope on to QQ.
     */
    public int login(Activity activity, String scope, IUiListener listener) {
        Intent intent = new Intent(activity, AssistActivity.class);
        intent.putExtra(AssistActivity.EXTRA_ACTION, "login");
        intent.putExtra(AssistActivity.EXTRA_APP_ID, qqToken.getAppId());
        activity.startActivityForResult(intent, 11101);
        return 0;
    }

    public void logout(Context context) {
        qqToken.setOpenId(null);
        qqToken.setAccessToken(null, "0");
    }

    public boolean isSessionValid() {
        return qqToken.isSessionValid();
    }

    public String getOpenId() {
        return qqToken.getOpenId();
    }

    public String getAccessToken() {
        return qqToken.getAccessToken();
    }

    public void setOpenId(String openId) {
        qqToken.setOpenId(openId);
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        qqToken.setAccessToken(accessToken, expiresIn);
    }

    public QQToken getQQToken() {
        return qqToken;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        Intent intent = new Intent(activity, AssistActivity.class);
        intent.putExtra(AssistActivity.EXTRA_ACTION, "share");
        intent.putExtra(AssistActivity.EXTRA_APP_ID, qqToken.getAppId());
        intent.putExtra(AssistActivity.EXTRA_PARAMS, params);
        activity.startActivityForResult(intent, 10103);
    }

    /** Hands QQ's answer in data to the listener. */
    public static boolean handleResultData(Intent data, IUiListener listener) {
        if (data == null || listener == null) {
            return false;
        }
        String result = data.getStringExtra(AssistActivity.EXTRA_RESULT);
        if ("cancel".equals(result)) {
            listener.onCancel();
        } else if ("error".equals(result)) {
            listener.onError(new UiError(data.getIntExtra(AssistActivity.EXTRA_ERROR_CODE, -1),
                    data.getStringExtra(AssistActivity.EXTRA_ERROR_MESSAGE)));
        } else {
            try {
                listener.onComplete(new JSONObject(data.getStringExtra(AssistActivity.EXTRA_RESPONSE)));
            } catch (JSONException | NullPointerException e) {
                listener.onError(new UiError(-4, "unreadable response"));
            }
        }
        return true;
    }
}
