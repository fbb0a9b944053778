/*
 * Shares a photo, a link or both through the Facebook SDK's ShareDialog and reports the outcome to
 * WDQCPlatform.doShare. share builds a new dialog on each call and registers it with the static
 * CallbackManager, so the host activity has to pass its activity results to manager for the
 * callbacks to fire.
 */
package com.velvenia.japansdk.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.velvenia.japansdk.SDKManager.WDQCPlatform;
import com.velvenia.japansdk.utils.BitmapUtil;

public class FacebookShare {
	private static FacebookShare mInstance;
	/**
	 * Public and static so the host can forward activity results to it; every dialog made in share
	 * registers its callback here.
	 */
	public static CallbackManager manager = CallbackManager.Factory.create();
	private ShareDialog shareDialog;


	public static FacebookShare getInstance() {
		if (mInstance == null) {
			mInstance = new FacebookShare();
		}
		return mInstance;
	}


	public void share(Activity activity, String imgpath, String share_url,
			String share_title, String share_text) {

		try {
			shareDialog = new ShareDialog(activity);
			// Results map to doShare as success → (true, "success"), cancel → (false, "cancel")
			// and error → (false, the exception's message).
			shareDialog.registerCallback(manager,
					new FacebookCallback<Sharer.Result>() {
						@Override
						public void onCancel() {
							WDQCPlatform.getInstance().doShare(false,"cancel");
						}

						@Override
						public void onError(FacebookException error) {
							WDQCPlatform.getInstance().doShare(false,error.getMessage());
						}

						@Override
						public void onSuccess(Sharer.Result result) {
							WDQCPlatform.getInstance().doShare(true,"success");
						}
					});

			// The photo branch needs a non-null path and a dialog able to show photo content; the
			// decoded file is recompressed by BitmapUtil before it is attached.
			if (imgpath != null && ShareDialog.canShow(SharePhotoContent.class)) {
				Bitmap image = BitmapFactory.decodeFile(imgpath);
				Bitmap bitmap = BitmapUtil.getBitmap(image);
				SharePhoto photo = new SharePhoto.Builder().setCaption(share_title)
						.setBitmap(bitmap).build();
				SharePhotoContent content = new SharePhotoContent.Builder()
						.addPhoto(photo).build();
				shareDialog.show(content);
			}
			// Runs independently of the photo branch, so when both inputs are given both contents
			// are shown; share_url must not be null, since equals is called on it.
			if (!share_url.equals("") && (ShareDialog.canShow(ShareLinkContent.class))) {
				ShareLinkContent linkContent = new ShareLinkContent.Builder()
						.setContentTitle(share_title)
						.setContentDescription(share_text)
						.setContentUrl(Uri.parse(share_url)).build();
				shareDialog.show(linkContent);
			}

		} catch (Exception ex) {
			// An exception here is only printed, and doShare is not called for it.
			ex.printStackTrace();
		}

	}
}
