/*
 * Wraps a result code and a JSON payload into one JSON string and sends it with UnitySendMessage
 * to the SDKCallback object's method for pay results or for other functions. Battery changes are
 * sent as a bare number instead.
 */
package com.velvenia.sdo.utils;

import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The way back to the game: every message goes to one receiving object, one method a kind.
 */
public class Unity3DCallback {
	public static final String UNITY_OBJECT = "SDKCallback";
	public static final String PAY_RESULT_METHOD = "OnPayResult";
	public static final String UNITYFUNC_METHOD = "OnUnityFunc";
	public static final String BATTERY_CHANGED_METHOD = "OnBatteryChanged";

	public static void doPayResultCallback(int code, JSONObject data) {
		UnityPlayer.UnitySendMessage(UNITY_OBJECT, PAY_RESULT_METHOD, result(code, data));
	}

	public static void doUnityfuncCallback(int code, JSONObject data) {
		UnityPlayer.UnitySendMessage(UNITY_OBJECT, UNITYFUNC_METHOD, result(code, data));
	}

	public static void notifyBatteryChanged(int state) {
		// The state is sent as plain text, not wrapped in JSON.
		UnityPlayer.UnitySendMessage(UNITY_OBJECT, BATTERY_CHANGED_METHOD, String.valueOf(state));
	}

	/**
	 * E.g. code 0 with {"path":"/a.png"} gives {"code":0,"data":{"path":"/a.png"}}; a null data
	 * leaves the "data" key out.
	 */
	private static String result(int code, JSONObject data) {
		JSONObject result = new JSONObject();
		try {
			result.put("code", code);
			result.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result.toString();
	}
}
