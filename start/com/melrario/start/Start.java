package com.melrario.start;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.BillingServiceStandIn;
import com.melrario.MainActivity;

import gameapi.GameServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start. Robolectric is Android's host here; this does Unity's part: it launches MainActivity
 * as Android launches the game, starts the game-server stand-in, then makes the calls of the file
 * named on the command line, one a line, as the game's C# side would: a MainActivity method, or a
 * static package.Class.method, then its arguments. The log is printed, with each message the
 * Unity stand-in receives (tag "Unity").
 */
public class Start {
	public static void main(String[] args) {
		System.setProperty("calls", args[0]);
		Result result = JUnitCore.runClasses(Run.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	public static BillingServiceStandIn billing;

	/**
	 * The device as the game finds it: the game server up, the app's normal permissions granted,
	 * the Play Store's billing service bound.
	 */
	public static MainActivity launch() throws Exception {
		GameServer.start();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
				Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_WIFI_STATE);
		billing = new BillingServiceStandIn(RuntimeEnvironment.getApplication());
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName("com.android.vending", "InAppBillingService"),
				billing);
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Runs the main looper, its clock as the real one, until the condition holds, ten seconds at most. */
	public static boolean await(java.util.function.BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
		return condition.getAsBoolean();
	}

	@RunWith(RobolectricTestRunner.class)
	public static class Run {
		@Test
		public void run() throws Exception {
			ShadowLog.stream = System.out;
			MainActivity activity = launch();
			for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
				if (!line.trim().isEmpty()) {
					System.out.println("> " + line);
					Object result = call(activity, line.trim());
					if (result != null) {
						System.out.println("= " + result);
					}
					long end = System.currentTimeMillis() + 1000;
					await(() -> System.currentTimeMillis() > end);
				}
			}
		}

		private Object call(MainActivity activity, String line) throws Exception {
			String name = line.split("\\s+", 2)[0];
			String rest = line.substring(name.length()).trim();
			Class<?> owner = MainActivity.class;
			Object target = activity;
			if (name.contains(".")) {
				owner = Class.forName(name.substring(0, name.lastIndexOf('.')));
				name = name.substring(name.lastIndexOf('.') + 1);
				target = null;
			}
			for (Method method : owner.getMethods()) {
				Class<?>[] types = method.getParameterTypes();
				String[] words = types.length == 0 ? new String[0] : rest.split("\\s+", types.length);
				if (method.getName().equals(name) && words.length == types.length
						&& (target != null || Modifier.isStatic(method.getModifiers()))) {
					Object[] values = new Object[types.length];
					for (int i = 0; i < types.length; i++) {
						values[i] = value(types[i], words[i]);
					}
					return method.invoke(target, values);
				}
			}
			throw new NoSuchMethodException(line);
		}

		private Object value(Class<?> type, String word) {
			if (type == int.class) {
				return Integer.parseInt(word);
			} else if (type == long.class) {
				return Long.parseLong(word);
			} else if (type == float.class) {
				return Float.parseFloat(word);
			} else if (type == boolean.class) {
				return Boolean.parseBoolean(word);
			}
			return word;
		}
	}
}
