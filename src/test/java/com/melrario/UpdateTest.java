/*
 * Tests of the update check. forceUpdate asks GameServer for the latest version code and tells the
 * game "update" 1, 0 or -2. When an update is due it also shows a dialog whose OK opens
 * GameServer.updateUrl.
 */
package com.melrario;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import com.melrario.start.Start;

import gameapi.GameServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
	MainActivity main;

	@Before
	public void setUp() throws Exception {
		main = Start.launch();
		// The permission request is removed so that the next started activity is the one the OK
		// button opens.
		shadowOf(main).getNextStartedActivity(); // the storage permission request
	}

	String update() throws Exception {
		main.forceUpdate("1", 5000, 10);
		// await drives the main looper until the reply from the server has become a "Unity"
		// message.
		assertTrue(Start.await(() -> !ShadowLog.getLogsForTag("Unity").isEmpty()));
		return ShadowLog.getLogsForTag("Unity").get(0).msg;
	}

	@Test
	public void dueUpdateShowsTheDialogWhoseOkOpensTheUrl() throws Exception {
		GameServer.latestVersionCode = 2;
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "com.android.browser";
		browser.activityInfo.name = "Browser";
		browser.isDefault = true;
		// A default browser is registered for the update URL, so that the view intent the OK
		// button sends resolves to an activity.
		shadowOf(main.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_VIEW, Uri.parse(GameServer.updateUrl)), browser);
		assertEquals("SDKCallback.OnUnityFunc: {\"code\":0,\"data\":{\"funcParams\":{\"update\":\"1\"},\"funcName\":\"sdupdate\"}}", update());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("New version 2", shadowOf(dialog).getTitle());
		assertEquals("\nVersion 2 is out.\nPlease update.", shadowOf(dialog).getMessage());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The work posted by the click runs only once the main looper is idled.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Uri.parse(GameServer.updateUrl), shadowOf(main).getNextStartedActivity().getData());
	}

	@Test
	public void noUpdateDue() throws Exception {
		GameServer.latestVersionCode = 1;
		// When the server's latest code is 1, the same value as the "1" passed in, no update is
		// due and the game is told "0".
		assertTrue(update().contains("{\"update\":\"0\"}"));
	}

	@Test
	public void unreachableServer() throws Exception {
		GameServer.stop();
		// If the server is stopped before the call, the check fails and the game is told "-2".
		assertTrue(update().contains("{\"update\":\"-2\"}"));
	}
}
