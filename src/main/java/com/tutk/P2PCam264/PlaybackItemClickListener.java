/*
 * List click listener that opens PlaybackActivity for the tapped recording, passing the device id,
 * nickname, channel, file name and view credentials as intent extras.
 */
package com.tutk.P2PCam264;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

final class PlaybackItemClickListener implements AdapterView.OnItemClickListener
{
	final PlaybackListActivity activity;

	PlaybackItemClickListener(PlaybackListActivity thisActivity)
	{
		activity = thisActivity;
	}

	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
	{
		// Quick exit for an empty list or a position well past the end.
		if((activity.recordings.size() == 0) || (activity.recordings.size() < position))
			return;

		// Header rows shift positions, so the header count is subtracted; e.g. with one header,
		// position 3 maps to recording 2.
		int index = position - activity.recordList.getHeaderViewsCount();
		// Taps on headers or on footer rows fall outside the recordings and are ignored.
		if(index < 0 || index >= activity.recordings.size())
			return;

		PlaybackFile record = (PlaybackFile) activity.recordings.get(index);

		Bundle bundle = new Bundle();
		bundle.putString("dev_uuid", activity.devUuid);
		bundle.putString("dev_nickname", activity.devNickname);
		bundle.putInt("camera_channel", activity.cameraChannel);
		bundle.putString("file_name", record.fileName);
		bundle.putString("view_acc", activity.viewAcc);
		bundle.putString("view_pwd", activity.viewPwd);

		Intent intent = new Intent();
		intent.putExtras(bundle);
		intent.setClass(activity, PlaybackActivity.class);
		activity.startActivity(intent);
	}
}
