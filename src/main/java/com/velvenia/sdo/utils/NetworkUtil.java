/*
 * One static receiver instance is registered and unregistered for connectivity broadcasts. On each
 * broadcast it reads the active network and logs either connected, with the network's type name,
 * or disconnected.
 */
package com.velvenia.sdo.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

/**
 * Listens for connectivity changes and logs the network state.
 */
public class NetworkUtil {

	private static String TAG = "NetworkUtil";

	/**
	 * Both static methods share this one instance, so UnregisterReceiver removes the same object
	 * that RegisterReceiver added.
	 */
	static private NetworkChangedReceiver receiver = new NetworkChangedReceiver();

	public static void RegisterReceiver(Context context) {
		context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	public static void UnregisterReceiver(Context context) {
		// Unregistering a receiver that is not registered throws IllegalArgumentException.
		context.unregisterReceiver(receiver);
	}

	public static class NetworkChangedReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = manager.getActiveNetworkInfo();
			// No active network gives null, which is logged as disconnected, the same as a network
			// that is not connected.
			if (info != null && info.isConnected()) {
				Log.i(TAG, "network connected: " + info.getTypeName());
			} else {
				Log.i(TAG, "network disconnected");
			}
		}
	}
}
