/*
 * Sends the external-storage format request, built by
 * SMsgAVIoctrlFormatExtStorageReq.parseContent(0), to the device once the user confirms, reaching
 * the camera through the parent click listener's activity.
 */
package com.tutk.P2PCam264;

import android.content.DialogInterface;

import com.tutk.IOTC.AVIOCTRLDEFs;

/**
 * 格式化 SD 卡的确认事件。
 */
final class FormatSdCardConfirmListener implements DialogInterface.OnClickListener {
    FormatSdCardConfirmListener(FormatSdCardClickListener owner) {
        parent = owner;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        parent.activity.camera.sendIOCtrl(
            0, 
            896, 
            AVIOCTRLDEFs.SMsgAVIoctrlFormatExtStorageReq.parseContent(0));
    }
    
    final FormatSdCardClickListener parent;
}
