/*
 * Lets Unity code start the PhotoCropper activity, either to take a photo or to pick one from the
 * gallery. The target width and height, the extraData string and the app's package name go along
 * as intent extras. photoWall shows a bottom popup with three rows: the first two dismiss it and
 * call takePhoto or pickPhoto, and the third only dismisses it. Every method acts on
 * UnityPlayer.currentActivity, so that activity must be running.
 */
package com.velvenia.sdo.photocropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;
import com.velvenia.sdo.utils.PackageUtil;

public class PhotoUtils {
	// type==take表示拍照
	public static void takePhoto(int w, int h, String extraData) {
		// The extras are keyed "type", "package", "width", "height" and "extraData"; pickPhoto
		// sets the same keys, with type "pick" instead of "take".
		Activity mactivity = UnityPlayer.currentActivity;
		Intent intent = new Intent(mactivity, PhotoCropper.class);
		intent.putExtra("type", "take");
		String packageName = PackageUtil.getPackageName(mactivity);
		intent.putExtra("package", packageName);
		intent.putExtra("width", w);
		intent.putExtra("height", h);
		intent.putExtra("extraData", extraData);
		// Started with startActivity rather than for result, so no result comes back to this
		// class.
		mactivity.startActivity(intent);
	}

	// pick表示选择相册
	public static void pickPhoto(int w, int h, String extraData) {
		// Same as takePhoto except for the type extra.
		Activity mactivity = UnityPlayer.currentActivity;
		Intent intent = new Intent(mactivity, PhotoCropper.class);
		intent.putExtra("type", "pick");
		String packageName = PackageUtil.getPackageName(mactivity);
		intent.putExtra("package", packageName);
		intent.putExtra("width", w);
		intent.putExtra("height", h);
		intent.putExtra("extraData", extraData);
		mactivity.startActivity(intent);
	}
	
	/**
	 * Shows a chooser that leads to takePhoto or pickPhoto with the same arguments, on the UI
	 * thread whatever thread Unity calls from.
	 */
	public static void photoWall(final int w, final int h, final String extraData){
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				ShowPopupWindow(w, h, extraData);
			}
		});
	}

	/**
	 * Touches views, so it must run on the UI thread, which photoWall arranges; every view is
	 * built in code rather than from a layout resource.
	 */
	private static void ShowPopupWindow(final int width, final int height, final String extraData) {
		Activity activity = UnityPlayer.currentActivity;
		LinearLayout layout = new LinearLayout(activity);
		layout.setBackgroundColor(Color.WHITE);
		layout.setOrientation(LinearLayout.VERTICAL);
		
		// Each row is a centred TextView with text size 20 and 50 px of padding on every side.
		TextView takePhoto = new TextView(activity);
		takePhoto.setGravity(Gravity.CENTER);
		takePhoto.setText("拍照");
		takePhoto.setTextColor(Color.BLACK);
		takePhoto.setTextSize(20);
		takePhoto.setPadding(50, 50, 50, 50);
		
		TextView selectPhoto = new TextView(activity);
		selectPhoto.setGravity(Gravity.CENTER);
		selectPhoto.setText("选择相册");
		selectPhoto.setTextColor(Color.BLACK);
		selectPhoto.setTextSize(20);
		selectPhoto.setPadding(50, 50, 50, 50);
		
		TextView cancel = new TextView(activity);
		cancel.setGravity(Gravity.CENTER);
		cancel.setText("取消");
		cancel.setTextColor(Color.BLACK);
		cancel.setTextSize(20);
		cancel.setPadding(50, 50, 50, 50);
		
		// The rows fill the width, stacked in the order take, pick, cancel.
		layout.addView(takePhoto, LayoutParams.MATCH_PARENT,  LayoutParams.WRAP_CONTENT);
		layout.addView(selectPhoto, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		layout.addView(cancel, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		
		final PopupWindow popupWindow = new PopupWindow(layout, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener(){
			@Override
			public void onDismiss(){
			}
		});

		ColorDrawable dw = new ColorDrawable(0x30000000);
		popupWindow.setBackgroundDrawable(dw);
		// Being focusable and outside-touchable with a background drawable set lets a touch
		// outside the popup, or the back key, dismiss it.
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);

		//调用系统拍照
		takePhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup is dismissed before the activity starts, so it does not stay over the
				// window.
				popupWindow.dismiss();
				takePhoto(width, height, extraData);
			}
		});

		//调用系统相册
		selectPhoto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				pickPhoto(width, height, extraData);
			}
		});

		//取消选择
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});

		if (popupWindow.isShowing()) {
			popupWindow.dismiss();
		}

		// Anchored to the activity's decor view, at the bottom and centred horizontally, with no
		// offset.
		popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}
}
