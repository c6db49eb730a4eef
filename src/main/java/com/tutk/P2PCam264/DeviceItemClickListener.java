/*
 * Copies the UID of the tapped LAN search row into the UID field and closes the search dialog.
 */
package com.tutk.P2PCam264;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

final class DeviceItemClickListener implements AdapterView.OnItemClickListener {
	final SearchController owner;

	private final AlertDialog dialog;
	
	DeviceItemClickListener(SearchController owner, AlertDialog dialog) {
		this.owner = owner;
		this.dialog = dialog;
	}

	@Override
	public final void onItemClick(AdapterView parent, View view, int position,
			long id) {
		// The position indexes activity.lanDevices directly, which is the same list
		// SearchResultAdapter displays.
		SearchResult lanDevice = owner.activity.lanDevices.get(position);
		owner.activity.uidEdit.setText(lanDevice.uid);
		dialog.dismiss();
	}
}
