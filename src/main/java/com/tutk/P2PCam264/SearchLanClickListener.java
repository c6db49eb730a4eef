/*
 * Re-runs the LAN search synchronously on the click's thread. It refills the activity's shared
 * lanDevices list and tells the adapter to redraw from it.
 */
package com.tutk.P2PCam264;

import android.view.View;

import com.tutk.IOTC.Camera;
import com.tutk.IOTC.st_LanSearchInfo;

final class SearchLanClickListener implements View.OnClickListener {
	final SearchController owner;
	
	private final SearchResultAdapter adapter;
	
	SearchLanClickListener(SearchController owner, SearchResultAdapter adapter) {
		this.owner = owner;
		this.adapter = adapter;
	}

	@Override
	public final void onClick(View view) {
		// The list is cleared first, so a search that finds nothing leaves an empty list rather
		// than the old results.
		owner.activity.lanDevices.clear();
		st_LanSearchInfo[] infos = Camera.SearchLAN();
		if (infos != null && infos.length > 0) {
			for (st_LanSearchInfo info : infos) {
				owner.activity.lanDevices.add(new SearchResult(owner.activity, new String(info.UID).trim(), new String(info.IP).trim()));
			}
		}
		// This must follow the refill, because the adapter reads lanDevices live on every call.
		adapter.notifyDataSetChanged();
	}
}
