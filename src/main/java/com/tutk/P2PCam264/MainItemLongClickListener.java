package com.tutk.P2PCam264;

import android.view.View;
import android.widget.AdapterView;

final class MainItemLongClickListener implements
		AdapterView.OnItemLongClickListener
{
	final MainActivity activity;

	MainItemLongClickListener(MainActivity activity) {
		this.activity = activity;
	}

	/**
	 * Returns false, so the long press is not consumed and the list's context menu opens.
	 */
	public final boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		return false;
	}	
}
