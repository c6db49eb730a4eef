/*
 * Adapts the activity's lanDevices list for the LAN search dialog, with one row per device showing
 * its UID and IP. Every method reads the live list, so the caller changes the list and then calls
 * notifyDataSetChanged.
 */
package com.tutk.P2PCam264;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.yarborough.sbt0004.R;

final class SearchResultAdapter extends BaseAdapter {
	final AddDeviceActivity activity;
	
	private LayoutInflater inflater;
	
	public SearchResultAdapter(AddDeviceActivity activity, LayoutInflater inflater) {
		this.activity = activity;
		this.inflater = inflater;
	}

	@Override
	public final int getCount() {
		return activity.lanDevices.size();
	}

	@Override
	public final Object getItem(int position) {
		return activity.lanDevices.get(position);
	}

	@Override
	public final long getItemId(int position) {
		// The row id is just the position, so ids change whenever the list is refilled.
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		SearchResultViewHolder viewHolder;
		SearchResult data = (SearchResult) getItem(position);
		// A new row is inflated only when no recycled view is given, and its TextViews are cached
		// in a holder tag so reused rows skip findViewById.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.search_device_result, null);
			viewHolder = new SearchResultViewHolder(this);
			viewHolder.uidView = (TextView) convertView.findViewById(R.id.uid);
			viewHolder.ipView = (TextView) convertView.findViewById(R.id.ip);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (SearchResultViewHolder) convertView.getTag();
		}
		viewHolder.uidView.setText(data.uid);
		viewHolder.ipView.setText(data.ip);
		return convertView;
	}
}
