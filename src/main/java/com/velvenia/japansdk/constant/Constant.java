/*
 * Shared constants: preference file name, request codes, server paths joined to the base URL, and
 * a mutable delivery-result flag.
 */
package com.velvenia.japansdk.constant;

public class Constant {

	public static final String PAY_DATA = "paydata";
	public static final int RC_GOOGLE = 1001;
	public static final int RC_GOOGLE_PAY = 1002;
	public static final int RC_GOOGLE_SHARE = 1003;
	public static String PAY_URL = "/pay/xnhd";
	 public static String GETPAYKEY_URL = "/payKey/xnhd";

	
	/**
	 * Starts true on class load; GooglePayActivity sets it to the last delivery result.
	 */
	public static boolean isGetGoods = true;

}
