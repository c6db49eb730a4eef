/*
 * Lists ApEntry rows by SSID for ApModeSettings and keeps one selected position, -1 for none. The
 * selected row is drawn half-transparent and every other row transparent.
 */
package com.tutk.P2PCam264;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.tutk.P2PCam264.cgi.ApEntry;
import com.yarborough.sbt0004.R;

import java.util.List;

/**
 * Lists the networks of ApModeSettings.apList by SSID and highlights the selected row.
 */
final class ApListAdapter extends ArrayAdapter<ApEntry>
{
	private int selectedPosition = -1;
	final ApModeSettings settings;

	ApListAdapter(final ApModeSettings settings, final Context context, final List<ApEntry> objects)
	{
		// The layout and text-view id let the base adapter inflate and recycle rows; getView then
		// overwrites that text with the SSID.
		super(context, R.layout.ap_list_item, R.id.ap_list_item_name, objects);
		this.settings = settings;
	}

	public final int getSelectedPosition()
	{
		return selectedPosition;
	}

	public final void setSelectedPosition(final int position)
	{
		selectedPosition = position;
	}

	public final ApEntry getEntry(final int position)
	{
		return getItem(position);
	}

	@Override
	public final View getView(final int position, final View convertView, final ViewGroup parent)
	{
		View view = super.getView(position, convertView, parent);
		// Set on every call, so a recycled row does not keep the highlight of the row it showed
		// before.
		view.setBackgroundColor(settings.getResources().getColor(position == selectedPosition ? R.color.half_transparent : R.color.transparent));
		((TextView) view.findViewById(R.id.ap_list_item_name)).setText(getEntry(position).getSsid());
		return view;
	}
}
