/*
 * GetWifiManager stores the wifi service in static state. SetRssiChangedTimer starts a single
 * daemon timer that every second turns the RSSI into a level from 0 to 4 and logs it when it
 * differs from the last level.
 */
package com.velvenia.sdo.utils;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Monitors the wifi signal: a timer reads the RSSI and logs its signal level when it changes.
 */
public class WifiUtil {

	private static String TAG = "WifiUtil";
	/**
	 * Set by GetWifiManager, which has to run before the timer fires, because the timer task reads
	 * this field.
	 */
	private static WifiManager wifiManager = null;
	private static Timer rssiTimer = null;
	private static int signalLevel = -1;

	public static WifiManager GetWifiManager(Activity activity) {
		wifiManager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		return wifiManager;
	}

	public static void SetRssiChangedTimer() {
		// Repeated calls keep the one timer that is already running.
		if (rssiTimer != null) {
			return;
		}
		// A daemon timer does not by itself keep the JVM running.
		rssiTimer = new Timer(true);
		rssiTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				int level = WifiManager.calculateSignalLevel(wifiManager.getConnectionInfo().getRssi(), 5);
				// signalLevel starts at -1, so the first reading is always logged.
				if (level != signalLevel) {
					signalLevel = level;
					Log.i(TAG, "wifi signal level: " + level);
				}
			}
		}, 0, 1000);
	}
}
