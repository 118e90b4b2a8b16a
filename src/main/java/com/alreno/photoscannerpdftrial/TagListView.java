/*
 * Container view that inflates the tagslist layout into itself from either constructor and
 * publishes the inner ListView through a static field.
 */
package com.alreno.photoscannerpdftrial;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.photomyne.albumscanner.R;

public class TagListView extends RelativeLayout {

    /**
     * Static, so it holds the list of the most recently built TagListView; each construction
     * overwrites it.
     */
    public static ListView innerListView;
	public TagListView(Context context) {
		super(context);
	    initView(context);
	}

    public TagListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }
    
    private void initView(Context context) {
    	
    	
    	View aView;
        
        LayoutInflater inflater = (LayoutInflater) 
        		LayoutInflater.from(context);
        
        aView=inflater.inflate(R.layout.tagslist, null, false);
        
        this.addView(aView);
        
        // findViewById searches this view's children, so it finds the list inside the layout that
        // was just added.
        innerListView=(ListView) findViewById(R.id.innerTagListView);

    }
}
