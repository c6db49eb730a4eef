/*
 * Updates the security and signal labels of the Wi-Fi dialog whenever a different network is
 * chosen in the SSID spinner.
 */
package com.tutk.P2PCam264;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.tutk.IOTC.AVIOCTRLDEFs;

/**
 * 无线网络选中事件。
 */
final class WifiApSelectedListener implements AdapterView.OnItemSelectedListener {
    WifiApSelectedListener(
        WifiManageClickListener parent, 
        TextView wifi_enctype, 
        TextView wifi_signal) {
    	this.parent = parent;
        this.securityView = wifi_enctype;
        this.signalView = wifi_signal;
    }

    @Override
    public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {
        // The position indexes the static wifiApList directly. This works because
        // WifiManageClickListener built the spinner's items from that list in the same order.
        AVIOCTRLDEFs.SWifiAp wifi = AdvancedSettingActivity.wifiApList.get(position);
        // Stays in place for any enctype code outside 0 to 6; for example, a code of 7 shows
        // Unknown.
        String enctype = "Unknown";
        
		// 加密方式
        if (wifi.enctype == 0) {
            enctype = "Invalid";
        }
        else if (wifi.enctype == 1) {
            enctype = "None";
        }
        else if (wifi.enctype == 2) {
            enctype = "WEP";
        }
        else if (wifi.enctype == 3) {
            enctype = "WPA TKIP";
        }
        else if (wifi.enctype == 4) {
            enctype = "WPA AES";
        }
        else if (wifi.enctype == 5) {
            enctype = "WPA2 TKIP";
        }
        else if (wifi.enctype == 6) {
            enctype = "WPA2 AES";
        }

        securityView.setText(enctype);
        // Signal is shown as a percentage; for example, 72 becomes "72 %".
        signalView.setText(wifi.signal + " %");
    }
    
    /**
     * Nothing is cleared when the selection goes away, so the labels keep their last values.
     */
    @Override
    public void onNothingSelected(AdapterView<?> arg0) {
    }

    final WifiManageClickListener parent;
    private final TextView securityView;
    private final TextView signalView;
}
