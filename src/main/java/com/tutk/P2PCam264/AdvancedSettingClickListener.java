/*
 * Opens AdvancedSettingActivity for the device being edited. It passes the device's uuid and uid
 * as the "dev_uuid" and "dev_uid" extras and starts the activity for a result with request code 0.
 */
package com.tutk.P2PCam264;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

final class AdvancedSettingClickListener implements View.OnClickListener {
    final EditDeviceActivity activity;

    AdvancedSettingClickListener(EditDeviceActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        Bundle bundle = new Bundle();
        bundle.putString("dev_uuid", activity.deviceInfo.uuid);
        bundle.putString("dev_uid", activity.deviceInfo.uid);
        Intent intent = new Intent();
        intent.setClass(activity, AdvancedSettingActivity.class);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, 0);
    }
}
