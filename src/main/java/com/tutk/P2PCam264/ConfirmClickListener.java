/*
 * On any dialog button, starts a new thread that runs a DialogTask built with this listener, which
 * keeps that work off the UI thread.
 */
package com.tutk.P2PCam264;

import android.content.DialogInterface;

final class ConfirmClickListener implements DialogInterface.OnClickListener {
    final ScanQrClickListener owner;

    ConfirmClickListener(ScanQrClickListener owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        new Thread(new DialogTask(this)).start();
    }
}
