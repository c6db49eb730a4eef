/*
 * Ends an event search that is still running. It clears isSearching, swaps the loading footer for
 * the timeout footer and refreshes the adapter. If the search has already ended, it does nothing.
 */
package com.tutk.P2PCam264;

final class EventListFooterRunnable implements Runnable {
    final EventListActivity activity;

    EventListFooterRunnable(EventListActivity activity) {
        this.activity = activity;
    }

    public final void run() {
        if (activity.isSearching) {
            activity.isSearching = false;
            activity.listView.removeFooterView(activity.loadingFooter);
            activity.listView.addFooterView(activity.timeoutFooter);
            activity.adapter.notifyDataSetChanged();
        }
    }
}
