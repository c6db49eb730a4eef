/*
 * Handles a dialog button click by doing nothing, so pressing that button only triggers the
 * dialog's own behaviour.
 */
package com.tutk.P2PCam264;

import android.content.DialogInterface;

final class EmptyDialogClickListener
  implements DialogInterface.OnClickListener
{
  final FormatSdCardClickListener owner;

  EmptyDialogClickListener(FormatSdCardClickListener listener)
  {
    this.owner = listener;
  }

  public final void onClick(DialogInterface dialog, int which)
  {
  }
}
