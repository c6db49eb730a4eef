/*
 * Grid click listener that opens PhotoViewerActivity for the tapped photo, passing its path as the
 * "filename" extra.
 */
package com.tutk.P2PCam264;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

final class PhotoItemClickListener implements AdapterView.OnItemClickListener
{
	final PhotoThumbnailsActivity activity;

	PhotoItemClickListener(PhotoThumbnailsActivity thisActivity)
	{
		activity = thisActivity;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) 
	{
		// The position indexes photoPaths directly, the same list the thumbnail adapter counts, so
		// the grid must have no header rows.
		String fileName = activity.photoPaths.get(position);

		System.gc();
		Intent intent = new Intent(activity.getApplicationContext(), PhotoViewerActivity.class);
		intent.putExtra("filename", fileName);
		activity.startActivity(intent);
	}
}
