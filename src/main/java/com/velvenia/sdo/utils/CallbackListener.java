/*
 * A generic one-method callback that hands one result back to the caller, as MiscUtil does with a
 * clicked button.
 */
package com.velvenia.sdo.utils;

public interface CallbackListener<T> {

	void callback(T result);

}
