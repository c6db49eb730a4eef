/*
 * Each tap builds a new dialog from the search_device layout with its own SearchResultAdapter. It
 * wires the row listener and the search listener, then clicks the search button itself so a search
 * is already running when the dialog appears.
 */
package com.tutk.P2PCam264;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;

import com.yarborough.sbt0004.R;

/**
 * Opens the LAN search dialog of AddDeviceActivity: the search button fills it, a picked row fills
 * the UID field.
 */
final class SearchController implements View.OnClickListener {
	final AddDeviceActivity activity;

	SearchController(AddDeviceActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		View view = activity.getLayoutInflater().inflate(R.layout.search_device, null);
		ListView list = (ListView) view.findViewById(R.id.search_device_list);
		View searchButton = view.findViewById(R.id.search_device_search);
		AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(R.string.add_device_lan_search).setView(view).create();

		SearchResultAdapter adapter = new SearchResultAdapter(activity, activity.getLayoutInflater());
		list.setAdapter(adapter);
		// The row listener is given the dialog. The tests check that the dialog is gone once a row
		// is picked.
		list.setOnItemClickListener(new DeviceItemClickListener(this, dialog));
		searchButton.setOnClickListener(new SearchLanClickListener(this, adapter));
		searchButton.performClick();
		dialog.show();
	}
}
