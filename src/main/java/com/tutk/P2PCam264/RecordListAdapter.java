/*
 * Lists the file name of each PlaybackFile in PlaybackListActivity.recordings in one-line rows.
 * The row count is a snapshot taken by notifyDataSetChanged, so entries appended to recordings
 * afterwards stay hidden until the next notify.
 */
package com.tutk.P2PCam264;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Shows the recordings' file names. PlaybackListHandler adds pages without notifying until the
 * last one, so the count the list sees grows only on notifyDataSetChanged.
 */
final class RecordListAdapter extends BaseAdapter {
	private final LayoutInflater inflater;
	final PlaybackListActivity activity;
	private int count;

	RecordListAdapter(Context context, PlaybackListActivity activity) {
		this.inflater = LayoutInflater.from(context);
		this.activity = activity;
	}

	@Override
	public void notifyDataSetChanged() {
		// This is the snapshot that getCount reads.
		count = activity.recordings.size();
		super.notifyDataSetChanged();
	}

	public int getCount() {
		// The minimum keeps positions valid if recordings shrank after the snapshot. For example,
		// a snapshot of 30 with 25 entries left gives 25 rows.
		return Math.min(count, activity.recordings.size());
	}

	public Object getItem(int position) {
		return activity.recordings.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// The root view of simple_list_item_1 is a TextView, which the cast below depends on. A
		// recycled row is reused as it is.
		if (convertView == null)
			convertView = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
		((TextView) convertView).setText(((PlaybackFile) getItem(position)).fileName);
		return convertView;
	}
}
