/*
 * Tests of the photo path. PhotoUtils.photoWall or pickPhoto starts PhotoCropper, and PhotoCropper
 * starts the camera or the gallery for a result. The test plays that app's part and then reads the
 * single "Unity" message, whose funcParams carry the extraData and the path of the saved image.
 * The image is then opened to check that it has exactly the size that was asked for.
 */
package com.melrario;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.melrario.start.Start;
import com.velvenia.sdo.photocropper.PhotoCropper;
import com.velvenia.sdo.photocropper.PhotoUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.OutputStream;
import java.util.concurrent.FutureTask;

import javax.imageio.ImageIO;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhotoTest {
	MainActivity main;

	@Before
	public void setUp() throws Exception {
		main = Start.launch();
		// The permission request is taken off first, so the next started activity is the one
		// PhotoCropper starts.
		shadowOf(main).getNextStartedActivity(); // the storage permission request
	}

	/** PhotoCropper as the game's call starts it, and the camera or gallery it starts. */
	IntentForResult source(PhotoCropper[] cropper) {
		// The one-element array carries the cropper back to the caller, which still needs it to
		// deliver the result.
		cropper[0] = Robolectric.buildActivity(PhotoCropper.class, shadowOf(main).getNextStartedActivity()).setup().get();
		return shadowOf(cropper[0]).getNextStartedActivityForResult();
	}

	/** The photo wall as Unity calls it, from its own thread. */
	void clickPhotoWallRow(int row) throws Exception {
		// photoWall runs on its own thread, as a Unity call does; get waits for it and rethrows
		// anything it threw.
		FutureTask<Void> unity = new FutureTask<Void>(() -> PhotoUtils.photoWall(40, 20, "avatar"), null);
		new Thread(unity).start();
		unity.get();
		// Whatever photoWall posted to the main thread runs here, which is how the popup comes to
		// exist.
		shadowOf(Looper.getMainLooper()).idle();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((ViewGroup) popup.getContentView()).getChildAt(row).performClick();
		assertFalse(popup.isShowing());
	}

	JSONObject gameTold(int code) throws Exception {
		String message = ShadowLog.getLogsForTag("Unity").get(0).msg;
		// The JSON starts at the first '{', after the "SDKCallback..." prefix.
		JSONObject result = new JSONObject(message.substring(message.indexOf('{')));
		assertEquals(code, result.getInt("code"));
		assertEquals("photo", result.getJSONObject("data").getString("funcName"));
		return result.getJSONObject("data").getJSONObject("funcParams");
	}

	void assertImage(JSONObject params, int width, int height) throws Exception {
		BufferedImage saved = ImageIO.read(new File(params.getString("path")));
		assertEquals(width, saved.getWidth());
		assertEquals(height, saved.getHeight());
	}

	@Test
	public void cameraPhotoFromThePhotoWallIsCroppedAndScaled() throws Exception {
		clickPhotoWallRow(0);
		PhotoCropper[] cropper = new PhotoCropper[1];
		IntentForResult camera = source(cropper);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The test writes a JPEG to the EXTRA_OUTPUT Uri, as a camera app would; the result intent
		// stays empty because the photo is already there.
		try (OutputStream out = main.getContentResolver().openOutputStream(output)) {
			ImageIO.write(new BufferedImage(300, 100, BufferedImage.TYPE_INT_RGB), "jpg", out);
		}
		shadowOf(cropper[0]).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
		JSONObject params = gameTold(0);
		assertEquals("avatar", params.getString("extraData"));
		// The 300 by 100 photo has to come back at exactly the requested 40 by 20, even though
		// that is a different shape.
		assertImage(params, 40, 20);
		assertTrue(cropper[0].isFinishing());
	}

	@Test
	public void galleryImageIsCroppedAndScaled() throws Exception {
		File picked = new File(main.getFilesDir(), "picked.png");
		ImageIO.write(new BufferedImage(50, 200, BufferedImage.TYPE_INT_RGB), "png", picked);
		PhotoUtils.pickPhoto(30, 30, "icon");
		PhotoCropper[] cropper = new PhotoCropper[1];
		IntentForResult gallery = source(cropper);
		// The gallery answers with the file's Uri as data; 50 by 200 has to become 30 by 30.
		shadowOf(cropper[0]).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		assertImage(gameTold(0), 30, 30);
	}

	@Test
	public void cancelledGalleryFromThePhotoWallFails() throws Exception {
		clickPhotoWallRow(1);
		PhotoCropper[] cropper = new PhotoCropper[1];
		IntentForResult gallery = source(cropper);
		assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
		shadowOf(cropper[0]).receiveResult(gallery.intent, Activity.RESULT_CANCELED, null);
		// Even on a cancel, code -1 still carries the extraData the call passed.
		assertEquals("avatar", gameTold(-1).getString("extraData"));
	}
}
