/*
 * Runnable with the same check as PlaybackTimeoutTask, resetting playState from 3 to 0, but it
 * builds its toast with Toast.makeText instead of ToastUtil.
 */
package com.tutk.P2PCam264;

import android.widget.Toast;

import com.yarborough.sbt0004.R;

final class PlaybackTimeoutToast implements Runnable
{
	final PlaybackActivity activity;

	PlaybackTimeoutToast(PlaybackActivity thisActivity)
	{
		activity = thisActivity;
	}

	@Override
	public void run()
	{
		if(activity.sessionChannel < 0 && activity.playState == 3)
		{
			activity.playState = 0;
			Toast.makeText(activity, activity.getText(R.string.tips_play_record_timeout), Toast.LENGTH_SHORT).show();			
		}
	}
}
