/*
 * Builds and shows a new dialog for changing the security code on every click. The
 * modify_security_code layout is inflated into a themed AlertDialog. Its OK button gets
 * SecurityCodeConfirmListener with the three text fields and the dialog, and Cancel gets
 * DialogDismissListener. The confirm listener reaches the activity, its device info and its camera
 * through this object's activity field.
 */
package com.tutk.P2PCam264;

import android.app.AlertDialog;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.yarborough.sbt0004.R;

final class ModifySecurityCodeListener
  implements View.OnClickListener
{
  final AdvancedSettingActivity activity;

  ModifySecurityCodeListener(AdvancedSettingActivity advancedSettingActivity)
  {
    this.activity = advancedSettingActivity;
  }

  public final void onClick(View view)
  {
    AlertDialog dialog = new AlertDialog.Builder(new ContextThemeWrapper(this.activity, R.style.HoloAlertDialog)).create();
    dialog.setTitle(R.string.dialog_ModifySecurityCode);
    dialog.setIcon(android.R.drawable.ic_menu_more);
    // Inflated afresh with a null parent, so nothing typed in an earlier dialog carries over.
    View dialogView = dialog.getLayoutInflater().inflate(R.layout.modify_security_code, null);
    dialog.setView(dialogView);
    EditText oldPasswordEdit = (EditText)dialogView.findViewById(R.id.edtOldPassword);
    EditText newPasswordEdit = (EditText)dialogView.findViewById(R.id.edtNewPassword);
    EditText confirmPasswordEdit = (EditText)dialogView.findViewById(R.id.edtConfirmPassword);
    Button okButton = (Button)dialogView.findViewById(R.id.btnOK);
    Button cancelButton = (Button)dialogView.findViewById(R.id.btnCancel);
    okButton.setOnClickListener(new SecurityCodeConfirmListener(this, oldPasswordEdit, newPasswordEdit, confirmPasswordEdit, dialog));
    cancelButton.setOnClickListener(new DialogDismissListener(this, dialog));
    dialog.show();
  }
}
