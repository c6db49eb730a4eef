package com.yarborough.sbt0004;

import android.app.Application;
import android.content.Context;
import android.view.WindowManager;

import com.tutk.P2PCam264.IOTC_GCM_IntentService;

/**
 * The application: keeps the screen width the screens size their buttons and headers from, and
 * asks the push service for a registration id when the app starts.
 */
public class IOTCamViewer extends Application {

	public static int screenWidth;

	@Override
	public void onCreate() {
		super.onCreate();
		screenWidth = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
		IOTC_GCM_IntentService.register(this);
	}
}
