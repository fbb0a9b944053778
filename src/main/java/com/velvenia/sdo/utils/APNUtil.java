/*
 * Reports whether the device has a connected active network, using the connectivity service of the
 * activity Unity is currently running.
 */
package com.velvenia.sdo.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.unity3d.player.UnityPlayer;

public class APNUtil {

	/**
	 * True when the current activity's active network is connected.
	 */
	public static boolean isNetworkAvailable() {
		ConnectivityManager manager = (ConnectivityManager) UnityPlayer.currentActivity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// getActiveNetworkInfo gives null when there is no active network, and that counts as not
		// available.
		return info != null && info.isConnected();
	}
}
