package com.tutk.P2PCam264;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Sends one request to the push server off the UI thread and broadcasts the action it was made
 * with, with the reply body as extra "result" (null when the server could not be reached).
 */
final class PushRegisterTask extends AsyncTask<String, Void, String> {

	private final Context context;
	private final String action;

	PushRegisterTask(Context context, String action) {
		this.context = context;
		this.action = action;
	}

	@Override
	protected final String doInBackground(String... urls) {
		try (InputStream in = new URL(urls[0]).openStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			for (int count; (count = in.read(buffer)) != -1; )
				out.write(buffer, 0, count);
			return out.toString("UTF-8");
		} catch (IOException e) {
			return null;
		}
	}

	@Override
	protected final void onPostExecute(String result) {
		Intent intent = new Intent(action);
		intent.putExtra("result", result);
		context.sendBroadcast(intent);
	}
}
