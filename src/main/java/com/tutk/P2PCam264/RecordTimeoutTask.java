package com.tutk.P2PCam264;

final class RecordTimeoutTask implements Runnable {
	final PlaybackListActivity activity;

	RecordTimeoutTask(PlaybackListActivity activity) {
		this.activity = activity;
	}

	/**
	 * Fires only if the last page never came. It then swaps the loading footer for the no-result
	 * footer.
	 */
	public final void run() {
		if (activity.loading) {
			activity.loading = false;
			activity.recordList.removeFooterView(activity.loadingFooter);
			activity.recordList.addFooterView(activity.noResultFooter);
			activity.adapter.notifyDataSetChanged();
		}
	}
}
