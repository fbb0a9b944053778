/*
 * Holds process-wide static settings and helpers for the Unity side. These are feature flags and
 * strings that the game sets and reads back through paired getters, storage-path and free-space
 * queries, asset reading and copying, and a fatal-error dialog. Init starts crash reporting when
 * enabled and starts wifi, network and battery monitoring on UnityPlayer.currentActivity. Uninit
 * unregisters only the network and battery receivers, so it should be paired with Init while the
 * same activity is current. Most file and space helpers catch their own exceptions and return an
 * empty string, -1, null or false instead of throwing.
 */
package com.velvenia.sdo.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.res.AssetManager;
import android.os.Environment;
import android.util.Log;

import com.tencent.bugly.crashreport.CrashReport;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Common {
	/**
	 * Log tag for the path messages in GetPersistentDataPath.
	 */
	public static String TAG = "XNHD";
	/**
	 * Default dialog text for ShowFatalErrorMsg, used until SetFatalMsg gives a non-null
	 * replacement.
	 */
	public static String fatalMsg = "\u89e3\u538b\u65f6\u4e0d\u5e78\u9047\u5230\u8d85\u7ea7\u53cd\u6d3e\u201c\u672a\u77e5\u9519\u8bef\u201d\uff0c\u8bf7\u60a8\u91cd\u542f\u6e38\u620f~";
	public static String fatalOKMsg = "\u786e\u5b9a";
	/**
	 * Receives the clicked button's which value from the fatal dialog.
	 */
	public static CallbackListener< Integer > fatalErrorlistener = null;

	public static String sSDKURL = "";
	private static String sPublisher = "";
	private static String sPlatformId = "";
	/**
	 * The login panel is on by default and the other panels off; the Unity side reads them back
	 * through the Has getters.
	 */
	public static boolean sHasLoginPanel = true;
	public static boolean sHasZonePanel = false;
	public static boolean sNeedRequestZoneState = false;
	public static boolean sHasUserRule = false;
	public static boolean sHasPayPanel = false;
	public static boolean sHasGM = false;
	/**
	 * Becomes true only through SetUserCentre, and nothing here sets it back to false.
	 */
	private static boolean sHasUserCentre = false;
	public static CallbackListener< Integer > userCentrelistener = null;

	/**
	 * The first four flags start on and the rest off; Init reads the crash-report flag when it
	 * runs.
	 */
	private static boolean buglySupported = true;
	private static boolean talkingDataSupported = true;
	private static boolean xgPushSupported = true;
	private static boolean qCloudSupported = true;
	private static boolean shareSDKSupported = false;
	public static String TDGA_CHANNEL_ID = "";
	private static boolean facebookSupported = false;
	private static boolean facebookFriendListSupported = false;

	public static void Init() {
		Activity activity = UnityPlayer.currentActivity;
		// With no current activity, Init does nothing at all and nothing is registered.
		if (activity != null) {
			// Init Bugly
			if (Common.IsSupportBugly())
				CrashReport.initCrashReport(activity, "YOUR_BUGLY_APP_ID", false);

			// Start to monitor wifi
			WifiUtil.GetWifiManager(activity);
			WifiUtil.SetRssiChangedTimer();

			// Enable NetworkUtil
			NetworkUtil.RegisterReceiver(activity);

			// Enable BatteryUtil
			BatteryUtil.RegisterReceiver(activity);
		}
	}

	/**
	 * Wifi monitoring started in Init is not stopped here; only the two broadcast receivers are
	 * removed.
	 */
	public static void Uninit() {
		Activity activity = UnityPlayer.currentActivity;
		if (activity != null) {

			// Disable NetworkUtil
			NetworkUtil.UnregisterReceiver(activity);

			// Disable BatteryUtil
			BatteryUtil.UnregisterReceiver(activity);
		}
	}

	/**
	 * Prefers the app-specific external files directory when SDCardUtil reports a card, otherwise
	 * the internal files directory; each branch falls back to a hand-built path, such as
	 * root/Android/data/pkg/files for a package named pkg.
	 */
	public static String GetPersistentDataPath() {

		String ret = "";
		try {
			Activity activity = UnityPlayer.currentActivity;

			if (activity != null) {

				if (SDCardUtil.ExistSDCard()) {
					// SD Card
					File file = activity.getExternalFilesDir(null);
					if (file != null) {
						String path = file.getAbsolutePath();
						ret = path;
						Log.i(TAG, "Got sdcard path :" + ret);
					}

					// Reached when getExternalFilesDir returned null, leaving ret at its initial
					// empty value.
					if (ret == "") {
						file = Environment.getExternalStorageDirectory();
						if (file != null) {
							String path = file.getPath();
							ret = path + "/Android/data/" + activity.getPackageName() + "/files";
							Log.i(TAG, "Using fallback sdcard path :" + ret);
						}
					}
				} else {

					// InternalStorage
					File file = activity.getFilesDir();
					if (file != null) {
						String path = file.getAbsolutePath();
						ret = path;
						Log.i(TAG, "Got internal path :" + ret);
					} else {
						// Builds the data root plus /data/pkg/files when getFilesDir gave nothing.
						file = Environment.getDataDirectory();
						if (file != null) {
							String path = file.getPath();
							ret = path + "/data/" + activity.getPackageName() + "/files";
							Log.i(TAG, "Using fallback internal path :" + ret);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Empty when there is no activity, every lookup gave null or an exception was caught.
		return ret;
	}

	/**
	 * Returns -1 if building the File or the SDCardUtil query throws; the unit is whatever
	 * SDCardUtil returns.
	 */
	public static long getFreeSpace(String path) {

		long value = -1;
		try {
			File file = new File(path);
			value = SDCardUtil.getFreeSize(file);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	public static long getUsableSpace(String path) {

		long value = -1;
		try {
			File file = new File(path);
			value = SDCardUtil.getAvailableSize(file);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	public static long getTotalSpace(String path) {

		long value = -1;
		try {
			File file = new File(path);
			value = SDCardUtil.getAllSize(file);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	/**
	 * Reads 1024-byte chunks until read returns -1 and closes both streams in the finally block. A
	 * read failure gives null, but a failure while closing propagates to the caller.
	 */
	private static byte[] readtextbytes(InputStream is) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] ret = null;
		byte buf[] = new byte[1024];
		try {
			while (true) {
				int n = is.read(buf);
				if (n == -1)
					break;

				baos.write(buf, 0, n);
			}

			ret = baos.toByteArray();
		} catch (IOException e) {
			ret = null;
		} finally {
			baos.close();
			is.close();
		}
		return ret;
	}

	/**
	 * Returns null when the asset is missing; if there is no current activity, the lookup throws
	 * an unchecked exception that this method does not catch.
	 */
	public static byte[] LoadAB(String filename) {
		byte ret[] = null;
		try {
			AssetManager as = UnityPlayer.currentActivity.getAssets();
			InputStream is = as.open(filename);
			ret = readtextbytes(is);
		} catch (IOException e) {
			Log.v("unity", e.getMessage());
		}
		return ret;
	}

	/**
	 * Copies an asset to a filesystem path and returns false if opening, writing or closing fails;
	 * FileOutputStream truncates any existing file first.
	 */
	public static boolean copyAssetsToSD(String sRcvFileName, String strOutFileName) {
		boolean ret = true;
		InputStream myInput = null;
		OutputStream myOutput = null;
		BufferedInputStream bis = null;
		BufferedOutputStream bos = null;

		try {
			AssetManager as = UnityPlayer.currentActivity.getAssets();
			myInput = as.open(sRcvFileName);
			bis = new BufferedInputStream(myInput);
			File file = new File(strOutFileName);
			// createNewFile throws if the parent directory does not exist, which ends in the catch
			// and returns false.
			if (!file.exists())
				file.createNewFile();

			myOutput = new FileOutputStream(strOutFileName);
			bos = new BufferedOutputStream(myOutput);
			// With a one-byte buffer, each successful read fills the whole buffer, so writing all
			// of it writes exactly the bytes that were read.
			byte buffer[] = new byte[1];
			while ((bis.read(buffer)) != -1) {
				bos.write(buffer);
			}
			bos.flush();
		} catch (Exception ex) {

			ret = false;
			ex.printStackTrace();

		} finally {
			try {
				if (bos != null)
					bos.close();
				if (myOutput != null)
					myOutput.close();
				if (bis != null)
					bis.close();
				if (myInput != null)
					myInput.close();
			} catch (IOException e) {
				ret = false;
				e.printStackTrace();
			}
		}
		return ret;
	}

	/**
	 * A null msg or ok keeps the previous text, but the listener is always replaced, so null
	 * removes it.
	 */
	public static void SetFatalMsg(String msg, String ok, CallbackListener< Integer > listener) {
		if (msg != null) {
			fatalMsg = msg;
		}
		if (ok != null) {
			fatalOKMsg = ok;
		}
		fatalErrorlistener = listener;
	}

	public static void ShowFatalErrorMsg() {
		// Dialogs must be built on the UI thread. fatalMsg is read when the runnable runs, so a
		// SetFatalMsg before then changes the text shown.
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder builder = new Builder(UnityPlayer.currentActivity);
				builder.setMessage(fatalMsg);
				builder.setPositiveButton(fatalOKMsg, new OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (fatalErrorlistener != null) {
							// For the positive button, which is DialogInterface.BUTTON_POSITIVE
							// (-1).
							fatalErrorlistener.callback(which);
						}
						dialog.dismiss();
					}
				});
				builder.create().show();
			}
		});
	}

	public static void SetSDKURL(String url) {
		Common.sSDKURL = url;
	}

	public static String GetSDKURL() {
		return sSDKURL;
	}

	public static void SetPublisher(String publisher) {
		sPublisher = publisher;
	}

	public static String GetPublisher() {
		return sPublisher;
	}

	public static void SetPlatformId(String platformId) {
		sPlatformId = platformId;
	}

	public static String GetPlatformId() {
		return sPlatformId;
	}

	public static void SetLoginPanel(boolean has) {
		sHasLoginPanel = has;
	}

	public static boolean HasLoginPanel() {
		return sHasLoginPanel;
	}

	public static void SetZonePanel(boolean has) {
		sHasZonePanel = has;
	}

	public static boolean HasZonePanel() {
		return sHasZonePanel;
	}

	public static void SetNeedRequestZoneState(boolean has) {
		sNeedRequestZoneState = has;
	}

	public static boolean NeedRequestZoneState() {
		return sNeedRequestZoneState;
	}

	public static void SetUserRule(boolean has) {
		sHasUserRule = has;
	}

	public static boolean HasUserRule() {
		return sHasUserRule;
	}

	public static void SetPayPanel(boolean has) {
		sHasPayPanel = has;
	}

	public static boolean HasPayPanel() {
		return sHasPayPanel;
	}

	public static void SetGM(boolean has) {
		sHasGM = has;
	}

	public static boolean HasGM() {
		return sHasGM;
	}

	/**
	 * Marks the user centre as present even for a null listener, in which case ShowUserCentre does
	 * nothing.
	 */
	public static void SetUserCentre(CallbackListener< Integer > listener) {
		sHasUserCentre = true;
		userCentrelistener = listener;
	}

	public static boolean HasUserCentre() {
		return sHasUserCentre;
	}

	public static void ShowUserCentre() {
		if (userCentrelistener != null) {
			// The callback always gets 0; no other value is passed.
			userCentrelistener.callback(0);
		}
	}

	/**
	 * Init reads this flag once, so changing it after Init does not start or stop crash reporting.
	 */
	public static void SupportBugly(boolean support) {
		buglySupported = support;
	}

	public static boolean IsSupportBugly() {
		return buglySupported;
	}

	public static void SupportTalkingData(boolean support) {
		talkingDataSupported = support;
	}

	public static boolean IsSupportTalkingData() {
		return talkingDataSupported;
	}

	public static void SupportXGPush(boolean support) {
		xgPushSupported = support;
	}

	public static boolean IsSupportXGPush() {
		return xgPushSupported;
	}

	public static void SupportQCloud(boolean support) {
		qCloudSupported = support;
	}

	public static boolean IsSupportQCloud() {
		return qCloudSupported;
	}

	public static void SupportShareSDK(boolean support) {
		shareSDKSupported = support;
	}

	public static boolean IsSupportShareSDK() {
		return shareSDKSupported;
	}

	public static void SetTalkingDataChannelID(String channelID) {
		// The field is public, so it can also be written directly without this setter.
		Common.TDGA_CHANNEL_ID = channelID;
	}

	public static String GetTalkingDataChannelID() {
		return Common.TDGA_CHANNEL_ID;
	}

	public static void SupportFacebook(boolean support) {
		Common.facebookSupported = support;
	}

	public static boolean IsSupportFacebook() {
		return Common.facebookSupported;
	}

	public static void SupportFacebookFriendList(boolean support) {
		Common.facebookFriendListSupported = support;
	}

	public static boolean IsSupportFacebookFriendList() {
		return Common.facebookFriendListSupported;
	}

}
