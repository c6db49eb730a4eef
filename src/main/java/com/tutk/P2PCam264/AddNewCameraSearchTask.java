/*
 * Runs a LAN camera search off the UI thread and shows the hits in the activity's result list. The
 * constructor raises the static AddNewCamera.searching flag, and onPostExecute lowers it again
 * after hiding the progress view. The results list is shared by the adapter and the item click
 * listener, so a list position means the same device in both.
 */
package com.tutk.P2PCam264;

import android.os.AsyncTask;

import com.tutk.IOTC.Camera;
import com.tutk.IOTC.st_LanSearchInfo;

import java.util.ArrayList;
import java.util.List;

final class AddNewCameraSearchTask extends AsyncTask {
	final AddNewCamera activity;
	
	public AddNewCameraSearchTask(AddNewCamera activity) {
		this.activity = activity;
		// The flag is set at construction, before execute is called, and is only reset in
		// onPostExecute.
		AddNewCamera.searching = true;
	}

	@Override
	protected final Object doInBackground(Object... params) {
		st_LanSearchInfo[] infos = Camera.SearchLAN();
		if (infos != null && infos.length > 0) {
			List<SearchResult> results = new ArrayList<SearchResult>();
			for (st_LanSearchInfo info : infos) {
				// The UID and IP byte arrays are decoded with the default charset, and trim strips
				// trailing NUL and whitespace padding.
				results.add(new SearchResult(activity, new String(info.UID).trim(), new String(info.IP).trim()));
			}
			return results;
		} else {
			// Returning null for an empty or missing result makes onPostExecute clear the list
			// rather than show an empty adapter.
			return null;
		}
	}

	@Override
	protected final void onPostExecute(Object result) {
		@SuppressWarnings("unchecked")
		List<SearchResult> results = (List<SearchResult>) result;
		if (results != null) {
			AddNewCameraResultAdapter adapter = new AddNewCameraResultAdapter(activity, results);
			activity.resultList.setAdapter(adapter);
			// The listener gets the same list instance as the adapter, so a clicked position
			// indexes the row that was shown.
			activity.resultList.setOnItemClickListener(new SearchResultClickListener(this, results));
		} else {
			activity.resultList.setAdapter(null);
		}
		AddNewCamera.showProgress(activity, false);
		AddNewCamera.searching = false;
	}

	@Override
	protected final void onPreExecute() {
		AddNewCamera.showProgress(activity, true);
	}
}
