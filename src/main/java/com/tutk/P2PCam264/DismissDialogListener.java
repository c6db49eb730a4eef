/*
 * Closes the Wi-Fi management dialog when its Cancel button is tapped; the parent listener
 * reference is kept, but the click only dismisses the dialog.
 */
package com.tutk.P2PCam264;

import android.app.AlertDialog;
import android.view.View;

/**
 * 取消配置无线网络的单击事件。
 */
final class DismissDialogListener implements View.OnClickListener {
    DismissDialogListener(WifiManageClickListener parent, AlertDialog dialog) {
    	this.parent = parent;
        this.dialog = dialog;
    }
    
    @Override
    public void onClick(View arg0) {
        dialog.dismiss();
    }
    
    private final AlertDialog dialog;
    final WifiManageClickListener parent;
}
