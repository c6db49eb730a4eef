/*
 * List adapter for the access points on the network settings screen. It draws each row's SSID and
 * highlights at most one selected row. The count and the items are read from
 * settings.accessPoints, not from the superclass's list, so rows follow what the handler adds.
 * Callers set the highlight through setSelectedPosition.
 */
package com.tutk.P2PCam264;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.tutk.P2PCam264.cgi.WifiNetwork;
import com.yarborough.sbt0004.R;

import java.util.List;

final class WifiNetworkAdapter extends ArrayAdapter
{
	private int selectedPosition;
	final NetworkSettings settings;

	public WifiNetworkAdapter(final NetworkSettings settings, final Context context, final List<WifiNetwork> objects)
	{
		super(context, R.layout.ap_list_item, R.id.ap_list_item_name, objects);
		this.settings = settings;
		// -1 matches no position, so no row starts highlighted.
		this.selectedPosition = -1;
	}

	public final int getSelectedPosition()
	{
		return selectedPosition;
	}

	public final WifiNetwork getAccessPoint(final int position)
	{
		// Casts the entry from the shared list; a position outside it throws.
		return (WifiNetwork) settings.accessPoints.get(position);
	}

	public final void setSelectedPosition(final int position)
	{
		selectedPosition = position;
	}

    @Override
	public final int getCount()
    {
        return settings.accessPoints.size();
    }

    @Override
	public final Object getItem(final int index)
    {
        return getAccessPoint(index);
    }

    @Override
	public final View getView(final int position, final View convertView, final ViewGroup parent)
    {
        View view = convertView;
        if(view == null)
        {
            view = LayoutInflater.from(getContext()).inflate(R.layout.ap_list_item, null);
        }
        // The background is set on both branches because a recycled row may still carry the
        // highlight from another position.
        if (position == selectedPosition)
        {
            view.setBackgroundColor(settings.getResources().getColor(R.color.half_transparent));
        }
        else
        {
            view.setBackgroundColor(settings.getResources().getColor(R.color.transparent));
        }
        TextView textview = (TextView)view.findViewById(R.id.ap_list_item_name);
        WifiNetwork accessPoint = getAccessPoint(position);
        textview.setText(accessPoint.getSsid());
        return view;
    }

}
