/*
 * Robolectric tests that launch the game activity through Start and drive the device helpers. They
 * cover sound loading and playback, battery and network broadcasts, the wifi signal, location
 * fixes, storage paths and sizes, reading and copying assets, and the fatal-error and user-centre
 * dialogs. Each test gets a freshly launched activity and checks results through return values,
 * shadows of system services and log output. Log output that may arrive later is checked with
 * logged, which waits through Start.await.
 */
package com.melrario;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.melrario.start.Start;
import com.velvenia.sdo.utils.AudioCenter;
import com.velvenia.sdo.utils.BatteryUtil;
import com.velvenia.sdo.utils.Common;
import com.velvenia.sdo.utils.LocationUtil;
import com.velvenia.sdo.utils.NetworkUtil;
import com.velvenia.sdo.utils.SDCardUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWifiManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeviceTest {
	MainActivity main;

	@Before
	public void setUp() throws Exception {
		main = Start.launch();
	}

	/**
	 * Hands Start.await a condition: some log line under the tag contains the text.
	 */
	boolean logged(String tag, String text) throws Exception {
		return Start.await(() -> ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.contains(text)));
	}

	@Test
	public void soundPlaysOnlyOnceLoaded() throws Exception {
		File sound = new File(main.getFilesDir(), "beep.wav");
		AudioCenter.makePool(4);
		int sample = AudioCenter.load(sound.getPath(), 1, true);
		// Playing before the pool reports the file as loaded returns -1.
		assertEquals(-1, AudioCenter.play(sample, 1f, 1f, 1, 0, 1f));
		// The pool is read from AudioCenter's private static field so that its shadow can report
		// the load.
		SoundPool pool = ReflectionHelpers.getStaticField(AudioCenter.class, "soundPool");
		shadowOf(pool).notifyPathLoaded(sound.getPath(), true);
		// Once the file is loaded, play returns a positive stream id and the shadow records the
		// path as played.
		int stream = AudioCenter.play(sample, 1f, 1f, 1, 0, 1f);
		assertTrue(stream > 0);
		assertTrue(shadowOf(pool).wasPathPlayed(sound.getPath()));
		// The stream controls run against that id; the test only requires that none of them
		// throws.
		AudioCenter.setVolume(stream, 0.5f, 0.5f);
		AudioCenter.setLoop(stream, -1);
		AudioCenter.setPriority(stream, 2);
		AudioCenter.setRate(stream, 1.5f);
		AudioCenter.pause(stream);
		AudioCenter.resume(stream);
		AudioCenter.stop(stream);
		// Loading by asset name gives an id for an existing asset and -1 for a missing one.
		assertNotEquals(-1, AudioCenter.load(main, "beep.wav", 1, false));
		assertEquals(-1, AudioCenter.load(main, "missing.wav", 1, false));
		AudioCenter.unload(sample);
		AudioCenter.releasePool();
		// After releasePool, loading returns -1 again.
		assertEquals(-1, AudioCenter.load(sound.getPath(), 1, true));
	}

	@Test
	public void batteryReachesTheGameUntilDestroy() throws Exception {
		// Level 45 on a scale of 100 is expected back as 45 from GetLevel.
		main.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 45).putExtra("scale", 100));
		main.sendBroadcast(new Intent(Intent.ACTION_BATTERY_LOW));
		main.sendBroadcast(new Intent(Intent.ACTION_BATTERY_OKAY));
		// Idling the main looper delivers the three broadcasts before the checks run.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(45, BatteryUtil.GetLevel());
		List<String> told = new ArrayList<String>();
		ShadowLog.getLogsForTag("Unity").forEach(log -> told.add(log.msg));
		// The three broadcasts must produce exactly two battery messages to the game, 0 and then
		// 1.
		assertEquals(List.of("SDKCallback.OnBatteryChanged: 0", "SDKCallback.OnBatteryChanged: 1"), told);
		// After onDestroy, neither the battery receiver nor the network receiver may appear in
		// StartTest.receivers.
		main.onDestroy();
		assertFalse(StartTest.receivers().contains(BatteryUtil.BatteryChangedReceiver.class));
		assertFalse(StartTest.receivers().contains(NetworkUtil.NetworkChangedReceiver.class));
	}

	@Test
	public void networkAndWifiChangesAreLogged() throws Exception {
		// With no active network, a connectivity broadcast must log "network disconnected".
		shadowOf(main.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		assertTrue(logged("NetworkUtil", "network disconnected"));
		// A signal of 0% must show up as level 0 in the wifi timer's log.
		ShadowWifiManager.setSignalLevelInPercent(0f);
		assertTrue(logged("WifiUtil", "wifi signal level: 0"));
	}

	@Test
	public void locationFixesAreLogged() throws Exception {
		// The location permission is granted before LocationUtil registers.
		shadowOf(main.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager manager = main.getSystemService(LocationManager.class);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLongitude(139.75);
		// A fix set before Register must be logged with its longitude, and so must a later fix.
		shadowOf(manager).simulateLocation(fix);
		LocationUtil.Register(main);
		assertTrue(logged("LocationUtil", "139.75"));
		fix.setLongitude(135.5);
		shadowOf(manager).simulateLocation(fix);
		assertTrue(logged("LocationUtil", "135.5"));
	}

	@Test
	public void storageAndAssets() throws Exception {
		String path = Common.GetPersistentDataPath();
		// The persistent path is the external files directory when storage is mounted, otherwise
		// the internal one.
		assertEquals((SDCardUtil.ExistSDCard() ? main.getExternalFilesDir(null) : main.getFilesDir()).getAbsolutePath(), path);
		// Registers 100 total, 30 free and 20 available blocks; each Common size getter must
		// return its count times the shadow's block size.
		ShadowStatFs.registerStats(path, 100, 30, 20);
		assertEquals(100L * ShadowStatFs.BLOCK_SIZE, Common.getTotalSpace(path));
		assertEquals(30L * ShadowStatFs.BLOCK_SIZE, Common.getFreeSpace(path));
		assertEquals(20L * ShadowStatFs.BLOCK_SIZE, Common.getUsableSpace(path));
		byte[] asset;
		try (InputStream in = main.getAssets().open("beep.wav")) {
			asset = in.readAllBytes();
		}
		// LoadAB returns an asset's bytes, or null for a missing asset.
		assertArrayEquals(asset, Common.LoadAB("beep.wav"));
		assertNull(Common.LoadAB("missing.wav"));
		File copy = new File(path, "beep.wav");
		// The asset copied into the persistent path must match the original byte for byte.
		assertTrue(Common.copyAssetsToSD("beep.wav", copy.getPath()));
		assertArrayEquals(asset, Files.readAllBytes(copy.toPath()));
	}

	@Test
	public void fatalMessageAndUserCentreReachTheirListeners() {
		List<Integer> clicked = new ArrayList<Integer>();
		Common.SetFatalMsg("broken", "close", clicked::add);
		Common.ShowFatalErrorMsg();
		// Running the main looper's queue lets the dialog show before it is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("broken", shadowOf(dialog).getMessage());
		// Clicking the positive button must pass BUTTON_POSITIVE to the listener.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of(AlertDialog.BUTTON_POSITIVE), clicked);
		Common.SetUserCentre(clicked::add);
		// ShowUserCentre must call its listener with 0 without the looper being idled.
		Common.ShowUserCentre();
		assertEquals(List.of(AlertDialog.BUTTON_POSITIVE, 0), clicked);
	}
}
