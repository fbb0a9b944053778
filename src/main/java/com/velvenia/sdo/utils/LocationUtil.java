/*
 * Logs GPS fixes and nothing else. Register logs the last known GPS location if there is one, then
 * subscribes the static listener. The listener sends each new fix to markCurrLocation, which
 * writes its fields to the log. Nothing is stored or returned, and nothing in this class removes
 * the listener.
 */
package com.velvenia.sdo.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.util.Log;

public class LocationUtil {

	private static String TAG = "LocationUtil";

	public static void Register(Context context) {
		// Without location permission, both calls below throw SecurityException, which Register
		// does not catch.
		LocationManager locMgr = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
		Location lastLocation = locMgr.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (lastLocation != null)
			markCurrLocation(lastLocation);
		// Asks for fixes no sooner than 5000 ms apart and only after a move of at least 5 m. The
		// listener field is set when the class loads, so it is ready even though it is declared
		// below.
		locMgr.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000, 5f, listener);
	}

	/**
	 * 定位监听器对象
	 */
	private static LocationListener listener = new LocationListener() {

		// Runs for each fix that passes the time and distance limits.
		@Override
		public void onLocationChanged(Location location) {
			Log.d(TAG, "\u4f4d\u7f6e\u4fe1\u606f\u53d8\u5316");
			markCurrLocation(location);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			Log.d(TAG, "GPS\u72b6\u6001\u53d8\u5316");
			// Status values other than these three add nothing beyond the first log line.
			switch (status) {
			    case LocationProvider.AVAILABLE:
				    Log.d(TAG, "\u5f53\u524dGPS\u72b6\u6001\u4e3a\u53ef\u89c1\u72b6\u6001");
				    break;
			    case LocationProvider.OUT_OF_SERVICE:
				    Log.d(TAG, "\u5f53\u524dGPS\u72b6\u6001\u4e3a\u670d\u52a1\u533a\u5916\u72b6\u6001");
				    break;
			    case LocationProvider.TEMPORARILY_UNAVAILABLE:
				    Log.d(TAG, "\u5f53\u524dGPS\u72b6\u6001\u4e3a\u6682\u505c\u670d\u52a1\u72b6\u6001");
				    break;
			}
		}

		@Override
		public void onProviderEnabled(String provider) {
			Log.d(TAG, "GPS\u5f00\u542f");
		}

		@Override
		public void onProviderDisabled(String provider) {
			Log.d(TAG, "GPS\u7981\u7528");
		}
	};

	/**
	 * 输出当前位置信息到日志
	 */
	private static void markCurrLocation(Location location) {
		location.getAccuracy();
		// Time is in milliseconds since the Unix epoch and altitude in meters, both as reported by
		// the provider.
		Log.i(TAG, "\u5168\u90e8\u4fe1\u606f\uff1a" + location.toString());
		Log.i(TAG, "\u65f6\u95f4\uff1a" + location.getTime());
		Log.i(TAG, "\u7ecf\u5ea6\uff1a" + location.getLongitude());
		Log.i(TAG, "\u7eac\u5ea6\uff1a" + location.getLatitude());
		Log.i(TAG, "\u6d77\u62d4\uff1a" + location.getAltitude());
	}
};
