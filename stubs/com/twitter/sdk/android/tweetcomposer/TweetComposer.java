package com.twitter.sdk.android.tweetcomposer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.net.URL;

/**
 * Stand-in for Twitter Kit's tweet composer (no longer served): show() starts the composer with
 * the text, image and link. Its outcome comes back as the tweet-composer broadcasts.
 */
public class TweetComposer {
	public static final String TWITTER_PACKAGE = "com.twitter.android";

	public static class Builder {
		private final Context context;
		private String text = "";
		private Uri imageUri;
		private URL url;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder text(String text) {
			this.text = text;
			return this;
		}

		public Builder image(Uri imageUri) {
			this.imageUri = imageUri;
			return this;
		}

		public Builder url(URL url) {
			this.url = url;
			return this;
		}

		public void show() {
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setPackage(TWITTER_PACKAGE);
			intent.putExtra(Intent.EXTRA_TEXT, url == null ? text : text + " " + url);
			if (imageUri != null) {
				intent.setType("image/*");
				intent.putExtra(Intent.EXTRA_STREAM, imageUri);
			} else {
				intent.setType("text/plain");
			}
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}
}
