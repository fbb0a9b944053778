/*
 * Checks whether external storage is mounted, and reads through StatFs the sizes in bytes of the
 * file system that holds a given path.
 */
package com.velvenia.sdo.utils;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class SDCardUtil {

	public static boolean ExistSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static long getFreeSize(File path) {
		// Free bytes include blocks reserved from apps; getAvailableSize counts only the blocks an
		// app can use.
		return new StatFs(path.getPath()).getFreeBytes();
	}

	public static long getAvailableSize(File path) {
		return new StatFs(path.getPath()).getAvailableBytes();
	}

	public static long getAllSize(File path) {
		return new StatFs(path.getPath()).getTotalBytes();
	}
}
