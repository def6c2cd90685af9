// Stand-in for the Twitter SDK's tweet composer (not served here): it prints the tweet it would
// post and broadcasts the upload's success, as the SDK does once the tweet is sent.
package com.twitter.sdk.android.tweetcomposer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.twitter.sdk.android.core.TwitterSession;

public class ComposerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        System.out.println("Tweet: " + intent.getStringExtra("text") + " #" + intent.getStringExtra("hashtags")
                + " image " + intent.getParcelableExtra("image"));
        sendBroadcast(new Intent("com.twitter.sdk.android.tweetcomposer.UPLOAD_SUCCESS").setPackage(getPackageName()));
        finish();
    }

    public static class Builder {
        private final Context context;
        private String text;
        private String hashtags;
        private Uri image;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * The session is ignored in this stub, whereas the Twitter SDK's builder needs one and
         * createIntent throws without it.
         */
        public Builder session(TwitterSession session) {
            return this;
        }

        public Builder text(String text) {
            this.text = text;
            return this;
        }

        public Builder hashtags(String... hashtags) {
            this.hashtags = String.join(" #", hashtags);
            return this;
        }

        public Builder image(Uri image) {
            this.image = image;
            return this;
        }

        public Intent createIntent() {
            return new Intent(context, ComposerActivity.class).putExtra("text", text)
                    .putExtra("hashtags", hashtags).putExtra("image", image);
        }
    }
}
