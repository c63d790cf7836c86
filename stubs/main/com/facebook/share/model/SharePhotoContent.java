/* Stand-in for the Facebook SDK's SharePhotoContent (not available here): photos to share. */
package com.facebook.share.model;

import java.util.ArrayList;
import java.util.List;

/**
 * build copies the builder's photos, so later addPhoto calls leave built content unchanged.
 */
public class SharePhotoContent extends ShareContent {
    private final List<SharePhoto> photos;

    private SharePhotoContent(List<SharePhoto> photos) {
        this.photos = photos;
    }

    public List<SharePhoto> getPhotos() {
        return photos;
    }

    public static class Builder extends ShareContent.Builder {
        private final List<SharePhoto> photos = new ArrayList<>();

        public Builder addPhoto(SharePhoto photo) {
            photos.add(photo);
            return this;
        }

        @Override
        public SharePhotoContent build() {
            return new SharePhotoContent(new ArrayList<>(photos));
        }
    }
}
