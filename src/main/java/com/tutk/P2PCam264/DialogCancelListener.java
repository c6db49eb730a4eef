/*
 * Dialog button listener that cancels the dialog it was clicked in, whichever button was pressed.
 */
package com.tutk.P2PCam264;

import android.app.Activity;
import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnClickListener
{
    final Activity activity;

    DialogCancelListener(final Activity activity)
    {
        this.activity = activity;
    }

	public final void onClick(final DialogInterface dialog, final int which)
    {
        dialog.cancel();
    }
}
