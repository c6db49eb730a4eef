/*
 * Handles push-messaging intents on a background worker thread: registration results and incoming
 * alert messages. Callers go through startWithWakeLock, which acquires a shared partial wake lock
 * and starts the service; onHandleIntent releases that lock in its finally block, so each acquire
 * is paired with one handled intent. A new registration id is sent to the push server through
 * PushRegisterTask and kept in CameraDatabase.pushToken, while a registration error schedules
 * register again with a doubling delay. An incoming message becomes a status-bar notification when
 * CameraDatabase.foregroundState is 0, and otherwise a broadcast carrying the device uid.
 */
package com.tutk.P2PCam264;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;

import com.yarborough.sbt0004.R;

public class IOTC_GCM_IntentService extends IntentService{

    /**
     * Set by startWithWakeLock and used to send the foreground broadcast, so that branch relies on
     * the service having been started through startWithWakeLock.
     */
    public static Context appContext = null;
    /**
     * The class object serves as the monitor that guards creating and releasing the shared wake
     * lock.
     */
    private static final Object lock = IOTC_GCM_IntentService.class;
	/**
	 * One lock shared by every start, created lazily on the first call; wake locks are
	 * reference-counted by default, so each acquire needs its own release.
	 */
	private static PowerManager.WakeLock wakeLock;
	//	the wait before the next request after a registration error
	private static long retryDelay = 5000;

	public IOTC_GCM_IntentService(){
		// The string names the worker thread that runs onHandleIntent.
		super("NotificationService");
	}

	static void startWithWakeLock(Context context, Intent intent){
		// acquire a wake lock first, so that the CPU stays awake while the intent is handled:
		synchronized (lock){
			if (wakeLock == null) {
				PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
				wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "my_wakelock");
			}
		}
		
		// Acquired before startService so the CPU cannot sleep between the broadcast and the
		// worker thread picking up the intent.
		wakeLock.acquire();
		// Rewrites only the target component, so the caller's action and extras reach
		// onHandleIntent unchanged.
		intent.setClassName(context, IOTC_GCM_IntentService.class.getName());
        appContext = context;
		context.startService(intent);
	}

	//	Asks Google's push service for a registration id; the REGISTRATION broadcast brings it.

	public static void register(Context context) {
		Intent registrationIntent = new Intent("com.google.android.c2dm.intent.REGISTER");
		registrationIntent.setPackage("com.google.android.gsf");
		// The "app" extra is a broadcast PendingIntent that lets the push service identify the
		// calling package.
		registrationIntent.putExtra("app",PendingIntent.getBroadcast(context, 0, new Intent(), 0));
		registrationIntent.putExtra("sender", "YOUR_GCM_SENDER_ID");
		context.startService(registrationIntent);
	}

	/**
	 * Intents are handled one at a time on the worker thread; the try/finally releases the wake
	 * lock on every path, including when an exception escapes.
	 */
	@Override
	public final void onHandleIntent(Intent intent) {
		try {

			String action = intent.getAction();

			if (action.equals("com.google.android.c2dm.intent.REGISTRATION")) {
				String registrationId = intent.getStringExtra("registration_id");
				String error = intent.getStringExtra("error");
				intent.getStringExtra("unregistered");

				// A non-null id means registration succeeded; the server URL comes from the
				// push.server system property when set, and both the token and the Android id are
				// URI-encoded before being appended.
				if (registrationId != null) {
					
					// The device id (IMEI) is closed to apps; the Android id names the device instead.
					new PushRegisterTask(this, IOTC_GCM_IntentService.class.getName()).execute(
							new String[] {System.getProperty("push.server", "https://push.example") + "/apns/apns.php?cmd=reg_client&token="
									+ Uri.encode(registrationId)
									+ "&appid=YOUR_APP_ID&dev=0&imei="
									+ Uri.encode(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)) });
					// Storing the token and resetting the delay means the next chain of errors
					// starts again at 5000 ms.
					CameraDatabase.pushToken = registrationId;
					retryDelay = 5000;
				}

				// Checked independently of the id, so a single intent carrying both would run both
				// branches.
				if (error != null) {
					// asked again after a wait that doubles with each error in a row
					final Context context = getApplicationContext();
					// The retry is posted on the main looper because the worker looper is gone
					// once the service stops; the application context avoids holding on to the
					// service.
					new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
						public void run() {
							register(context);
						}
					}, retryDelay);
					// The current delay is used before it doubles, so successive errors wait 5000,
					// 10000, then 20000 ms.
					retryDelay *= 2;

					if ("SERVICE_NOT_AVAILABLE".equals(error))
						Log.i("GCM", "SERVICE_NOT_AVAILABLE");
					else
						Log.i("GCM", "Received error: " + error);
				}
			} else if (action.equals("com.google.android.c2dm.intent.RECEIVE")) {
				String uid = intent.getStringExtra("uid");
				String alertMsg = intent.getStringExtra("alert");

				 if (CameraDatabase.foregroundState == 0) {
                     try {
                         NotificationManager notificationManager =
                                 (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                         Bundle bundle = new Bundle();

                         bundle.putString("dev_uid", uid);

                         Intent notifyIntent = new Intent(this, MainActivity.class);
                         notifyIntent.putExtras(bundle);

                         // Request code 0 together with FLAG_UPDATE_CURRENT reuses one
                         // PendingIntent and replaces its extras, so a tap opens MainActivity with
                         // the latest uid.
                         PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                         Notification notification = new Notification.Builder(this)
                                 .setSmallIcon(R.drawable.ic_notification).setTicker(alertMsg).setWhen(0)
                                 .setContentTitle(getText(R.string.app_name)).setContentText(alertMsg)
                                 .setContentIntent(contentIntent).build();
                         // AUTO_CANCEL removes the notification when it is tapped, and NO_CLEAR
                         // keeps it from being removed by "clear all".
                         notification.flags |= Notification.FLAG_AUTO_CANCEL;
                         notification.flags |= Notification.FLAG_NO_CLEAR;

                         // Fixed id 1, so each new alert replaces the previous notification
                         // instead of adding another.
                         notificationManager.notify(1, notification);
                     } catch(Exception e) {
                         e.printStackTrace();
                     }
                 } else {
                     // The action string is MainActivity's class name, so only receivers
                     // registered for that action get the uid.
                     Intent intent_receiver = new Intent(MainActivity.class.getName());
                     intent_receiver.putExtra("dev_uid", uid);
                     appContext.sendBroadcast(intent_receiver);
                 }
			}
		} finally {
			// Release the wake lock acquired in startWithWakeLock.
			synchronized (lock){
				wakeLock.release();
			}
		}
	}
}
