package com.tutk.P2PCam264;

import android.content.Context;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Both builders raise the message text to 20sp. Callers still have to call show().
 */
public final class ToastUtil {
    final static Toast makeToast(Context context, int resId, int duration) {
        Toast toast = Toast.makeText(context, resId, duration);
        TextView vv = (TextView) toast.getView()
                .findViewById(android.R.id.message);
        vv.setTextSize(20f);
        return toast;
    }

    final static Toast makeToast(Context context, CharSequence text,
            int duration) {
        Toast toast = Toast.makeText(context, text, duration);
        TextView vv = (TextView) toast.getView()
                .findViewById(android.R.id.message);
        vv.setTextSize(20f);
        return toast;
    }
}
