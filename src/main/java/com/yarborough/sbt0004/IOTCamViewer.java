package com.yarborough.sbt0004;

import android.app.Application;
import android.content.Context;
import android.view.WindowManager;

/**
 * The application: keeps the screen width the screens size their buttons and headers from.
 */
public class IOTCamViewer extends Application {

	public static int screenWidth;

	@Override
	public void onCreate() {
		super.onCreate();
		screenWidth = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
	}
}
