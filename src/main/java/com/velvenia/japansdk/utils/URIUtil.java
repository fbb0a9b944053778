/*
 * Looks up the MediaStore images row whose stored path equals the file's absolute path and returns
 * its content Uri. When there is no such row, it inserts a new row named after the file and copies
 * the file's bytes into it.
 */
package com.velvenia.japansdk.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLConnection;
import java.nio.file.Files;

public class URIUtil {

	/**
	 * The file's MediaStore images content Uri; when it is not there yet, a copy of the file is
	 * inserted.
	 */
	public static Uri getImageContentUri(Context context, File imageFile) {
		String filePath = imageFile.getAbsolutePath();
		// Only the _ID column is read, and the DATA column must equal the absolute path exactly.
		Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media._ID }, MediaStore.Images.Media.DATA + "=? ",
				new String[] { filePath }, null);
		try {
			if (cursor != null && cursor.moveToFirst()) {
				long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID));
				return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
			}
		} finally {
			// The finally block closes the cursor both on the early return and when the code falls
			// through to insertion.
			if (cursor != null) {
				cursor.close();
			}
		}
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DISPLAY_NAME, imageFile.getName());
		// The MIME type is guessed from the file name's extension, e.g. "a.png" gives "image/png";
		// an unknown extension gives null.
		values.put(MediaStore.Images.Media.MIME_TYPE, URLConnection.guessContentTypeFromName(imageFile.getName()));
		Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		// A failed copy is only printed, and the inserted Uri is returned either way.
		try (OutputStream out = context.getContentResolver().openOutputStream(uri)) {
			Files.copy(imageFile.toPath(), out);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return uri;
	}
}
