/*
 * Builds and shows an alert dialog on the activity Unity is currently running, with one positive
 * button whose click is passed to a CallbackListener.
 */
package com.velvenia.sdo.utils;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.unity3d.player.UnityPlayer;

public class MiscUtil {

	/**
	 * Shows the message with one button; the listener gets the clicked button.
	 */
	public static void errorExit(String msg, String ok, final CallbackListener<Integer> listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(UnityPlayer.currentActivity);
		builder.setMessage(msg);
		// The dialog is not cancelable, so back or a touch outside cannot close it; only the
		// button can.
		builder.setCancelable(false);
		builder.setPositiveButton(ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Here which is DialogInterface.BUTTON_POSITIVE, since that is the only button.
				listener.callback(which);
			}
		});
		builder.create().show();
	}
}
