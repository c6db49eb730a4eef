package com.tutk.P2PCam264;

import android.content.Context;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Both builders raise the message text to 20sp where the toast has a view of its own: since
 * Android 11 a text toast has none, the system draws it. Callers still have to call show().
 */
public final class ToastUtil {
    final static Toast makeToast(Context context, int resId, int duration) {
        Toast toast = Toast.makeText(context, resId, duration);
        if (toast.getView() != null) {
            TextView vv = (TextView) toast.getView()
                    .findViewById(android.R.id.message);
            vv.setTextSize(20f);
        }
        return toast;
    }

    final static Toast makeToast(Context context, CharSequence text,
            int duration) {
        Toast toast = Toast.makeText(context, text, duration);
        if (toast.getView() != null) {
            TextView vv = (TextView) toast.getView()
                    .findViewById(android.R.id.message);
            vv.setTextSize(20f);
        }
        return toast;
    }
}
