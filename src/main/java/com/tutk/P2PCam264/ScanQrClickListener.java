/*
 * Starts a QR code scan for the add-device screen when clicked. It asks the package manager
 * whether any activity handles the scan intent. If none does, a warning dialog with OK and Cancel
 * buttons is shown; otherwise the intent is started in QR code mode for a result with request code
 * 0, whose result AddDeviceActivity receives.
 */
package com.tutk.P2PCam264;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import com.yarborough.sbt0004.R;

final class ScanQrClickListener
  implements View.OnClickListener
{
  final AddDeviceActivity activity;

  ScanQrClickListener(AddDeviceActivity addDeviceActivity)
  {
    this.activity = addDeviceActivity;
  }

  public final void onClick(View view)
  {
    // This uses the ZXing scanner's SCAN action; with no matching activity a warning dialog is shown instead.
    Intent intent = new Intent("com.google.zxing.client.android.SCAN");
    if (this.activity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() == 0)
      new AlertDialog.Builder(this.activity).setIcon(android.R.drawable.ic_dialog_alert).setTitle(this.activity.getText(R.string.tips_warning)).setMessage(this.activity.getText(R.string.tips_no_barcode_scanner)).setPositiveButton(this.activity.getText(R.string.ok), new ConfirmClickListener(this)).setNegativeButton(this.activity.getText(R.string.cancel), new DialogNoOpListener(this)).show();
    else {
      intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
      this.activity.startActivityForResult(intent, 0);
    }
  }
}
