/*
 * Opens the Twitter Kit tweet composer with the title as its text, plus an optional image and
 * link. Each call first initialises Fabric with TwitterCore, using the consumer key pair from
 * string resources, and only then builds the composer.
 */
package com.velvenia.japansdk.share;

import android.app.Activity;
import android.net.Uri;
import android.util.Log;

import com.melrario.R;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;
import com.velvenia.japansdk.utils.URIUtil;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.net.URL;

public class TwitterShare {
	private static TwitterShare mInstance;

	public TwitterShare() {

	}


	public static TwitterShare getInstance() {
		if (mInstance == null) {
			mInstance = new TwitterShare();
		}
		return mInstance;
	}


	public void share(Activity mContext, String imgpath, String share_url,
					  String share_title) {

		try {
			TwitterAuthConfig authConfig =  new TwitterAuthConfig(mContext.getString(R.string.twitter_consumer_key), mContext.getString(R.string.twitter_consumer_secret));
			Fabric.with(mContext, new TwitterCore(authConfig));

			TweetComposer.Builder builder = new TweetComposer.Builder(mContext);
			builder.text(share_title);
			// An empty imgpath means text only; the image is attached as a content Uri made by
			// URIUtil.
			if(!imgpath.equals("") ) {
				File file = new File(imgpath);
				Uri uri = URIUtil.getImageContentUri(mContext, file);
				Log.d("TwitterShare", uri.getPath());
				builder.image(uri);
			}
			if (!share_url.equals("")) {
				// A malformed share_url makes new URL throw; the catch below then handles it, so
				// the composer is never shown.
				builder.url(new URL(share_url));
			}
			builder.show();

		}catch (Exception ex) {
			ex.printStackTrace();
		}


	}


}
