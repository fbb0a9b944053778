/*
 * Watches battery broadcasts through one static receiver. RegisterReceiver subscribes it to the
 * changed, low and okay actions. On each changed broadcast the receiver logs the health, plug,
 * status and other extras, and stores the raw level that GetLevel returns. Low and okay broadcasts
 * pass 0 and 1 to Unity3DCallback.notifyBatteryChanged. Register and Unregister act on the same
 * receiver instance, so they must be called in pairs.
 */
package com.velvenia.sdo.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

public class BatteryUtil {

	/**
	 * One shared instance, so UnregisterReceiver removes exactly the object that was registered.
	 */
	static private BatteryChangedReceiver receiver = new BatteryChangedReceiver();
	/**
	 * Raw level, not a percentage: the scale is only logged, so level 25 on a scale of 50 is half
	 * charge but GetLevel returns 25.
	 */
	static private int level = 0;

	public static void RegisterReceiver(Context context) {
		// The battery-changed broadcast is sticky, so the receiver gets the last one at once and
		// level is filled soon after registering.
		context.registerReceiver(receiver, getFilter());
	}

	public static void UnregisterReceiver(Context context) {
		// Throws IllegalArgumentException if the receiver is not registered with this context, for
		// example a second unregister.
		context.unregisterReceiver(receiver);
	}

	private static IntentFilter getFilter() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_BATTERY_CHANGED);
		filter.addAction(Intent.ACTION_BATTERY_LOW);
		filter.addAction(Intent.ACTION_BATTERY_OKAY);
		return filter;
	}

	/**
	 * Returns 0 before the first changed broadcast, and -1 if the last one had no level extra.
	 */
	public static int GetLevel() {
		return level;
	}

	public static class BatteryChangedReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equalsIgnoreCase(Intent.ACTION_BATTERY_CHANGED)) {
				System.out.println("BatteryChangedReceiver BATTERY_CHANGED_ACTION---");

				// The default -1 matches no case, and with no default branch an absent extra logs
				// nothing.
				int health = intent.getIntExtra("health", -1);
				switch (health) {
				    case BatteryManager.BATTERY_HEALTH_UNKNOWN:
					    System.out.println("BATTERY_HEALTH_UNKNOWN");
					    break;
				    case BatteryManager.BATTERY_HEALTH_GOOD:
					    System.out.println("BATTERY_HEALTH_GOOD");
					    break;
				    case BatteryManager.BATTERY_HEALTH_OVERHEAT:
					    System.out.println("BATTERY_HEALTH_OVERHEAT");
					    break;
				    case BatteryManager.BATTERY_HEALTH_DEAD:
					    System.out.println("BATTERY_HEALTH_DEAD ");
					    break;
				    case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
					    System.out.println("BATTERY_HEALTH_OVER_VOLTAGE");
					    break;
				    case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
					    System.out.println("BATTERY_HEALTH_UNSPECIFIED_FAILURE");
					    break;
				    case BatteryManager.BATTERY_HEALTH_COLD:
					    System.out.println("BATTERY_HEALTH_COLD");
					    break;
			    }

				// Only AC and USB are logged; 0 (unplugged) and other plug types fall through
				// silently.
				int plugged = intent.getIntExtra("plugged", -1);
				switch (plugged) {
				    case BatteryManager.BATTERY_PLUGGED_AC:
					    System.out.println("BATTERY_PLUGGED_AC");
					    break;
				    case BatteryManager.BATTERY_PLUGGED_USB:
					    System.out.println("BATTERY_PLUGGED_USB ");
					    break;
			    }

				int status = intent.getIntExtra("status", -1);
				switch (status) {
				    case BatteryManager.BATTERY_STATUS_UNKNOWN:
					    System.out.println("BATTERY_STATUS_UNKNOWN ");
					    break;
				    case BatteryManager.BATTERY_STATUS_CHARGING:
					    System.out.println("BATTERY_STATUS_CHARGING ");
					    break;
				    case BatteryManager.BATTERY_STATUS_DISCHARGING:
					    System.out.println("BATTERY_STATUS_DISCHARGING  ");
					    break;
				    case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
					    System.out.println("BATTERY_STATUS_NOT_CHARGING ");
					    break;
				    case BatteryManager.BATTERY_STATUS_FULL:
					    System.out.println("BATTERY_STATUS_FULL ");
					    break;
			    }

				// Voltage is in millivolts and temperature in tenths of a degree Celsius, so 312
				// means 31.2 °C.
				int voltage = intent.getIntExtra("voltage", -1);
				String technology = intent.getStringExtra("technology");

				int temperature = intent.getIntExtra("temperature", -1);

				// Updated only by changed broadcasts; low and okay broadcasts leave it as it is.
				level = intent.getIntExtra("level", -1);
				int scale = intent.getIntExtra("scale", -1);
				System.out.println("voltage = "      + voltage
						               + " technology = " + technology
						               + " temperature = " + temperature
						               + " level = "    + level
						               + " scale = "    + scale);

			} else if (action.equalsIgnoreCase(Intent.ACTION_BATTERY_LOW)) {
				System.out.println("BatteryChangedReceiver ACTION_BATTERY_LOW---");
				// Low maps to 0 and okay to 1, so the Unity side gets a two-state signal, separate
				// from level.
				Unity3DCallback.notifyBatteryChanged(0);
			} else if (action.equalsIgnoreCase(Intent.ACTION_BATTERY_OKAY)) {
				System.out.println("BatteryChangedReceiver ACTION_BATTERY_OKAY---");
				Unity3DCallback.notifyBatteryChanged(1);
			}
		}
	}

}
