/*
 * Stand-in for the Facebook SDK's ShareLinkContent (com.facebook.share.model): a link to share.
 */
package com.facebook.share.model;

import android.net.Uri;

public class ShareLinkContent extends ShareContent {
    private final Uri contentUrl;

    private ShareLinkContent(Uri contentUrl) {
        this.contentUrl = contentUrl;
    }

    /**
     * The SDK has no describe; here a null URL gives just "link:".
     */
    @Override
    public String describe() {
        return "link:" + (contentUrl == null ? "" : contentUrl);
    }

    public static class Builder {
        private Uri contentUrl;

        public Builder setContentUrl(Uri contentUrl) {
            this.contentUrl = contentUrl;
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent(contentUrl);
        }
    }
}
