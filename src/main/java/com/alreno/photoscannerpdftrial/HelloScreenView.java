/*
 * Custom layout that inflates the first welcome screen into itself and sets its two images to the
 * large camera and documents icons.
 */
package com.alreno.photoscannerpdftrial;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.photomyne.albumscanner.R;

public class HelloScreenView extends RelativeLayout {
	public HelloScreenView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	public HelloScreenView(Context context) {
		super(context);
		initViews(context);
	}
	
	private void initViews(Context c) {
		LayoutInflater linflater = LayoutInflater.from(c);
		// The layout is inflated without a parent and then added to this view, so the findViewById
		// calls below search it.
		View view = linflater.inflate(R.layout.helloscreenlayout, null, false);
		addView(view);
		
		ImageView camera_image = (ImageView)findViewById(R.id.image1);
		ImageView docs_image = (ImageView)findViewById(R.id.image2);
		
		camera_image.setImageResource(R.drawable.camera_large);
		docs_image.setImageResource(R.drawable.ic_documents_large);
	}
}
