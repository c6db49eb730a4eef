package com.tutk.P2PCam264;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.tutk.IOTC.AVIOCTRLDEFs;
import com.yarborough.sbt0004.R;

final class SecurityCodeConfirmListener
  implements View.OnClickListener
{
  final ModifySecurityCodeListener owner;
  private final EditText oldPasswordEdit;
  private final EditText newPasswordEdit;
  private final EditText confirmPasswordEdit;
  private final AlertDialog dialog;

  SecurityCodeConfirmListener(ModifySecurityCodeListener modifySecurityCodeListener, EditText oldPasswordEdit, EditText newPasswordEdit, EditText confirmPasswordEdit, AlertDialog dialog)
  {
    this.owner = modifySecurityCodeListener;
    this.oldPasswordEdit = oldPasswordEdit;
    this.newPasswordEdit = newPasswordEdit;
    this.confirmPasswordEdit = confirmPasswordEdit;
    this.dialog = dialog;
  }

  /**
   * The checks run in order and stop at the first failure, which shows a toast and leaves the
   * dialog open. The old password and the confirmation are compared with case counted. On success
   * the request is sent and the new password stored only when a camera exists; the dialog is
   * closed either way, without waiting for a reply.
   */
  public final void onClick(View view)
  {
    String oldPassword = this.oldPasswordEdit.getText().toString();
    String newPassword = this.newPasswordEdit.getText().toString();
    String confirmPassword = this.confirmPasswordEdit.getText().toString();
    if ((oldPassword.length() == 0) || (newPassword.length() == 0) || (confirmPassword.length() == 0)) {
      ToastUtil.makeToast(this.owner.activity, this.owner.activity.getText(R.string.tips_all_field_can_not_empty).toString(), Toast.LENGTH_SHORT).show();
    } else if (!oldPassword.equals(this.owner.activity.deviceInfo.viewPassword)) {
      ToastUtil.makeToast(this.owner.activity, this.owner.activity.getText(R.string.tips_old_password_is_wrong).toString(), Toast.LENGTH_SHORT).show();
    } else if (!newPassword.equals(confirmPassword)) {
      ToastUtil.makeToast(this.owner.activity, this.owner.activity.getText(R.string.tips_new_passwords_do_not_match).toString(), Toast.LENGTH_SHORT).show();
    }
    else {
      if (this.owner.activity.camera != null) {
        this.owner.activity.camera.sendIOCtrl(0, 818, AVIOCTRLDEFs.SMsgAVIoctrlSetPasswdReq.parseContent(oldPassword, newPassword));
        AdvancedSettingActivity.newPassword = newPassword;
        AdvancedSettingActivity.saveNewPassword();
      }
      this.dialog.dismiss();
    }
  }
}
