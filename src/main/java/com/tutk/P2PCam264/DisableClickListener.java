/*
 * Calls setOptionEnabled(false) on the owning EditDeviceActivity each time the attached view is
 * clicked.
 */
package com.tutk.P2PCam264;

import android.view.View;

final class DisableClickListener implements View.OnClickListener {
    final EditDeviceActivity activity;

    DisableClickListener(EditDeviceActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.setOptionEnabled(false);
    }
}
