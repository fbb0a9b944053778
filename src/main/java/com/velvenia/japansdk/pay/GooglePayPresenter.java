/*
 * Server calls behind the pay screen: fetch the public key, then report a purchase for delivery.
 */
package com.velvenia.japansdk.pay;

public interface GooglePayPresenter {

    /** 获取主机公钥 */
    void getKey();

    /** 请求发货 */
    void postPay(String orderno, String productid, String packageName, String purchaseTime,String purchaseState, String purchaseToken, String exinfo, String token);
}
