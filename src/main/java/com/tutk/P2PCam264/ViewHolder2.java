package com.tutk.P2PCam264;

import android.widget.TextView;

public final class ViewHolder2 {
    public ViewHolder2(SearchResultAdapter2 adapter) {
        this.adapter = adapter;
    }
    
    final SearchResultAdapter2 adapter;
    
    public TextView uidView;
    public TextView ipView;
}
