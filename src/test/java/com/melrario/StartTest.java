/*
 * Tests of startup. With a network, launching MainActivity registers the battery and network
 * receivers and initialises the Facebook SDK and Firebase. Without an active network, it shows an
 * alert with a single confirm button and registers none of this.
 */
package com.melrario;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.net.ConnectivityManager;

import com.facebook.FacebookSdk;
import com.google.firebase.FirebaseApp;
import com.melrario.start.Start;
import com.velvenia.sdo.utils.BatteryUtil;
import com.velvenia.sdo.utils.NetworkUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	static List<Class<?>> receivers() {
		// The receivers are reduced to their classes so that a test can check which kinds were
		// registered.
		return shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
				.map(wrapper -> (Class<?>) wrapper.broadcastReceiver.getClass()).collect(Collectors.toList());
	}

	@Test
	public void withNetworkInitRegistersReceiversAndSdks() throws Exception {
		Start.launch();
		assertTrue(receivers().contains(BatteryUtil.BatteryChangedReceiver.class));
		assertTrue(receivers().contains(NetworkUtil.NetworkChangedReceiver.class));
		assertTrue(FacebookSdk.isInitialized());
		assertNotNull(FirebaseApp.getInstance());
	}

	@Test
	public void withoutNetworkAlertShowsAndInitDoesNotRun() {
		// A null active network is how the test gives the device no connection; the activity is
		// then built directly, without Start.launch.
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		Robolectric.buildActivity(MainActivity.class).setup();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("未連結し、インターネット接続してみてください", shadowOf(dialog).getMessage());
		assertEquals("確認する", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
		assertFalse(receivers().contains(BatteryUtil.BatteryChangedReceiver.class));
	}
}
