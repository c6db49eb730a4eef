/*
 * Closes the AlertDialog it was built with when its view is clicked, such as the cancel button of
 * the security code dialog.
 */
package com.tutk.P2PCam264;

import android.app.AlertDialog;
import android.view.View;

final class DialogDismissListener
  implements View.OnClickListener
{
  final ModifySecurityCodeListener owner;
  private final AlertDialog dialog;

  DialogDismissListener(ModifySecurityCodeListener modifySecurityCodeListener, AlertDialog dialog)
  {
    this.owner = modifySecurityCodeListener;
    this.dialog = dialog;
  }

  public final void onClick(View view)
  {
    this.dialog.dismiss();
  }
}
