/*
 * Grid adapter that draws one thumbnail per path in the activity's photoPaths list. Each new cell
 * decodes its file twice, first for the dimensions only and then at a reduced sample size, into a
 * 120 by 90 center-cropped ImageView.
 */
package com.tutk.P2PCam264;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

final class PhotoThumbnailAdapter extends BaseAdapter
{
	final PhotoThumbnailsActivity activity;

	private Context mContext;

	public PhotoThumbnailAdapter(PhotoThumbnailsActivity thisActivity, Context c)
	{
		super();
		activity = thisActivity;
		//Initialize a context  
		mContext = c;
	}

	@Override
	public int getCount()
	{
		return activity.photoPaths.size();
	}  

	@Override
	public Object getItem(int position)
	{
		// Returns the position itself, not the path.
		return position;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		System.gc();

		Bitmap bmp;
		// A fresh ImageView is built on every call but discarded when a recycled view is supplied.
		ImageView imageView = new ImageView(mContext.getApplicationContext());
		BitmapFactory.Options options = new BitmapFactory.Options();

		if (convertView == null)
		{
			try
			{
				// If decoding throws, the view is returned with no image and no layout params. The
				// picture is read reduced, by a sample size that still fills the cell.
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(activity.photoPaths.get(position), options);
				// The sample size is the smaller of the width ratio to 120 and the height ratio to
				// 90, at least 1; e.g. 1920x1080 gives min(16, 12) = 12.
				options.inSampleSize = Math.max(1, Math.min(options.outWidth / 120, options.outHeight / 90));
				options.inJustDecodeBounds = false;
				bmp = BitmapFactory.decodeFile(activity.photoPaths.get(position), options);
				imageView.setImageBitmap(bmp);

				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imageView.setLayoutParams(new AbsListView.LayoutParams(120, 90));
			}
			catch (Exception e1)
			{
			}
		}
		else
		{
			// A recycled cell is returned as is, without decoding the photo for this position, so
			// it keeps the image it last showed.
			imageView = (ImageView) convertView;
		}

		return imageView;
	}
}
