package com.twitter.sdk.android.core;

import io.fabric.sdk.android.Kit;

/**
 * Stand-in for Twitter Kit (no longer served): the core kit, holding the app's credentials.
 */
public class TwitterCore extends Kit {
	private final TwitterAuthConfig authConfig;

	public TwitterCore(TwitterAuthConfig authConfig) {
		this.authConfig = authConfig;
	}
}
