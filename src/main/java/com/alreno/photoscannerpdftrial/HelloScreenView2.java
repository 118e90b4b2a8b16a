/*
 * Custom layout for the second welcome screen. It inflates the portrait or landscape layout chosen
 * by MainScreen.screenOrientation, makes its background fully opaque, sets two images and hands
 * its button to HideViewClickListener.
 */
package com.alreno.photoscannerpdftrial;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.photomyne.albumscanner.R;

public class HelloScreenView2 extends RelativeLayout {
	public HelloScreenView2(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	public HelloScreenView2(Context context) {
		super(context);
		initViews(context);
	}
	
	private void initViews(Context c) {
		LayoutInflater linflater = LayoutInflater.from(c);
		View view = linflater.inflate(R.layout.helloscreenlayout2, null, false);
		// A value of 1 keeps the portrait layout and 0 swaps in the landscape one; any other value
		// keeps the first inflation.
		if (MainScreen.screenOrientation == 1)
			view = linflater.inflate(R.layout.helloscreenlayout2, null, false);
		if (MainScreen.screenOrientation == 0)
			view = linflater.inflate(R.layout.helloscreenlayout2landscape, null, false);
		addView(view);
		
		// Alpha 255 is fully opaque.
		findViewById(R.id.hello).getBackground().setAlpha(255);
		
		ImageView camera_image = (ImageView)findViewById(R.id.image1);
		ImageView docs_image = (ImageView)findViewById(R.id.image2);
		
		camera_image.setImageResource(R.drawable.photo);
		docs_image.setImageResource(R.drawable.search);
		
		Button btn = (Button) findViewById(R.id.button);
		// Both arguments passed to the listener are this same view.
		btn.setOnClickListener(new HideViewClickListener(HelloScreenView2.this,this));
	}
}
