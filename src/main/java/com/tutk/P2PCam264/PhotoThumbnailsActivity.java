/*
 * Collects the absolute paths of the .jpg files in the folder named by the "images_path" extra
 * into photoPaths, sorted by name, before any view is bound. The grid then gets a
 * PhotoThumbnailAdapter and a PhotoItemClickListener, and both receive this activity.
 */
package com.tutk.P2PCam264;

import android.app.Activity;
import android.os.Bundle;
import android.widget.GridView;

import com.yarborough.sbt0004.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Shows the JPEG files of the "images_path" folder as a grid of thumbnails. A tap opens one in
 * PhotoViewerActivity.
 */
public class PhotoThumbnailsActivity extends Activity {
	/**
	 * Filled once in onCreate, before the adapter is set. It stays empty when the folder yields no
	 * files.
	 */
	ArrayList<String> photoPaths = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_thumbnails);

		// listFiles returns null when the path is not a readable directory, and the null check
		// below turns that into an empty grid.
		File[] files = new File(getIntent().getStringExtra("images_path")).listFiles();
		if (files != null) {
			// File compares path names character by character, so IMG_10.jpg sorts before
			// IMG_2.jpg because '1' is lower than '2'.
			Arrays.sort(files);
			for (File file : files) {
				// Lower-casing first lets .JPG match as well. A .jpeg name is skipped.
				if (file.getName().toLowerCase().endsWith(".jpg")) {
					photoPaths.add(file.getAbsolutePath());
				}
			}
		}

		GridView gridView = (GridView) findViewById(R.id.photo_thumbnails_grid);
		gridView.setAdapter(new PhotoThumbnailAdapter(this, this));
		gridView.setOnItemClickListener(new PhotoItemClickListener(this));
	}
}
