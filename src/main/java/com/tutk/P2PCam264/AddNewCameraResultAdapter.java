/*
 * Shows LAN search results as rows of UID and IP. A camera already in MainActivity.cameraList has
 * its UID drawn in the activity's existingColor, and any other result is drawn in newColor. Rows
 * reuse recycled views through a SearchResultViewHolder kept in each view's tag.
 */
package com.tutk.P2PCam264;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.yarborough.sbt0004.R;

import java.util.List;

final class AddNewCameraResultAdapter extends BaseAdapter {
    
    public AddNewCameraResultAdapter(AddNewCamera activity, List<SearchResult> list) {
    	this.activity = activity;
    	this.results = list;
    }

	@Override
	public int getCount() {
		return results.size();
	}

	@Override
	public Object getItem(int index) {
		return results.get(index);
	}

	@Override
	public long getItemId(int index) {
		// The position doubles as the id, as rows carry no other identity.
		return index;
	}

	@Override
	public View getView(int index, View convertView, ViewGroup parent) {
		SearchResult result = (SearchResult) getItem(index);
        SearchResultViewHolder holder;
        // Only a fresh view is inflated and given a holder; a recycled one already carries its
        // holder in its tag.
        if(convertView == null) {
            convertView = activity.getLayoutInflater().inflate(
            		R.layout.search_device_result, null);
            holder = new SearchResultViewHolder(this);

            holder.uidView = (TextView) convertView.findViewById(R.id.uid);
            holder.ipView = (TextView) convertView.findViewById(R.id.ip);

            convertView.setTag(holder);
        } else {
            holder = (SearchResultViewHolder) convertView.getTag();
        }

        // 如果该设备已经添加到设备列表中，则需要给出提示
        boolean contains = false;
        // Case-insensitive match against every session, so a result "abc" counts as present when a
        // device holds "ABC".
        for(CameraDevice device : MainActivity.cameraList) {
            if (device.getUid().equalsIgnoreCase(result.uid)) {
                contains = true;
                break;
            }
        }

        // Both branches set the colour, because a recycled view may still hold the colour of the
        // row it showed before.
        if(contains){
            holder.uidView.setTextColor(activity.existingColor);
        } else {
            holder.uidView.setTextColor(activity.newColor);
        }

        holder.uidView.setText(result.uid);
        holder.ipView.setText(result.ip);
        return convertView;
	}
	
	final AddNewCamera activity;
	/**
	 * Kept by reference, so the adapter shows whatever list the search task handed in.
	 */
	private List<SearchResult> results;
}
