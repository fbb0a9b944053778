/*
 * Shares an image or a link through PlusShare intents started for result, then turns the returned
 * result code into a WDQCPlatform.doShare call. share does nothing at all unless Google Play
 * services report SUCCESS, and in that case no result is reported either.
 */
package com.velvenia.japansdk.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.plus.PlusShare;
import com.velvenia.japansdk.SDKManager.WDQCPlatform;
import com.velvenia.japansdk.constant.Constant;
import com.velvenia.japansdk.utils.URIUtil;

import java.io.File;

public class GoogleShare {
	private static GoogleShare mInstance;

	public GoogleShare() {

	}


	public static GoogleShare getInstance() {
		if (mInstance == null) {
			mInstance = new GoogleShare();
		}
		return mInstance;
	}


	public void share(Activity mContext, String imgpath, String share_url,
			String share_title) {
		int errorCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(mContext);
		if(errorCode == ConnectionResult.SUCCESS) {//成功
			try{
				// An empty imgpath skips the image share; imgpath itself must not be null, because
				// equals is called on it.
				if(!imgpath.equals("") ) {
					File file = new File(imgpath);
					// The file path is turned into a content Uri by URIUtil, and that Uri is set
					// as the intent's stream.
					Uri uri = URIUtil.getImageContentUri(mContext,file);
					Log.d("GoogleShare",uri.getPath());
					Intent shareIntent = new PlusShare.Builder(mContext)
							.setType("image/*")
							.setText(share_title)
							.setStream(uri)
							.getIntent();
					// The request code ties the result to onActivityResult below, which the host
					// activity must forward here.
					mContext.startActivityForResult(shareIntent, Constant.RC_GOOGLE_SHARE);
				}
				// Not an else branch: with both an image and a URL, two intents are started with
				// the same request code.
				if (!share_url.equals("")) {
					Intent shareIntent = new PlusShare.Builder(mContext)
							.setType("text/*")
							.setText(share_title)
							.setContentUrl(Uri.parse(share_url))
							.getIntent();
					mContext.startActivityForResult(shareIntent, Constant.RC_GOOGLE_SHARE);
				}

			}catch (Exception ex) {
				ex.printStackTrace();
			}
		}

	}

	/**
	 * Only RC_GOOGLE_SHARE is handled; RESULT_OK → (true, "success"), RESULT_CANCELED → (false,
	 * "cancel"), and any other code → (false, "failure").
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == Constant.RC_GOOGLE_SHARE) {
			if (resultCode == Activity.RESULT_OK) {
				WDQCPlatform.getInstance().doShare(true,"success");
			} else if (resultCode == Activity.RESULT_CANCELED) {
				WDQCPlatform.getInstance().doShare(false, "cancel");// 取消
			} else {
				WDQCPlatform.getInstance().doShare(false,"failure");
			}
		}
	}
}
