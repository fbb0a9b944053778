/*
 * Callback told whether a share succeeded, with a message.
 */
package com.velvenia.japansdk.listener;

public interface ShareListener {

    void onShareCallback(boolean success, String msg);

}
