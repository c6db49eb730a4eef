/*
 * Caches one settings row's thumbnail, title and disable mask. It is stored as the row's tag, so a
 * recycled row skips findViewById.
 */
package com.tutk.P2PCam264;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

final class ViewHolder {
    public ImageView thumb;
    public TextView text;
    public View disableMask;
    
    final SettingAdapter adapter;
    
    ViewHolder(SettingAdapter adapter) {
        this.adapter = adapter;
    }
}
