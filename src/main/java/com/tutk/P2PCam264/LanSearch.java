/*
 * Starts a LAN search screen: it reads the SearchMode from the launching intent's extras, prepares
 * a handler and a LanSearchRunnable timeout, keeps the selected device only for LONG_SEARCH, then
 * starts LanSearchTask.
 */
package com.tutk.P2PCam264;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.yarborough.sbt0004.R;

public class LanSearch extends Activity {

	public static String searchStatusKey = "Search_Status";

	SearchMode searchMode;
	String selectedDevice;

	Handler handler;
	Runnable timeoutTask;

	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.lan_search);

		Intent intent = getIntent();

		// The intent must carry extras, because getExtras is dereferenced directly.
		searchMode = (SearchMode) intent.getExtras().get(searchStatusKey);

		handler = new Handler();
		timeoutTask = new LanSearchRunnable(this);

		if (searchMode == SearchMode.LONG_SEARCH)
			selectedDevice = intent.getStringExtra("key_selected_device");

		new LanSearchTask(this).execute();
	}

}
