/*
 * Handles the camera's reply to a password change on the activity's handler thread. On success it
 * stores the new password in the in-memory device record and in the camera database, then shows a
 * toast. It then finishes the activity with a result that sets key_need_reconnect. On failure it
 * only calls quit().
 */
package com.tutk.P2PCam264;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.yarborough.sbt0004.R;

final class ChangePasswordHandler extends Handler {
    final ChangeNamePasswordActivity activity;

    ChangePasswordHandler(ChangeNamePasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 819: {
                byte[] data = msg.getData().getByteArray("data");
                // The first byte of the reply is the result code, and 0 means the camera accepted
                // the new password.
                if (data[0] == 0) {
                    activity.deviceInfo.viewPassword = activity.newPassword;
                    CameraDatabase db = new CameraDatabase(activity);
                    // The database row is rewritten with the new view password, the account
                    // "admin" and empty strings in the two fields after the nickname.
                    db.updateDevice(activity.deviceInfo.dbId, activity.deviceInfo.uid,
                            activity.deviceInfo.nickname, "",
                            "", "admin", activity.deviceInfo.viewPassword,
                            activity.deviceInfo.eventNotification, activity.deviceInfo.channel);

                    ToastUtil.makeToast(activity,
                            R.string.change_name_password_change_password_success,
                            Toast.LENGTH_LONG).show();
                    // quit() runs in both branches, so the activity's teardown happens whether or
                    // not the change succeeded.
                    activity.quit();

                    Intent intent = new Intent();
                    intent.putExtra("key_need_reconnect", true);
                    // The caller receives RESULT_OK with key_need_reconnect set to true.
                    activity.setResult(Activity.RESULT_OK, intent);
                    activity.finish();
                } else {
                    activity.quit();
                }
                break;
            }

            default:
                break;
        }
    }
}
