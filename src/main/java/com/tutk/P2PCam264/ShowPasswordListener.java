/*
 * Switches the Wi-Fi password field between masked and readable text whenever the show-password
 * check box changes.
 */
package com.tutk.P2PCam264;

import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.CompoundButton;
import android.widget.EditText;

final class ShowPasswordListener implements CompoundButton.OnCheckedChangeListener {
    ShowPasswordListener(WifiManageClickListener parent, EditText passwordInput) {
    	this.parent = parent;
        this.passwordInput = passwordInput;
    }
    
    @Override
    public void onCheckedChanged(CompoundButton chkBox, boolean isChecked) {
        // Unchecked masks each character with PasswordTransformationMethod; checked switches to
        // HideReturnsTransformationMethod so the typed password becomes readable, and toggling
        // again restores the mask.
        if (!isChecked) {
            passwordInput.setTransformationMethod(PasswordTransformationMethod
                                                  .getInstance());
        }
        else {
            passwordInput.setTransformationMethod(HideReturnsTransformationMethod
                                                  .getInstance());
        }
    }
    
    final WifiManageClickListener parent;
    private final EditText passwordInput;
}
