/*
 * Builds and shows the Wi-Fi management dialog for the advanced settings screen. The SSID spinner
 * is filled from the static AdvancedSettingActivity.wifiApList. Helper listeners handle the rest:
 * WifiApSelectedListener updates the security and signal labels, ShowPasswordListener toggles
 * masking, WifiConnectListener sends the request, and DismissDialogListener closes the dialog.
 * Each helper receives this listener as parent so it can reach the activity.
 */
package com.tutk.P2PCam264;

import android.app.AlertDialog;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.yarborough.sbt0004.R;

/**
 * 管理无线网络按钮的单击事件。
 */
final class WifiManageClickListener implements View.OnClickListener {
    WifiManageClickListener(AdvancedSettingActivity owner) {
        this.activity = owner;
    }

    @Override
    public void onClick(View view) {
        // The themed wrapper applies the HoloAlertDialog style; create() is used instead of show()
        // so the custom view can be attached before display.
        AlertDialog dlg = new AlertDialog.Builder(
        		new ContextThemeWrapper(activity, R.style.HoloAlertDialog))
                            .create();
        dlg.setTitle(activity.getText(R.string.dialog_ManagWiFiNetworks));
        dlg.setIcon(android.R.drawable.ic_menu_more);
        
        View content = dlg.getLayoutInflater().inflate(R.layout.manage_device_wifi, null);
        dlg.setView(content);

        Spinner spinner = (Spinner) content.findViewById(R.id.spinWiFiSSID);
        TextView wifi_signal = (TextView) content.findViewById(R.id.txtWiFiSignal);
        TextView wifi_enctype = (TextView) content.findViewById(R.id.txtWiFiSecurity);
        final EditText edPassword = (EditText) content.findViewById(R.id.edtWiFiPassword);
        CheckBox chbShowPassword = (CheckBox) content.findViewById(R.id.chbShowHiddenPassword);
        Button btnOK = (Button) content.findViewById(R.id.btnOK);
        Button btnCancel = (Button) content.findViewById(R.id.btnCancel);

        // Labels are converted from each entry's raw ssid bytes in list order, so spinner
        // positions equal list indexes, which both WifiApSelectedListener and WifiConnectListener
        // depend on.
        String[] ssids = new String[AdvancedSettingActivity.wifiApList.size()];
        for (int i = 0; i < AdvancedSettingActivity.wifiApList.size(); ++i) {
            ssids[i] = AdvancedSettingActivity.bytesToString(AdvancedSettingActivity.wifiApList.get(i).ssid);
        }

        // With no scanned networks, the spinner, OK, the check box and the password field are all
        // disabled, which keeps WifiConnectListener from reading an invalid spinner position;
        // Cancel stays usable.
        if (AdvancedSettingActivity.wifiApList.size() == 0) {
            spinner.setEnabled(false);
            btnOK.setEnabled(false);
            chbShowPassword.setEnabled(false);
            edPassword.setEnabled(false);
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
        		activity, android.R.layout.simple_spinner_item, ssids);

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new WifiApSelectedListener(
        		this, wifi_enctype, wifi_signal));
        
        // Adds 5 dp of extra left padding to the check box; for example, a density of 1.5 gives
        // (int) 7.5 = 7 pixels on top of its existing padding.
        float fPixel = activity.getResources().getDisplayMetrics().density;
        int iPadding = (int) (fPixel * 5);
        chbShowPassword.setPadding(iPadding + chbShowPassword.getPaddingLeft(), 
                                   chbShowPassword.getPaddingTop(), 
                                   chbShowPassword.getPaddingRight(), 
                                   chbShowPassword.getPaddingBottom());
        chbShowPassword.setOnCheckedChangeListener(
            new ShowPasswordListener(this, edPassword));

        btnOK.setOnClickListener(new WifiConnectListener(
        		this, edPassword, spinner, dlg));
        btnCancel.setOnClickListener(new DismissDialogListener(this, dlg));

        dlg.show();
    }
    
    final AdvancedSettingActivity activity;
}
