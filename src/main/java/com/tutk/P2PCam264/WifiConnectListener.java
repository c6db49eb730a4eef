/*
 * Sends the chosen network and the typed password to the camera when OK is pressed in the Wi-Fi
 * dialog. It then puts the activity's Wi-Fi labels into a connecting state and closes the dialog.
 */
package com.tutk.P2PCam264;

import android.app.AlertDialog;
import android.graphics.Typeface;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.tutk.IOTC.AVIOCTRLDEFs;
import com.yarborough.sbt0004.R;

/**
 * 连接无线网络按钮的单击事件。
 */
final class WifiConnectListener implements View.OnClickListener {
    WifiConnectListener(
        WifiManageClickListener parent, 
        EditText passwordInput, 
        Spinner ssidSpinner, 
        AlertDialog dialog) {
    	this.parent = parent;
        this.passwordInput = passwordInput;
        this.ssidSpinner = ssidSpinner;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View arg0) {
		// 秘密
        String password = passwordInput.getText().toString();
        // SSID
        AVIOCTRLDEFs.SWifiAp ap = AdvancedSettingActivity.wifiApList.get(
        		ssidSpinner.getSelectedItemPosition());

        // The ap entry comes from the static list at the spinner's position, which relies on OK
        // being disabled when the list is empty; nothing is sent unless both camera and ap exist.
        if (parent.activity.camera != null && ap != null) {
            // Password bytes use the platform default charset, while mode and enctype are copied
            // from the scanned entry.
            byte[] wifi = AVIOCTRLDEFs.SMsgAVIoctrlSetWifiReq.parseContent(
        		ap.ssid, // SSID
        		password.getBytes(), // PASSWORD
        		ap.mode, 
        		ap.enctype);
            parent.activity.camera.sendIOCtrl(0, 834, wifi);
			
            // After sending, the SSID label shows the target in bold with a connecting status, and
            // the send time is recorded just before refreshWifiStatus is called.
            AdvancedSettingActivity.onWifiRequestSent();
            parent.activity.wifiSsidView.setText(AdvancedSettingActivity.bytesToString(ap.ssid));
            parent.activity.wifiSsidView.setTypeface(null, Typeface.BOLD);
            parent.activity.wifiStatusView.setText(parent.activity.getText(R.string.tips_wifi_connecting));
            parent.activity.wifiConnectTime = System.currentTimeMillis();
            parent.activity.refreshWifiStatus();
        }
        
        // Closes the dialog whether or not a request went out.
        dialog.dismiss();
    }
    
    final WifiManageClickListener parent;
    private final AlertDialog dialog;
    private final EditText passwordInput;
    private final Spinner ssidSpinner;
}
