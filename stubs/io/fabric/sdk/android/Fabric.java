package io.fabric.sdk.android;

import android.content.Context;

/**
 * Stand-in for Fabric (no longer served): starting the kits needs nothing more here.
 */
public class Fabric {

	public static Fabric with(Context context, Kit... kits) {
		return new Fabric();
	}
}
