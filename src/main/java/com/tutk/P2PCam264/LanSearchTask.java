package com.tutk.P2PCam264;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import com.tutk.IOTC.Camera;
import com.tutk.IOTC.st_LanSearchInfo;

import java.util.ArrayList;

/**
 * Searches the LAN off the UI thread. A short search returns what it found; a long one repeats
 * until selectedDevice is found or LanSearchRunnable gives up. The UIDs and IPs go back to the
 * caller as "key_uid" and "key_ip" string lists.
 */
final class LanSearchTask extends AsyncTask<Void, Void, Intent> {
	final LanSearch activity;

	LanSearchTask(LanSearch activity) {
		this.activity = activity;
	}

	@Override
	protected final void onPreExecute() {
		if (activity.searchMode == SearchMode.LONG_SEARCH)
			activity.handler.postDelayed(activity.timeoutTask, 60000);
	}

	@Override
	protected final Intent doInBackground(Void... params) {
		while (!activity.isFinishing()) {
			ArrayList<String> uids = new ArrayList<String>();
			ArrayList<String> ips = new ArrayList<String>();
			st_LanSearchInfo[] infos = Camera.SearchLAN();
			for (int i = 0; infos != null && i < infos.length; i++) {
				String uid = new String(infos[i].UID).trim();
				if (activity.searchMode != SearchMode.LONG_SEARCH || uid.equalsIgnoreCase(activity.selectedDevice)) {
					uids.add(uid);
					ips.add(new String(infos[i].IP).trim());
				}
			}
			if (activity.searchMode != SearchMode.LONG_SEARCH || uids.size() > 0) {
				Intent intent = new Intent();
				intent.putStringArrayListExtra("key_uid", uids);
				intent.putStringArrayListExtra("key_ip", ips);
				return intent;
			}
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				return null;
			}
		}
		return null;
	}

	@Override
	protected final void onPostExecute(Intent result) {
		// null: the search was given up and LanSearch has already finished.
		if (result != null) {
			activity.handler.removeCallbacks(activity.timeoutTask);
			activity.setResult(Activity.RESULT_OK, result);
			activity.finish();
		}
	}
}
