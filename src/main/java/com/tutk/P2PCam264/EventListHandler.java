/*
 * Reacts, on the event list's handler thread, to camera messages that carry a byte payload and a
 * session channel. Connection codes show or hide the offline footer. Event-list replies (what 793)
 * are parsed only while a search is active: each record is appended as an EventItem, and the
 * search ends when a packet marks itself last. The isSearching flag, which the timeout runnable
 * also clears, decides whether late replies are still accepted.
 */
package com.tutk.P2PCam264;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.tutk.IOTC.AVIOCTRLDEFs;
import com.yarborough.sbt0004.R;

final class EventListHandler extends Handler {
    final EventListActivity activity;

    EventListHandler(EventListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        Bundle bundle = msg.getData();
        byte[] data = bundle.getByteArray("data");
        int sessionChannel = bundle.getInt("sessionChannel");

        int what = msg.what;
        switch (what) {
            // Code 2 removes the offline footer, but only when the session channel is 0.
            case 2:
                if (sessionChannel == 0) {
                    activity.listView.removeFooterView(activity.offlineFooter);
                    activity.adapter.notifyDataSetChanged();
                }
                break;
            case 3:
            case 4:
            case 5:
            case 6:
            case 8:
                // Codes 3 to 6 and 8 show the offline state only when no footer is attached. In
                // that case the list is cleared, the offline footer is added and the adapter is
                // set again. If the loading or timeout footer is present, nothing changes.
                if (activity.listView.getFooterViewsCount() == 0) {
                    activity.eventList.clear();

                    activity.listView.addFooterView(activity.offlineFooter);
                    activity.listView.setAdapter(activity.adapter);
                }
                break;
            case 793:
                // 12-byte header: byte 9 marks the last packet, byte 10 holds the event count
                if (data.length >= 12 && activity.isSearching) {
                    byte IsEnd = data[9];
                    // The count is a signed byte, so a value above 127 comes out negative and no
                    // records are read.
                    int count = data[10];
                    if (count > 0) {
                        int sl = AVIOCTRLDEFs.SAvEvent.getTotalSize();
                        for (int i = 0; i < count; i++) {
                            // Record i starts at i*sl+12, and only its first 10 bytes are read: 8
                            // for the time, then the event and status bytes. For i = 2, the array
                            // must hold at least 2*sl + 22 bytes, or the loop stops.
                            if (i * sl + 12 + 10 > data.length) {
                                break;
                            }
                            byte[] b = new byte[8];
                            System.arraycopy(data, i * sl + 12, b, 0, 8);
                            AVIOCTRLDEFs.STimeDay time = new AVIOCTRLDEFs.STimeDay(
                                    b);
                            byte event = data[i * sl + 12 + 8];
                            byte status = data[i * sl + 12 + 9];
                            // The event byte is masked to the range 0 to 255, while the status
                            // byte is widened to int with its sign.
                            activity.eventList.add(new EventItem(activity, event & 0xFF,
                                    time, status));
                        }
                        activity.adapter.notifyDataSetChanged();
                    }
                    // A packet whose byte 9 is 1 closes the search and removes both the loading
                    // and timeout footers. The no-result toast appears only if no packet in the
                    // whole search added an event.
                    if (IsEnd == 1) {
                        activity.isSearching = false;
                        activity.listView.removeFooterView(activity.loadingFooter);
                        activity.listView.removeFooterView(activity.timeoutFooter);
                        if (activity.eventList.size() == 0) {
                            ToastUtil.makeToast(
                                    activity,
                                    activity.getText(R.string.tips_search_event_no_result),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;
            default:
                break;
        }
        super.handleMessage(msg);
    }
}
