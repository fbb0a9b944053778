/*
 * Presenter callbacks: the public key, null on any failure, and the delivery result.
 */
package com.velvenia.japansdk.pay;

import java.util.Map;

public interface GooglePayView {

    /** 公钥回调 */
    void onKeyResult(String key);

    /** 发货回调 */
    void onPayResult(boolean isSuccess, String errMsg,Map<String, String> params);
}
