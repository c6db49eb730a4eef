/*
 * Main-thread handler that fills the playback activity's recording list from camera replies and
 * shows state through footer views. Message 2 on session channel 0 removes the offline footer. The
 * other listed status codes clear the recordings and add the offline footer. Record-list replies
 * are parsed only while loading is set. Each one appends file entries, then either requests the
 * next batch or ends loading by removing the loading and no-result footers and refreshing the
 * list.
 */
package com.tutk.P2PCam264;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.tutk.IOTC.AVIOCTRLDEFs.SMsgAVIoctrlSBTReq;
import com.tutk.IOTC.Packet;
import com.yarborough.sbt0004.R;

final class PlaybackListHandler extends Handler
{
	final PlaybackListActivity activity;

	PlaybackListHandler(PlaybackListActivity thisActivity)
	{
		activity = thisActivity;
	}

	public void handleMessage(Message msg)
	{
		byte[] data = msg.getData().getByteArray("data");
		int sessionChannel = msg.getData().getInt("sessionChannel");

		switch(msg.what)
		{
			default:
				break;

			case 2:
				if(sessionChannel==0)
				{
					activity.recordList.removeFooterView(activity.offlineFooter);
					activity.adapter.notifyDataSetChanged();
				}
				break;

			case 5:
			case 6:
			case 3:
			case 4:
			case 8:
				// This acts only when the list has no footer at all, so a repeated status message
				// does not add the offline footer twice.
				if(activity.recordList.getFooterViewsCount() == 0)
				{
					activity.recordings.clear();
					activity.recordList.addFooterView(activity.offlineFooter);
					activity.recordList.setAdapter(activity.adapter);
				}
				break;

			case -16777200:
				// Replies that arrive after loading has ended are dropped.
				if(!activity.loading)
					break;

				// The header is a more-data flag at offset 0 and the entry count at offset 4, both
				// little-endian ints.
				boolean thereIsEvent = (Packet.byteArrayToInt_Little(data, 0)) != 0;
				int eventCount = Packet.byteArrayToInt_Little(data, 4);
				// An empty first reply ends loading with a no-result toast and no adapter refresh.
				if(eventCount == 0)
				{
					activity.loading = false;
					activity.recordList.removeFooterView(activity.loadingFooter);
					activity.recordList.removeFooterView(activity.noResultFooter);
					ToastUtil.makeToast(activity, activity.getText(R.string.tips_search_event_no_result), Toast.LENGTH_SHORT).show();
				}
				else
				{
					// Each record entry is 80 bytes, following an 8-byte header
					int available = (data.length - 8) / 80;
					// The loop is capped by whole 80-byte entries, so a short packet cannot
					// overrun; e.g. 248 bytes hold (248-8)/80 = 3.
					for(int i=0; i<eventCount && i<available; i++)
					{
						byte[] b = new byte[80];
						System.arraycopy(data, 8 + i * 80, b, 0, b.length);
						String fileName = PlaybackListActivity.bytesToString(b);
						activity.recordings.add(new PlaybackFile(activity, fileName));
					}

					// Further batches are requested with the follow-up command, whose replies the
					// next case handles.
					if(thereIsEvent)
						activity.camera.sendIOCtrl(0, -16777199, SMsgAVIoctrlSBTReq.parseContent(0));
					else
					{
						activity.loading = false;
						activity.recordList.removeFooterView(activity.loadingFooter);
						activity.recordList.removeFooterView(activity.noResultFooter);
						activity.adapter.notifyDataSetChanged();
					}
				}
				break;

			// Follow-up batches are parsed the same way. A zero count here just appends nothing
			// before the flag is checked.
			case -16777199:
				if(!activity.loading)
					break;

				thereIsEvent = (Packet.byteArrayToInt_Little(data, 0)) != 0;
				int fileCount = Packet.byteArrayToInt_Little(data, 4);
				int recordsInPacket = (data.length - 8) / 80;
				for(int i=0; i<fileCount && i<recordsInPacket; i++)
				{
					byte[] b = new byte[80];
					System.arraycopy(data, 8 + i * 80, b, 0, b.length);
					String fileName = PlaybackListActivity.bytesToString(b);
					activity.recordings.add(new PlaybackFile(activity, fileName));
				}

				if(thereIsEvent)
					activity.camera.sendIOCtrl(0, -16777199, SMsgAVIoctrlSBTReq.parseContent(0));
				else
				{
					activity.loading = false;
					activity.recordList.removeFooterView(activity.loadingFooter);
					activity.recordList.removeFooterView(activity.noResultFooter);
					activity.adapter.notifyDataSetChanged();
				}

				break;
		}

		super.handleMessage(msg);
	}
}
