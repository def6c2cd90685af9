// Stand-in for the Facebook SDK (not served here).
package com.facebook.share.model;

import android.net.Uri;

public class ShareLinkContent {

    private final String text;

    private ShareLinkContent(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }

    public static class Builder {
        private ShareHashtag hashtag;
        private String quote;
        private Uri contentUrl;

        public Builder setShareHashtag(ShareHashtag hashtag) {
            this.hashtag = hashtag;
            return this;
        }

        public Builder setQuote(String quote) {
            this.quote = quote;
            return this;
        }

        public Builder setContentUrl(Uri contentUrl) {
            this.contentUrl = contentUrl;
            return this;
        }

        public ShareLinkContent build() {
            // Keeps only one line of text made from the fields, which toString gives back, whereas
            // the SDK's content keeps each field behind its own getter.
            return new ShareLinkContent("link " + contentUrl + " quote " + quote
                    + (hashtag == null ? "" : " " + hashtag.hashtag));
        }
    }
}
