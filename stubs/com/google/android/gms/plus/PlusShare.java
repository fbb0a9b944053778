package com.google.android.gms.plus;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Stand-in for Google+ sharing (no longer served): the Builder makes the share Intent for the
 * Google+ app from the type, text, image stream and content link it is given.
 */
public class PlusShare {
	public static final String PLUS_PACKAGE = "com.google.android.apps.plus";

	public static class Builder {
		private final Intent intent = new Intent(Intent.ACTION_SEND);
		private String text = "";
		private Uri contentUrl;

		public Builder(Activity activity) {
			intent.setPackage(PLUS_PACKAGE);
		}

		public Builder setType(String type) {
			intent.setType(type);
			return this;
		}

		public Builder setText(CharSequence text) {
			this.text = String.valueOf(text);
			return this;
		}

		public Builder setStream(Uri stream) {
			intent.putExtra(Intent.EXTRA_STREAM, stream);
			return this;
		}

		public Builder setContentUrl(Uri url) {
			contentUrl = url;
			return this;
		}

		public Intent getIntent() {
			intent.putExtra(Intent.EXTRA_TEXT, contentUrl == null ? text : text + " " + contentUrl);
			return intent;
		}
	}
}
