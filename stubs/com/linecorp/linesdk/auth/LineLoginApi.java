/*
 * Stand-in for the LINE SDK's LineLoginApi (com.linecorp.linesdk.auth): the LINE login screen's
 * intent (LineAuthenticationActivity) and the reading of its answer.
 */
package com.linecorp.linesdk.auth;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiError;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineCredential;
import com.linecorp.linesdk.LineProfile;

public class LineLoginApi {

    public static Intent getLoginIntent(Context context, String channelId, LineAuthenticationParams params) {
        return new Intent(context, LineAuthenticationActivity.class)
                .putExtra(LineAuthenticationActivity.EXTRA_CHANNEL_ID, channelId)
                .putExtra(LineAuthenticationActivity.EXTRA_SCOPES, String.valueOf(params.scopes));
    }

    public static LineLoginResult getLoginResultFromIntent(Intent data) {
        if (data == null) {
            return new LineLoginResult(LineApiResponseCode.INTERNAL_ERROR, null, null,
                    new LineApiError("callback intent is null"));
        }
        LineApiResponseCode code = LineApiResponseCode.valueOf(data.getStringExtra(LineAuthenticationActivity.EXTRA_RESPONSE_CODE));
        if (code != LineApiResponseCode.SUCCESS) {
            return new LineLoginResult(code, null, null, new LineApiError(data.getStringExtra("message")));
        }
        return new LineLoginResult(code,
                new LineProfile(data.getStringExtra("user_id"), data.getStringExtra("display_name")),
                new LineCredential(new LineAccessToken(data.getStringExtra("token"))), null);
    }

    /** Where the LINE login keeps the channel's session. */
    public static SharedPreferences session(Context context, String channelId) {
        return context.getSharedPreferences("com.linecorp.linesdk.session." + channelId, Context.MODE_PRIVATE);
    }
}
