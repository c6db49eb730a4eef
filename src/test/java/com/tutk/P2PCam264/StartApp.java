package com.tutk.P2PCam264;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.yarborough.sbt0004.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

/**
 * The README's start command: the host's part (data folder, mounted storage, the stand-in cameras
 * of stubs/ on the network and in the database), then the app from its launcher. Prints what the
 * splash and the camera list show and writes the list's picture to target/camera-list.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		TestHost.prepare();
		TestHost.storeCameras();
		MainActivity main = TestHost.launch();
		Field overlay = Splash.class.getDeclaredField("overlayText");
		overlay.setAccessible(true);
		System.out.println("Splash shows version: " + overlay.get(TestHost.splash.findViewById(android.R.attr.theme)));
		TestHost.waitFor(() -> {
			for (CameraInfo info : MainActivity.deviceList)
				if (!info.online)
					return false;
			return true;
		});
		ListView list = (ListView) main.findViewById(R.id.main_device_list);
		System.out.println("Camera list:");
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			System.out.println("  " + text(row, R.id.title) + " | " + text(row, R.id.info) + " | " + text(row, R.id.status));
		}
		View screen = main.getWindow().getDecorView();
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		File png = new File("target/camera-list.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen: " + png.getAbsolutePath());
	}

	private static CharSequence text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText();
	}
}
