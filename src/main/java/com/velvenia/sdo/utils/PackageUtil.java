package com.velvenia.sdo.utils;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.unity3d.player.UnityPlayer;

public class PackageUtil {

	/**
	 * The version code of the current activity's package, 0 when it cannot be read.
	 */
	public static int getVersionCode() {
		Activity activity = UnityPlayer.currentActivity;
		try {
			return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return 0;
	}

	public static String getPackageName(Activity activity) {
		return activity.getPackageName();
	}
}
