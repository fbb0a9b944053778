/*
 * Keeps process-wide SDK state in one lazily created instance: the context and base URL from
 * initSDK, the pay info map for the pay screen, and the latest pay and share listeners. A pay or
 * share call records its listener, and later doPay or doShare hands the result to it.
 * GooglePayPresenterImpl reads the base URL when it is built, so initSDK must run before a pay
 * starts; otherwise requests go to paths with an empty base.
 */
package com.velvenia.japansdk.SDKManager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.facebook.FacebookSdk;
import com.velvenia.japansdk.firebase.FcmPush;
import com.velvenia.japansdk.listener.PayListener;
import com.velvenia.japansdk.listener.ShareListener;
import com.velvenia.japansdk.pay.GooglePayActivity;
import com.velvenia.japansdk.share.FacebookShare;
import com.velvenia.japansdk.share.GoogleShare;
import com.velvenia.japansdk.share.TwitterShare;

import java.util.Map;

public class WDQCPlatform {
	
	private static WDQCPlatform platform;
	private Context mContext;
	private PayListener mPayListener;
	private ShareListener shareListener;
	/**
	 * Kept between pay calls, because platformPay leaves it unchanged when given null.
	 */
	private Map<String, String> pay;
	private String baseUrl = "";
	  
	/**
	 * Locking on the class means two threads calling at once cannot create two instances; every
	 * call returns the same object.
	 */
	public static WDQCPlatform getInstance() {
		synchronized (WDQCPlatform.class) {
			if (platform == null) {
				platform = new WDQCPlatform();
			}
		}
		return platform;
	}
	
	public String getUrl() {
		return baseUrl;
	}
	
	/**
	 * isInit is searched for substrings, so "fb,fcm" starts both SDKs and "fcm" starts only push;
	 * a null isInit throws at indexOf.
	 */
	public void initSDK(Context context,String isInit, String base_url) {
		this.mContext=context;
		baseUrl = base_url;
		//sdk初始化
				if (isInit.indexOf("fb") != -1) {
					FacebookSdk.sdkInitialize(context);
				}
				if (isInit.indexOf("fcm") != -1) {
					FcmPush.init(context);
				}
	}
	
	public Context getContext() {
		return mContext;
	}
	
	/**
	 * 获取支付信息
	 */
	public Map<String, String> getPayInfo() {
		return pay;
	}
	
	/**
	 * 支付回调
	 * @param code
	 * @param msg
	 */
	public void doPay(int code,String msg,Map<String, String> data) {
		if (mPayListener != null) {
			mPayListener.onPayCallback(code, msg, data);
		}
		
	}
	/**
	 * 启动pay页面
	 * @param context
	 */
	public void platformPay(Context context,Map<String, String> info,PayListener listener) {
		
		// GooglePayActivity reads this map in onCreate, so a null info reuses the previous pay's
		// product and secret.
		if (info != null) {
			pay = info;
		}
		
		Intent intent = new Intent(context, GooglePayActivity.class);
		context.startActivity(intent);
		// Each call replaces the listener, so only the most recent caller gets pay results.
		mPayListener = listener;
	}
	
	/**
	 * 分享回调
	 * @param success
	 * @param msg
	 */
	public void doShare(boolean success,String msg) {
		if (shareListener != null) {
			shareListener.onShareCallback(success, msg);
		}
		
	}
	
	/**
	 * Like the other two share methods, this replaces shareListener, so doShare reaches only the
	 * most recent share caller.
	 */
	public void platformFBShare(Activity activity , String imageUrl , String contentUrl ,String quote,String caption,ShareListener listener) {
		FacebookShare.getInstance().share(activity, imageUrl, contentUrl, quote, caption);
		shareListener=listener;
	}
	
	public void platformGShare(Activity activity , String imageUrl , String contentUrl ,String quote,ShareListener listener){
		GoogleShare.getInstance().share(activity, imageUrl, contentUrl, quote);
		shareListener=listener;
	}

	public void platformTShare(Activity activity, String imageUrl, String contentUrl,String quote,ShareListener listener){
		TwitterShare.getInstance().share(activity, imageUrl, contentUrl,quote);
		shareListener=listener;
	}

}
