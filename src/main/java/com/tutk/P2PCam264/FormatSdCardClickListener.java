/*
 * Asks the user to confirm formatting the SD card before anything is sent. The warning dialog's OK
 * button delegates to FormatSdCardConfirmListener, which reaches the camera through this
 * listener's activity field; Cancel uses EmptyDialogClickListener.
 */
package com.tutk.P2PCam264;

import android.app.AlertDialog;
import android.view.View;

import com.yarborough.sbt0004.R;

/**
 * 格式化 SD 卡的单击事件。
 */
final class FormatSdCardClickListener implements View.OnClickListener {
    FormatSdCardClickListener(AdvancedSettingActivity owner) {
        this.activity = owner;
    }
    
    @Override
    public void onClick(View arg0) {
        new AlertDialog.Builder(activity)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(activity.getText(R.string.tips_warning))
                .setMessage(activity.getText(R.string.tips_format_sdcard_confirm))
                .setPositiveButton(activity.getText(R.string.ok), new FormatSdCardConfirmListener(this))
                .setNegativeButton(activity.getText(R.string.cancel), new EmptyDialogClickListener(this))
                .show();
    }
    
    /**
     * FormatSdCardConfirmListener reads this through its parent reference to get at the camera.
     */
    final AdvancedSettingActivity activity;
}
