/* Stand-in for the Facebook SDK's ShareLinkContent (not available here): a link to share. */
package com.facebook.share.model;

import android.net.Uri;

/**
 * Only the content URL is kept; build copies it into a new instance.
 */
public class ShareLinkContent extends ShareContent {
    private final Uri contentUrl;

    private ShareLinkContent(Uri contentUrl) {
        this.contentUrl = contentUrl;
    }

    public Uri getContentUrl() {
        return contentUrl;
    }

    public static class Builder extends ShareContent.Builder {
        private Uri contentUrl;

        public Builder setContentUrl(Uri contentUrl) {
            this.contentUrl = contentUrl;
            return this;
        }

        @Override
        public ShareLinkContent build() {
            return new ShareLinkContent(contentUrl);
        }
    }
}
