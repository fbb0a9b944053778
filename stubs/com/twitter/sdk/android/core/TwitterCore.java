package com.twitter.sdk.android.core;

import io.fabric.sdk.android.Kit;

/**
 * Stand-in for Twitter Kit (no longer served): the core kit that Fabric.with starts.
 */
public class TwitterCore extends Kit {

	public TwitterCore(TwitterAuthConfig authConfig) {
	}
}
