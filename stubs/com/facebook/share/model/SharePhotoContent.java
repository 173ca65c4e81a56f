/*
 * Stand-in for the Facebook SDK's SharePhotoContent (com.facebook.share.model): photos to share;
 * described by how many of them carry an image.
 */
package com.facebook.share.model;

import java.util.ArrayList;
import java.util.List;

public class SharePhotoContent extends ShareContent {
    private final List<SharePhoto> photos;

    private SharePhotoContent(List<SharePhoto> photos) {
        this.photos = photos;
    }

    @Override
    public String describe() {
        int images = 0;
        for (SharePhoto photo : photos) {
            if (photo.getBitmap() != null) {
                images++;
            }
        }
        return "photo:" + images;
    }

    public static class Builder {
        private final List<SharePhoto> photos = new ArrayList<>();

        public Builder addPhoto(SharePhoto photo) {
            photos.add(photo);
            return this;
        }

        public SharePhotoContent build() {
            return new SharePhotoContent(photos);
        }
    }
}
