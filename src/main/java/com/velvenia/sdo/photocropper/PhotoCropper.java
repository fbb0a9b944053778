/*
 * onCreate reads the target size, the extra data and the mode from the Intent. It then starts
 * either the camera, which writes into a file under the persistent data path, or the gallery
 * picker. onActivityResult decodes the returned image, crops and scales it, saves it as a PNG and
 * sends the path and extra data to the game through Unity3DCallback before finishing. Any failure
 * or cancellation sends an empty path with ERROR_FAIL instead.
 */
package com.velvenia.sdo.photocropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.velvenia.sdo.utils.Common;
import com.velvenia.sdo.utils.ErrorCode;
import com.velvenia.sdo.utils.Unity3DCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Takes a photo with the camera ("take") or picks one from the gallery ("pick"), crops it centred
 * to width:height, scales it to width x height, saves it and tells the game. Then it ends.
 */
public class PhotoCropper extends Activity {
	private static final String TAG = "PhotoCropper";
	private static final int REQUEST_TAKE = 1;
	private static final int REQUEST_PICK = 2;

	private int width;
	private int height;
	private String extraData;
	/**
	 * Set only in the camera branch; onActivityResult decodes from it for REQUEST_TAKE.
	 */
	private File cameraFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// A missing width or height stays 0, which makes crop throw, so the failure path is taken.
		width = intent.getIntExtra("width", 0);
		height = intent.getIntExtra("height", 0);
		extraData = intent.getStringExtra("extraData");

		if ("take".equals(intent.getStringExtra("type"))) {
			cameraFile = new File(Common.GetPersistentDataPath(), "camera.jpg");
			// getUriForFile needs a FileProvider declared under the authority
			// "<package>.fileprovider" whose paths cover the persistent data path.
			Uri uri = FileProvider.getUriForFile(this, intent.getStringExtra("package") + ".fileprovider", cameraFile);
			Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			camera.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			// The grant flags let the camera app write the photo to the provider's Uri.
			camera.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			startActivityForResult(camera, REQUEST_TAKE);
		} else {
			Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			pick.setType("image/*");
			startActivityForResult(pick, REQUEST_PICK);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		String path = null;
		// A cancelled or failed pick leaves path null, so the game hears of a failure.
		if (resultCode == RESULT_OK) {
			try {
				Bitmap image;
				if (requestCode == REQUEST_TAKE) {
					// The camera wrote to cameraFile, so the result Intent is not read here.
					image = BitmapFactory.decodeFile(cameraFile.getAbsolutePath());
				} else {
					InputStream in = getContentResolver().openInputStream(data.getData());
					image = BitmapFactory.decodeStream(in);
					in.close();
				}
				// An undecodable image comes back null and makes crop throw; any exception leaves
				// path null.
				path = save(crop(image));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		callback(path);
		finish();
	}

	/**
	 * Takes the largest centred region with the target ratio. E.g. 4000x3000 to 1000x500: the
	 * height 4000*500/1000 = 2000 fits, so the offsets are (0, 500). For 500x1000 the height 8000
	 * is too tall, so it becomes 3000 and the width 1500, with offsets (1250, 0).
	 */
	private Bitmap crop(Bitmap image) {
		int cropWidth = image.getWidth();
		int cropHeight = cropWidth * height / width;
		if (cropHeight > image.getHeight()) {
			cropHeight = image.getHeight();
			cropWidth = cropHeight * width / height;
		}
		Bitmap cropped = Bitmap.createBitmap(image, (image.getWidth() - cropWidth) / 2,
				(image.getHeight() - cropHeight) / 2, cropWidth, cropHeight);
		return Bitmap.createScaledBitmap(cropped, width, height, true);
	}

	private String save(Bitmap bitmap) throws Exception {
		// Each save gets a new name built from the current time in milliseconds.
		File file = new File(Common.GetPersistentDataPath(), "photo_" + System.currentTimeMillis() + ".png");
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file.getAbsolutePath();
	}

	private void callback(String path) {
		try {
			JSONObject params = new JSONObject();
			// An empty path together with ERROR_FAIL tells the game that no photo was made;
			// extraData is sent back as given.
			params.put("path", path == null ? "" : path);
			params.put("extraData", extraData);
			JSONObject result = new JSONObject();
			result.put("funcParams", params);
			result.put("funcName", "photo");
			Unity3DCallback.doUnityfuncCallback(path == null ? ErrorCode.ERROR_FAIL : ErrorCode.SUCCESS, result);
			Log.i(TAG, "photo callback: " + result);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
