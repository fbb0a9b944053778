package com.twitter.sdk.android.core;

/**
 * Stand-in for Twitter Kit (no longer served): the app's consumer key and secret, which only the
 * real service checks.
 */
public class TwitterAuthConfig {

	public TwitterAuthConfig(String consumerKey, String consumerSecret) {
	}
}
