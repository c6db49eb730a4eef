/*
 * Runnable that, if no session channel is open (sessionChannel below 0) and playState is still 3,
 * resets playState to 0 and shows a short playback-timeout toast.
 */
package com.tutk.P2PCam264;

import android.widget.Toast;

import com.yarborough.sbt0004.R;

final class PlaybackTimeoutTask implements Runnable
{
	final PlaybackActivity activity;

	PlaybackTimeoutTask(final PlaybackActivity activity)
	{
		this.activity = activity;
	}

	public final void run()
	{
		if(activity.sessionChannel < 0 && activity.playState == 3)
		{
			activity.playState = 0;
			ToastUtil.makeToast(activity, activity.getText(R.string.tips_play_record_timeout), Toast.LENGTH_SHORT).show();
		}
	}
}
