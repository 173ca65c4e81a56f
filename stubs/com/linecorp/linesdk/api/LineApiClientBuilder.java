/*
 * Stand-in for the LINE SDK's LineApiClientBuilder (com.linecorp.linesdk.api). The client reads
 * the session the LINE login screen kept for the channel (LineLoginApi.session).
 */
package com.linecorp.linesdk.api;

import android.content.Context;
import android.content.SharedPreferences;

import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiResponse;
import com.linecorp.linesdk.LineProfile;
import com.linecorp.linesdk.auth.LineLoginApi;

public class LineApiClientBuilder {
    private final Context context;
    private final String channelId;

    public LineApiClientBuilder(Context context, String channelId) {
        this.context = context;
        this.channelId = channelId;
    }

    public LineApiClient build() {
        return new LineApiClient() {
            @Override
            public LineApiResponse<LineProfile> getProfile() {
                SharedPreferences session = LineLoginApi.session(context, channelId);
                String userId = session.getString("user_id", null);
                // With no kept session, this stub returns null instead of a response, unlike the
                // LINE SDK's client, whose calls return a LineApiResponse carrying an error code.
                return userId == null ? null
                        : new LineApiResponse<>(new LineProfile(userId, session.getString("display_name", "")));
            }

            @Override
            public LineApiResponse<LineAccessToken> getCurrentAccessToken() {
                String token = LineLoginApi.session(context, channelId).getString("token", null);
                return token == null ? null : new LineApiResponse<>(new LineAccessToken(token));
            }
        };
    }
}
