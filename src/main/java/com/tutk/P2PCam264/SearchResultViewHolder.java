/*
 * Holds the UID and IP text views of one search result row, together with the adapter that built
 * it.
 */
package com.tutk.P2PCam264;

import android.widget.BaseAdapter;
import android.widget.TextView;

public final class SearchResultViewHolder {
    public SearchResultViewHolder(BaseAdapter adapter) {
        this.adapter = adapter;
    }
    
    final BaseAdapter adapter;
    
    public TextView uidView;
    public TextView ipView;
}
