/*
 * Stand-in for Tencent QQ's UserInfo (com.tencent.connect). QQ's user API is not rebuilt:
 * getUserInfo answers on the UI thread with the signed-in user's nickname (derived from the open
 * id), or an error without a valid session.
 */
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
    private final QQToken qqToken;

    public UserInfo(Context context, QQToken qqToken) {
        this.qqToken = qqToken;
    }

    public void getUserInfo(final IUiListener listener) {
        final boolean valid = qqToken.isSessionValid();
        final String openId = qqToken.getOpenId();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!valid) {
                    listener.onError(new UiError(100030, "no valid session"));
                    return;
                }
                try {
                    listener.onComplete(new JSONObject().put("ret", 0)
                            .put("nickname", "QQ Player " + openId.substring(openId.length() - 4)));
                } catch (JSONException e) {
                    listener.onError(new UiError(-4, String.valueOf(e)));
                }
            }
        });
    }
}
