/*
 * Tests of sharing. Each test sends a "share" call through sendMessageToSDK, plays the answer that
 * Facebook, Google+ or Twitter would give, and checks the single "SDKCallback.OnUnityFunc"
 * message: code 0 for a success or -1 for a cancel, with the platform and messageIndex echoed
 * back.
 */
package com.melrario;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.FacebookActivity;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.internal.NativeProtocol;
import com.google.android.gms.common.ConnectionResult;
import com.melrario.start.Start;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
	MainActivity main;

	@Before
	public void setUp() throws Exception {
		main = Start.launch();
		// The permission request is removed here, so that the next request for a result is the
		// share's own.
		shadowOf(main).getNextStartedActivityForResult(); // the storage permission request
	}

	void share(String platform, String localPath, String linkUrl) {
		// The JSON is built by concatenation without escaping, so the arguments must not contain
		// quotes or backslashes.
		main.sendMessageToSDK(1, "{\"funcName\":\"share\",\"messageIndex\":\"2\",\"title\":\"t\",\"desc\":\"d\",\"linkUrl\":\""
				+ linkUrl + "\",\"localPath\":\"" + localPath + "\",\"platform\":\"" + platform + "\"}");
	}

	void assertGameTold(String platform, int code) throws Exception {
		// Only the first "Unity" message is compared, so a test that checks twice clears the log
		// in between.
		Start.await(() -> !ShadowLog.getLogsForTag("Unity").isEmpty());
		assertEquals("SDKCallback.OnUnityFunc: {\"code\":" + code + ",\"data\":{\"funcParams\":{\"platform\":\"" + platform
				+ "\",\"messageIndex\":\"2\"},\"funcName\":\"share\"}}", ShadowLog.getLogsForTag("Unity").get(0).msg);
	}

	@Test
	public void facebookDialogPostSucceeds() throws Exception {
		share("facebook", "", "https://gameapi.example/game");
		IntentForResult dialog = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(FacebookActivity.class.getName(), dialog.intent.getComponent().getClassName());
		Bundle results = new Bundle();
		results.putString("completionGesture", "post");
		// The result is built as the Facebook activity would build it, and the "post" completion
		// gesture has to be taken as a success.
		main.onActivityResult(dialog.requestCode, Activity.RESULT_OK, NativeProtocol.createProtocolResultIntent(dialog.intent, results, null));
		assertGameTold("facebook", 0);
	}

	@Test
	public void facebookDialogCancelFails() throws Exception {
		share("facebook", "", "https://gameapi.example/game");
		IntentForResult dialog = shadowOf(main).getNextStartedActivityForResult();
		// An error of FacebookOperationCanceledException in the result has to give -1.
		main.onActivityResult(dialog.requestCode, Activity.RESULT_CANCELED, NativeProtocol.createProtocolResultIntent(dialog.intent, null, new FacebookOperationCanceledException()));
		assertGameTold("facebook", -1);
	}

	@Test
	public void googleShareOfAnImageSucceedsOrIsCancelled() throws Exception {
		// The Google path runs only when Play services report SUCCESS; the shadow's default is
		// SERVICE_MISSING.
		ShadowGoogleApiAvailability.status = ConnectionResult.SUCCESS;
		File image = new File(RuntimeEnvironment.getApplication().getFilesDir(), "shot.png");
		// One byte is enough, because the test checks only that a stream Uri is attached.
		Files.write(image.toPath(), new byte[] { 1 });
		share("google", image.getPath(), "");
		IntentForResult app = shadowOf(main).getNextStartedActivityForResult();
		assertEquals("com.google.android.apps.plus", app.intent.getPackage());
		assertNotNull(app.intent.getParcelableExtra(Intent.EXTRA_STREAM));
		// The result is sent with the fixed request code 1003, not app.requestCode, so the test
		// relies on MainActivity routing that code to the Google share.
		main.onActivityResult(1003, Activity.RESULT_OK, null);
		assertGameTold("google", 0);
		ShadowLog.clear();
		main.onActivityResult(1003, Activity.RESULT_CANCELED, null);
		assertGameTold("google", -1);
	}

	@Test
	public void twitterComposerBroadcastsReachTheGame() throws Exception {
		share("twitter", "", "https://gameapi.example/game");
		Intent composer = shadowOf(main).getNextStartedActivity();
		assertEquals("t https://gameapi.example/game", composer.getStringExtra(Intent.EXTRA_TEXT));
		// The composer reports back by broadcasts aimed at the app's package: UPLOAD_SUCCESS gives
		// 0 and TWEET_COMPOSE_CANCEL gives -1.
		main.sendBroadcast(new Intent("com.twitter.sdk.android.tweetcomposer.UPLOAD_SUCCESS").setPackage(main.getPackageName()));
		assertGameTold("twitter", 0);
		ShadowLog.clear();
		main.sendBroadcast(new Intent("com.twitter.sdk.android.tweetcomposer.TWEET_COMPOSE_CANCEL").setPackage(main.getPackageName()));
		assertGameTold("twitter", -1);
	}
}
