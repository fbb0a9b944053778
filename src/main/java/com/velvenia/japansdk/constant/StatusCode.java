/*
 * Result codes given to PayListener: zero for success, negatives otherwise.
 */
package com.velvenia.japansdk.constant;

public class StatusCode {

	public static final int SUCCESS = 0;
	public static final int FAIL = -1;
	public static final int CANCEL = -2;

}
