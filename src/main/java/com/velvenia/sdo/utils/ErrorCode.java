/*
 * Integer result codes sent to the game: 0 is success and the negative values are failures.
 */
package com.velvenia.sdo.utils;

public class ErrorCode {

	public static final int SUCCESS = 0;
	public static final int ERROR_FAIL = -1;
	public static final int ERROR_PAY_FAIL = -2;

}
