package com.tutk.P2PCam264;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.tutk.IOTC.StandInCamera;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.InputStream;
import java.time.Duration;
import java.util.Properties;
import java.util.TreeSet;
import java.util.function.BooleanSupplier;

import push.PushServerStandIn;

/**
 * The host's part for tests: what an installed app finds on a phone (its data folder, mounted
 * storage, the push server and cameras on the network), then the start from the launcher and
 * the way from one screen to the next.
 */
final class TestHost {
	static SplashScreenActivity splash;
	// The controller of the activity follow() created last (pause, stop, ...).
	static ActivityController<? extends Activity> controller;

	private TestHost() {
	}

	static void prepare() throws Exception {
		String data = System.getenv("ANDROID_DATA") != null ? System.getenv("ANDROID_DATA") : "/data";
		new File(data, "data/com.yarborough.sbt0004/files").mkdirs();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		System.setProperty("push.server", PushServerStandIn.start("127.0.0.1", 0));
		System.setProperty("cgi.ap_host", StandInCamera.all()[0].host);
		// A JVM runs the tests one after another: the app of the last one leaves nothing behind.
		for (CameraDevice camera : MainActivity.cameraList)
			camera.disconnect();
		MainActivity.cameraList.clear();
		MainActivity.deviceList.clear();
		CameraDatabase.pushToken = null;
	}

	// The stand-in cameras of the properties file, out of the box, in the database.
	static Properties storeCameras() throws Exception {
		Properties cameras = new Properties();
		try (InputStream in = TestHost.class.getClassLoader().getResourceAsStream("standin-cameras.properties")) {
			cameras.load(in);
		}
		CameraDatabase database = new CameraDatabase(RuntimeEnvironment.getApplication());
		for (String uid : new TreeSet<String>(cameras.stringPropertyNames())) {
			StandInCamera.add(uid, cameras.getProperty(uid));
			database.addDevice("Camera " + uid.substring(uid.length() - 1), uid, "", "", "admin", cameras.getProperty(uid));
		}
		return cameras;
	}

	// Starts the app from its launcher; returns the camera list once every camera has a status.
	static MainActivity launch() {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		splash = Robolectric.buildActivity(SplashScreenActivity.class, launcher).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		MainActivity main = follow(splash);
		waitFor(() -> {
			for (CameraInfo info : MainActivity.deviceList)
				if (info.status.isEmpty() || info.status.equals(main.getString(com.yarborough.sbt0004.R.string.connstus_connecting)))
					return false;
			return true;
		});
		return main;
	}

	// The activity that activity started last, created and shown.
	@SuppressWarnings("unchecked")
	static <T extends Activity> T follow(Activity activity) {
		Intent next = shadowOf(activity).getNextStartedActivity();
		try {
			Class<T> type = (Class<T>) Class.forName(next.getComponent().getClassName());
			ActivityController<T> created = Robolectric.buildActivity(type, next).setup();
			controller = created;
			return created.get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	// Gives the result child finished with to the activity that started it.
	static void back(Activity parent, Activity child) {
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		idle(50);
	}

	// Runs what other threads posted to the UI thread, for about ms milliseconds.
	static void idle(long ms) {
		long end = System.currentTimeMillis() + ms;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			sleep();
		} while (System.currentTimeMillis() < end);
	}

	// Runs the UI thread until condition holds (at most 10 seconds); returns whether it did.
	static boolean waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return true;
			sleep();
		}
		return false;
	}

	private static void sleep() {
		try {
			Thread.sleep(20);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
