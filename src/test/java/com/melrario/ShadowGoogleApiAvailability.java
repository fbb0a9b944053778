package com.melrario;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/** Whether the device has Play services: the test's own setting, missing unless a test sets it. */
@Implements(GoogleApiAvailability.class)
public class ShadowGoogleApiAvailability {
	public static int status = ConnectionResult.SERVICE_MISSING;

	@Implementation
	protected int isGooglePlayServicesAvailable(Context context) {
		return status;
	}

	@Resetter
	public static void reset() {
		status = ConnectionResult.SERVICE_MISSING;
	}
}
