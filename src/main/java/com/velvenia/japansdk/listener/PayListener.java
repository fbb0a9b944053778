/*
 * Callback receiving a pay code, message and, on success, order data.
 */
package com.velvenia.japansdk.listener;

import java.util.Map;

public interface PayListener {

    void onPayCallback(int code, String msg,Map<String, String> params);

}
