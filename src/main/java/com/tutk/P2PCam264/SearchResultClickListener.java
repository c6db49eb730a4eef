/*
 * Opens CameraAdd for the tapped device, passing its UID and IP from the search results as the
 * key_uid and key_ip extras.
 */
package com.tutk.P2PCam264;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import java.util.List;

/**
 * 搜索结果的列表项点击事件处理器。
 */
final class SearchResultClickListener implements AdapterView.OnItemClickListener {
	private final List cameras;
	
	SearchResultClickListener(AddNewCameraSearchTask owner, List list) {
		this.owner = owner;
		this.cameras = list;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The raw list is indexed by the tapped row, so it must match the adapter's order and hold
		// only SearchResult items; the result returns to the search task's activity with request
		// code 0.
		Intent intent = new Intent(owner.activity,
		                           CameraAdd.class);
		intent.putExtra("key_uid", 
		                ((SearchResult) cameras.get(position)).uid);
		intent.putExtra("key_ip",
		                ((SearchResult) cameras.get(position)).ip);
		
		owner.activity.startActivityForResult(intent, 0);
	}

	final AddNewCameraSearchTask owner;
}
