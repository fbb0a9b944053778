/*
 * Cuts a bitmap's encoded size by re-encoding it as JPEG at quality 30 and decoding it back. If
 * any step throws, the original bitmap is returned.
 */
package com.velvenia.japansdk.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.ByteArrayOutputStream;

public class BitmapUtil {

	public static Bitmap getBitmap(Bitmap imageBitmap) {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();

			imageBitmap.compress(Bitmap.CompressFormat.JPEG, 30, baos);

			byte[] bytes = baos.toByteArray();

			Bitmap bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);

			// Integer division gives whole megabytes of the decoded pixel buffer, used only in the
			// log, e.g. 3,000,000 bytes → 2929 → 2.
			int sizeMb = bmp.getByteCount() / 1024 / 1024;

			Log.i("wechat", "压缩后图片的大小" + sizeMb + "宽度为" + bmp.getWidth() + "高度为" + bmp.getHeight() + "bytes.length=  " + bytes.length / 1024 + "KB");
			return bmp;
		}catch (Exception ex) {
			ex.printStackTrace();
		}
		return imageBitmap;
	}
}
