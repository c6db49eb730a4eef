/*
 * Decodes the file named by the "filename" extra into one full bitmap on the calling thread and
 * shows it in the viewer's image view.
 */
package com.tutk.P2PCam264;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import com.yarborough.sbt0004.R;

/**
 * Shows the picture file named by the "filename" extra.
 */
public class PhotoViewerActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_viewer);

		ImageView imageView = (ImageView) findViewById(R.id.photo_viewer_image);
		// decodeFile returns null for a file it cannot decode, which leaves the view blank.
		imageView.setImageBitmap(BitmapFactory.decodeFile(getIntent().getStringExtra("filename")));
	}
}
