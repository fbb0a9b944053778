/*
 * Turns the tweet composer's result broadcasts into WDQCPlatform.doShare calls: upload success →
 * (true, "success"), upload failure → (false, "failure") and cancel → (false, "cancel"). Any other
 * action is ignored.
 */
package com.velvenia.japansdk.share;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.velvenia.japansdk.SDKManager.WDQCPlatform;

public class TwitterResultReceiver extends BroadcastReceiver {
    private String UPLOAD_SUCCESS = "com.twitter.sdk.android.tweetcomposer.UPLOAD_SUCCESS";

    private String UPLOAD_FAILURE = "com.twitter.sdk.android.tweetcomposer.UPLOAD_FAILURE";

    private String TWEET_COMPOSE_CANCEL = "com.twitter.sdk.android.tweetcomposer.TWEET_COMPOSE_CANCEL";

    @Override
    public void onReceive(Context context, Intent intent) {
        // equals is called on the constant, so a broadcast with a null action falls through
        // without an exception.
        if (UPLOAD_SUCCESS.equals(intent.getAction())) {
            WDQCPlatform.getInstance().doShare(true,"success");
        } else if (UPLOAD_FAILURE.equals(intent.getAction())){
            WDQCPlatform.getInstance().doShare(false, "failure");
        }else if(TWEET_COMPOSE_CANCEL.equals(intent.getAction())){
            WDQCPlatform.getInstance().doShare(false, "cancel");
        }
    }
}
