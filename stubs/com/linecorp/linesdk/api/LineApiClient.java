/*
 * Stand-in for the LINE SDK's LineApiClient (com.linecorp.linesdk.api): the kept session's
 * profile and token; null when nobody is signed in on this channel.
 */
package com.linecorp.linesdk.api;

import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiResponse;
import com.linecorp.linesdk.LineProfile;

public interface LineApiClient {
    LineApiResponse<LineProfile> getProfile();

    LineApiResponse<LineAccessToken> getCurrentAccessToken();
}
